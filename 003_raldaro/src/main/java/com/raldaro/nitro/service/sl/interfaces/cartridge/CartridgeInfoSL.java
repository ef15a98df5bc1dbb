package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.interfaces.DomainInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Date;

/**
 * Describes public interface for cartridge information object.
 */
public interface CartridgeInfoSL extends EntityInfo, DomainInfo {

    /**
     * Gets version name of cartridge.
     * 
     * @return version name that represent this version name
     */
    IdentitySL getIdentity();

    /**
     * Gets the version of this cartridge
     * 
     * @return the version of this cartridge 
     */
    String getVersion();

    /**
     * Gets the author of this cartridge
     * 
     * @return the author of this cartridge
     */
    String getAuthor();

    /**
     * Gets the creation date of this cartridge
     * 
     * @return creation date of this cartridge
     */
    Date getCreationDate();

    /**
     * Gets actual status of the cartridge.
     * 
     * @return the actual status of this cartridge.
     */
    CartridgeStatus getCartridgeStatus();

    /**
     * Gets type of this cartridge
     * 
     * @return the type of this cartridge
     */
    String getType();

    /**
     * Gets if this cartridge is 'core'
     * 
     * @return if this cartridge is 'core'
     */
    boolean isCore();

    /**
     * Gets if given cartridge is incompatible with this one.
     * 
     * @param cartridgeSL not null
     * 
     * @return true if given cartridge is incompatible with this one, otherwise false
     */
    boolean isIncompatible(CartridgeInfoSL cartridgeSL);

    /**
     * Gets if given cartridge major version is the same as Foglight and minor version is greater then 
     * this one.
     * 
     * @param cartridgeSL not null
     * 
     * @return true if given cartridge major version is the same as Foglight and minor version is greater then 
     * this one, otherwise false
     */
    boolean isSupersede(CartridgeInfoSL cartridgeSL);

    /**
     * Takes no other cartridge; unlike isSupersede and isIncompatible, it checks this cartridge
     * only against the running server.
     */
    boolean hasSameVersionAsServer();

    /**
     * Compares this cartridge with the given one, which is another cartridge description exposing
     * the same identity and version getters.
     */
    boolean hasHigherPriority(CartridgeInfoSL cartridgeInfoSL);

    /**
     * Domain of this cartridge, readable by callers that hold only a CartridgeInfoSL.
     */
    String getDomain();

}
