package com.raldaro.nitro.service.util;

import java.util.Properties;

import org.jboss.system.ListenerServiceMBean;

/**
 * Utility listener to put log messages for specific JBoss MBeanService state
 * transitions in the server log.
 *
 */
public interface MBeanStateChangeLoggerMBean extends ListenerServiceMBean {

    /**
     * Mapping from canonical service ObjectName to friendly display name.
     */
    Properties getServiceNames();

    /**
     * Takes the properties by reference; later changes to them are seen.
     */
    void setServiceNames(Properties serviceNames);
}
