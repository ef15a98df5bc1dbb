package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.admin.ui.xwork.support.SessionAuditor;
import com.raldaro.nitro.service.health.HealthCheckServiceMBean;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.util.SmAgentSessionFactory;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Server startup, password change, login and logout helpers for the Web UI.
 */
public class SecPasswordChecker {

    ///////////////////////////////////////////////////////////////////////////////////////
    //               S t a t i c    V a r i a b l e s                                    //
    ///////////////////////////////////////////////////////////////////////////////////////

    // The log category to be used for logging
    private static final LogCategory CAT = LogCategory.getInstance(SecPasswordChecker.class);

    // String value returned by the method checkForServerStartup to represent the fact that the health check service bean could not be found
    private final static String NOHEALTHCHECKBEAN = "Could not find health check service!";
    // String value returned by the method checkForServerStartup to represent the fact that an exception was encountered while trying to do a health check
    private final static String HEALTHCHECKERROR = "Exception while trying to do health check.";

    ///////////////////////////////////////////////////////////////////////////////////////
    //           C l a s s    M e t h o d s                                               //
    ///////////////////////////////////////////////////////////////////////////////////////

    public String checkForServerStartup( ServletContext servletContext ) {
        // Only the exact value "Fatal" is passed back; any other health-check answer is reported
        // as "success". A missing bean keeps NOHEALTHCHECKBEAN, and a failed cast or call returns
        // the exception message.
        String result = NOHEALTHCHECKBEAN;
        try
        {
            HealthCheckServiceMBean s
                = (HealthCheckServiceMBean)SecurityHelper.getContextBean("com.raldaro.nitro:service=HealthCheck", servletContext);
            if ( s != null )
            {
                result = HEALTHCHECKERROR;
                String check = s.healthCheck();
                if ( check.equals( "Fatal" ))
                {
                    result = check;
                }
                else
                {
                    result = "success";
                }
            }
        }
        catch (Exception e)
        {
            CAT.debug("Exception trying to do the health check in SecPasswordChecker", e);
            // Concatenation turns a null message into the text "null".
            result = "" + e.getMessage() ;
        }
        return result;
    }
    
    public String updatePasswordExternal( String userName,
                                           String oldPassword,
                                           String newPassword,
                                           ServletContext servletContext,
                                           HttpServletRequest httpServletRequest) {
        String result = "Error: " + userName;
        try {
            
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            // check if the password is too long
            if (newPassword.length() <= secSvc.getMaxPasswordLength())
            {
                secSvc.changeOwnPassword( userName, oldPassword, newPassword );
                // flush the cache so that the authentication will recalculate the user's authority when they next log in.
                secSvc.flushUserAuthCache(userName);
                result = "success";
            }
            else
            {
                result = new I18N(getClass(), httpServletRequest.getLocale()).getString("passwordTooLong");
            }
        } catch (RuntimeMBeanException r) {
            Throwable e = r.getCause();
            CAT.log("changePasswordFailed", new Object[]{e + ""}, r);
            result = "Error: " + e.getMessage();
        } catch (Throwable e) {
            CAT.log("changePasswordFailed", new Object[]{e + ""}, e);
            // A null newPassword fails on length() and ends here as "Error: null".
            result = "Error: " + e.getMessage();
        }
        
        return result;
    }

    public String preLoginCheck( String userName, 
                                         String password, 
                                         ServletContext servletContext, HttpSession httpSession) {
        // "success" is also returned when no user matches the name; in that case no session
        // attributes are set.
        String result = "success";
        
        try {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            SecUser user;

            user = secSvc.findUserByNameIgnoreCase(userName);
            if (user != null) {
                // re-validate locked internal users, then reload their current state
                if (!user.isExternal() && user.getStatus().equals("L")) {
                    secSvc.isValid(user, password);
                    // Reloaded so the status checks below see any state change made by isValid.
                    user = secSvc.findUserByNameIgnoreCase(userName);
                }
                
                // A blocked or "C" status returns the status description, but the session is still
                // named and given its attributes below.
                if ( !user.allowedToLogon() || "C".equals(user.getStatus())) {
                    result = user.getStatusDesc();
                }

                // The lookup ignores case, but the session stores the name exactly as typed.
                SessionAuditor.setNameForSession(userName, httpSession.getId());

                httpSession.setAttribute("userName", userName);
                
                loadMaxInactiveIntervalPref(httpSession);
            }
        } catch (RuntimeMBeanException r) {
            Throwable e = r.getCause();
            CAT.log("preLoginCheckFailed", new Object[]{e.toString()}, r);
            result = e.toString();
        } catch (Throwable e) {
            CAT.log("preLoginCheckFailed", new Object[]{e.toString()}, e);
            result = e.toString();
        }
        return result;
    }

    public void loadMaxInactiveIntervalPref( HttpSession httpSession )
    {
        try
        {
            // The property is in minutes. For example, "30" gives 1800 seconds. Values of 0,
            // negatives or values above the bound give -1. The bound keeps timeout * 60 within int
            // range: 30000000 * 60 = 1,800,000,000, which is below 2,147,483,647.
            String timeoutString = System.getProperty("foglight.console.session.timeout");
            if (timeoutString != null)
            {
                int timeout = Integer.parseInt(timeoutString);
                if ((0 < timeout) && (timeout <= 30000000))
                {
                    httpSession.setMaxInactiveInterval(timeout * 60); // convert minutes to seconds
                }
                else
                {
                    httpSession.setMaxInactiveInterval( -1 ); // treat invalid values as unlimited session duration
                                                                                    // (-1 means unlimited, 0 means immediate session expiry)
                }
            }
        }
        catch (Exception e)
        {
            // A missing or non-numeric property leaves the container's default session timeout
            // unchanged.
            CAT.log("loadMaxInactiveIntervalFailed", e);
        }
    }

    public String logout(HttpServletRequest httpServletRequest,
                         HttpServletResponse response,
                         ServletContext servletContext) {

        ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

        // flush the cache so that the authentication will recalculate the user's authority when they next log in.
        secSvc.flushUserAuthCache(httpServletRequest.getUserPrincipal().getName());

        httpServletRequest.getSession().invalidate();
        // Browsers delete a cookie only when the name, path and domain match the one that set it.
        // An empty value with max age 0 then expires it.
        final Cookie cookie = new Cookie("SMSESSION", "");
        cookie.setPath("/");
        String cookieDomain = SmAgentSessionFactory.getInstance().getAgentCookieDomain();
        cookie.setDomain(cookieDomain);
        cookie.setMaxAge(0);
        response.addCookie(cookie);

        return "<success>";
    }

    /**
     * Same as logout, but leaves the SMSESSION cookie untouched.
     */
    public String logout2(HttpServletRequest httpServletRequest,
                          ServletContext servletContext) {
        ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

        // flush the cache so that the authentication will recalculate the user's authority when they next log in.
        secSvc.flushUserAuthCache(httpServletRequest.getUserPrincipal().getName());

        httpServletRequest.getSession().invalidate();
        return "<success>";
    }

    public String keepAlive( String dummyFromClient, ServletContext servletContext, HttpServletRequest httpServletRequest) {
        return dummyFromClient + servletContext.getServerInfo() + httpServletRequest.getRemoteHost();
    }

    public String getPasswordLimit(ServletContext servletContext)
    {
        return String.valueOf( SecurityHelper.getSecurityService(servletContext).getMaxPasswordLength());
    }
}
