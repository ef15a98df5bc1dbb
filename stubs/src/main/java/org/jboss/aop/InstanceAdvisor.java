// Stand-in for JBoss AOP org.jboss.aop.InstanceAdvisor (not served by any registry): the
// interceptors of one advised instance.
package org.jboss.aop;

import org.jboss.aop.advice.Interceptor;

public interface InstanceAdvisor
{
    boolean hasAspects();

    /** The instance interceptors around the given class chain. */
    Interceptor[] getInterceptors(Interceptor[] advisorChain);

    void insertInterceptor(Interceptor interceptor);

    void appendInterceptor(Interceptor interceptor);
}
