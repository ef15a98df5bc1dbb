package com.raldaro.nitro.service.cartridge.api;

/**
 * A Cartridge status - used to track the current status of a Cartridge
 */
public enum CartridgeStatus
{
	/**
	 * UNKNOWN is a distinct constant, so a switch over this enum must handle it alongside the
	 * activation states rather than treating it as deactivated.
	 */
	ACTIVATED, ACTIVATED_PENDING_DEPENDENCY, PARTIAL_ACTIVATION, DEACTIVATED, UNKNOWN;
}
