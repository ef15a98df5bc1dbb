/*
 * Management operations for the data management service: accept an object size configuration
 * string, refused with InvalidConfigException when invalid, and update object sizes.
 */
package com.raldaro.nitro.service.persistence.management;

import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface DataManagementServiceMBean extends AbstractNitrogenServiceMBean {

    void setObjectSizeConfig(String config) throws InvalidConfigException;

    /**
     * Update the object sizes
     */
    void updateObjectSizes();
}
