/*
 * Home interface of the XSQLDB session bean, from which a client obtains a remote XSQLDB.
 */
package synedex.valrev.xml.XSQL;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

//----------------------------------------------------------------
// Interface home de l'Ejb XSQLDB
//----------------------------------------------------------------
public interface XSQLDBHome extends EJBHome
{
	/**
	 * Creation can fail locally with CreateException or remotely with RemoteException.
	 */
	public XSQLDB create() throws CreateException, RemoteException ;
}
