package com.raldaro.nitro.service.sl.impl.cartridge;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;

import java.util.Date;

/**
 * Cartridge class represents a package of profile information
 */
public class CartridgeInfoImpl implements CartridgeInfoSL {
   

    /**
     * Both fields are fixed at construction; status is a snapshot and is not refreshed from the
     * cartridge.
     */
    protected final Cartridge cartridge; // data model
    protected final CartridgeStatus cartridgeStatus;

    

    public CartridgeInfoImpl(Cartridge cartridge, CartridgeStatus cartridgeStatus) {
        this.cartridge = cartridge;
        this.cartridgeStatus = cartridgeStatus;
    }

    public String getId() {
        // The ID is the identity's identifying name, not its plain name.
        String id = this.cartridge.getIdentity().getIdentfingName();

        return id;
    }

    public String getName() {
        return this.cartridge.getIdentity().getName();
    }

    public IdentitySL getIdentity() {
    	return this.cartridge.getIdentity();
    }
    
    public String getVersion() {
        return this.cartridge.getIdentity().getVersion();
    }

    public String getAuthor() {
        return this.cartridge.getIdentity().getAuthor();
    }

    public Date getCreationDate() {
        return this.cartridge.getIdentity().getCreationDate();
    }
    
    public CartridgeStatus getCartridgeStatus() {
        return cartridgeStatus;
    }        

    public String getType() {
        return this.cartridge.getType();
    }
    
    public boolean isCore() {
    	return this.cartridge.isCore();
    }
    
    public boolean hasSameVersionAsServer() {
    	return this.cartridge.hasSameVersionAsServer();
    }
    
    public boolean isIncompatible(CartridgeInfoSL cartInfo) {
    	return cartridge.isIncompatible(cartInfo.getIdentity());
    }
    
    public boolean isSupersede(CartridgeInfoSL cartInfo) {
		return cartridge.supersedes(cartInfo.getIdentity());
	}
    
    public boolean hasHigherPriority(CartridgeInfoSL cartInfo) {
		// Strictly greater, so two cartridges of equal priority never outrank each other.
		return getPriority(this) > getPriority(cartInfo);
	}
    
    /**
     * Gets a numerical priority of the cartridge. Core cartridges always return priority
     * higher then UserDefines, and if cartridge is the same that server version, it should 
     * have higher priority then that with a lower version.
     * 
     * @param cartInfo - cartridge info
     * 
     * @return - cartridge priority value
     */
    private int getPriority(CartridgeInfoSL cartInfo) {
    	// Both the core flag and the server-version test are taken from cartInfo.
    	if(cartInfo.isCore()) {
    		return cartInfo.hasSameVersionAsServer() ? 2 : 1;
    	} else {
    		return 0;
    	}
	}
}
