// Stand-in for JBoss AOP org.jboss.aop.joinpoint.Invocation (not served by any registry): one
// call travelling through its interceptor chain to the target.
package org.jboss.aop.joinpoint;

import org.jboss.aop.Advisor;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.metadata.SimpleMetaData;

public interface Invocation
{
    /** Runs the next interceptor of the chain or, past the last one, the target. */
    Object invokeNext() throws Throwable;

    Object getMetaData(Object group, Object attr);

    SimpleMetaData getMetaData();

    Object getTargetObject();

    void setTargetObject(Object targetObject);

    Advisor getAdvisor();

    void setAdvisor(Advisor advisor);

    Interceptor[] getInterceptors();

    Invocation copy();
}
