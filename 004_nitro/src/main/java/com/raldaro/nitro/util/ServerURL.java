package com.raldaro.nitro.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryVariable;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Utility methods to manipulate server request URLs.
 */
public class ServerURL
{
    public static final String PROTOCOL = "http";

    public static final String SERVER_URL_REGISTRY_VAR = "CATALYST_URL";

    public static final String SERVER_URL_REGISTRY_COMMENT = "URL of the catalyst server";

    public static final String WCF_CONEXT = "console/";

    public static final String ALARM_PAGE = "page/view/system:core_alarms.27?AlarmID=/alarms/";
    
    // Fallback URL used when the local server URL cannot be determined
    public static final String LOCAL_SERVER_URL = "http://localhost:8080/";
    
    private static final LogCategory CAT = LogCategory.getInstance(ServerURL.class);

    /**
     * Returns the server URL from the registry, or builds it from the local host name and the
     * foglight.http.port system property and saves it in the registry.
     *
     * @param registryService the RegistryServiceMBean that registers the server URL whe necessary.
     * @return the server URL.
     */
    public static String getServerURL(final RegistryServiceMBean registryService)
    {
        RegistryVariable regVariable = null;
        try
        {
            // Gets the variable's value as a String.
            return (String)registryService.lookupDefault(SERVER_URL_REGISTRY_VAR);
        }
        catch (RegistryException re)
        {
            // No URL in the registry yet; fall back to building the server URL.
            CAT.ignoreException("No server URL available yet", re);

            URL url = null;
            try
            {
                final InetAddress localAddr = InetAddress.getLocalHost();
                final String localHostName = localAddr.getCanonicalHostName();
                // Integer.parseInt throws NumberFormatException if the port property is missing or
                // not a number; that is not caught here.
                url = new URL(PROTOCOL, localHostName,
                    Integer.parseInt(System.getProperty("foglight.http.port")), "/");
            }

            catch (UnknownHostException e)
            {
                CAT.log("unknownHost", e);
                // fall back to localhost
                return LOCAL_SERVER_URL;
            }
            catch (MalformedURLException e)
            {
                CAT.log("cannotBuildValidURL", e);
                // fall back to localhost
                return LOCAL_SERVER_URL;
            }

            final String newValue = url.toString();

            // Save the newly determined URL in the registry; a failure is only logged.
            final RegistryVariable newRegistryVariable = registryService.getRegistryFactory()
                .createStringVariable(SERVER_URL_REGISTRY_VAR, SERVER_URL_REGISTRY_COMMENT);

            try
            {
                newRegistryVariable.putValue(registryService.getRegistryFactory()
                    .createValue(newValue));
                registryService.save(newRegistryVariable);
            }
            catch (RegistryException e)
            {
                CAT.log("cannotSaveServerURL", e);
            }
            // The built URL ends in "/", so appending WCF_CONEXT gives a path such as "/console/".
            return newValue;
        }
    }

    /**
     * Creates the complete Alarm View URL for the supplied <code>alarmID</code> using the
     * <code>registryService</code> to expand the URL.
     *
     * @param alarmID the ID necessary to uniquely identify the alarm.
     * @param registryService the RegistryServiceMBean that registers the server URL whe necessary.
     * @return the complete URL that'll drive the alarm view.
     */
    public static String buildAlarmViewURL(final String alarmID,
        final RegistryServiceMBean registryService)
    {
        final StringBuilder alarmViewURL = new StringBuilder();

        alarmViewURL.append(getServerURL(registryService));
        alarmViewURL.append(WCF_CONEXT);
        alarmViewURL.append(ALARM_PAGE);
        alarmViewURL.append(alarmID);

        return alarmViewURL.toString();
    }
}
