/*
 * Wraps the JBoss MBean server found in this JVM as a standard MBean whose management interface is
 * MBeanServerConnection, so calls on that interface go to the local server.
 */
package com.raldaro.nitro.service.federation;

import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

import org.jboss.mx.util.MBeanServerLocator;

public class MBeanServerProxy extends StandardMBean {
    
    public MBeanServerProxy() throws NotCompliantMBeanException {
        super(MBeanServerLocator.locateJBoss(), MBeanServerConnection.class);
    }
}
