/*
 * Runs one XSQL page through the remote client. It names the page, sets two parameters, calls
 * process and prints the returned text, or prints the error text when the server reported one.
 */
package synedex.valrev.xml.XSQL;

public class Sample
{
	public static void main (String args [])
	{
		String res = null;
		try
		{
			XSQLDBCli cli = new XSQLDBCli ("jnp://xsqlserver.example:1099") ;	
			//----------------------------------------------------------------
			//  Set le fichier XSQL a executer
			//----------------------------------------------------------------
			cli.setRequest ("query.xsql") ;
			
			//----------------------------------------------------------------
			//  Definition des parametres
			//----------------------------------------------------------------
			cli.put ("col" ,"*")	;
			cli.put ("tbl" ,"valdom")	;
			res = cli.process() ;
			
			//----------------------------------------------------------------
			//  Affichage du resultat
			//----------------------------------------------------------------
			System.out.println ("Result="+res);
		}
		catch (XSQLAppException xae)
		{
			// Thrown by process when the bean returned non-empty error text, so printing it shows
			// that text.
			System.out.println ("XSQL Error : " + xae);
		}
		catch (Exception e)
		{
			System.out.println ("System error : " + e);
		}
	}
	
}
