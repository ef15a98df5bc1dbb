package com.raldaro.nitro.admin.ui.xwork.support;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ObjectFactory;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.opensymphony.xwork2.spring.SpringObjectFactory;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Collections;
import java.util.Date;

@FindbugsSuppressWarnings( value = "SE_NO_SERIALVERSIONID")
public class SecurityGateInterceptor implements Interceptor {

    private static final LogCategory CAT = LogCategory.getInstance( SecurityGateInterceptor.class );

    @Override
    public void init() {
        // Nothing to do
    }

    @Override
    public void destroy() {
        // Nothing to do
    }

    @Override
    public String intercept( ActionInvocation invocation ) throws Exception {
        // The gate info is pushed for every action so templates can read its getters by name.
        ActionContext context = invocation.getInvocationContext();

        // Get a reference to the SecurityGateInfo
        SecurityGateInfo info = getSecurityGateInfo( context );

        // Push it on the value stack
        context.getValueStack().push( info );

        // Resume the invocation
        invocation.invoke();
        // The result code from invoke() is discarded and null is returned instead.
        return null;
    }

    /**
     * returns a SecurityGateInfo backed by the security service, or null if it could not be created
     **/
    public SecurityGateInfo getSecurityGateInfo( ActionContext context ) {
        SecurityGateInfo result = null;
        try {
            // If the service cannot be obtained, the failure is logged and null is pushed on the
            // value stack.
            result = new SecurityGateInfo( getSecurityService( context ) );
        } catch ( Exception e ) {
            CAT.errorUnexpected( e.toString(), e );
        }
        return result;
    }

    /**
     * returns true if the user's password has expired
     **/
    public static boolean passwordExpired( ActionContext context ) {
        boolean result = false;
        try {
            ISecurityService secSvc = getSecurityService( context );
            // A principal with no expiry date causes an exception, which is logged and reported as
            // not expired.
            if ( secSvc.getCurrentPrincipal().getPwdExpiryTS().before( new Date() ) ) {
                result = true;
            }
        } catch ( Exception e ) {
            CAT.errorUnexpected( e.toString(), e );
        }
        return result; 
    }
    
    /**
     * Obtains the Security Service bean from the Spring object factory.
     * @param context ActionContext
     * @return the non-null ISecurityService
     */
    public static ISecurityService getSecurityService( ActionContext context ) {
        // The context argument is not used; the bean comes from the global Spring object factory.
        ObjectFactory springFactory = SpringObjectFactory.getObjectFactory();
        try {
            Object bean = springFactory.buildBean( "securityService", Collections.EMPTY_MAP );
            return (ISecurityService)bean;
        } catch ( Exception e ) {
           // Any lookup or cast failure becomes IllegalStateException, so callers never receive
           // null from here.
           throw( new IllegalStateException( "Security service could not be obtained.", e ) ); 
        }
    }

}
