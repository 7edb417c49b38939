/*
 * Client for the remote XSQL bean. The constructor looks the bean up through JNDI and creates an
 * instance; callers then choose a page with setRequest, fill the parameter table with put and call
 * process. The parameter table lives on the instance and persists across process calls until
 * entries are removed or cleared. process turns a non-empty Err into an XSQLAppException, while
 * the array form can return it in err[1]. main drives this sequence from command-line arguments.
 */
package synedex.valrev.xml.XSQL;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class XSQLDBCli
{
	//----------------------------------------------------------------
	//  variables d'instance
	//----------------------------------------------------------------
	private String m_serverName = null ;
	private String m_reqId      = null ;
	private XSQLDB m_xsqldb = null ;
	private Hashtable m_params = new Hashtable() ;
	
	//----------------------------------------------------------------
	//  Creation de l'objet XSQLDB via XSQLDBHome
	//----------------------------------------------------------------
	private void createObj () throws Exception 
	{
		// JNDI settings for the JNP naming client, pointed at m_serverName. A lookup or create
		// failure propagates out of the constructor.
		Hashtable env = new Hashtable() ;

		env.put (Context.INITIAL_CONTEXT_FACTORY,"org.jnp.interfaces.NamingContextFactory");
		env.put (Context.PROVIDER_URL,m_serverName);
		env.put (Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");

		InitialContext  jndiContext = new InitialContext(env);

		Object objref = jndiContext.lookup ("XSQLDB");

        XSQLDBHome xbHome = ( XSQLDBHome ) PortableRemoteObject.narrow (objref, XSQLDBHome.class );

		m_xsqldb = xbHome.create () ;
	}	
	
	//----------------------------------------------------------------
	//  Constructeur
	//----------------------------------------------------------------
	public XSQLDBCli(String pname) throws Exception 
	{ 
		m_serverName = pname ;
		createObj () ;
	}
	public XSQLDBCli() throws Exception 
	{
		m_serverName = "jnp://localhost:1099";
		createObj () ;
	}
	
	//----------------------------------------------------------------
	//  Set du fichier XSQL
	//----------------------------------------------------------------
	public void setRequest (String wReqId)
	{
		m_reqId = wReqId ;
	}
	
	//----------------------------------------------------
	//  Gestion des parametres
	//----------------------------------------------------
	public Object put(Object pkey, Object pvalue)			{ return m_params.put(pkey,pvalue) ; }
	public Object get(Object pkey)						{ return m_params.get(pkey)    ; }
	public Object remove(Object pkey)					{ return m_params.remove(pkey) ; }
	public void   clear()								{ m_params.clear()             ; }
	/**
	 * Returns the live table rather than a copy, so changes made through it affect later process
	 * calls.
	 */
	public  Hashtable getParam() 						{ return m_params              ; }
	
	

	//----------------------------------------------------------------
	//  Execution de la request
	//----------------------------------------------------------------
	public String process () throws 
		java.rmi.RemoteException,
		java.net.MalformedURLException,
		java.io.FileNotFoundException,
		XSQLAppException
	{
		String res = null ;
		// This call sits outside the try, so a remote failure reaches the caller as a
		// RemoteException.
		Hashtable result = m_xsqldb.process (m_reqId,m_params,true);
		
		try 
		{
			// new String throws if the Err entry is missing; the generic catch then only logs, and
			// the method returns null.
			String err = new String((String)result.get("Err")) ;
			if (!err.equals(""))
			{
				throw new XSQLAppException (err) ;
			}	
			res= new String((String)result.get("result")) ;
		}
		catch (XSQLAppException e)
		{
			throw e ;
		}
		catch (Exception e)
		{
			System.err.println ("Call XSQLDB Ejb error : Exception in Hashtable "+e);
		}
		return res ;
	}
	
	//----------------------------------------------------------------
	//  Execution de la request
	//----------------------------------------------------------------
	public String process (String err[]) throws 
		java.rmi.RemoteException,
		java.net.MalformedURLException,
		java.io.FileNotFoundException,
		XSQLAppException
	{
		String res = null ;
		// err is both input and output: err[0] names an error-handler stylesheet and err[1]
		// receives the error text. The array needs at least two slots.
		if (   (err != null) && 
			   (err.length >= 2) &&
			   (err[0] != null) )
		{
			m_params.put ("xsql-errorHandler",err[0]) ;
			err[1] = null ;
		}
		try
		{
			Hashtable result = m_xsqldb.process (m_reqId,m_params,true);	
			String errs = new String((String)result.get("Err")) ;
			if (!errs.equals(""))
			{
				if (   (err != null) && 
					   (err.length >= 2) &&
					   (err[0] != null) )
				{
					// When a handler is given, errors come back in err[1] and the result is still
					// read and returned instead of throwing.
					err[1] = errs ;		
				} 
				else 
				{
					throw new XSQLAppException (errs) ;
				}
			}
			res= new String((String)result.get("result")) ;
		} 
		catch (XSQLAppException e) 
		{
			throw e ;
		} 
		catch (Exception e) 
		{
			// Unlike process(), the remote call is inside the try here, so a RemoteException lands
			// in this catch and the method returns null.
			System.err.println ("Call XSQLDB Ejb error : Exception in Hashtable " + e) ;
		} 
		finally 
		{
			if (   (err != null) && 
				   (err.length >= 2) )
			{
				// Removed whenever a two-slot array was passed, even if err[0] was null, so a
				// handler set through put does not carry over to the next call.
				m_params.remove ("xsql-errorHandler") ;
			}
		}
		return res ;
	}
	
	//----------------------------------------------------------------
	//  Main d'execution direct du client
	//----------------------------------------------------------------
	public static void main (String[] args)
	{
		if (args.length < 1) 
			usage() ;
		File xsql = new File (args[0]) ;
 		String server = "jnp://localhost:1099" ;
		String res = null ;
		XSQLDBCli cli = null ;
		  
		try 
		{ 
		 	if (args.length > 1) 
		 	{
		 		// detection si param
		 		StringTokenizer st = new StringTokenizer (args[1],"=") ;
		 		// A second argument with no equals sign is taken as the server name. Otherwise the
		 		// default server is used and the argument becomes a parameter; for example,
		 		// tbl=valdom gives key tbl and value valdom.
		 		if ( st.countTokens() < 2) 
		 		{
		 	 		server = args[1] ;
		 	 		cli= new XSQLDBCli (server) ;
		 		}
		 		else 
		 		{
		 			cli= new XSQLDBCli () ;
		 			String prm = st.nextToken() ;
		 			// The value is everything after the first equals sign, so a=b=c stores key a
		 			// with value b=c.
		 			cli.put(prm,args[1].substring(prm.length()+1)) ;				
		 		}
		 	} 
		 	else 
		 	{
		 		cli=new XSQLDBCli () ;
		 	}
			// Parcourir la suite de parametres
			for (int i=2; i < args.length; i++) 
			{
		 		StringTokenizer st = new StringTokenizer (args[i],"=") ;
		 		// From the third argument on, items without an equals sign are ignored.
		 		if ( st.countTokens() >= 2)
		 		{
						String prm = st.nextToken() ;
						cli.put(prm,args[i].substring(prm.length()+1)) ;   
		 		}     
			}

			// Execution de la requete
			cli.setRequest (args[0]) ;
	
			// -----------------------------------------------
			// Gestion du output et des erreurs
			// -----------------------------------------------
			String[] err = new String[2] ;
			// An xsql-errorHandler parameter given on the command line is moved into err[0], so
			// errors are printed from err[1] instead of being thrown.
			err[0] = (String) cli.get("xsql-errorHandler") ;
			res = cli.process (err) ;
			if (err[1] != null) 
			{
				System.err.println ("Error returned :\n"+err[1]) ;
			}     
			System.out.println ("Result : \n"+res);
		 } 
		 catch (XSQLAppException xae) 
		 {
			 System.out.println ("Erreur XSQL : "+xae) ;
		 }
		 catch (Exception e) 
		 {
			 System.out.println ("Unexpected Exception: "+e);
		 }
	}
   
	private static void usage () 
	{
		System.out.println("Usage: \n\tXSQLDBCli xsqlFile [server (jnp://localhost:1099)] [param1=value1 param2=value2 ...]") ;
		System.exit(1) ;
	}
	
}
