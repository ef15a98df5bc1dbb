/*
 * Registry exception raised by the entity conversions; all four constructors pass message and
 * cause straight to RegistryServiceException.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

public class RegistryCreateException extends RegistryServiceException {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -5815935159699908854L;

	public RegistryCreateException() {
		super();
	}

	public RegistryCreateException(String message) {
		super(message);
	}

	public RegistryCreateException(String message, Throwable cause) {
		super(message, cause);
	}

	public RegistryCreateException(Throwable cause) {
		super(cause);
	}

}
