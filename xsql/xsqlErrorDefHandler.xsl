<?xml version="1.0"?>
<!-- Default error handler: the message of each xsql-error, nothing where there is none -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="text()"/>
  <xsl:template match="xsql-error">
    <xsl:value-of select="message"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
