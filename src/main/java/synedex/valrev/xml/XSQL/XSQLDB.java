/*
 * Remote interface of the XSQL session bean: each process call runs one XSQL page, named by URL or
 * by a string, with optional parameters, and returns a Hashtable whose "result" holds the page XML
 * and whose "Err" holds the error handler's text, empty when the page ran without error.
 */
package synedex.valrev.xml.XSQL;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.ejb.EJBObject;

//----------------------------------------------------------------
// Interface remote de l'Ejb XSQLDB (voir XSQLDBBean)
//----------------------------------------------------------------
public interface XSQLDB extends EJBObject
{
	public Hashtable process( URL purl, boolean printerror ) throws RemoteException ;
	public Hashtable process( URL purl, Dictionary params, boolean printerror ) throws RemoteException ;
	/**
	 * A name that matches no page throws FileNotFoundException before any query runs, as the bean
	 * test's missing-page case shows.
	 */
	public Hashtable process( String preq, boolean printerror ) throws RemoteException, MalformedURLException, FileNotFoundException ;
	public Hashtable process( String preq, Dictionary params, boolean printerror ) throws RemoteException, MalformedURLException, FileNotFoundException ;
}
