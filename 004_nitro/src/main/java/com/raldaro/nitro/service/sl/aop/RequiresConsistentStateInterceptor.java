package com.raldaro.nitro.service.sl.aop;

import com.raldaro.nitro.service.util.HibernateHelper;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class RequiresConsistentStateInterceptor implements MethodInterceptor {
	
	/**
	 * Milliseconds by default, 30000 being 30 seconds, passed unchanged to the wait.
	 */
	private long mMaxWaitTime= 30000;
	
	public void setMaxWaitTime(long maxWaitTime) {
		mMaxWaitTime = maxWaitTime;
	}
	
	
	/**
	 * {@inheritDoc}
	 * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		
		// ensure that the cache is in a consistent state when dealing with the operation
		HibernateHelper.waitForConsistentState(mMaxWaitTime);
		
        // The wait always comes before the call proceeds.
        return methodInvocation.proceed();
    }
	
	

}
