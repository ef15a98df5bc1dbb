/*
 * Unchecked exception for security configuration errors; its four constructors hand the message
 * and cause to RuntimeException, so callers need no throws clause.
 */
package com.raldaro.nitro.service.security.core;

public class SecurityConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SecurityConfigException() {
		super();
	}

	public SecurityConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public SecurityConfigException(String message) {
		super(message);
	}

	public SecurityConfigException(Throwable cause) {
		super(cause);
	}

}
