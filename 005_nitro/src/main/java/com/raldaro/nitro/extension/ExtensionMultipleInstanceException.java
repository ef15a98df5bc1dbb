package com.raldaro.nitro.extension;

/**
 * This exception is thrown if the numbers of registrations
 * of single instance extension is greater then one.
 *
 */
public class ExtensionMultipleInstanceException extends ExtensionException {
	
	/**
	 * Fixed serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The four constructors only forward to the matching constructor of ExtensionException.
	 */
	public ExtensionMultipleInstanceException() {
		super();
	}

	public ExtensionMultipleInstanceException(String message) {
		super(message);
	}

	public ExtensionMultipleInstanceException(Throwable cause) {
		super(cause);
	}

	public ExtensionMultipleInstanceException(String message, Throwable cause) {
		super(message, cause);
	}
}
