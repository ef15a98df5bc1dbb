package com.raldaro.nitro.service.security.aop;

import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.SecUtils;

import java.lang.reflect.Method;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;

/**
 * Authorization interceptor, able to check permission based on resource id and action mask 
 */
public class NitroAuthorizationInterceptor implements Interceptor {
	/**
	 * Messages are resolved from the "com.raldaro.nitro.service.security" bundle. The annotation's
	 * errMsg is used as the lookup key.
	 */
	protected I18N i18n 				= I18N.getInstance("com.raldaro.nitro.service.security");
	
	@Override
	public String getName() {
		return "NitroAuthorizationInterceptor";
	}

	@Override
	public Object invoke(Invocation mi) throws Throwable {
		// The permission check must run before invokeNext, so an unauthorized call never reaches
		// the target.
		checkPermissions(mi);
		
		return mi.invokeNext();
	}
	 
	/**
	 * The cast assumes this interceptor is only bound to method joinpoints. Any other Invocation
	 * type throws ClassCastException here.
	 */
	protected void checkPermissions(Invocation inv) throws Exception {
		MethodInvocation mi = (MethodInvocation) inv;
		Method m = mi.getMethod();
		// A call with no method, or a method without @ResourcePermissions, is let through with no
		// permission check.
		if (m == null)
			return;
		if (!m.isAnnotationPresent(ResourcePermissions.class))
			return;
		// retrieving the required permission to the method 				
		ResourcePermissions permAttr 	= m.getAnnotation(ResourcePermissions.class);
		String 		resId 				= permAttr.resId();							
		int	 		actionMask			= permAttr.actionMask();	
		// The message is resolved even when access is granted. It is only used if the check fails.
		String 		errMsg				= i18n.getString(permAttr.errMsg());			
        // checking whether the authentication has enough permission to access 
		// the method
		NitroSecurityServiceMBean secSvc = SecUtils.getSecSvcMBean();
        // Access is decided entirely by the security service MBean for this resource id and action
        // mask.
        if (!secSvc.checkResourceAccess(resId,actionMask))
           throw new SecurityException(errMsg);						
}
}
