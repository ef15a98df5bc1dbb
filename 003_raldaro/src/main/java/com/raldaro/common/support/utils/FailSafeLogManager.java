package com.raldaro.common.support.utils;

import com.raldaro.common.util.Debug;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fail-safe log manager. If no output is configured, then text
 * is logged to an internal buffer. Then, when the output is
 * configured, the internal buffer is flushed to it.
 */
public class FailSafeLogManager {

	/* Singleton pattern */
	private static class Singleton {
		/**
		 * The holder class creates the instance lazily and thread-safely, on the first call to
		 * getInstance.
		 */
		private static final FailSafeLogManager sInstance = new FailSafeLogManager();
	}
	
	public static FailSafeLogManager getInstance() {
		return Singleton.sInstance;
	}
	
	/**
	 * The output stream
	 */
	private PrintStream mOut;
	
	/**
	 * The buffer that is used until an output stream is configured
	 */
	private ByteArrayOutputStream mBuffer;
	
	private DateFormat mDateFormat;
	
	private FailSafeLogManager() {
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		mBuffer = new ByteArrayOutputStream(8192);
		mOut = new PrintStream(mBuffer);
	}
	
	
	/**
	 * A null argument is ignored. The first real output receives everything buffered so far, and
	 * after that the buffer is dropped.
	 */
	public synchronized void setOutput(PrintStream out){
		if(out != null){
			if(mBuffer != null){
				synchronized(out) {
					out.print(mBuffer.toString());
				}
				mBuffer = null;
				mOut.close();
			}
			mOut = out;
		}
	}

	/**
	 * After closing, logging falls back to a new in-memory buffer until setOutput is called again.
	 */
	public synchronized void closeOutput(){
		mOut.flush();
		mOut.close();
		mBuffer = new ByteArrayOutputStream(8192);
		mOut = new PrintStream(mBuffer);
	}

	
	/**
	 * Returns a timestamp to be used in log entries.
	 */
	private String getTimestamp() {
		return mDateFormat.format(new Date());
	}

	/**
	 * The stream is read under the lock, but writing happens outside it, so lines from different
	 * threads may interleave.
	 */
	void log(String text, String level, String src, Throwable exception) {
		PrintStream out;
		synchronized(this){
			out = mOut;
		}
		out.print(getTimestamp());
		out.print(' ');
		out.print(level);
		out.print(" [");
		out.print(Thread.currentThread().getName());
		out.print("]");
		// The source class is printed only when debug output is enabled.
		if (Debug.DEBUG_LEVEL > 0) {
			out.print(" ");
			out.print(src);
		}
		out.print(" - ");
		out.println(text);
		// see if the exception needs to be logged
		if (exception != null) {
			exception.printStackTrace(out);
		}
		out.flush();
	}
}
