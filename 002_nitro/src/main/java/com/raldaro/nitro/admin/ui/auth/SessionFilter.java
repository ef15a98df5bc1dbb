package com.raldaro.nitro.admin.ui.auth;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionFilter implements Filter{

	private static final String SESSION_ATTR_USER_PRINCIPAL = "userPrincipal";
	private static final LogCategory CAT = LogCategory.getInstance(SessionFilter.class);
	
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {

		HttpServletRequest httpRequest=(HttpServletRequest)request;
		
		try{
		
			// getSession() creates a session even for requests that are not authenticated.
			HttpSession session = httpRequest.getSession();
			Principal user = httpRequest.getUserPrincipal();		
		
			// This runs only once per session: the first request that has a principal stores it in
			// the session, and later requests skip the lookup.
			if(user!=null && session.getAttribute(SESSION_ATTR_USER_PRINCIPAL)==null)
			{
				NitroSecurityServiceMBean secSvc = SecUtils.getSecSvcMBean();
			
				// The principal is stored before the user lookup, so a user that is not found is
				// still marked as handled and is not checked again in this session.
				session.setAttribute(SESSION_ATTR_USER_PRINCIPAL,user);
				
				//Obtain the true username, which may be in a different case than we received 
				SecUser secUser = secSvc.findUserByNameIgnoreCase(user.getName());
				
				if (secUser != null) {
					
					String username = secUser.getName();
					
					if (CAT.isDebugEnabled()) {
						CAT.debug("UI Session Created: " + httpRequest.getSession().getId());
						CAT.debug("User: " + username);
					}
					
					//Invalidate any previous tokens for the user
					//Users can only have one token per application at a time
					//The scenario is when exiting UI without logging out and logging back in multiple times.
					secSvc.removeSecIntegToken(username);
					
				}
				else {
					CAT.debug("Error: User - " + user.getName() + " not found in the system.");
				}		
				
			}
		
		}finally{
			// The chain is called in finally, so the request is still passed on even when the
			// lookup or token removal throws. That exception then propagates after the chain
			// returns.
			filterChain.doFilter(request,response);
		}
	}
		
	
	public void destroy() {
			
		if (CAT.isDebugEnabled()) {
			CAT.debug("Session Filter destroyed.");
		}
	}

	public void init(FilterConfig config) throws ServletException {
		if (CAT.isDebugEnabled()) {
			CAT.debug("Session Filter initialized.");
		}
	}
}
