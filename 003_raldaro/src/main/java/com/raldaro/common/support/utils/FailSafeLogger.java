package com.raldaro.common.support.utils;

import com.raldaro.common.support.Logger;

/**
 * This implementation of the {@link Logger} interface uses a {@link FailSafeLogManager} to keep
 * logs until the log manager has a proper place to flush the text.
 */
public class FailSafeLogger implements Logger {
	private final String mLocation;

	
	/**
	 * A null class gives the location "unknown class" instead of throwing.
	 */
	public static FailSafeLogger get(Class c) {
		if (c == null) 
			return new FailSafeLogger("unknown class");
		else
			return new FailSafeLogger(c.getName());
	}
	
	private FailSafeLogger(String location) {
		mLocation = location;
	}
	
	public void info(String text) {
		log("INFO", text);		
	}

	public void error(String text) {
		log("ERROR", text);		
	}

	public void error(String text, Throwable exception) {
		log("ERROR", text, exception);		
	}

	/**
	 * NO-OP because no one should handle errors for this logger.
	 */
	public void ignoredException(String text, Throwable exception) {
		// nothing to report - this is the fail safe logger!
	}

	private void log(String level, String msg) {
		log(level, msg, null);
	}
	
	private void log(String level, String msg, Throwable t) {
		FailSafeLogManager manager = FailSafeLogManager.getInstance();
		manager.log(msg, level, mLocation, t);
	}
	
}
