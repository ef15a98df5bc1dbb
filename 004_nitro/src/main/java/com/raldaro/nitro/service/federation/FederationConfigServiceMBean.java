/*
 * Management interface for reading the current federation config and forcing a reload from its
 * file.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface FederationConfigServiceMBean extends AbstractNitrogenServiceMBean {

    FederationConfig retrieveCurrentConfig();

    void reload();   
}
