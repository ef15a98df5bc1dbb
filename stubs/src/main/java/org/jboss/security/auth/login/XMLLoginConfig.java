// Stand-in for JBoss SX org.jboss.security.auth.login.XMLLoginConfig (not served by any registry):
// the login configuration service. It holds the login modules of each application security
// domain and, once started, is the JAAS configuration of the JVM, so a LoginContext of a domain
// runs the modules added for it.
package org.jboss.security.auth.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class XMLLoginConfig extends Configuration implements XMLLoginConfigMBean
{
    private final Map<String, AppConfigurationEntry[]> appConfigs = new ConcurrentHashMap<String, AppConfigurationEntry[]>();

    public void addAppConfig(String appName, AppConfigurationEntry[] entries)
    {
        appConfigs.put(appName, entries);
    }

    public void removeAppConfig(String appName)
    {
        appConfigs.remove(appName);
    }

    /** The login modules of the domain; null for a domain that has none. */
    public AppConfigurationEntry[] getAppConfigurationEntry(String name)
    {
        return appConfigs.get(name);
    }

    public void start()
    {
        Configuration.setConfiguration(this);
    }
}
