/*
 * Logs a user out in one request. Struts injects the request and response through the two aware
 * setters, and these must be set before execute() runs. execute() then clears the server-side
 * login state and writes four cookies: two that expire at once and two that flag the logout for
 * the rest of the browser session.
 */
package com.raldaro.nitro.admin.ui.xwork.action.auth;

import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.util.SmAgentSessionFactory;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.jboss.web.tomcat.security.login.WebAuthentication;

/**
 *
 * The logout action when the user clicks 'logout'
 *
 * Flushes the user's auth cache, invalidates the session and clears the
 * http_basic_auth and SMSESSION cookies.
 */

public class LogoutAction implements Action, ServletRequestAware, ServletResponseAware
{

	private HttpServletRequest request;
	private HttpServletResponse response;

	public String execute()
	{
		ISecurityService secSvc = SecurityHelper
				.getSecurityService(ActionContext
						.getContext());
		// The principal is read before the session is invalidated, and the auth cache is flushed
		// only when a user is logged in.
		if (request.getUserPrincipal() != null)
		{
			secSvc.flushUserAuthCache(request
					.getUserPrincipal().getName());
		}
		request.getSession().invalidate();
		WebAuthentication webAuthentication = new WebAuthentication();
		webAuthentication.logout();
		Cookie cookie = new Cookie("http_basic_auth", "");
		cookie.setPath("/");
		// A max age of 0 tells the browser to delete the cookie at once.
		cookie.setMaxAge(0);
		response.addCookie(cookie);

		cookie = new Cookie("SMSESSION", "");
		cookie.setPath("/");
		String cookieDomain = SmAgentSessionFactory.getInstance().getAgentCookieDomain();
		// A browser deletes a cookie only when name, path and domain all match, so the expiring
		// SMSESSION cookie uses the agent's cookie domain.
		cookie.setDomain(cookieDomain);
		cookie.setMaxAge(0);
		response.addCookie(cookie);

		cookie = new Cookie("SMLOGOUT", "");
		cookie.setPath("/");
		cookie.setValue("true");
		// A max age of -1 makes this a session cookie that stays until the browser closes, unlike
		// the deleted cookies above.
		cookie.setMaxAge(-1);
		response.addCookie(cookie);

		cookie = new Cookie("nowinsso", "");
		cookie.setPath("/");
		cookie.setValue("true");
		cookie.setMaxAge(-1);
		response.addCookie(cookie);

		return "success";
	}

	public void setServletRequest(HttpServletRequest request)
	{
		this.request = request;
	}

	public void setServletResponse(HttpServletResponse httpServletResponse)
	{
		response = httpServletResponse;
	}
}
