package com.raldaro.nitro.service.monitor;

import java.util.Properties;

/**
 * @jmx.mbean
 */
public interface MBeanMonitorMBean extends AbstractMonitorMBean {

    /**
     * @jmx.managed-attribute
     *
     * @return Returns the serviceTypeAttribute.
     */
    String getServiceTypeAttribute();

    /**
     * @jmx.managed-attribute
     *
     * @param serviceTypeAttribute The serviceTypeAttribute to set.
     */
    void setServiceTypeAttribute(String serviceTypeAttribute);

    /**
     * @jmx.managed-attribute
     *
     * @return Returns the services.
     */
    Properties getConfiguration();

    /**
     * @jmx.managed-attribute
     *
     * @param services The services to set.
     */
    void setConfiguration(Properties services);

}
