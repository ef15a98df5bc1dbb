/*
 * Looks up the bean named registryService in the Spring web application context, either straight
 * from a ServletContext or from the one an XWork ActionContext holds. Neither lookup throws:
 * failures are logged and null is returned, so callers must check for null.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RegistryVariableHelper {

    /* Instance of the logger */
    private static final LogCategory CAT = LogCategory.getInstance(RegistryVariableHelper.class);
    
	public static RegistryServiceInterface getRegistryService( ActionContext context ) {
		RegistryServiceInterface result = null;
		try {
			// XWork stores the servlet context in the action context under this key.
			ServletContext servletContext = (ServletContext) context.get( "com.opensymphony.xwork2.dispatcher.ServletContext" );
			result = getRegistryService( servletContext );
		} catch ( Exception e ) {
			CAT.errorUnexpected( e.toString(), e );
		}
		return result;
	}
	public static RegistryServiceInterface getRegistryService( ServletContext servletContext ) {
		RegistryServiceInterface result = null;
		try {
		    WebApplicationContext webContext = WebApplicationContextUtils.getWebApplicationContext( servletContext );
			Object bean = webContext.getBean( "registryService" );
			result = (RegistryServiceInterface) bean;
		} catch ( Exception e ) {
			CAT.errorUnexpected( e.toString(), e );
		}
		return result;
	}
}
