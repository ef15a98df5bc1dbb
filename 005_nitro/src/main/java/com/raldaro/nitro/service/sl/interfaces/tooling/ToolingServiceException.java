package com.raldaro.nitro.service.sl.interfaces.tooling;

import java.io.Serializable;

/**
 * Invalid or general server-side exception for the service. 
 */
public class ToolingServiceException extends RuntimeException implements Serializable {

	
	/**
	 * Default ctor
	 */
	public ToolingServiceException() {
		super();
	}

	/**
	 * Message ctor
	 * @param message The message 
	 */
	public ToolingServiceException(String message) {
		super(message);
	}

	/**
	 * Message and exception ctor
	 * @param message The message
	 * @param cause The exception
	 */
	public ToolingServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Exception ctor
	 * @param cause The exception
	 */
	public ToolingServiceException(Throwable cause) {
		// The message is copied from cause.getMessage(), not cause.toString(), so the exception's
		// class name is dropped. A null cause gives a null message instead of failing.
		super((cause != null ? cause.getMessage() : null), cause);
	}

}
