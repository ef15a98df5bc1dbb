// Stand-in for JBoss SX org.jboss.security.auth.login.XMLLoginConfigMBean (not served by any
// registry): the management interface of the login configuration service.
package org.jboss.security.auth.login;

import javax.security.auth.login.AppConfigurationEntry;

public interface XMLLoginConfigMBean
{
    /** Adds (or replaces) the login modules of an application security domain. */
    void addAppConfig(String appName, AppConfigurationEntry[] entries);

    void removeAppConfig(String appName);
}
