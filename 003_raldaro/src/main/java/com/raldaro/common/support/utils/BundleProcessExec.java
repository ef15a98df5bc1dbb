package com.raldaro.common.support.utils;

import com.raldaro.common.support.BundleException;
import com.raldaro.common.support.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for running external processes and capturing their STDOUT and STDERR.
 */
public class BundleProcessExec {
	
	/**
	 * The array containing arguments for the process. First cell is assumed to be the program path, remaining
	 * cells contain command line arguments. 
	 */
	private final String[] mArgs;
	
	/**
	 * The process STDOUT. All lines received from the process are sent to this stream.
	 */
	private final ByteArrayOutputStream mStdout;
	
	/**
	 * The process STDERR. All lines received from the process are sent to this stream.
	 */
	private final ByteArrayOutputStream mStderr;
	
	/**
	 * Reference to a logger.
	 */
	private Logger mLogger;
	
	/**
	 * The string representation of the process arguments.
	 */
	private String mArgsAsText;

	/**
	 * Exit code. Will be -1 if {@link #run(Logger)} has not been called yet, or if waiting for the
	 * process was interrupted.
	 */
	private int mExitCode = -1;

	public BundleProcessExec(String[] args) {
		// The arguments are copied, so later changes to the caller's array do not affect the run.
		mArgs = new String[args.length];
		System.arraycopy(args, 0, mArgs, 0, args.length);
		mArgsAsText = getArgsAsText(mArgs);
		mStdout = new ByteArrayOutputStream();
		mStderr = new ByteArrayOutputStream();
	}

	public int getExitCode() {
		return mExitCode;
	}

	public String getStdout() {
		return mStdout.toString();
	}
	
	public byte[] getStdoutBytes() {
		return mStdout.toByteArray();
	}

	public String getStderr() {
		return mStderr.toString();
	}

	public byte[] getStderrBytes() {
		return mStderr.toByteArray();
	}

	/**
	 * The logger is kept before any output is read, because the Tracker threads report errors
	 * through it.
	 */
	public void run(Logger logger) throws Exception {
		mLogger = logger;
		
		long start = System.currentTimeMillis();
		logger.info("Starting process " + mArgsAsText);

		Process process = null;

		try {
			process = Runtime.getRuntime().exec(mArgs);
		} catch (IOException ioe) {
			throw new BundleException("Could not execute " + mArgsAsText, ioe);
		}

		// keep STDOUT and STDERR flowing, otherwise the process could block
		Tracker stdout = new Tracker(mStdout, process.getInputStream(),
				"[STDOUT]");
		// Both pipes are drained on their own threads. If one of them fills up, the process blocks
		// and waitFor never returns.
		Thread stdout_thread = new Thread(stdout);
		stdout_thread.setName("STDOUT");
		stdout_thread.start();

		Tracker stderr = new Tracker(mStderr, process.getErrorStream(),
				"[STDERR]");
		Thread stderr_thread = new Thread(stderr);
		stderr_thread.setName("STDERR");
		stderr_thread.start();

		// wait for process to terminate
		try {
			process.waitFor();
			// If the wait is interrupted, the exit code keeps its value of -1.
			mExitCode = process.exitValue();
		} catch (InterruptedException ie) {
			logger.error("Could not wait for " + mArgsAsText
					+ " termination", ie);
		}

		// The joins come after waitFor so that all output is buffered before the streams are
		// closed and before getStdout is called.
		try {
			stdout_thread.join();
			stderr_thread.join();
		} catch (InterruptedException ie) {
			logger.error("Could not wait for " + mArgsAsText
					+ " output threads to finish", ie);
		} finally {
			// close all resources
			stdout.close();
			stderr.close();
		}

		long stop = System.currentTimeMillis();
		StringBuffer result = new StringBuffer();
		result.append(mArgsAsText);
		result.append(" ran for ");
		result.append(stop - start);
		result.append(" ms and returned an exit code of ");
		result.append(mExitCode);

		logger.info(result.toString());

		stdout = null;
		stderr = null;

	}

	/**
	 * Joins the arguments with single spaces, for logging only; {"ps","-ef"} gives "ps -ef".
	 */
	public String getArgsAsText(String[] args) {
		StringBuffer result = new StringBuffer(128);
		for (int i = 0; i < args.length; i++) {
			result.append(args[i]);
			if (i < args.length - 1)
				result.append(" ");
		}
		return result.toString();
	}

	private void writeln(OutputStream os, String text) throws IOException {
		// Both Trackers may write to the same stream, so the text and its newline are written
		// under one lock and a line is never split.
		synchronized (os) {
			os.write(text.getBytes());
			os.write("\n".getBytes());
		}
	}

	/**
	 * Simple runnable which reads content from an {@link InputStream} and
	 * writes it line by line to an output stream, each line preceded by a
	 * prefix.
	 */
	private final class Tracker implements Runnable {

		/**
		 * Output stream receiving the prefixed lines.
		 */
		private final OutputStream mOutput;

		/**
		 * The input stream. Will typically the STDOUT or STDERR stream of a
		 * {@link Process}.
		 */
		private final InputStream mInput;

		/**
		 * A prefix to be prepended to all lines.
		 */
		private final String mPrefix;

		/**
		 * This buffer holds the current line output. It's necessary to
		 * buffer the data to be able to write prefixes correctly for every
		 * line. Strings are buffered until an EOL (0x0D or 0x0A) character is
		 * encountered.
		 */
		private StringBuffer mLineBuffer;

		private Tracker(OutputStream output, InputStream input, String prefix) {
			mOutput = output;
			mInput = input;
			mPrefix = prefix;
			mLineBuffer = new StringBuffer(256);
		}

		public void run() {
			try {
				byte[] buffer = new byte[1024];
				int n;
				// A line may span two reads; the partial line stays in mLineBuffer until an EOL
				// arrives.
				while ((n = mInput.read(buffer)) != -1) {
					bufferLines(buffer, n);
				}

				// very important to always completely empty the buffer
				if (mLineBuffer.length() > 0) {
					writeBuffer();
				}

			} catch (IOException e) {
				getLogger().error("Could not collect process output", e);
			}
		}

		private void close() {
			try {
				mInput.close();
			} catch (IOException ioe) {
				getLogger().ignoredException(
						"Non-fatal error closing process output", ioe);
			}
		}

		private Logger getLogger() {
			return mLogger;
		}

		/**
		 * Each byte is cast straight to a char, so multi-byte encodings are not decoded.
		 */
		private void bufferLines(byte[] buffer, int count) {
			int i = 0;
			while (i < count) {
				if (isEOL(buffer[i])) {
					writeBuffer();
					mLineBuffer = new StringBuffer(256);

					// squash all consecutive EOL characters (0x0D or 0x0A)
					while (i < count && isEOL(buffer[i])) {
						i++;
					}
				} else {
					mLineBuffer.append((char) buffer[i++]);
				}
			}
		}

		private boolean isEOL(byte c) {
			if ((char) c == '\r' || (char) c == '\n')
				return true;
			return false;
		}

		protected void writeBuffer() {
			synchronized (mOutput) {
				try {
					writeln(mOutput,
							mPrefix + " " + mLineBuffer.toString());
				} catch (IOException ioe) {
					getLogger().error("Could not write output", ioe);
				}
			}
		}
	}

}
