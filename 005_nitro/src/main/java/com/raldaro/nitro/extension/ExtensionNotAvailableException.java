package com.raldaro.nitro.extension;

/**
 * This exception is thrown if the number of registrations
 * of single instance extension is less then one.
 *
 */
public class ExtensionNotAvailableException extends ExtensionException {
	
	/**
	 * Fixed serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The four constructors only forward to the matching constructor of ExtensionException.
	 */
	public ExtensionNotAvailableException() {
		super();
	}

	public ExtensionNotAvailableException(String message) {
		super(message);
	}

	public ExtensionNotAvailableException(Throwable cause) {
		super(cause);
	}

	public ExtensionNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
