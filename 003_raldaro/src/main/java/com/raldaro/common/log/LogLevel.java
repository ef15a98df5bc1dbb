package com.raldaro.common.log;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A log level.  Each log level contains a numeric value and a string name.  The following constants are defined:
 * <ul>
 * <li>OFF - This level is only applicable to thresholds and not message levels as it simply turns
 *		logging off.</li>
 * <li>FATAL - Indicates that a fatal error (one which causes the application to terminate) has occurred.</li>
 * <li>ERROR - Indicates that a serious error has occurred.  An error does not cause the application to
 *		terminate but rather the task to be aborted.  General system and application errors would go at this level.</li>
 * <li>WARN - Indicates that something occurred that may have lead to an error but is possibly ok.  User errors would
 *		go at this level</li>
 * <li>INFO - Indicates information that may be useful but not necessary.  Typical information messages
 *		include startup, shutdown, major events in an app, etc.</li>
 * <li>VERBOSE - Indicates additional information that may be useful during development but will not
 *		really be useful in the field.  Typically, not logging these messages would not hurt, but they may add
 *		some value to aid in diagnosing a problem.  Warnings that occur frequently during use may necessitate going
 *		at this level.</li>
 * <li>DEBUG - Indicates very detailed messages that provide a list of the seqence of events that a user
 *		or developer has done.  Examples include executing an individual action, performing a logical operation, etc.</li>
 * <li>DEBUG2 - Indicates even more detailed messages than just DEBUG [e.g. dumping a message buffer],
 *		but it is expected that the messages at this level will only be show with debugging is turned on.</li>
 * <li>ALL - Specifies that all messages should be logged.  This level is only applicable to thresholds as 
 *		it indicates that nothing should be filtered.</li>
 * </ul>
 */
public final class LogLevel implements Serializable
{
	//-----------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Serialization version.
	 */
	private static final long serialVersionUID = -457193272317850873L;

	//-----------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Map of all available log levels with LogLevel names identifying each one.
	 */
	private static final Map sLogLevels = new HashMap();

	/**
	 * Maximum length of any log level name, used to line up data in log messages
	 */
	private static int sMaxNameLength = 0;

	//-----------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Turns logging off.
	 */
	public static final int OFF_LEVEL = Integer.MAX_VALUE;

	/**
	 * Used to indicate a fatal error.
	 */
	public static final int FATAL_LEVEL = 5000;

	/**
	 * Used to indicate a major error.
	 */
	public static final int ERROR_LEVEL = 4000;

	/**
	 * Used to indicate a Warning.
	 */
	public static final int WARN_LEVEL = 3000;

	/**
	 * Used to indicate useful information.
	 */
	public static final int INFO_LEVEL = 2000;

	/**
	 * Used to indicate additional information.
	 */
	public static final int VERBOSE_LEVEL = 1500;

	/**
	 * Used for messages that indicate steps.
	 */
	public static final int DEBUG_LEVEL = 1000;

	/**
	 * Used for developers to report more information.
	 */
	public static final int DEBUG2_LEVEL = 500;

	/**
	 * Specifes that all messages should be logged.
	 */
	public static final int ALL_LEVEL = 0;

	/**
	 * An off level.
	 */
	public static final LogLevel OFF = new LogLevel(OFF_LEVEL, "OFF");

	/**
	 * A fatal level.
	 */
	public static final LogLevel FATAL = new LogLevel(FATAL_LEVEL, "FATAL");

	/**
	 * An error level.
	 */
	public static final LogLevel ERROR = new LogLevel(ERROR_LEVEL, "ERROR");

	/**
	 * A warning level.
	 */
	public static final LogLevel WARN = new LogLevel(WARN_LEVEL, "WARN");

	/**
	 * An info level.
	 */
	public static final LogLevel INFO = new LogLevel(INFO_LEVEL, "INFO");

	/**
	 * A verbose level.
	 */
	public static final LogLevel VERBOSE = new LogLevel(VERBOSE_LEVEL, "VERBOSE");

	/**
	 * A debug level.
	 */
	public static final LogLevel DEBUG = new LogLevel(DEBUG_LEVEL, "DEBUG");

	/**
	 * A debug level, used for additional debug (mass scrolling, etc.) info.
	 */
	public static final LogLevel DEBUG2 = new LogLevel(DEBUG2_LEVEL, "DEBUG2");

	/**
	 * An all level.
	 */
	public static final LogLevel ALL = new LogLevel(ALL_LEVEL, "ALL");

	/**
	 * Level for this level
	 */
	private final int mLevel;

	/**
	 * Name of this level
	 */
	private final transient String mName;
	
	//-----------------------------------------------------------------------------------------------------------------
	// PUBLIC
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the LogLevel instance for a particular integer value.
	 * 
	 * @param level value to get the LogLevel instance for.
	 * @return an instance of LogLevel for the specified integer level
	 */
	public static LogLevel valueOf(final int level)
	{
		// Linear scan over every registered level.
		final Iterator it = sLogLevels.values().iterator();
		while (it.hasNext())
		{
			final LogLevel logLevel = (LogLevel)it.next();
			if (logLevel.getLevel() == level)
				return (logLevel);
		}
		// An unknown value creates and registers a level named "LEVEL" plus the value, so later
		// lookups return that instance. valueOf(2500) yields "LEVEL2500", whose nine characters
		// raise getMaxNameLength() and the widths from getMaxNameLength(threshold).
		return (new LogLevel(level, "LEVEL" + level));
	}
	
	/**
	 * Retrieve log level through string level name (case-sensitive)
	 * 
	 * @param name
	 * @return LogLevel having the passed in name
	 */
	public static LogLevel valueOf(final String name)
	{
		// Exact, case-sensitive match after trimming. An unknown name returns null, and a null
		// name throws NullPointerException.
		return((LogLevel)sLogLevels.get(name.trim()));
	}
	
	/**
	 * Returns maximum length of any defined log level name
	 * 
	 * @return maximum length of any log level name
	 */
	public static int getMaxNameLength()
	{
		// Covers every registered level, including OFF, ALL and any created by valueOf(int).
		return sMaxNameLength;
	}

	/**
	 * Returns maximum length of log level names that equal or exceed passed in threshold
	 * 
	 * @param threshold log level threshold
	 * @return maximum length of log level names that exceed passed in log level
	 */
	public static int getMaxNameLength(LogLevel threshold)
	{
		int len = 0;
		final Iterator it = sLogLevels.values().iterator();
		while (it.hasNext())
		{
			final LogLevel level = (LogLevel)it.next();
			// For example, threshold WARN counts WARN, ERROR, FATAL and OFF, giving 5.
			if (level.isGreaterThanOrEqualTo(threshold) && level.getName().length() > len)
			{
				len = level.getName().length();
			}
		}
		return len;
	}

	/**
	 * Creates an instance of LogLevel for a specific level (numeric value).  This method should only be invoked
	 * once for each level desired.
	 *
	 * @param level numeric value for the log level
	 * @param name name of the log level
	 */
	public LogLevel(final int level, final String name)
	{
		mLevel = level;
		mName = name;

		// This runs during static initialization of the constants, so sLogLevels and
		// sMaxNameLength must stay declared before them. Static initializers run in textual order,
		// so a later declaration would leave the map null or reset the length to 0. Registering a
		// name that already exists replaces the earlier instance in the map.
		sLogLevels.put(mName, this);
		
		if (name.length() > sMaxNameLength)
		{
			sMaxNameLength = name.length();
		}
	}

	/**
	 * Returns the integer value associated with this log level.  A lower value indiciates a less significant
	 * log level while a higher value indicates a more significant log level.
	 *
	 * @return numeric value of this log level
	 */
	public int getLevel()
	{
		return (mLevel);
	}

	/**
	 * Returns the name of this log level.
	 * 
	 * @return log level name
	 */
	public String getName()
	{
		return (mName);
	}
	
	/**
	 * Returns <code>true</code> if this log level is less than another (e.g. less important, smaller level value).
	 *
	 * @param other other to compare to
	 * @return <code>true</code> if this log level is less than other
	 */
	public boolean isLessThan(final LogLevel other)
	{
		// Comparisons use the numeric value only. ALL is 0 and OFF is Integer.MAX_VALUE, so every
		// defined level lies between them.
		return (mLevel < other.mLevel);
	}

	/**
	 * Returns <code>true</code> if this log level is less than or equal to another (e.g. less important, smaller
	 * level value).
	 *
	 * @param other other to compare to
	 * @return <code>true</code> if this log level is less than or equal to other
	 */
	public boolean isLessThanOrEqualTo(final LogLevel other)
	{
		return (mLevel <= other.mLevel);
	}

	/**
	 * Returns <code>true</code> if this log level is greater than another (e.g. more important, larger level value).
	 *
	 * @param other other to compare to
	 * @return <code>true</code> if this log level is greater than other
	 */
	public boolean isGreaterThan(final LogLevel other)
	{
		return (mLevel > other.mLevel);
	}

	/**
	 * Returns <code>true</code> if this log level is greater than or equal to another (e.g. more important, larger
	 * level value).
	 *
	 * @param other other to compare to
	 * @return <code>true</code> if this log level is greater than or equal to other
	 */
	public boolean isGreaterThanOrEqualTo(final LogLevel other)
	{
		return (mLevel >= other.mLevel);
	}

	public String toString()
	{
		return(mName);
	}
	
	/**
	 * Compares this LogLevel object to another one.
	 *
	 * @param o
	 * @return boolean of whether the object is equal to this one or not
	 */
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		if (! (o instanceof LogLevel))
			return false;
		
		final LogLevel logLevel = (LogLevel) o;
		// Equality and hashCode use the numeric value only, so two levels with different names but
		// the same value are equal.
		if (mLevel != logLevel.mLevel)
			return false;

		return true;
	}

	public int hashCode()
	{
		return (mLevel);
	}

	/**
	 * Replaces a log level instance being deserialized with an instance that already exists in the same JVM.
	 * 
	 * @return instance of LogLevel equal to this instance
	 * @throws ObjectStreamException - should never occur
	 */
	private Object readResolve() throws ObjectStreamException
	{
		// mName is transient, so a deserialized instance has no name. Resolving by value returns
		// the registered instance, or registers a new "LEVEL"-named one for an unknown value.
		return LogLevel.valueOf(mLevel);
	}
}
