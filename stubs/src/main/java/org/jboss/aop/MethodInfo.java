// Stand-in for JBoss AOP org.jboss.aop.MethodInfo (not served by any registry): an advised
// method, the unadvised method that holds its body, and the interceptors the AspectManager binds
// to it.
package org.jboss.aop;

import java.lang.reflect.Method;

import org.jboss.aop.advice.Interceptor;

public class MethodInfo extends JoinPointInfo
{
    private final Method advisedMethod;
    private final Method unadvisedMethod;
    private final long hash;

    public MethodInfo(Advisor advisor, Method advisedMethod, Method unadvisedMethod, long hash)
    {
        super(advisor);
        this.advisedMethod = advisedMethod;
        this.unadvisedMethod = unadvisedMethod;
        this.hash = hash;
    }

    public Method getAdvisedMethod()
    {
        return advisedMethod;
    }

    public Method getUnadvisedMethod()
    {
        return unadvisedMethod;
    }

    public long getHash()
    {
        return hash;
    }

    public Interceptor[] getInterceptors()
    {
        return AspectManager.instance().getInterceptors(advisedMethod);
    }
}
