/*
 * Subclass of AdminDataSourceException that adds no state; each constructor forwards its message,
 * cause and cause code to the parent.
 */
package com.raldaro.nitro.wcf.interfaces.exception;

public class InvalidValueException extends AdminDataSourceException
{

	public InvalidValueException(String message, int causeCode) {
		super(message, causeCode);
	}

	public InvalidValueException(String message, Throwable cause, int causeCode) {
		super(message, cause, causeCode);
	}

	public InvalidValueException(Throwable cause, int causeCode) {
		super(cause, causeCode);
	}

	@Deprecated
	public InvalidValueException() {
		super("Unknown Cause", CAUSECODE_UNKNOWN_END);
	}

	@Deprecated
	public InvalidValueException(String message) {
		super(message, CAUSECODE_UNKNOWN_END);
	}

	/**
	 * With CAUSECODE_UNKNOWN_END (100) as the code, a cause that is an AdminDataSourceException
	 * with code 42 makes this exception report 42, while any other cause leaves 100.
	 */
	@Deprecated
	public InvalidValueException(String message, Throwable cause) {
		super(message, cause, CAUSECODE_UNKNOWN_END);
	}

	@Deprecated
	public InvalidValueException(Throwable cause) {
		super(cause, CAUSECODE_UNKNOWN_END);
	}

}
