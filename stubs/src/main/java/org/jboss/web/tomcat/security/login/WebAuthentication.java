// Stand-in for JBoss org.jboss.web.tomcat.security.login.WebAuthentication (not served by any
// registry): programmatic web logout, which drops the caller identity of the current thread.
package org.jboss.web.tomcat.security.login;

import org.jboss.security.SecurityAssociation;

public class WebAuthentication
{
    public void logout()
    {
        SecurityAssociation.clear();
    }
}
