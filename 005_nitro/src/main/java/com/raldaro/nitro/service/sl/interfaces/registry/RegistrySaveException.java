/*
 * Registry exception for save operations; its constructors only forward message and cause to
 * RegistryServiceException.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

public class RegistrySaveException extends RegistryServiceException {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 5916893249500747645L;

	public RegistrySaveException() {
		super();
	}

	public RegistrySaveException(String message) {
		super(message);
	}

	public RegistrySaveException(String message, Throwable cause) {
		super(message, cause);
	}

	public RegistrySaveException(Throwable cause) {
		super(cause);
	}

}
