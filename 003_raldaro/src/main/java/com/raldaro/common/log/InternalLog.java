package com.raldaro.common.log;

import com.raldaro.common.util.Debug;

import java.io.PrintStream;

/**
 * Internal logging class for the logging package. Use of this class is strictly for debugging/testing purposes and
 * application code should specifically never use it. This class by-passes all logging code and simply dumps 
 * log like messages to either stdout or stderr.
 * 
 * @see java.lang.System#out
 * @see java.lang.System#err
 */
final class InternalLog
{
	private InternalLog()
	{
	}

	/**
	 * Formatter to use for log messages
	 */
	private static LogMessageFormatter sFormatter = new DefaultLogMessageFormatter(!Debug.DEBUG);

	/**
	 * Cached System.err
	 */
	private static final PrintStream sSystemErr = System.err;
	
	/**
	 * Cached System.out
	 */
	private static final PrintStream sSystemOut = System.out;

	/**
	 * Prefix that indicates log message comes from the internal log source.
	 */
	private static final String MARKER = "<INTERNAL LOG> ";

	public static void log(final LogLevel level, final String message, final Throwable throwable)
	{
		final RawLogMessage m = new RawLogMessage("com.raldaro.common.log", level, message, throwable);
		log(m);
	}
	public static void log(final LogMessage message)
	{
		// Verify that the Debug level is high enough and that the message is important enough to be displayed
		if (Debug.DEBUG_LEVEL < 2 && message.getLevel().isLessThan(LogLevel.WARN))
			return;
	
		PrintStream stream;
		// WARN and higher go to stderr, lower levels to stdout.
		if (message.getLevel().isGreaterThanOrEqualTo(LogLevel.WARN))
		{
			// The streams are captured at class load, so later System.setErr or System.setOut
			// calls do not redirect this output.
			stream = sSystemErr;
		}
		else
		{
			stream = sSystemOut;
		}
		
		stream.println(MARKER + sFormatter.format(message));

		final Throwable throwable = message.getThrowable();
		if (throwable != null)
		{
			throwable.printStackTrace(stream);
		}
	}

	public static void debug(final String message)
	{
		log(LogLevel.DEBUG, message, null);
	}
	public static void debug(final String message, final Throwable throwable)
	{
		log(LogLevel.DEBUG, message, throwable);
	}

	public static void info(final String message)
	{
		log(LogLevel.INFO, message, null);
	}

	public static void warn(final String message)
	{
		log(LogLevel.WARN, message, null);
	}
	public static void warn(final String message, final Throwable throwable)
	{
		log(LogLevel.WARN, message, throwable);
	}

	public static void error(final String message)
	{
		log(LogLevel.ERROR, message, null);
	}
	public static void error(final String message, final Throwable throwable)
	{
	   log(LogLevel.ERROR, message, throwable);
	}

	/**
	 * Logs an exception that is ignored. 
	 */
	public static void ignoreException(final String message, final Throwable t)
	{
		// Level 0 or 1 prints nothing, and 2 prints the message only. Level 3 and up, and any
		// negative value, add the stack trace. These messages go out at DEBUG, so log drops them
		// below level 2 anyway.
		switch (Debug.DEBUG_LEVEL)
		{
			case 0:
			case 1:
				return;
			case 2:
				log(LogLevel.DEBUG, "Ignoring exception: " + message, null);
				return;
			default:
				log(LogLevel.DEBUG, "Ignoring exception: " + message, t);
				return;
		}
	}
}
