/*
 * JNDI helpers: one builds a provider URL from its parts, and the other looks up one name through
 * a new InitialContext bound to that URL.
 */
package com.raldaro.nitro.service.federation;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class RMIUtil {
	
	private static final String JBOSS_JNP_DISABLE_DISCOVERY = "jnp.disableDiscovery";
	
	public static String toProviderURL(String protocol, String host, int port) {
		return protocol + "://" + host + ":" + port;
	}
	
	/** Creates an RMI proxy object. */
	public static Object createProxy(String providerUrl, String jndiName) throws NamingException {
		Hashtable env = new Hashtable(4);
		env.put(Context.PROVIDER_URL, providerUrl);
		// Turns off JNP discovery, so the lookup uses only the given provider URL.
		env.put(JBOSS_JNP_DISABLE_DISCOVERY, Boolean.toString(true));
		
		// A new context is created for each call and is not closed here.
		Context ctx = new InitialContext(env);
		return ctx.lookup(jndiName);
	}

}
