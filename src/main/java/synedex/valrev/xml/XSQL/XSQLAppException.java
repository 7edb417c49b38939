package synedex.valrev.xml.XSQL;

//----------------------------------------------------------------
// Erreur renvoyee par la page XSQL (texte de l'errorhandler)
//----------------------------------------------------------------
public class XSQLAppException extends Exception
{
	public XSQLAppException (String msg)
	{
		super (msg) ;
	}
}
