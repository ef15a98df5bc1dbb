// Stand-in for JBoss AOP org.jboss.aop.Advisor (not served by any registry): the aspects of an
// advised class.
package org.jboss.aop;

public abstract class Advisor
{
    protected final String name;
    protected final Class<?> clazz;

    protected Advisor(String name, Class<?> clazz)
    {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName()
    {
        return name;
    }

    public Class<?> getClazz()
    {
        return clazz;
    }
}
