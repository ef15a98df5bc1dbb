/*
 * Picks the error page for a failed UI request and fills the data that page shows. execute reads
 * the injected exception, status code and original URI: with an exception it checks the database
 * and, in dev mode, captures the stack trace; without one it checks the license and may divert to
 * "licensealert". It then writes the status to the response and session, records whether the user
 * has more than one role, and builds the result name. The container injects the response,
 * principal proxy, servlet context and session before execute runs, and the getters expose the
 * results to the view.
 */
package com.raldaro.nitro.admin.ui.xwork.action.error;

import com.raldaro.nitro.admin.ui.data.license.impl.LicenseChecker;
import com.raldaro.nitro.admin.ui.xwork.action.JSONResp;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.monitor.IServerSelfMonitor;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.config.DefaultSettings;
import org.apache.struts2.interceptor.PrincipalAware;
import org.apache.struts2.interceptor.PrincipalProxy;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.apache.struts2.interceptor.SessionAware;
import org.apache.struts2.util.ServletContextAware;

public class HandleGeneralErrorAction extends QuestActionSupport 
	implements ServletResponseAware, PrincipalAware, ServletContextAware, SessionAware 
{
	/*
	 * Handles errors for the ui.  The result is chosen from the original
	 * request's uri and the status code (e.g., 404).
	 */
	
	private Exception exception;
	private String stackTraceText; 
	private Boolean displayStackTrace = false;
	private HttpServletResponse response;
	private String originalRequestUri;
	private Integer statusCode;
	private String queryString = "";
	private PrincipalProxy principalProxy;
	private IServerSelfMonitor serverMonitorService;
	private ServletContext servletContext;
	private int dbRetryRate;
	private JSONResp jsonResp;
	private boolean principalIsAdministrator;
	private Map session;
	private int licenseStatusCode = 0;
	
	@Override
	public String execute() {
	    String suffix = "";
		
		if (exception != null ) {
	        
	        // Database status check.
	        if( !serverMonitorService.isDatabaseOK() ) {
	            // The databaseRetryRate context init parameter must hold an integer here; the
	            // ".db" suffix sends a status such as 500 to the "success.500.db" result.
	            dbRetryRate = Integer.valueOf( servletContext.getInitParameter("databaseRetryRate") );
	            suffix = ".db";
	        }
	        
        	// get stack trace text if we're in development mode
        	String devModeString = DefaultSettings.get("struts.devMode");
        	// Only the literal "true" for struts.devMode enables the trace, so any other or
        	// missing value keeps displayStackTrace false and stackTraceText null.
        	if ("true".equals(devModeString)) {
        		StringWriter sw = new StringWriter();
        		PrintWriter pw = new PrintWriter(sw);
        		exception.printStackTrace(pw);
        		stackTraceText = sw.toString(); 
        		displayStackTrace = true;
        	}
		}
		else {  // check license status if no error is thrown out
			setLicenseStatusCode(LicenseChecker.getLicenseCode(servletContext));
			// A negative license code returns before the status and session are set.
			if (getLicenseStatusCode() < 0) {
				return "licensealert";
			}
		}
		
		// getStatusCode replaces a null status with 404 here, so the later direct read of
		// statusCode in the result name is never null.
		response.setStatus(getStatusCode());
		session.put("statusCode", getStatusCode());
		
        //checking roles so layout will adjust appropriately
       	final Principal user = getServletRequest().getUserPrincipal();
       	final NitroSecurityServiceMBean secSvc = SecUtils.getSecSvcMBean();
       	final List<SecRole> roles = new ArrayList<SecRole>(5);
       	if(user != null) {
       		roles.addAll(secSvc.getAllRolesForUser(user.getName()));
       	}
        // True only when the user has two or more roles; with no principal the list stays empty
        // and the flag is false.
        session.put("hasRoles", (roles.size() > 1));
		
		// Get the original URI from the request
		//
		String emptySuffix = "";
		// Any URI containing "/fragment/", compared in lower case, gets the "empty" result;
		// otherwise the name is "success." plus status plus suffix, e.g. no status and a healthy
		// database gives "success.404".
		String returnResult =(getOriginalRequestUri().toLowerCase(Locale.ENGLISH).matches(".*/fragment/.*") ? ("empty" + emptySuffix) : ("success." + statusCode + suffix));
		return returnResult;
	}
	
	public String checkDatabaseStatus(){
	    // The outcome travels in the JSON state, "success" or "fail", while the action result is
	    // always "success".
	    jsonResp = new JSONResp();
	    if (serverMonitorService.isDatabaseOK()) {
            jsonResp.setState("success");
        } else {
            jsonResp.setState("fail");
        }
	    return "success";
	}
	
	
	public Exception getException() {
		return exception;
	}
	
	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	public Boolean getDisplayStackTrace() {
		return displayStackTrace;
	}
	
	/**
	 * Gives "X caused by Y" from the toString of the exception and of its direct cause, or the
	 * empty string when no exception was set.
	 */
	public String getExceptionMessage() {
		String result = ""; 
		if (exception != null) {
			result = exception.toString();
			if (exception.getCause() != null) {
				result += " caused by " + exception.getCause().toString();
			}
		}
		return result;
	}
	
	public String getStackTraceText() {
		return stackTraceText;
	}
	
	/* 
	 * Stores the original request uri in the action class.
	 */
	public void setOriginalRequestUri(String originalRequestUri) {
		this.originalRequestUri = originalRequestUri;
	}
	
	/*
	 * If the original request uri is not set yet, get it.
	 */
	public String getOriginalRequestUri() {
		// Falls back to the current request's URI only when none was injected, and keeps it in the
		// field for later calls.
		if (originalRequestUri == null) {
			originalRequestUri = getServletRequest().getRequestURI();
		}
		// If it is null return the empty string instead.
		return originalRequestUri == null ? "" : originalRequestUri;
	}
	
	public void setStatusCode(Integer value) {
		statusCode = value;
	}
	
	private Integer getStatusCode() {
		if (statusCode == null) {
			statusCode = 404;
		}
		return statusCode;
	}
	
	public Principal getPrincipal() {
		return principalProxy.getUserPrincipal();
	}
	public String getPrincipalName() {
		Principal principal = principalProxy.getUserPrincipal();
		return principal != null ? principal.getName() : "";
	}
	
	public boolean getPrincipalIsExternal() {
		// Asks the security service from the servlet context for the current principal rather than
		// using the injected proxy.
		ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
		SecUser principal = secSvc.getCurrentPrincipal();
		return principal.isExternal();
	}

	/*
	 * Override of ServletResponseAware 
	 */
	public void setServletResponse(HttpServletResponse httpServletResponse) {
		response = httpServletResponse;
	}

	/*
	 * Keeps the principal proxy and records whether the user is an administrator.
	 */
	public void setPrincipalProxy(PrincipalProxy principalProxy) {
		this.principalProxy = principalProxy;
		// The administrator check runs once when the proxy is injected;
		// getPrincipalIsAdministrator returns that stored answer.
		principalIsAdministrator = principalProxy.isUserInRole("Administrator");
	}
	
	public IServerSelfMonitor getServerMonitorService() {
		return serverMonitorService;
	}
	public void setServerMonitorService(IServerSelfMonitor serverMonitorService) {
		this.serverMonitorService = serverMonitorService;
	}
	 
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
	public int getDbRetryRate() {
		return dbRetryRate;
	}
	public void setDbRetryRate(int dbRetryRate) {
		this.dbRetryRate = dbRetryRate;
	}
	public JSONResp getJsonResp() {
		return jsonResp;
	}
	
	public String getQueryString() {
		return queryString;
	}
	
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public boolean getPrincipalIsAdministrator() {
		return principalIsAdministrator;
	}
	@Override
	public void setSession(@SuppressWarnings("rawtypes") Map session) {
		this.session = session;
	}
	
	public void setLicenseStatusCode(int code){
		licenseStatusCode = code;
	}
	
	public int getLicenseStatusCode(){
		return licenseStatusCode;
	}
	
}
