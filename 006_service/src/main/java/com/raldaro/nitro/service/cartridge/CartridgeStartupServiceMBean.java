/*
 * Management interface for cartridge startup that adds nothing to the base Nitrogen service MBean.
 */
package com.raldaro.nitro.service.cartridge;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface CartridgeStartupServiceMBean extends AbstractNitrogenServiceMBean {
}
