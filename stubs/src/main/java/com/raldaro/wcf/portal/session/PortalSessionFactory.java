// Stand-in for the portal framework that hosts the admin console (the web console framework,
// com.raldaro.wcf, not in the tree): gives the portal session of a request's browser session,
// kept in the HTTP session (made at the first request).
package com.raldaro.wcf.portal.session;

import com.raldaro.wcf.portal.PortalSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class PortalSessionFactory
{
    private static final String ATTRIBUTE = PortalSession.class.getName();

    private PortalSessionFactory()
    {
    }

    public static PortalSession getPortalSession(HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        synchronized (session)
        {
            PortalSession portalSession = (PortalSession) session.getAttribute(ATTRIBUTE);
            if (portalSession == null)
            {
                portalSession = new PortalSession();
                session.setAttribute(ATTRIBUTE, portalSession);
            }
            return portalSession;
        }
    }
}
