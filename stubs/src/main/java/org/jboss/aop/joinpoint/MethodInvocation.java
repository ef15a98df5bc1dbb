// Stand-in for JBoss AOP org.jboss.aop.joinpoint.MethodInvocation (not served by any registry):
// the invocation of an advised method. The woven subclasses hold the typed arguments and call
// the unadvised method at the end of the chain; this base runs the chain and, for a plain
// instance, calls the unadvised method by reflection.
package org.jboss.aop.joinpoint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.MarshalledObject;

import org.jboss.aop.Advisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;

public class MethodInvocation extends InvocationBase
{
    protected Object[] arguments = null;
    protected transient MarshalledObject marshalledArguments = null;
    protected long methodHash;
    protected Method advisedMethod;
    protected Method unadvisedMethod;

    public MethodInvocation()
    {
    }

    public MethodInvocation(Interceptor[] interceptors)
    {
        super(interceptors);
    }

    public MethodInvocation(MethodInfo info, Interceptor[] interceptors)
    {
        this(interceptors, info.getHash(), info.getAdvisedMethod(), info.getUnadvisedMethod(), info.getAdvisor());
    }

    public MethodInvocation(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod,
            Advisor advisor)
    {
        super(interceptors);
        this.methodHash = methodHash;
        this.advisedMethod = advisedMethod;
        this.unadvisedMethod = unadvisedMethod;
        this.advisor = advisor;
    }

    public Object invokeNext() throws Throwable
    {
        if (interceptors != null && currentInterceptor < interceptors.length)
        {
            try
            {
                return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
                currentInterceptor--;
            }
        }
        return invokeTarget();
    }

    /** Calls the unadvised method on the target with the current arguments. */
    public Object invokeTarget() throws Throwable
    {
        try
        {
            unadvisedMethod.setAccessible(true);
            return unadvisedMethod.invoke(getTargetObject(), getArguments());
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    public Object[] getArguments()
    {
        if (marshalledArguments != null)
        {
            try
            {
                arguments = (Object[]) marshalledArguments.get();
            }
            catch (Exception e)
            {
                throw new RuntimeException("Unable to unmarshall the arguments", e);
            }
            marshalledArguments = null;
        }
        return arguments;
    }

    public void setArguments(Object[] arguments)
    {
        this.arguments = arguments;
    }

    /** The advised method: the one the caller called. */
    public Method getMethod()
    {
        return advisedMethod;
    }

    public Method getActualMethod()
    {
        return unadvisedMethod;
    }

    public long getMethodHash()
    {
        return methodHash;
    }

    public Invocation copy()
    {
        MethodInvocation wrapper = new MethodInvocation(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        wrapper.metadata = this.metadata;
        wrapper.currentInterceptor = this.currentInterceptor;
        wrapper.instanceResolver = this.instanceResolver;
        wrapper.setTargetObject(this.getTargetObject());
        wrapper.setArguments(this.getArguments());
        return wrapper;
    }
}
