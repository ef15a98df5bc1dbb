// Stand-in for JBoss AOP org.jboss.aop.ClassInstanceAdvisor (not served by any registry): the
// interceptors of one advised instance; inserted ones run before the class chain, appended ones
// after it.
package org.jboss.aop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jboss.aop.advice.Interceptor;

public class ClassInstanceAdvisor implements InstanceAdvisor
{
    /** True once an interceptor was added to this instance. */
    public boolean hasInstanceAspects = false;

    private final Object instance;
    private final List<Interceptor> inserted = new ArrayList<Interceptor>();
    private final List<Interceptor> appended = new ArrayList<Interceptor>();

    public ClassInstanceAdvisor(Object obj)
    {
        this.instance = obj;
    }

    public Object getInstance()
    {
        return instance;
    }

    public boolean hasAspects()
    {
        return hasInstanceAspects;
    }

    public synchronized Interceptor[] getInterceptors(Interceptor[] advisorChain)
    {
        if (!hasInstanceAspects)
            return advisorChain;
        List<Interceptor> chain = new ArrayList<Interceptor>(inserted);
        if (advisorChain != null)
            chain.addAll(Arrays.asList(advisorChain));
        chain.addAll(appended);
        return chain.toArray(new Interceptor[chain.size()]);
    }

    public synchronized void insertInterceptor(Interceptor interceptor)
    {
        inserted.add(interceptor);
        hasInstanceAspects = true;
    }

    public synchronized void appendInterceptor(Interceptor interceptor)
    {
        appended.add(interceptor);
        hasInstanceAspects = true;
    }
}
