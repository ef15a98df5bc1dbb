/*
 * Supplies actions that implement UserPreferencesAware with the current user's preferences before
 * they run, authenticating the portal session first when it is not yet authenticated. Other
 * actions pass straight through to the invocation.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.data.user.UserPreferences;
import com.raldaro.nitro.webconsole.auth.LoginUtils;
import com.raldaro.wcf.portal.PortalSession;
import com.raldaro.wcf.portal.session.PortalSessionFactory;

import javax.servlet.http.HttpServletRequest;

@FindbugsSuppressWarnings(value = "SE_NO_SERIALVERSIONID")
public class UserPreferencesInterceptor extends MethodFilterInterceptor {
    private static final LogCategory CAT = LogCategory.getInstance(UserPreferencesInterceptor.class);

    /**
     * Reads the servlet request from the invocation context under the xwork dispatcher key to find
     * the portal session. Exceptions from authentication or from building the preferences
     * propagate to the caller, and the action is not invoked.
     */
    public String doIntercept(final ActionInvocation invocation) throws Exception {

        Object action = invocation.getAction();

        if (action instanceof UserPreferencesAware) {

            HttpServletRequest request = (HttpServletRequest) invocation.getInvocationContext()
                .get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");

            PortalSession portalSession = PortalSessionFactory.getPortalSession(request);

            if (!portalSession.isUserAuthenticated()) {
                LoginUtils.authenticate(portalSession, request);
            }

            // Preferences are built after authentication, so they are read from the session once
            // it has been authenticated.
            UserPreferences preferences = new UserPreferences(portalSession.getUserSettings());

            ((UserPreferencesAware) action).setUserPreferences(preferences);
        }

        return invocation.invoke();
    }
}
