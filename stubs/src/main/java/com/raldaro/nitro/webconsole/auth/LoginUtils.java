// Stand-in for the web console (the portal application that hosts the admin console,
// com.raldaro.nitro.webconsole, not in the tree): signs the user of a request in to the portal.
// The web container has authenticated the request; its user becomes the portal session's user.
package com.raldaro.nitro.webconsole.auth;

import com.raldaro.wcf.portal.PortalSession;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

public final class LoginUtils
{
    private LoginUtils()
    {
    }

    public static void authenticate(PortalSession portalSession, HttpServletRequest request) throws IOException
    {
        Principal user = request.getUserPrincipal();
        if (user == null)
            throw new SecurityException("The request has no signed-in user");
        portalSession.signIn(user.getName());
    }
}
