package com.raldaro.nitro.util.process;

import com.raldaro.common.log.LogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class wraps a {@link Process} object along with its {@link InputStreamHandler}
 */
public class ProcessHolder {
	
	/** Log Wrapper */
	private static final LogCategory CAT = LogCategory.getInstance( ProcessHolder.class );
	
	/** Holding Process */
	private Process mProcess;
	
	/** Reading InputStream Data into Process handler */
	private InputStreamHandler mIsHandler;
	
	/** Reading ErrorStream Data into Process handler */
	private InputStreamHandler mErrHandler;
	
	/** Thread for Reading InputStream Data */
	private Thread mIsThread;
	
	/** Thread for Reading ErrorStream Data */
	private Thread mEsThread;
	
	/**
	 * Build Process Holder
	 */
	private ProcessHolder( Process process, InputStreamHandler isHandler, InputStreamHandler errHandler ){
		mProcess = process;
		if( null == isHandler ){
			// Null handlers are replaced so the collectors can always call them, and both streams
			// are still drained.
			isHandler = new NullStreamHandler();
		}
		mIsHandler = isHandler;
		if( null == errHandler ){
			errHandler = new NullStreamHandler();
		}
		mErrHandler = errHandler;
	}
	
	/** 
	 * Method which creates internally managed threads to handle the {@link Process} input/error stream.
	 */
	private void init(){
		/* Gather the output of the process */
		StreamCollector readInputStream = new StreamCollector(mProcess.getInputStream(), mIsHandler);
		// Both streams are read, each on its own thread, so a process writing a lot to one of them
		// does not block while the other is being read.
		StreamCollector readStdErrStream = new StreamCollector(mProcess.getErrorStream(), mErrHandler);
		
		mIsThread = new Thread(readInputStream);
		mEsThread = new Thread(readStdErrStream);
		// The threads are not joined here, so output may still be arriving after attach returns.
		mIsThread.start();
		mEsThread.start();
	}

	/**
	 * Method which creates a process holder without attaching any handler. This is useful when one just
	 * don't care about / discard the output.  
	 * @param p The process to be attached to
	 */
	public static ProcessHolder attach(Process p){
		ProcessHolder ph = new ProcessHolder(p, null, null);
		ph.init();
		return ph;
	}
	
	/** 
	 * Create Process Holder which can handle IO Output
	 * @param p The process
	 * @param isHandler Input Stream Handler
	 * @param errHandler Err Stream Handler
	 */
	public static ProcessHolder attach(Process p, InputStreamHandler isHandler, InputStreamHandler errHandler ){
		ProcessHolder ph = new ProcessHolder(p, isHandler, errHandler);
		ph.init();
		return ph;
	}
	
	/**
	 * Getter of the handled process
	 * @return The attached process
	 */
	public Process getProcess(){
		return mProcess;
	}
	
	/** 
	 * Handler when nothing is catched
	 */
	class NullStreamHandler implements InputStreamHandler {
		/**
		 *	Will do nothing when there is no data from the Process
		 * @see com.raldaro.nitro.util.process.InputStreamHandler#write(char[], int)
		 */
		public void write(char[] buff, int len) {
			// do nothing
		}

		/**
		 *	Will do nothing when there is no stream handled
		 * @see com.raldaro.nitro.util.process.InputStreamHandler#close()
		 */
		public void close() {
			// do nothing
		}
		
	}
	// merge the output of the process
	private class StreamCollector implements Runnable {
		private InputStream is;
		private InputStreamHandler mIsHandler;

		/** 
		 * Average Stream Collector Thread
		 * @param is InputStream
		 * @param isHandler InputStream Handler
		 */
		StreamCollector(InputStream is, InputStreamHandler isHandler) {
			this.is = is;
			mIsHandler = isHandler;
		}

		public void run() {
			// Uses the platform default charset.
			InputStreamReader r = new InputStreamReader(is);
			try {
				char[] buff = new char[8192];
				int len;
				while ((len = r.read(buff, 0, buff.length)) != -1) {
					mIsHandler.write(buff, len);
				}
			} catch (IOException e) {
				CAT.debug("An error occured while reading input stream for the process", e);
			} finally {
				try {
					r.close();
					// Not reached when r.close throws, since both calls share the one try.
					mIsHandler.close();
				} catch (IOException ignore) {
					CAT.ignoreException("Exception while closing the stream", ignore);
				}
			}
		}
	}
}
