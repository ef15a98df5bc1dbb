// Stand-in for the Hibernate service of JBoss (org.jboss.hibernate.jmx.Hibernate, the MBean of a
// Hibernate archive; not served by any registry): it makes a session factory known under the JNDI
// name of its SessionFactoryName attribute, which is how services given its object name reach the
// factory (HibernateHelper.getHibernateFactory reads the attribute and looks the name up). JBoss
// builds the factory from the archive's mappings; here it is handed the one the server has built.
package org.jboss.hibernate.jmx;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Hibernate implements HibernateMBean
{
    private Object sessionFactory;
    private String sessionFactoryName;

    public void setSessionFactory(Object sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    public String getSessionFactoryName()
    {
        return sessionFactoryName;
    }

    public void setSessionFactoryName(String sessionFactoryName)
    {
        this.sessionFactoryName = sessionFactoryName;
    }

    /** Binds the session factory under its name. */
    public void start() throws NamingException
    {
        new InitialContext().rebind(sessionFactoryName, sessionFactory);
    }
}
