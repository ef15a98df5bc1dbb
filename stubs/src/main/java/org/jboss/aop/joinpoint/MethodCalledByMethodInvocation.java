// Stand-in for JBoss AOP org.jboss.aop.joinpoint.MethodCalledByMethodInvocation (not served by
// any registry): a caller-side invocation, the call of a method made from within another method.
package org.jboss.aop.joinpoint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jboss.aop.advice.Interceptor;

public class MethodCalledByMethodInvocation extends InvocationBase
{
    protected Object[] arguments;
    protected Object callingObject;
    protected Method callingMethod;
    protected Method calledMethod;

    public MethodCalledByMethodInvocation(Method callingMethod, Object callingObject, Object target, Method calledMethod,
            Object[] arguments, Interceptor[] interceptors)
    {
        super(interceptors);
        this.callingMethod = callingMethod;
        this.callingObject = callingObject;
        this.targetObject = target;
        this.calledMethod = calledMethod;
        this.arguments = arguments;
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
        try
        {
            return calledMethod.invoke(targetObject, arguments);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    public Object[] getArguments()
    {
        return arguments;
    }

    public void setArguments(Object[] arguments)
    {
        this.arguments = arguments;
    }

    public Method getCallingMethod()
    {
        return callingMethod;
    }

    public Object getCallingObject()
    {
        return callingObject;
    }

    public Method getCalledMethod()
    {
        return calledMethod;
    }

    public Invocation copy()
    {
        MethodCalledByMethodInvocation wrapper = new MethodCalledByMethodInvocation(callingMethod, callingObject,
                targetObject, calledMethod, arguments, interceptors);
        wrapper.metadata = this.metadata;
        wrapper.currentInterceptor = this.currentInterceptor;
        wrapper.advisor = this.advisor;
        wrapper.instanceResolver = this.instanceResolver;
        return wrapper;
    }
}
