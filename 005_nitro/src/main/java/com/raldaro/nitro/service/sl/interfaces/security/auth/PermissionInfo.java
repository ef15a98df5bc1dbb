/*
 * Read-only view of a permission, giving its name, display name, description and default grant
 * value. It also inherits the cartridge and domain details of its two parent interfaces.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.service.sl.interfaces.DomainInfo;

public interface PermissionInfo extends CartridgeInfo, DomainInfo {

    public String getName();

    public String getDisplayName();

    public String getDescription();

    public boolean getDefaultValue();
}
