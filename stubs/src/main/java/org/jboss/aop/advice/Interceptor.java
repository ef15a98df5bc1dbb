// Stand-in for JBoss AOP org.jboss.aop.advice.Interceptor (not served by any registry).
package org.jboss.aop.advice;

import org.jboss.aop.joinpoint.Invocation;

public interface Interceptor
{
    String getName();

    /** Does its work around the call and continues the chain with invocation.invokeNext(). */
    Object invoke(Invocation invocation) throws Throwable;
}
