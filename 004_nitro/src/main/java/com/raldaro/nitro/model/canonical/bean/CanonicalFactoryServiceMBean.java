package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * This is the MBean interface for services that produce canonical metadata or data.
 */
public interface CanonicalFactoryServiceMBean extends AbstractNitrogenServiceMBean {
    /**
     * Returns the factory created when the service starts, or null before then.
     */
    public CanonicalFactory getCanonicalFactory();
}
