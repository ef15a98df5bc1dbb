// Stand-in for the java: URL context factory of the JBoss naming service (org.jnp.interfaces, not
// served by any registry; jndi.properties names its package prefix). Of the names JBoss binds
// under java:, this server has the security domains: java:/jaas/<domain> is the security manager
// that JaasSecurityManagerService holds for that domain; and the names that the server's services
// bind (rebind) themselves, such as java:/TransactionManager. In a JVM where nothing is bound (a
// tool's, outside the server) there is no naming service, as outside JBoss.
package org.jnp.interfaces.java;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;

import org.jboss.security.plugins.JaasSecurityManager;
import org.jboss.security.plugins.JaasSecurityManagerService;

public class javaURLContextFactory implements ObjectFactory
{
    private static final String JAAS = "java:/jaas/";

    private static final Map<String, Object> BOUND = new ConcurrentHashMap<String, Object>();

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
        throws NamingException
    {
        return new JavaContext();
    }

    /** The java: context: looks up names; binding is the services' part, not the callers'. */
    private static class JavaContext extends InitialContext
    {
        JavaContext() throws NamingException
        {
            super(true);
        }

        @Override
        public Object lookup(String name) throws NamingException
        {
            Object bound = BOUND.get(name);
            if (bound != null)
                return bound;
            if (name.startsWith(JAAS))
            {
                JaasSecurityManager manager = JaasSecurityManagerService.lookupSecurityManager(name.substring(JAAS.length()));
                if (manager != null)
                    return manager;
            }
            if (BOUND.isEmpty())
                throw new NoInitialContextException("No naming service in this JVM");
            throw new NameNotFoundException(name + " not bound");
        }

        @Override
        public Object lookup(Name name) throws NamingException
        {
            return lookup(name.toString());
        }

        @Override
        public void rebind(String name, Object obj)
        {
            BOUND.put(name, obj);
        }

        @Override
        protected Context getURLOrDefaultInitCtx(String name) throws NamingException
        {
            throw new OperationNotSupportedException(name);
        }

        @Override
        protected Context getURLOrDefaultInitCtx(Name name) throws NamingException
        {
            throw new OperationNotSupportedException(name.toString());
        }

        @Override
        public void close()
        {
        }
    }
}
