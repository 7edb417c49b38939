/*
 * Stand-in for Oracle's XSQL Pages processor, which no package registry serves: only the members
 * that XSQLDBBean calls. It reads the page, runs each xsql:query on the page's connection (named in
 * XSQLConfig.xml on the classpath) and writes the page with a ROWSET, or an xsql-error, in its place.
 */
package oracle.xml.xsql;

import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XSQLRequest
{
	private static final String XSQL_NS = "urn:oracle-xsql";
	private static final Pattern PARAM = Pattern.compile("\\{@([^}]*)\\}");
	private final URL url;

	public XSQLRequest(URL url)
	{
		this.url = url;
	}

	public void process(PrintWriter out, PrintWriter err)
	{
		process(new Hashtable(), out, err);
	}

	public void process(Dictionary params, PrintWriter out, PrintWriter err)
	{
		try
		{
			XMLDocument page = parse(url);
			try (Connection con = connect(page.getDocumentElement().getAttribute("connection")))
			{
				// Only xsql:query elements are run here. The real processor also handles the other
				// xsql actions and applies the page's xml-stylesheet instruction.
				NodeList found = page.getElementsByTagNameNS(XSQL_NS, "query");
				List<Element> queries = new ArrayList<>();
				for (int i = 0; i < found.getLength(); i++)
					queries.add((Element) found.item(i));
				for (Element query : queries)
					query.getParentNode().replaceChild(run(page, con, substitute(query.getTextContent().trim(), params)), query);
			}
			page.print(out);
		}
		catch (Exception e)
		{
			err.println("XSQL " + url + " : " + e);
		}
		out.flush();
		err.flush();
	}

	private static XMLDocument parse(URL source) throws Exception
	{
		DOMParser parser = new DOMParser();
		parser.parse(source);
		return parser.getDocument();
	}

	private static Connection connect(String name) throws Exception
	{
		NodeList defs = parse(XSQLRequest.class.getClassLoader().getResource("XSQLConfig.xml")).getElementsByTagName("connection");
		for (int i = 0; i < defs.getLength(); i++)
		{
			Element def = (Element) defs.item(i);
			if (def.getAttribute("name").equals(name))
			{
				Class.forName(text(def, "driver"));
				return DriverManager.getConnection(text(def, "dburl"), text(def, "username"), text(def, "password"));
			}
		}
		throw new SQLException("no connection '" + name + "' in XSQLConfig.xml");
	}

	private static String text(Element parent, String name)
	{
		return parent.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	private static String substitute(String sql, Dictionary params)
	{
		Matcher m = PARAM.matcher(sql);
		StringBuffer done = new StringBuffer();
		while (m.find())
		{
			Object value = params.get(m.group(1));
			// A parameter that is not given becomes an empty string in this stub. The real
			// processor first falls back to an attribute of the same name on the action element.
			m.appendReplacement(done, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		return m.appendTail(done).toString();
	}

	private static Element run(XMLDocument page, Connection con, String sql)
	{
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			Element rowset = page.createElement("ROWSET");
			ResultSetMetaData meta = rs.getMetaData();
			for (int num = 1; rs.next(); num++)
			{
				Element row = page.createElement("ROW");
				row.setAttribute("num", String.valueOf(num));
				for (int col = 1; col <= meta.getColumnCount(); col++)
				{
					String value = rs.getString(col);
					if (value != null)
						add(page, row, meta.getColumnLabel(col), value);
				}
				rowset.appendChild(row);
			}
			return rowset;
		}
		catch (SQLException e)
		{
			Element error = page.createElement("xsql-error");
			error.setAttribute("action", "xsql:query");
			add(page, error, "statement", sql);
			add(page, error, "message", e.getMessage());
			return error;
		}
	}

	private static void add(XMLDocument page, Element parent, String name, String value)
	{
		Element child = page.createElement(name);
		child.appendChild(page.createTextNode(value));
		parent.appendChild(child);
	}
}
