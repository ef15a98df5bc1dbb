/*
 * Backs the admin landing page, where each getter asks an injected service for a count, status or
 * feature flag and catches any exception. On failure a getter logs at debug level, returns a
 * fallback value and sets a matching per-instance error flag that the view can read. The error
 * flags only change while the getters run, so a view must call a count getter before it reads that
 * count's error flag. The class also serves as a servlet session listener, and it shares static
 * synchronized collections with the per-request action instances. setPrincipalProxy records the
 * session id and user name, and sessionDestroyed removes them and writes a "Session Ended" audit
 * record.
 */
package com.raldaro.nitro.admin.ui.xwork.action.navigation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.data.license.impl.LicenseChecker;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.auditing.AuditService;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.monitor.IServerSelfMonitor;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.struts2.interceptor.PrincipalAware;
import org.apache.struts2.interceptor.PrincipalProxy;

public class LandingPageAction extends QuestActionSupport implements PrincipalAware, HttpSessionListener
{
	/**
	 * Holds the session objects added by sessionCreated and removed by sessionDestroyed;
	 * getActiveSessions exposes it to other classes.
	 */
	private static Set<HttpSession> activeSessions = Collections.synchronizedSet(CollectionFactory.getSet());
	/**
	 * Holds session ids rather than user names, so one user with two sessions counts twice, while
	 * repeated requests on the same session add nothing new.
	 */
	private static Set<String> activeUsers = Collections.synchronizedSet(CollectionFactory.getSet());
	/**
	 * Like the two sets this map is synchronized, as it is written from request threads and read
	 * from listener threads. Entries are removed once their session has been destroyed and audited.
	 */
	private static Map<String,String> userNames = Collections.synchronizedMap(new HashMap<String, String>(4));
	private static final LogCategory CAT = LogCategory.getInstance(LandingPageAction.class);
	private transient PrincipalProxy principalProxy;
	/**
	 * Keys of menu sections the view should hide for this principal.
	 */
	private List<String> excludes = new ArrayList<String>();
	private transient Licensing licensingService;
    private transient AuditService auditService;
    private transient Finder ruleFinder;
    private transient Finder cartridgeFinder;
    private transient ISecurityService securityService;

	private transient AgentService agentService;

    private transient IServerSelfMonitor serverMonitorService;
    private static final String FOGLIGHT_SECURITY_ADMINISTRATION = "Security";
    private static final String FOGLIGHT_MODEL_ADMINISTRATION = "Foglight Service Model Administration";
    private static final int AUDIT_RECORD_NUM = 5;

    /**
     * These flags start false and become true only inside a getter's catch block; nothing in this
     * class sets them back to false.
     */
    private boolean isAgentError = false;
    private boolean isCartridgeError = false;
    private boolean isRuleError = false;
    private boolean isUserError = false;
    private boolean isLicenseError = false;
    private boolean isAuditError = false;  

	@Override
	public void setPrincipalProxy(PrincipalProxy principalProxy) {
		this.principalProxy = principalProxy;
		// With no principal, excludes stays empty and the session is not recorded as active.
		if (principalProxy == null)
		    return;
        if (!principalProxy.isUserInRole(FOGLIGHT_SECURITY_ADMINISTRATION))
            excludes.add("users");
        if (!principalProxy.isUserInRole(FOGLIGHT_MODEL_ADMINISTRATION))
            excludes.add("models");

        // getSession() with no argument creates a session if the request has none, so this call
        // always yields a session to record.
        HttpSession session = principalProxy.getRequest().getSession();
        activeUsers.add(session.getId());
        // The "userName" attribute may be null; the HashMap accepts null, and the audit entry then
        // writes "<not available>".
        userNames.put(session.getId(), (String)session.getAttribute("userName"));
	}
	
	public List<String> getExcludes() {
		return excludes;
	}

	public int getNumActiveAgents()
    {
        int num = 0;
        try {
            // A failure returns 0, the same as a real count of zero, so only getIsAgentError tells
            // the two apart.
            num = agentService.getActiveAgentCount();
        }  catch (Exception e) {
            CAT.debug("exception trying to get number of active agents", e);
            setAgentError(true);
        }
        return num;
    }

    public boolean getIsSQLRunning() {
        try {
            // The monitor reports whether the database is OK, and that result becomes the page's
            // "SQL running" indicator.
            return serverMonitorService.isDatabaseOK();
        } catch (Exception e) {
            CAT.debug("Could not get running status", e);
            return true; /* fail open */
        }
    }

    public int getNumActiveCartridges()
    {
        int num = 0;
        try {
            num = cartridgeFinder.getRecordsNumber();
        }  catch (Exception e) {
            CAT.debug("exception trying to get number of active cartridges", e);
            setCartridgeError(true);
        }
        return num;
    }

	public int getNumRules()
	{
	    int num = 0;
	    try {
	        num =  ruleFinder.getRecordsNumber();
	    }  catch (Exception e) {
	        CAT.debug("exception trying to get number of rules", e);
            setRuleError(true);
        }
	    return num;
	}

    public int getNumUsers() {
        int numberOfUsers = 0;
        try {
            numberOfUsers = securityService.getNumberOfUsers();
        } catch (Exception e) {
            CAT.debug("Exception calling getNumberOfUsers from securityService", e);
            setUserError(true);
        }
        return numberOfUsers;
    }

	public int getNumActiveUsers() {
	    int num = 0;
	    try {
	       // The count is the number of distinct session ids recorded by setPrincipalProxy and not
	       // yet removed by sessionDestroyed.
	       num =  activeUsers.size();
	    } catch (Exception e) {
	          CAT.debug("Exception calling getNumberOfUsers from securityService", e);
	          setUserError(true);
	     }
	     return num;
	}

	public int getLicenseStatus()
	{
	    int currentStatus = 0;
	    // Maps the status to an int for the view: VALID gives 1, EXPIRED gives -1, NOLICENSE gives
	    // -2, and any other status gives 0.
	    LicenseChecker.LicenseStatus status = LicenseChecker.licenseHelper(licensingService);
	    if (status == LicenseChecker.LicenseStatus.VALID)
	    {
	        currentStatus = 1;
	    }
	    else if (status == LicenseChecker.LicenseStatus.EXPIRED)
	    {
	        currentStatus = -1;
	    }
	    else if (status == LicenseChecker.LicenseStatus.NOLICENSE)
	    {
	        currentStatus = -2;
	    }
	    return currentStatus;
	}

    public String getCurrentDateTime() {
        String formattedString = null;
        try {
            // The date pattern comes from the "home.timestampFormat" key for the action's locale,
            // so each locale can format differently; a missing bundle, a missing key or a bad
            // pattern all end in an empty string.
            ResourceBundle resourceBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.CommonLabels", getLocale());
            String dateFormat = resourceBundle.getString("home.timestampFormat");
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            formattedString = formatter.format(Calendar.getInstance().getTime());
        } catch (Exception ex) {
            CAT.debug( "exception in getCurrentDateTime()", ex);
        }
        if (formattedString == null)
            formattedString = "";
        return formattedString;
    }

    /**
     * The seven getServerfeature getters share this lookup, each passing a fixed feature key. A
     * service failure returns false, the same as an unlicensed feature, and sets the license error
     * flag.
     */
    private boolean isFeatureLicensed(String featureName) {
        boolean result = false;
        try {
            result = licensingService.isFeatureLicensed(featureName);
        } catch (Exception e) {
            CAT.debug("LicensingService.isFeatureLicensed threw exception", e);
            setLicenseError(true);
        }
        return result;
    }

	public boolean getServerfeatureCartridgeInstallation() {
        return isFeatureLicensed("cartridge_installation");
	}

	public boolean getServerfeatureConfigurationManagement() {
        return isFeatureLicensed("config_management");
    }

	public boolean getServerfeatureDataArchivingTrending() {
        return isFeatureLicensed("data_archiving");
    }

    public boolean getServerfeatureHighAvailability() {
        return isFeatureLicensed("high_availability");
    }

    public boolean getServerfeatureLdapIntegration() {
        return isFeatureLicensed("ldap_integration");
    }

    public boolean getServerfeaturePerformanceCalendars() {
        return isFeatureLicensed("performance_calendars");
    }

    public boolean getServerfeatureRequestTraceAnalysis() {
        return isFeatureLicensed("request_trace_analysis");
   }

	/*
	 * HttpSessionListener methods
	 * @see javax.servlet.http.HttpSessionListener#sessionCreated(javax.servlet.http.HttpSessionEvent)
	 */
	@Override
	public void sessionCreated(HttpSessionEvent event) {
	    // Keeps the session object itself, not its id, so callers of getActiveSessions can reach
	    // session state.
	    activeSessions.add(event.getSession());
	}

	@Override
    public void sessionDestroyed(HttpSessionEvent event) {
	    // The audit entry is written before the userNames entry is removed, because the audit
	    // looks the name up by session id; reversing the two calls would log "<not available>".
	    String sId = event.getSession().getId();
	    activeSessions.remove(event.getSession());
	    activeUsers.remove(sId);
        addSessionEndedAuditEntry(event.getSession());
        userNames.remove(sId);
	}

    /**
     * Looks up the auditing service and
     * adds a "Session Ended" entry for the session's user.
     */
    void addSessionEndedAuditEntry(HttpSession session)
    {
        try {
            // Uses the audit bean found by name in the session's servlet context, not the injected
            // auditService field.
            AuditService auditService = (AuditService)SecurityHelper.getContextBean("auditService", session.getServletContext());
            String userName = userNames.get(session.getId());
    
            AuditingRecord ar = new AuditingRecord();
            ar.setMethodName("session");
            ar.setServiceName("SecurityService");
            ar.setTimeStamp(new Timestamp(System.currentTimeMillis()));

            // Names both starting and ending with "__" produce no record, and the early return
            // skips the rest of the try block. A null name is replaced by a placeholder and is
            // still audited.
            if (userName != null)
            {
                if (userName.startsWith("__") && userName.endsWith("__"))
                    return;
            }
            else
                userName = "<not available>";
            
            ar.setUserName(userName);
            String msg = "User " + userName + " exited the system";
            ar.setName("Session Ended");
            ar.setData(msg);
            auditService.audit(ar);
            
        } catch (Throwable t) {
            CAT.debug("Exception in auditing", t);
        }
    }

	/*
	 * IOC setters
	 */
    
	public void setLicensingService(Licensing licensingService) {
		this.licensingService = licensingService;
	}
	
	public void setAuditService(AuditService auditService) {
	    this.auditService = auditService;
	}
	
	/**
	 * The property name "findAllRules" is the one the container injects, which is why it differs
	 * from the field name.
	 */
	public void setFindAllRules(Finder mRuleFinder) 
	{
	    ruleFinder = mRuleFinder;
	}
	
	/**
	 * Injected as "findAllActiveCartridges"; getNumActiveCartridges reads this finder's record
	 * count.
	 */
	public void setFindAllActiveCartridges(Finder cartridgeFinder)
	{
	    this.cartridgeFinder = cartridgeFinder;
	}
	
	public void setSecurityService(ISecurityService securityService) {
	       this.securityService = securityService;
	}

	public void setAgentService(AgentService agentService) {
		this.agentService = agentService;
	}
	
	public boolean getIsAgentError()
	{
	    return isAgentError;
	}
	
	private void setAgentError(boolean isError)
	{
	    isAgentError = isError;
	}
	
    public boolean getIsAuditError() {
        return isAuditError;
    }

    @FindbugsSuppressWarnings(value="UPM_UNCALLED_PRIVATE_METHOD")
    private void setAuditError(boolean isError) {
        isAuditError = isError;
    }

	public boolean getIsCartridgeError()
    {
        return isCartridgeError;
    }

    private void setCartridgeError(boolean isError)
    {
        isCartridgeError = isError;
    }
    
    public boolean getIsLicenseError()
    {
        return isLicenseError;
    }

    private void setLicenseError(boolean isError)
    {
        isLicenseError = isError;
    }

    public boolean getIsRuleError()
    {
        return isRuleError;
    }

    private void setRuleError(boolean isError)
    {
        isRuleError = isError;
    }

    public boolean getIsUserError()
    {
        return isUserError;
    }

    public void setUserError(boolean isError)
    {
        isUserError = isError;
    }
    
    public void setServerMonitorService(IServerSelfMonitor serverMonitorService) {
        this.serverMonitorService = serverMonitorService;
    }
    
    /**
     * Returns the live synchronized set, so callers that iterate it must synchronize on the set,
     * as Collections.synchronizedSet requires.
     */
    public static Set<HttpSession> getActiveSessions()
    {
        return activeSessions;
    }
}
