/*
 * Read-only view of a cartridge's descriptive data: its identity, version, author, status and
 * type. It adds comparisons against other cartridges and against the running server, and combines
 * the shared entity and domain info contracts with these cartridge-specific queries.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.interfaces.DomainInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Date;

public interface CartridgeInfoSL extends EntityInfo, DomainInfo {
    IdentitySL getIdentity();

    String getVersion();

    String getAuthor();

    Date getCreationDate();

    CartridgeStatus getCartridgeStatus();

    String getType();

    boolean isCore();

    boolean isIncompatible(CartridgeInfoSL other);

    boolean isSupersede(CartridgeInfoSL other);

    boolean hasSameVersionAsServer();

    boolean hasHigherPriority(CartridgeInfoSL other);

    String getRequiredServerVersion();
}
