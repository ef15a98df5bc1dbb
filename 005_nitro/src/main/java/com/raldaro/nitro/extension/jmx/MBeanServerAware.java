package com.raldaro.nitro.extension.jmx;

import javax.management.MBeanServer;

/**
 * This interface is to be implemented by objects wishing to be MBeanServer aware.
 */
public interface MBeanServerAware
{
    /**
     * Inject the running application server's MBeanServer into the object implementing this interface.
     * @param mBeanServer application servers MBeanServer.
     */
    @SuppressWarnings("unused")
    void setMBeanServer(MBeanServer mBeanServer);
}
