/*
 * Prepares the navigation menu. setPrincipalProxy builds the list of hidden menu keys from the
 * user's roles, the "canDeployCartridge" value on the value stack and the cartridge installation
 * license, so licensingService must be injected before it runs. execute fills in the heartbeat
 * rate and the session timeout for the view. getDocument returns the menu XML that MenuLoader
 * parses again on every call.
 */
package com.raldaro.nitro.admin.ui.xwork.action.navigation;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import freemarker.ext.dom.NodeModel;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.PrincipalAware;
import org.apache.struts2.interceptor.PrincipalProxy;
import org.apache.struts2.util.ServletContextAware;

public class MenuAction extends QuestActionSupport implements PrincipalAware, ServletContextAware, HttpSessionListener
{
	private List<String> excludes = new ArrayList<String>();
	private int heartBeatRate;
	private String sessionTimeout;
	/**
	 * Set by the listener callbacks on whatever instance the container registered, so on a
	 * per-request action it is normally null and the current request's session is used instead.
	 */
	private HttpSession httpSession;
	private ServletContext servletContext;
    private static final String FOGLIGHT_SECURITY_ADMINISTRATION = "Security";
    private static final String FOGLIGHT_MODEL_ADMINISTRATION = "Foglight Service Model Administration";
    private ISecurityService securityService;
    private Licensing licensingService;
	
	@Override
	public String execute() throws Exception{
		// Without a servlet context the rate defaults to 15. With a context, the "heartbeatRate"
		// init parameter must be present and numeric, or Integer.valueOf throws and execute fails.
		if(servletContext == null){
			heartBeatRate = 15;
		}else{
			heartBeatRate= Integer.valueOf(servletContext.getInitParameter("heartbeatRate"));
		}
		
		HttpServletRequest request = ServletActionContext.getRequest();
		// getSession(false) never creates a session. Only when there is no request does the code
		// fall back to the listener-set field, and with no session at all the timeout defaults to
		// "3600".
		HttpSession session = request == null ? httpSession : request.getSession(false);
		if (session == null) {
			sessionTimeout = "3600";
		} else {
			// The value is the interval in seconds, passed to the view as a string; for example,
			// 1800 becomes "1800".
			sessionTimeout=String.valueOf(session.getMaxInactiveInterval());
		}

		
		return SUCCESS;
	}
	
	/**
	 * The XML is parsed again on each call; nothing is cached here.
	 */
	public NodeModel getDocument(){
		return MenuLoader.loadMenuXml();	
	}
	
	public List<String> getExcludes() {
		return excludes;
	}

	@Override
	public void setPrincipalProxy(PrincipalProxy principalProxy) {
        // Unlike LandingPageAction, this method does not check for a null proxy.
        if (!principalProxy.isUserInRole(FOGLIGHT_SECURITY_ADMINISTRATION))
            excludes.add("users");
        if (!principalProxy.isUserInRole(FOGLIGHT_MODEL_ADMINISTRATION))
            excludes.add("models");
        // The cast unboxes the value, so a missing "canDeployCartridge" entry throws
        // NullPointerException. Both checks must pass to keep the build-script item: a permitted
        // user without the license still has it hidden.
        boolean canDeployCatridge = (Boolean) ActionContext.getContext().getValueStack().findValue("canDeployCartridge");
        boolean isCartDeployLicensed = licensingService.isFeatureLicensed("cartridge_installation");
        if(!(canDeployCatridge && isCartDeployLicensed)){ 
            excludes.add("buildScriptAgent");
        }
	}

	public int getHeartBeatRate() {
		return heartBeatRate;
	}

	/**
	 * Returns the maximum inactive interval before the user's session times out as a string
	 */
	public String getSessionTimeout() {
		return sessionTimeout;
	}

	@Override
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
	
	public Licensing getLicensingService() {
		return licensingService;
	}

	public void setLicensingService(Licensing licensingService) {
		this.licensingService = licensingService;
	}
	
	public ISecurityService getSecurityService() {
        return securityService;
    }

    public void setSecurityService(ISecurityService securityService) {
        this.securityService = securityService;
    }

	@Override
	public void sessionCreated(HttpSessionEvent httpSessionEvent) {
		// Each new session replaces the previous one, so this field holds only the most recently
		// created session.
		httpSession = httpSessionEvent.getSession(); 
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
	    this.httpSession = null;		
	}
}
