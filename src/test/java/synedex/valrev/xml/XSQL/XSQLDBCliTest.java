package synedex.valrev.xml.XSQL;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

// The client over JNP, against the stand-in server started once in this JVM
public class XSQLDBCliTest
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		// The table must exist before the server deploys and creates the bean.
		XSQLDBBeanTest.makeTable();
		org.jboss.Main.main(new String[0]);
	}

	// what a main prints on stdout and stderr
	private static String run(Runnable main)
	{
		// The original streams are restored in finally, so a main that throws does not leave later
		// output captured.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// stderr shares the buffer so error text appears in the same string as the result.
		System.setErr(new PrintStream(printed, true));
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	public void commandLinePrintsRows()
	{
		String printed = run(() -> XSQLDBCli.main(new String[] { "query.xsql", "col=code", "tbl=xsqldb_test" }));
		assertTrue(printed, printed.contains("Result : ") && printed.contains("<CODE>A</CODE>") && printed.contains("<CODE>B</CODE>"));
	}

	@Test
	public void commandLineReturnsHandlerError()
	{
		// Besides the page, this run passes the JNP URL and name=value pairs; the handler's text
		// is expected on the line after "Error returned :".
		String printed = run(() -> XSQLDBCli.main(new String[] { "query.xsql", "jnp://localhost:1099", "col=*", "tbl=no_such_table", "xsql-errorHandler=xsqlErrorDefHandler.xsl" }));
		assertTrue(printed, printed.contains("Error returned :\nTable \"NO_SUCH_TABLE\" not found"));
	}

	private static XSQLDBCli client(String tbl) throws Exception
	{
		XSQLDBCli cli = new XSQLDBCli();
		cli.setRequest("query.xsql");
		cli.put("col", "*");
		cli.put("tbl", tbl);
		return cli;
	}

	@Test
	public void clientClassGivesTheBeansXml() throws Exception
	{
		XSQLDBCli cli = client("xsqldb_test");
		XSQLDBBean bean = new XSQLDBBean();
		bean.ejbCreate();
		// For the same page and parameters, the client's process() returns exactly the bean's
		// "result" string.
		assertEquals(bean.process("query.xsql", XSQLDBBeanTest.params("col", "*", "tbl", "xsqldb_test"), false).get("result"), cli.process());
	}

	@Test
	public void clientClassThrowsTheBeansError() throws Exception
	{
		XSQLDBCli cli = client("no_such_table");
		// A null entry calls process(), and a two-slot array calls process(String[]). Both
		// overloads must throw XSQLAppException carrying the handler text. fail is reached only if
		// a call returns, with the returned XML as its message.
		for (String[] err : new String[][] { null, new String[2] })
		{
			try
			{
				fail(err == null ? cli.process() : cli.process(err));
			}
			catch (XSQLAppException e)
			{
				assertTrue(e.getMessage(), e.getMessage().startsWith("Table \"NO_SUCH_TABLE\" not found"));
			}
		}
	}

	// run as the README runs it: the hosts file points xsqlserver.example at this machine
	@Test
	public void samplePrintsValdom() throws Exception
	{
		// The child JVM reuses this classpath, and its hosts file makes the sample's server name
		// resolve to this machine.
		Process sample = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=stubs/hosts", "-cp", System.getProperty("java.class.path"),
			Sample.class.getName()).redirectErrorStream(true).start();
		// readAllBytes blocks until the child closes its output. Because stderr is merged, a
		// failure's trace ends up in the assertion message.
		String printed = new String(sample.getInputStream().readAllBytes());
		assertTrue(printed, printed.startsWith("Result=<?xml") && printed.contains("<ROWSET"));
	}
}
