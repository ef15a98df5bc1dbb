package com.raldaro.common.log;

/**
 * Interface indicating that a log target handles formatted log messages.
 * 
 * @see FormattedFileLogTarget
 */
public interface FormattingLogTarget
{
	/**
	 * Returns the formatter for this target.
	 * 
	 * @return current formatter
	 */
	public LogMessageFormatter getFormatter();
	/**
	 * Sets the formatter for this target.
	 * 
	 * @param formatter formatter to set
	 */
	public void setFormatter(LogMessageFormatter formatter);
}
