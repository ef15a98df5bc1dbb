package com.raldaro.nitro.wcf.interfaces.exception;

/**
 * General Admin data source exception.
 */
public class AdminDataSourceException extends Exception
{
	// Unknown END Index
	public static final int CAUSECODE_UNKNOWN_END = 100;
	
	/**
	 * Zero when built from a cause that is not an AdminDataSourceException and no code is given.
	 */
	private int causeCode;

	public AdminDataSourceException(String message, int causeCode) {
		super(message);
		setCauseCode(causeCode);
	}

	public AdminDataSourceException(String message, Throwable cause, int causeCode) {
		super(message, cause);
		setCauseCode(causeCode);
		// If the request causeCode is end with 'CAUSECODE_UNKNOWN_END'. We shall use the lower layer cause code directly.
		if (String.valueOf(causeCode).endsWith(String.valueOf(CAUSECODE_UNKNOWN_END)) && (cause instanceof AdminDataSourceException)) {
			setCauseCode(((AdminDataSourceException)cause).getCauseCode());
		}
	}

	public AdminDataSourceException(Throwable cause, int causeCode) {
		super(cause);
		setCauseCode(causeCode);
		// If the request causeCode is end with 'CAUSECODE_UNKNOWN_END'. We shall use the lower layer cause code directly.
		if (String.valueOf(causeCode).endsWith(String.valueOf(CAUSECODE_UNKNOWN_END)) && (cause instanceof AdminDataSourceException)) {
			setCauseCode(((AdminDataSourceException)cause).getCauseCode());
		}
	}

	public AdminDataSourceException(String message, Throwable cause) {
		super(message, cause);
		if (cause instanceof AdminDataSourceException) {
			setCauseCode(((AdminDataSourceException)cause).getCauseCode());
		}
	}

	public AdminDataSourceException(Throwable cause) {
		super(cause);
		if (cause instanceof AdminDataSourceException) {
			setCauseCode(((AdminDataSourceException)cause).getCauseCode());
		}
	}

	protected void setCauseCode(int cause) {
		causeCode = cause;
	}
	
	public int getCauseCode() {
		return causeCode;
	}
		
}
