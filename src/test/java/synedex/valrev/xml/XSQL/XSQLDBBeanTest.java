/*
 * Tests XSQLDBBean without an EJB container. makeTable builds a fresh H2 table and the bean is
 * created once for all tests. Each test then runs query.xsql, whose col and tbl parameters choose
 * columns and table, to check the rows, the error-handler text and the missing-page exception.
 */
package synedex.valrev.xml.XSQL;

import static org.junit.Assert.*;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

// The bean as a plain object: outside a server its names resolve against the working folder
public class XSQLDBBeanTest
{
	static final String HANDLER = "xsql/xsqlErrorDefHandler.xsl";
	private static XSQLDBBean bean = new XSQLDBBean();

	// the table that the tests read, in the database of XSQLConfig.xml
	static void makeTable() throws Exception
	{
		// Oracle mode matches the database that XSQLConfig.xml names. AUTO_SERVER lets the
		// separate JVM in the client test open the same file while this JVM holds it.
		try (Connection con = DriverManager.getConnection("jdbc:h2:./target/xsqldb;MODE=Oracle;AUTO_SERVER=TRUE", "sa", "");
			 Statement st = con.createStatement())
		{
			// Dropping first makes a rerun start from exactly two rows.
			st.execute("drop table if exists xsqldb_test");
			st.execute("create table xsqldb_test (code varchar(10), label varchar(30))");
			// Row B's null label is what the null-column check in pageWithParamsReturnsRows relies
			// on.
			st.execute("insert into xsqldb_test values ('A', 'first'), ('B', null)");
		}
	}

	/**
	 * Takes alternating names and values, so ("col", "*", "tbl", "t") gives {col=*, tbl=t}; an odd
	 * count throws ArrayIndexOutOfBoundsException on the last name.
	 */
	static Hashtable params(String... nameValues)
	{
		Hashtable params = new Hashtable();
		for (int i = 0; i < nameValues.length; i += 2)
			params.put(nameValues[i], nameValues[i + 1]);
		return params;
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		makeTable();
		// ejbCreate has to run before any process call, as a container would run it.
		bean.ejbCreate();
	}

	@Test
	public void pageWithParamsReturnsRows() throws Exception
	{
		Hashtable res = bean.process("xsql/query.xsql", params("col", "code, label", "tbl", "xsqldb_test", "xsql-errorHandler", HANDLER), false);
		assertEquals("", res.get("Err"));
		String xml = (String) res.get("result");
		assertTrue(xml, xml.contains("<ROW num=\"1\">") && xml.contains("<CODE>A</CODE>") && xml.contains("<LABEL>first</LABEL>"));
		// A null column value yields no element at all, not an empty <LABEL/>.
		assertTrue(xml, xml.contains("<ROW num=\"2\">") && xml.contains("<CODE>B</CODE>") && !xml.contains("<LABEL/>"));
	}

	@Test
	public void sqlErrorGoesThroughHandlerUnlessNone() throws Exception
	{
		Hashtable res = bean.process("xsql/query.xsql", params("col", "*", "tbl", "no_such_table", "xsql-errorHandler", HANDLER), false);
		// With the handler, the SQL error reaches Err as text naming the table.
		assertTrue((String) res.get("Err"), ((String) res.get("Err")).contains("NO_SUCH_TABLE"));

		// With "none" the handler is skipped: Err stays empty and the raw xsql-error element is
		// left in the result.
		res = bean.process("xsql/query.xsql", params("col", "*", "tbl", "no_such_table", "xsql-errorHandler", "none"), false);
		assertEquals("", res.get("Err"));
		assertTrue((String) res.get("result"), ((String) res.get("result")).contains("<xsql-error action=\"xsql:query\">"));
	}

	@Test(expected = FileNotFoundException.class)
	public void missingPageThrows() throws Exception
	{
		bean.process("xsql/no_such_page.xsql", false);
	}
}
