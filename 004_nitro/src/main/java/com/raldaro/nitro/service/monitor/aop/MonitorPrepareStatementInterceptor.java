/*
 * Reads the SQL text from the first argument of the intercepted call and lets the call proceed. It
 * then passes the returned object, cast to PreparedStatement, together with that SQL to
 * mapPrepStmtToSql on the SysPerfMonitor singleton.
 */
package com.raldaro.nitro.service.monitor.aop;

import com.raldaro.nitro.service.monitor.SysPerfMonitor;

import java.sql.PreparedStatement;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodCalledByMethodInvocation;

public class MonitorPrepareStatementInterceptor implements Interceptor {

	public String getName() {
		return "MonitorPrepareStatementInterceptor";
	}

	public Object invoke(Invocation mi) throws Throwable {
		return trackStatements(mi);
	}

	protected Object trackStatements(Invocation inv) throws Throwable {
		
		// The invocation must be a MethodCalledByMethodInvocation whose first argument is a
		// String; otherwise a ClassCastException is thrown here.
		MethodCalledByMethodInvocation mi = (MethodCalledByMethodInvocation) inv;
		String sql = (String) mi.getArguments()[0];
		Object obj = inv.invokeNext();
		SysPerfMonitor.instance().mapPrepStmtToSql(((PreparedStatement) obj), sql);
		return obj;
		
	}

}
