/*
 * Management interface for the embedded agent-manager service, adding nothing.
 */
package com.raldaro.nitro.service.fglam;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface EmbeddedFglAmServiceMBean extends AbstractNitrogenServiceMBean {
}
