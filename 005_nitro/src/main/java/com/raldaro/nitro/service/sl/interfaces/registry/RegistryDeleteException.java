/*
 * Registry exception for delete operations; its constructors only forward message and cause to
 * RegistryServiceException.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

public class RegistryDeleteException extends RegistryServiceException {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -3587713942644754612L;

	public RegistryDeleteException() {
		super();
	}

	public RegistryDeleteException(String message) {
		super(message);
	}

	public RegistryDeleteException(String message, Throwable cause) {
		super(message, cause);
	}

	public RegistryDeleteException(Throwable cause) {
		super(cause);
	}

}
