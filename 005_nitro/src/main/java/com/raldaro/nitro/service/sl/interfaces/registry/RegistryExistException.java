/*
 * Subtype of RegistryCreateException, so a catch of that type also catches this one and must come
 * after it.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

public class RegistryExistException extends RegistryCreateException {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 8966410002640008034L;

	public RegistryExistException() {
		super();
	}

	public RegistryExistException(String message) {
		super(message);
	}

	public RegistryExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public RegistryExistException(Throwable cause) {
		super(cause);
	}

}
