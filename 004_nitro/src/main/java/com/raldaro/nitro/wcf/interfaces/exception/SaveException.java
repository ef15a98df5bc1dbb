/*
 * Subclass of AdminDataSourceException that adds no state; each constructor hands message, cause
 * and cause code straight to the parent.
 */
package com.raldaro.nitro.wcf.interfaces.exception;

public class SaveException extends AdminDataSourceException
{
	
	public SaveException(String message, int causeCode) {
		super(message, causeCode);
	}

	public SaveException(String message, Throwable cause, int causeCode) {
		super(message, cause, causeCode);
	}

	public SaveException(Throwable cause, int causeCode) {
		super(cause, causeCode);
	}

	/**
	 * The deprecated constructors take no code and use CAUSECODE_UNKNOWN_END, so when a cause is
	 * given and is an AdminDataSourceException, its own cause code replaces 100.
	 */
	@Deprecated
	public SaveException() {
		super("Unknown", CAUSECODE_UNKNOWN_END);
	}

	@Deprecated
	public SaveException(String message) {
		super(message, CAUSECODE_UNKNOWN_END);
	}

	@Deprecated
	public SaveException(String message, Throwable cause) {
		super(message, cause, CAUSECODE_UNKNOWN_END);
	}

	@Deprecated
	public SaveException(Throwable cause) {
		super(cause, CAUSECODE_UNKNOWN_END);
	}

}
