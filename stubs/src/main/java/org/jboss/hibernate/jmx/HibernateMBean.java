// Stand-in for the management interface of JBoss's Hibernate service (see Hibernate).
package org.jboss.hibernate.jmx;

public interface HibernateMBean
{
    String getSessionFactoryName();
}
