package com.raldaro.nitro.util.process;

/**
 * This interface defines how to handle the processed generated output (both err & out)
 * 
 *
 */
public interface InputStreamHandler {
	/**
	 * Receives the first len chars of buff; the collector reuses the array on the next read, so
	 * keep a copy rather than the array.
	 */
	public void write(char[] buff, int len);
	/**
	 * Called once after the stream ends or fails.
	 */
	public void close();
}
