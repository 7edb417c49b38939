/*
 * Session bean that runs an XSQL page for remote callers and returns a Hashtable holding its
 * output under result and its error text under Err. Each public process overload either takes a
 * URL as given or resolves a page name against the base directory set in ejbCreate, then hands off
 * to _process. When the page writes no error text, _process transforms the page output with an
 * error-handler stylesheet, and that stylesheet's output becomes Err. Callers treat a non-empty
 * Err as failure.
 */
package synedex.valrev.xml.XSQL;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;
import oracle.xml.xsql.XSQLRequest;

import synedex.valrev.xml.utils.URLUtils;

public class XSQLDBBean implements SessionBean
{
	private SessionContext sessionContext ;
	// Objet XSQLRequest de Oracle
	private XSQLRequest req;
	private String      path     ;
	
	/**
	 * Builds a new request on each call and writes output and errors to in-memory buffers, so no
	 * state from a previous call carries over.
	 */
	private Hashtable _process( URL purl, Dictionary params, boolean printerror ) 
	{		
		//----------------------------------------------------------------
		// Initialisation de l'objet XSQLRequest
		//----------------------------------------------------------------
		req = new XSQLRequest(purl);
		
		//----------------------------------------------------------------
		// Output
		//----------------------------------------------------------------
		StringWriter sw = new StringWriter();
		StringWriter swerr = new StringWriter();
		
		// Recherche de l'errorhandler
		String err = (params != null) ? (String) params.get("xsql-errorHandler") : null ;
		if( err != null )
		{
			 // Removed so the handler name is not passed to the page as a parameter; this changes
			 // the caller's dictionary.
			 params.remove("xsql-errorHandler");
		}
		else
		{
			// With no handler entry, the default stylesheet is applied; a value of none or an
			// empty string turns the transform off.
			err = "xsqlErrorDefHandler.xsl" ;
		}
			
		//----------------------------------------------------------------
		// Execution
		//----------------------------------------------------------------
		if (params == null)
			req.process(new PrintWriter(sw), new PrintWriter(swerr));
		else
			req.process(params, new PrintWriter(sw), new PrintWriter(swerr));
		// Taken before the transform. The stylesheet below writes into swerr, but swerrs stays
		// empty unless the transform throws.
		String swerrs = swerr.toString() ;
			
		//----------------------------------------------------------------
		// Feuille d'erreur ?
		//----------------------------------------------------------------
		if ( (swerrs.equals(""))   && 
			 (!err.equals("none")) &&
			 (!err.equals(""))
		   )
		{
			// Chargement du buffer
			try							
			{
				StringReader sr = new StringReader(sw.toString()) ;
				
				//----------------------------------------------------------------
				// Parse XML source
				//----------------------------------------------------------------
				DOMParser      parser = new DOMParser();
				parser.parse (sr);
				XMLDocument xmlDoc = parser.getDocument();
				
				//----------------------------------------------------------------
				// Initialisation de l'objet XSLProcessor de Oracle
				//----------------------------------------------------------------
				XSLProcessor processor = new XSLProcessor();
							
				//----------------------------------------------------------------
				// lecture de la feuille
				//----------------------------------------------------------------
				XSLStylesheet xsl = processor.newXSLStylesheet (URLUtils.newURL(err,path));
				
				// Transforms the normal output, so the stylesheet decides what counts as an error;
				// whatever it writes lands in swerr and, at the end, in Err.
				processor.processXSL( xsl, xmlDoc, new PrintWriter(swerr) );
			}
			catch (Exception e)
			{
				// A failing parse, stylesheet load or transform is reported in Err instead of the
				// page's error text.
				swerrs = "XSLT Error : " + e.toString() ;
			}	 		 
		}
		
		if ( (printerror) &&
			 (!swerrs.equals("")) )
		{
			System.err.println ("Error : XSQLDB Ejb : "+swerrs);
		}
		
		Hashtable result = new Hashtable() ;
		try
		{
			result.put ("result",sw.toString()) ;
			// The page's own error text or the XSLT failure message is used first. Otherwise Err
			// holds what the stylesheet wrote, which is empty when it wrote nothing or did not
			// run.
			if (!swerrs.equals(""))
				result.put ("Err",swerrs) ;
			else
				result.put ("Err",swerr.toString()) ;
		}
		catch (Exception e )
		{
			System.err.println ("Error : XSQLDB Ejb : Exception in paramset "+e);
		}
		return result ;
	}
		
	//----------------------------------------------------------------
	// Interface SessionBean
	//----------------------------------------------------------------
   	public void setSessionContext (SessionContext sessionContext) 
	{   
		this.sessionContext = sessionContext;   
	}
	public void ejbPassivate()
	{
	}
	public void ejbActivate( )
	{
	}
	public void ejbRemove()
	{
	}
	public void ejbCreate() throws CreateException, RemoteException
	{
		try
		{
			InitialContext ic = new InitialContext();
			// The base directory is the server home directory joined with the XSQLPATH environment
			// entry; any failure here falls back to the working directory.
			path = System.getProperty("jboss.server.home.dir") ;
			path = path + "/" + ic.lookup ("java:/comp/env/XSQLPATH") ;
 		}
		catch (Exception e)
		{
			path = "." ;
		}
	}
	
	//----------------------------------------------------------------
	// Interface XSQLDB
	//----------------------------------------------------------------
	public Hashtable process(URL purl, boolean printerror)
	{
		return _process (purl,null,printerror) ;	
	}
	
	public Hashtable process( URL purl, Dictionary params, boolean printerror)
	{
		return _process (purl,params,printerror) ;	
	}
	
 	public Hashtable process( String preq, boolean printerror) throws MalformedURLException, FileNotFoundException						  
	{
		return _process (URLUtils.newURL(preq,path),null,printerror) ;	
	}
	
 	public Hashtable process( String preq,  Dictionary params,boolean printerror) throws MalformedURLException, FileNotFoundException
	{
		return _process (URLUtils.newURL(preq,path),params,printerror) ;	
	}
	
}
