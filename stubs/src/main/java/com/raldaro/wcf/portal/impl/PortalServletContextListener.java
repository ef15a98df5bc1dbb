// Stand-in for the portal framework that hosts the admin console (the web console framework,
// com.raldaro.wcf, not in the tree): the listener that starts the portal with its web application
// and stops it with it. Started, the portal offers its services (ServiceRegistry).
package com.raldaro.wcf.portal.impl;

import com.raldaro.wcf.servicelayer.ServiceRegistry;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class PortalServletContextListener implements ServletContextListener
{
    public void contextInitialized(ServletContextEvent ce)
    {
        ServiceRegistry.start();
        ce.getServletContext().log("Portal started");
    }

    public void contextDestroyed(ServletContextEvent ce)
    {
        ServiceRegistry.stop();
        ce.getServletContext().log("Portal stopped");
    }
}
