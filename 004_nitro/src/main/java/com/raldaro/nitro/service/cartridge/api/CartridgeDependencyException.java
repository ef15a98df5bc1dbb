/*
 * Signals an unmet cartridge dependency; the two-cartridge constructor builds its message from
 * both identifying names, stating that the first depends on the second and that the second has not
 * been enabled.
 */
package com.raldaro.nitro.service.cartridge.api;

public class CartridgeDependencyException extends CartridgeException {
	public CartridgeDependencyException() {
		super();
	}

	public CartridgeDependencyException(String message) {
		super(message);
	}

	public CartridgeDependencyException(String message, Throwable cause) {
		super(message, cause);
	}

	public CartridgeDependencyException(Throwable cause) {
		super(cause);
	}

	public CartridgeDependencyException(Cartridge cartridge,
			Cartridge dependedCartridge) {
		this("Missing Dependency: " + cartridge.getIdentity().getIdentfingName()
				+ " Depends on: "
				+ dependedCartridge.getIdentity().getIdentfingName()
				+ " which has not been enabled.");
	}
}
