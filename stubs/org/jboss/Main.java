/*
 * Stand-in for the JBoss application server, a host that is not rebuilt here: it starts the real
 * JNP naming service on 127.0.0.1 (port 1099, RMI 1098) and deploys the session bean that
 * META-INF/ejb-jar.xml declares, its env-entries under java:comp/env and its home, exported over
 * RMI, under its ejb-name. Start it from the folder that holds the XSQL folder.
 */
package org.jboss;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.SessionBean;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jnp.server.NamingBeanImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Main
{
	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
		if (System.getProperty("jboss.server.home.dir") == null)
			System.setProperty("jboss.server.home.dir", System.getProperty("user.dir"));

		NamingBeanImpl naming = new NamingBeanImpl();
		naming.start();
		org.jnp.server.Main server = new org.jnp.server.Main();
		server.setNamingInfo(naming);
		server.setBindAddress("127.0.0.1");
		server.setRmiBindAddress("127.0.0.1");
		server.setPort(1099);
		server.setRmiPort(1098);
		server.start();

		Element session = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(Main.class.getResourceAsStream("/META-INF/ejb-jar.xml")).getElementsByTagName("session").item(0);
		InitialContext ic = new InitialContext();
		Context env = ((Context) ic.lookup("java:comp")).createSubcontext("env");
		NodeList entries = session.getElementsByTagName("env-entry");
		for (int i = 0; i < entries.getLength(); i++)
			env.bind(text((Element) entries.item(i), "env-entry-name"), text((Element) entries.item(i), "env-entry-value"));

		SessionBean bean = (SessionBean) Class.forName(text(session, "ejb-class")).getDeclaredConstructor().newInstance();
		bean.setSessionContext(null);
		bean.getClass().getMethod("ejbCreate").invoke(bean);
		Remote remote = export(Class.forName(text(session, "remote")), bean, null);
		ic.bind(text(session, "ejb-name"), export(Class.forName(text(session, "home")), bean, remote));
		System.out.println("Deployed " + text(session, "ejb-name") + " on jnp://127.0.0.1:1099");
	}

	private static String text(Element parent, String name)
	{
		return parent.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	// home and remote: create() hands back the remote, every other call goes to the bean, one at a time
	private static Remote export(Class<?> type, Object bean, Remote created) throws Exception
	{
		Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			if (created != null && method.getName().equals("create"))
				return created;
			try
			{
				synchronized (bean)
				{
					return bean.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(bean, args);
				}
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		});
		return UnicastRemoteObject.exportObject((Remote) proxy, 0);
	}
}
