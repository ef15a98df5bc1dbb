package com.raldaro.nitro.service;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.startup.UIStartupUtility;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.management.ObjectName;

import org.jboss.system.ServiceMBeanSupport;

/**
 * Utility class for ServiceMBean implementations.
 */
public class ServiceMBeanUtil
{
    //the log category
    private static final LogCategory CAT = LogCategory.getInstance(ServiceMBeanUtil.class);

    /**
     * Name key for the service.
     */
    public static final String NAME_KEY_SERVICE = "service";
    /**
     * Name key for the type of service.
     */
    public static final String NAME_KEY_TYPE = "type";
    /**
     * Name key for the name of the service.
     */
    public static final String NAME_KEY_NAME = "name";


    /**
     * Log a message indicating the state change.
     *
     * @param state       the new state (0 stopped, 1 stopping, 2 starting, 3 started)
     * @param displayName the display name of the service added to each logged value; may not be null
     */
    public static void logStateChangeMessage(final int state, final String displayName)
    {
        // The bundle is looked up on every call, so a missing LogResources bundle fails here with
        // MissingResourceException before anything is logged.
        final ResourceBundle msgBundle
                = ResourceBundle.getBundle(ServiceMBeanUtil.class.getPackage().getName() + ".LogResources");
        switch (state)
        {
            case AbstractNitrogenService.STOPPED:
            {
                // Both stop states regenerate the startup file before reporting, so the file
                // reflects the stop even if the service goes no further.
                CAT.log("serviceStopped", new Object[]{displayName});
                UIStartupUtility.forceGenerateFile();
                UIStartupUtility.serviceStop(msgBundle.getString("ServiceMBeanUtil.serviceStopped"), displayName);
            } break;
            case AbstractNitrogenService.STOPPING:
            {
                CAT.log("serviceStopping", new Object[]{displayName});
                UIStartupUtility.forceGenerateFile();
                UIStartupUtility.serviceStop(msgBundle.getString("ServiceMBeanUtil.serviceStopping"), displayName);
            } break;
            case AbstractNitrogenService.STARTING:
            {
                CAT.log("serviceStarting", new Object[]{displayName});
                UIStartupUtility.serviceStarting(msgBundle.getString("ServiceMBeanUtil.serviceStarting"), displayName);
            } break;
            case AbstractNitrogenService.STARTED:
            {
                CAT.log("serviceStarted", new Object[]{displayName});
                UIStartupUtility.serviceStarted(msgBundle.getString("ServiceMBeanUtil.serviceStarted"), displayName);
            } break;
            // Any state outside 0 to 3 is ignored silently: nothing is logged and the startup
            // utility is not told.
            default:
                break;
        }
    }


    /**
     * Format the name of a service for display on log messages.
     *
     * @param service the service for which to format the name; may not be null
     *
     * @return a formatted name for the service; never null
     */
    public static String getDisplayName(final ServiceMBeanSupport service)
    {
        return getDisplayName(service.getServiceName());
    }


    /**
     * Format the name of a service for display on log messages.
     *
     * @param serviceName the name of the service; may not be null
     *
     * @return a formatted name for the service; never null
     */
    public static String getDisplayName(final ObjectName serviceName)
    {
        // Name, type and service are always placed first in that fixed order; every other key
        // follows in whatever order the returned map iterates.
        final Map<String, String> keyProps = serviceName.getKeyPropertyList();

        final StringBuilder displayName = new StringBuilder();

        if (keyProps.containsKey(NAME_KEY_NAME))
        {
            appendNameComponent(displayName, keyProps.get(NAME_KEY_NAME));
        }

        if (keyProps.containsKey(NAME_KEY_TYPE))
        {
            appendNameComponent(displayName, keyProps.get(NAME_KEY_TYPE));
        }

        if (keyProps.containsKey(NAME_KEY_SERVICE))
        {
            appendNameComponent(displayName, keyProps.get(NAME_KEY_SERVICE));
        }

        // Remaining keys become a parenthesised suffix, e.g. "name=FooBar,type=Agent,host=x" gives
        // "Foo Bar Agent (host=x)".
        final Set<Map.Entry<String, String>> keyPairs = keyProps.entrySet();
        boolean haveSuffix = false;
        for (Map.Entry<String, String> entry : keyPairs)
        {
            final String key = entry.getKey();
            if (!key.equals(NAME_KEY_NAME)
                    && !key.equals(NAME_KEY_TYPE)
                    && !key.equals(NAME_KEY_SERVICE))
            {
                if (!haveSuffix)
                {
                    displayName.append("(");
                }
                displayName.append(key).append("=").append(entry.getValue()).append(", ");
                haveSuffix = true;
            }
        }

        if (haveSuffix)
        {
            //remove the trailing ", "
            displayName.setLength(displayName.length() - 2);
            displayName.append(") ");
        }

        // Holds only if at least one key was appended; an empty key list would reach setLength(-1)
        // and throw.
        assert displayName.length() > 0;
        //remove the trailing space
        displayName.setLength(displayName.length() - 1);

        return displayName.toString();
    }


    /**
     * Append a name component on to a display name being built.  This adds spaces between capitalized words
     * and between acronyms and non-acronym words.  At the end of the transformation it adds a space to
     * the string to separate it from following components.
     *
     * @param displayName   the StringBuilder being used to build the name
     * @param component     the string to append on to the string builder
     */
    private static void appendNameComponent(final StringBuilder displayName, final String component)
    {
        final int startingPos = displayName.length();

        displayName.append(component);

        // Counts the run of capitals just seen; -1 after a non-letter so a capital that follows a
        // digit or symbol gets no space before it.
        int consecutiveUpperCase = 0;
        for (int x = startingPos; x < displayName.length(); ++x)
        {
            final char currChar = displayName.charAt(x);
            if (Character.isUpperCase(currChar))
            {
                // A space goes before a capital that starts a run, but not at the start of this
                // component.
                if ((consecutiveUpperCase == 0) && (x > startingPos))
                {
                    // Inserting shifts the current character right, so x is advanced to keep
                    // pointing at it.
                    displayName.insert(x, " ");
                    ++x;
                }
                ++consecutiveUpperCase;
            }
            else if (Character.isLowerCase(currChar))
            {
                // After three or more capitals, the last one begins the next word, e.g.
                // "JMXService" becomes "JMX Service"; a run of only two, as in "ABc", gets no
                // split.
                if (consecutiveUpperCase > 2)
                {
                    displayName.insert(x - 1, " ");
                    ++x;
                }
                consecutiveUpperCase = 0;
            }
            else
            {
                consecutiveUpperCase = -1;
            }
        }

        // Trailing space separates this component from the next; getDisplayName relies on it and
        // trims the final one.
        displayName.append(" ");
    }
}
