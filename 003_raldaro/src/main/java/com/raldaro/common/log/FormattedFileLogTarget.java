package com.raldaro.common.log;

import com.raldaro.common.util.CountingOutputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Log target that uses a {@link LogMessageFormatter} to write messages out to a file. Log entries are
 * terminated by the platform dependent line separator.
 * 
 * <p>This target defaults to use the UTF-8 character encoding unless set otherwise. </p>
 */
public class FormattedFileLogTarget extends FileLogTarget implements FormattingLogTarget
{
	//-----------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Name of this kind of target
	 */
	public static final String NAME = "FILE";
	
	/**
	 * Suffix for files (e.g. ".log")
	 */
	private static final String FILENAME_SUFFIX = ".log";
	
	/**
	 * Size of the buffer to use to write to the file
	 */
	private static final int STREAM_BUFFER_SIZE = 64 * 1024;
	
	/**
	 * Size of the character buffer of the writer
	 */
	private static final int WRITER_BUFFER_SIZE = 16 * 128;

	//-----------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//-----------------------------------------------------------------------------------------------------------------

	/** 
	 * Formatter to use to format log messages
	 */
	private LogMessageFormatter mFormatter;

	/**
	 * Character set to encode output file data as.
	 * Defaults to UTF-8
	 */
	private String mCharset = "UTF-8";

	/** 
	 * Stream that counts the bytes written to the file
	 */
	private CountingOutputStream mStream;

	/** 
	 * Write to output file
	 */
	private BufferedWriter mWriter;

	//-----------------------------------------------------------------------------------------------------------------
	// PUBLIC
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Creates an instance with the specified threshold and filename prefix.
	 * 
	 * @param threshold minimum threshold level
	 * @param formatter log message formatter to use to format the output
	 * @param filenamePrefix prefix for the log file
	 */
	public FormattedFileLogTarget(final LogLevel threshold, final LogMessageFormatter formatter, final String filenamePrefix)
	{
		super(threshold, filenamePrefix, FILENAME_SUFFIX);
		mFormatter = formatter;
		// The level field is as wide as the longest level name at or above the threshold. INFO
		// gives 5 (ERROR, FATAL); ALL gives 7 (VERBOSE, DEBUG2).
		mFormatter.setLevelFieldWidth(LogLevel.getMaxNameLength(getThreshold()));
	}
	
	/**
	 * Returns the character set that this file is written in
	 * 
	 * @return character set
	 */
	public synchronized String getCharset()
	{
		return (mCharset);
	}
	/**
	 * Sets the character set of the file.
	 * 
	 * @param charset character set to use
	 */
	public synchronized void setCharset(final String charset)
	{
		mCharset = charset;
	}

	/**
	 * Returns the size of the log file
	 * 
	 * @return size of the log file, in bytes
	 */
	public synchronized long getFileSize()
	{
		// Include the size of the BufferedWriter in this calculation
		return (mStream.getBytesWritten() + WRITER_BUFFER_SIZE);
	}

	public synchronized LogMessageFormatter getFormatter()
	{
		return (mFormatter);
	}
	public synchronized void setFormatter(final LogMessageFormatter formatter)
	{
		mFormatter = formatter;
	}

	public String getName()
	{
		return (NAME);
	}

	/**
	 * Sets the message threshold for this target. Updates log message formatter as well.
	 * 
	 * @param threshold 
	 */
	public synchronized void setThreshold(LogLevel threshold)
	{
		super.setThreshold(threshold);
		// Keeps the level field width in step with the new threshold.
		mFormatter.setLevelFieldWidth(LogLevel.getMaxNameLength(getThreshold()));
	}
	
	public synchronized OutputStream getStream()
	{
		return (mStream);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// INTERNAL
	//-----------------------------------------------------------------------------------------------------------------

	protected synchronized void openImpl(final File file) throws IOException
	{
		// Build up the stream structure used for the writer
		OutputStream output = new FileOutputStream(file);
		// The counter sits above the 64 KiB byte buffer, so bytes still waiting there are already
		// counted.
		output = new BufferedOutputStream(output, STREAM_BUFFER_SIZE);
		mStream = new CountingOutputStream(output);
		
		// An unknown charset name throws UnsupportedEncodingException. That is an IOException but
		// not a FileNotFoundException, so openAsync does not retry it.
		Writer writer = new OutputStreamWriter(mStream, mCharset);
		mWriter = new BufferedWriter(writer, WRITER_BUFFER_SIZE);
	}

	protected void writeImpl(final LogMessage message) throws IOException
	{
		// Get the writer in a thread-safe block
		BufferedWriter writer;
		LogMessageFormatter formatter;

		// Only the field reads are locked. Formatting and writing run outside the lock on the
		// captured writer and formatter.
		synchronized (this)
		{
			writer = mWriter;
			formatter = mFormatter;
		}

		// Format the message
		formatter.format(message, writer);
		// BufferedWriter.newLine writes the platform line separator.
		writer.newLine();
			
		// Add the stack trace if the message wants it
		if (formatter.formatThrowable(message, writer))
		{
			writer.newLine();
		}
	}

	protected synchronized void flushImpl() throws IOException
	{
		mWriter.flush();
	}

	public synchronized void closeImpl() throws IOException
	{
		if (mWriter != null)
		{
			mWriter.close();
			mWriter = null;	// cannot flush after close
		}

		// The stream is dropped together with the writer; the next openImpl builds a new one.
		mStream = null;
	}
}
