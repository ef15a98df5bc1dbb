/*
 * Read-only description of a cartridge, built on EntityInfo: its identity, version, author,
 * creation date, status and type, plus boolean checks that compare it with another cartridge or
 * with the server's version.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Date;

public interface CartridgeInfoSL extends EntityInfo {
	
	IdentitySL getIdentity();
	
	String getVersion();
	
	String getAuthor();
	
	Date getCreationDate();
	
	CartridgeStatus getCartridgeStatus();
	
	String getType();
	
	boolean isCore();
	
	boolean isIncompatible(CartridgeInfoSL cc);
	
	boolean isSupersede(CartridgeInfoSL cc);
	
	boolean hasSameVersionAsServer();
	
	boolean hasHigherPriority(CartridgeInfoSL cc);
}
