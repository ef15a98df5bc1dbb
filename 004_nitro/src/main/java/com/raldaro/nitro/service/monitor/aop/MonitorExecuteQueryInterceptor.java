/*
 * Times each intercepted call with System.nanoTime around invokeNext and reports the elapsed
 * milliseconds to the SysPerfMonitor singleton, against the target cast to PreparedStatement. If
 * the call throws, nothing is reported.
 */
package com.raldaro.nitro.service.monitor.aop;

import com.raldaro.nitro.service.monitor.SysPerfMonitor;

import java.sql.PreparedStatement;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;

public class MonitorExecuteQueryInterceptor implements Interceptor {

	public String getName() {
		return "MonitorExecuteQueryInterceptor";
	}

	public Object invoke(Invocation mi) throws Throwable {
		return trackExecution(mi);
	}

	protected Object trackExecution(Invocation inv) throws Throwable {

		Object target = inv.getTargetObject();
		double start = System.nanoTime();
		Object obj = inv.invokeNext();
		double end = System.nanoTime();
		// Nanoseconds to milliseconds: for example, 2,500,000 ns becomes 2.5 ms.
		double elapsedTime = ((end-start)/1e6);
		SysPerfMonitor.instance().trackExecQueryPerf(((PreparedStatement) target), elapsedTime);

		return obj;

	}

}
