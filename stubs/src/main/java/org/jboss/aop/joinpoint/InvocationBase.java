// Stand-in for JBoss AOP org.jboss.aop.joinpoint.InvocationBase (not served by any registry):
// the chain state shared by the woven invocation classes.
package org.jboss.aop.joinpoint;

import org.jboss.aop.Advisor;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.metadata.SimpleMetaData;

public abstract class InvocationBase implements Invocation
{
    protected SimpleMetaData metadata;
    protected int currentInterceptor = 0;
    protected Interceptor[] interceptors = null;
    protected Advisor advisor = null;
    protected Object targetObject = null;
    protected Object instanceResolver;

    public InvocationBase()
    {
    }

    public InvocationBase(Interceptor[] interceptors)
    {
        this.interceptors = interceptors;
    }

    public Object getMetaData(Object group, Object attr)
    {
        return metadata == null ? null : metadata.getMetaData(group, attr);
    }

    public SimpleMetaData getMetaData()
    {
        if (metadata == null)
            metadata = new SimpleMetaData();
        return metadata;
    }

    public Object getTargetObject()
    {
        return targetObject;
    }

    public void setTargetObject(Object targetObject)
    {
        this.targetObject = targetObject;
    }

    public Advisor getAdvisor()
    {
        return advisor;
    }

    public void setAdvisor(Advisor advisor)
    {
        this.advisor = advisor;
    }

    public Interceptor[] getInterceptors()
    {
        return interceptors;
    }
}
