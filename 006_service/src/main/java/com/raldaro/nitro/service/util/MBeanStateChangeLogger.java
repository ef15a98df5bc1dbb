/*
 * Logs JBoss service lifecycle transitions and reports them to the UI startup utility. The service
 * subscribes to notifications when it starts and unsubscribes when it stops. Each State attribute
 * change is turned into a display name through the configured properties, then logged and
 * forwarded with a message from a resource bundle.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.startup.UIStartupUtility;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.ObjectName;

import org.jboss.system.ListenerServiceMBeanSupport;

/**
 * Utility listener to put log messages for specific JBoss MBeanService state
 * transitions in the server log. Records the starting, started, stopping and
 * stopped transitions.
 *
 */

public class MBeanStateChangeLogger extends ListenerServiceMBeanSupport implements MBeanStateChangeLoggerMBean {
    private static final LogCategory CAT = LogCategory.getInstance(MBeanStateChangeLogger.class);

    private static final String ATTR_STATE = "State";

    /**
     * Keys are canonical ObjectName strings and values are display names; this must be set before
     * a State notification arrives, because it is read without a null check.
     */
    private Properties mServiceNames;

    public Properties getServiceNames() {
        return mServiceNames;
    }

    public void setServiceNames(final Properties serviceNames) {
        mServiceNames = serviceNames;
    }

    protected void startService() throws Exception {
        super.startService();
        // Subscribing only after super.startService() means no notification reaches this listener
        // before the base service has started.
        subscribe(true);
    }

    protected void stopService() throws Exception {
        // Unsubscribing before super.stopService() means no notifications are handled while the
        // base service is shutting down.
        unsubscribe();
        super.stopService();
    }

    public void handleNotification2(final Notification notification, final Object handback) {
        if (notification instanceof AttributeChangeNotification) {
            AttributeChangeNotification acn = (AttributeChangeNotification) notification;
            // Only changes to the State attribute matter; changes to any other attribute are
            // ignored.
            if (acn.getAttributeName().equals(ATTR_STATE)) {
                ObjectName service = (ObjectName) acn.getSource();

                // The canonical form sorts the key properties, so "jboss:type=Foo,name=Bar"
                // becomes "jboss:name=Bar,type=Foo", and the property keys must be written in that
                // form to match.
                String serviceName = service.getCanonicalName();
                String friendlyName = mServiceNames.getProperty(serviceName);
                if (friendlyName != null) {
                    serviceName = friendlyName;
                }

                // The cast assumes the new value of State is an Integer.
                Integer state = (Integer) acn.getNewValue();
                // The bundle is loaded from this class's package, for example
                // "com.raldaro.nitro.service.util.LogResources".
                ResourceBundle msgBundle = ResourceBundle.getBundle(MBeanStateChangeLogger.class.getPackage().getName() + ".LogResources");

                // JBoss service states: 2 starting, 3 started, 1 stopping, 0 stopped
                if (state.intValue() == 2) {
                    CAT.log("serviceStarting", new Object[]{ serviceName });
                    UIStartupUtility.serviceStarting(msgBundle.getString("MBeanStateChangeLogger.serviceStarting"), serviceName);
                } else if (state.intValue() == 3) {
                    CAT.log("serviceStarted", new Object[]{ serviceName });
                    UIStartupUtility.serviceStarted(msgBundle.getString("MBeanStateChangeLogger.serviceStarted"), serviceName);
                } else if (state.intValue() == 1) {
                    CAT.log("serviceStopping", new Object[]{ serviceName });
                    UIStartupUtility.forceGenerateFile();
                    UIStartupUtility.serviceStop(msgBundle.getString("MBeanStateChangeLogger.serviceStopping"), serviceName);
                } else if (state.intValue() == 0) {
                    CAT.log("serviceStopped", new Object[]{ serviceName });
                    UIStartupUtility.forceGenerateFile();
                    UIStartupUtility.serviceStop(msgBundle.getString("MBeanStateChangeLogger.serviceStopped"), serviceName);
                }
            }
        }
    }
}
