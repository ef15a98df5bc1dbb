// Stand-in for JBoss AOP org.jboss.aop.JoinPointInfo (not served by any registry): a joinpoint
// of an advised class with its interceptor chain.
package org.jboss.aop;

import org.jboss.aop.advice.Interceptor;

public abstract class JoinPointInfo
{
    protected final Advisor advisor;

    protected JoinPointInfo(Advisor advisor)
    {
        this.advisor = advisor;
    }

    public Advisor getAdvisor()
    {
        return advisor;
    }

    /** The interceptors bound to this joinpoint, or null when none is. */
    public abstract Interceptor[] getInterceptors();
}
