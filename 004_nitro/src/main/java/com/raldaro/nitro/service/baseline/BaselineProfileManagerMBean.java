/*
 * Management interface that exposes the diagnostic bulk delete of baseline profile rows by id
 * pattern.
 */
package com.raldaro.nitro.service.baseline;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface BaselineProfileManagerMBean extends AbstractNitrogenServiceMBean {
    
    public String diagnosticRemoveAllProfiles(String id);
    
}
