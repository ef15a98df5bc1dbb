package com.raldaro.common.log;

import com.raldaro.common.cache.SoftCache;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.ValueNotFoundException;
import com.raldaro.common.util.Debug;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Entry point to the logging system.
 * <p>
 * The LogManager is used to configure the logging system and contains the
 * collection of LogTargets. When log messages are produced they are passed to
 * each LogTarget and filtered according to that target's threshold.
 * <p>
 * Configuration settings for log targets are described by properties in log
 * configuration files. Properties naming a log target that is not known to the
 * LogManager are reported and ignored.
 * <p>
 * The LogManager begins with only one log target, the console, which is active
 * at the start for the purpose of recording initialisation related messages.
 * After properties are read from the configuration file only those log targets
 * with threshold other than {@linkplain LogLevel#OFF OFF} are kept and the
 * others removed from the log manager.
 * <p>
 * To configure logging the {@link #configure} method should be called once for
 * each application, preferably at the start.
 */
public final class LogManager {

    /** Lowest threshold of all the log targets. */
    static volatile int sLowestThreshold = 0;

    /**
     * Holder idiom: the JVM runs this nested class's static initialiser on first access only, so
     * the LogManager is built lazily and exactly once without explicit locking.
     */
    private static class SingletonInstance {

        public static final LogManager sInstance = new LogManager();
    }

    /**
     * Returns the sole <code>LogManager</code> instance or initialises it.
     * 
     * @return the sole <code>LogManager</code> instance or initialises it.
     */
    public static LogManager getInstance() {
        return SingletonInstance.sInstance;
    }

    private static final String LOCALE = "Locale";

    private static final String TARGET_PROPERTY_PREFIX = "Target.";

    private static final String FORMATTER_PROPERTY_PREFIX = "formatter.";

    private static final long SHUTDOWN_TIMEOUT_MS = 10000L;

    private final Map mLogTargets = new HashMap(); // maps String to LogTarget

    private TimestampSource mTimestampSource = null;

    private List mStartupBuffer = new ArrayList(); // a list of log messages

    private final LogCategory mCat = new LogCategory(LogManager.class.getName());

    private boolean mConfigured = false;

    private final SoftCache mMessagesLoggedOnce = new SoftCache();

    private Thread mShutdownThread = null;

    /**
     * Default constructor.
     */
    LogManager() {
        // Provide only one console log target
        configureAndOpenConsoleLogTarget();

        // Messages gathered by Debug.Init before this manager existed are replayed here; at this
        // point only the console target exists, and the startup buffer also records them for
        // targets opened later by configure.
        for (Iterator iter = Debug.Init.getLogMessages().iterator(); iter.hasNext();) {
            LogMessage logMessage = (LogMessage)iter.next();
            logToAllTargets(logMessage);
        }
        // Registers a JVM shutdown hook so targets are closed on exit; callers can undo this
        // through setAutomaticShutdown(false).
        setAutomaticShutdown(true);
    }

    /**
     * Enable or disable automatic shutdown when the VM exits.
     * 
     * @param enabled true to exit automatically when the VM terminates, false not to handle VM
     *        termination automatically.
     */
    public synchronized void setAutomaticShutdown(boolean enabled) {
        if (enabled) {
            // Guard against registering a second hook, since addShutdownHook rejects a thread that
            // is already registered.
            if (mShutdownThread == null) {
                Runnable shutdownTask = new Runnable() {

                    public void run() {
                        shutdown();
                    }
                };
                mShutdownThread = new Thread(shutdownTask, "LogManager Shutdown");
                Runtime.getRuntime().addShutdownHook(mShutdownThread);
            }
        } else {
            if (mShutdownThread != null) {
                Runtime.getRuntime().removeShutdownHook(mShutdownThread);
                mShutdownThread = null;
            }
        }
    }

    /**
     * Get whether or not automatic shutdown is enabled. This does not necessarily mean that the
     * LogManager is currently open/usable (ie it may have already been shut down).
     * 
     * @return True if automatic shutdown is enabled, false if not.
     */
    public synchronized boolean getAutomaticShutdown() {
        return mShutdownThread != null;
    }

    /**
     * Calls close on each log target, giving each a limited amount of time to
     * finish. Target's close() methods are called in an arbitrary order. If a
     * target take a long time to close after timeout expiry, then other log
     * targets may not be closed at all or there may not be sufficient time for
     * them to complete their close() processing.
     */
    public void shutdown() {
        long now = System.currentTimeMillis();
        // One shared deadline for all targets: each close receives only what remains of the 10000
        // ms budget, so a slow target eats into the time left for the others.
        long shutdownBy = now + SHUTDOWN_TIMEOUT_MS;
        for (Iterator targetIter = mLogTargets.values().iterator(); targetIter.hasNext();) {
            LogTarget target = (LogTarget)targetIter.next();
            try {
                // At least 1 ms is passed even after the deadline has passed, so a target never
                // receives zero or a negative timeout; for example, 10000 ms minus 10500 ms
                // elapsed yields 1.
                target.close(Math.max(shutdownBy - now, 1L));
            } catch (Exception e) {
                // Failures are swallowed so that one broken target does not stop the remaining
                // targets from being closed.
                mCat.ignoreException("Could not close log target", e);
            }
            now = System.currentTimeMillis();
        }
    }

    // Provide a default configuration for the console log target
    private void configureAndOpenConsoleLogTarget() {
        try {
            // The console target is opened immediately, unlike the others, so that initialisation
            // messages appear before configure runs.
            ConsoleLogTarget console = new ConsoleLogTarget(LogLevel.INFO,
                                                            new WrappingLogMessageFormatter(79,
                                                                                            true,
                                                                                            !Debug.DEBUG));
            addLogTarget(console);
            // The target is added before open, so if open throws an IOException the console target
            // stays registered but unopened.
            console.open();
        } catch (IOException e) {
            mCat.log("couldNotOpenLogTarget",
                     new Object[] {
                         "CONSOLE", e.getLocalizedMessage()},
                     e);
        }
    }

    /**
     * Configures the log manager for applications with no log configuration
     * file or file prefix.
     */
    public void configure() {
        configure(null, null, Collections.EMPTY_LIST);
    }

    /**
     * Configures the log manager for applications with no log configuration
     * file. The files to receive formatted and serialized log messages will be
     * created using this prefix. If the prefix is null then no files will be
     * logged to.
     * 
     * @param logFilenamePrefix
     *            the prefix for all files. May be null.
     */
    public void configure(String logFilenamePrefix) {
        configure(logFilenamePrefix, null, Collections.EMPTY_LIST);
    }

    /**
     * Configures the log manager for applications with no log file prefix.
     * 
     * @param config
     *            the configuration file. May be null.
     */
    public void configure(Config config) {
        configure(null, config, Collections.EMPTY_LIST);
    }

    /**
     * Configures the log manager.
     * 
     * @param logFilenamePrefix
     *            the prefix for all files. May be null.
     * @param config
     *            the configuration file. May be null.
     */
    public void configure(String logFilenamePrefix, Config config) {
        configure(logFilenamePrefix, config, Collections.EMPTY_LIST);
    }

    /**
     * Configures the log manager.
     * 
     * @param logFilenamePrefix
     *            the prefix for all files. May be null.
     * @param config
     *            the configuration file. May be null.
     * @param extraLogTarget
     *            a special log target.
     */
    public void configure(String logFilenamePrefix, Config config, LogTarget extraLogTarget) {
        Collection c = new ArrayList();
        // The single target is wrapped in a collection so that all overloads share the same path;
        // a null argument puts a null element in the list.
        c.add(extraLogTarget);
        configure(logFilenamePrefix, config, c);
    }

    /**
     * Configures the log manager.
     * 
     * @param logFilenamePrefix
     *            the prefix for all files. May be null.
     * @param config
     *            the configuration file. May be null.
     * @param extraLogTargets
     *            special log targets.
     */
    public void configure(final String logFilenamePrefix, final Config config,
                          final Collection extraLogTargets) {
        // Configuration is allowed once only; later calls are logged with a stack trace and
        // otherwise ignored, because addLogTarget would throw after mConfigured is set.
        if (mConfigured) {
            mCat.log("ignoringMultipleConfigure");
            mCat.debug("Ignored configuration attempt with logFilenamePrefix='" + logFilenamePrefix
                       + "', " + "extraLogTargets='" + extraLogTargets + "'", new Exception(
                                                                                            "stracktrace"));
            return;
        }

        // Configure the file log targets.
        if (logFilenamePrefix != null) {
            // The file targets must be registered before loadConfig so that Target.<name>.*
            // properties can find them and override their thresholds.
            configureFormattedFileLogTarget(logFilenamePrefix);
            configureSerializedFileLogTarget(logFilenamePrefix);
        }

        // add the extra log targets now, so they're included when the files are
        // opened.
        for (Iterator iter = extraLogTargets.iterator(); iter.hasNext();) {
            LogTarget target = (LogTarget)iter.next();
            addLogTarget(target);
        }

        if (config != null) {
            try {
                loadConfig(config);
            } catch (InvalidConfigException e) {
                mCat.log("invalidConfigFile",
                         new Object[] {
                             config.getFile(), e.getLocalizedMessage()},
                         e);
            }
        } else {
            mCat.debug("No configuration provided to this log manager");
        }

        List startupBuffer;

        // Swapping the buffer to null under the lock ends buffering: from here on logToAllTargets
        // no longer appends, and the captured list is replayed into each newly opened target.
        synchronized (this) {
            startupBuffer = mStartupBuffer;
            mStartupBuffer = null;
        }

        // Remove all log targets with thresholds of "OFF". Open the rest.
        for (Iterator iter = mLogTargets.values().iterator(); iter.hasNext();) {
            LogTarget logTarget = (LogTarget)iter.next();
            // The console was opened in the constructor and has already received every message, so
            // it is neither reopened nor replayed, and it is never removed even when its threshold
            // is OFF.
            if (logTarget.getName().equals("CONSOLE")) {
                // skip over std console
                continue;
            }
            if (logTarget.getThreshold().isLessThan(LogLevel.OFF)) {
                mCat.debug("Opening " + logTarget.getName() + " log target");
                try {
                    logTarget.open();
                } catch (IOException e) {
                    mCat.log("couldNotOpenLogTarget",
                             new Object[] {
                                 logTarget.getName(), e.getLocalizedMessage()},
                             e);
                    // A target that fails to open is dropped so that it never receives messages
                    // and does not count towards the lowest threshold.
                    iter.remove();
                    continue;
                }
                if (startupBuffer != null) {
                    LogUtil.dumpBufferToLogTarget(startupBuffer, logTarget);
                }
            } else {
                iter.remove();
            }
        }

        // The flag is set only after the target map has been pruned, because updateLowestThreshold
        // reports 0 until then and every later addLogTarget call throws.
        mConfigured = true;
        updateLowestThreshold();
    }

    /**
     * Configures the formatted file log target, setting its filename prefix.
     * <p>
     * The default threshold of the log file will be derived from
     * {@link Debug#DEBUG_LEVEL} and {@link Debug#DEBUG}.
     * <ul>
     * <li>When debug level is 2 or higher it will be 
     * {@linkplain LogLevel#ALL ALL}.
     * <li>Otherwise, if Debug is enabled, it will be
     * {@linkplain LogLevel#DEBUG DEBUG}.
     * <li>Otherwise it will be {@linkplain LogLevel#VERBOSE VERBOSE}.
     * </ul>
     * <p>
     * It's threshold can be overridden in a configuration file specified later.
     * 
     * @param filenamePrefix
     *            the filename prefix.
     */
    private void configureFormattedFileLogTarget(String filenamePrefix) {
        LogLevel fileLogLevel = LogLevel.VERBOSE;
        // A debug level above 1 takes priority over the plain DEBUG flag, so the most verbose ALL
        // threshold wins.
        if (Debug.DEBUG_LEVEL > 1) {
            fileLogLevel = LogLevel.ALL;
        } else if (Debug.DEBUG) {
            fileLogLevel = LogLevel.DEBUG;
        }
        DefaultLogMessageFormatter formatter = new DefaultLogMessageFormatter();
        FormattedFileLogTarget fileLogTarget = new FormattedFileLogTarget(fileLogLevel,
                                                                          formatter,
                                                                          filenamePrefix);
        addLogTarget(fileLogTarget);
    }

    /**
     * Configures the serialized file log target, setting its filename prefix.
     * <p>
     * The default threshold of the log file will be derived from
     * {@link Debug#DEBUG}, either
     * {@linkplain LogLevel#ALL ALL} when debugging is enabled, or
     * {@linkplain LogLevel#OFF OFF} when debugging is disabled.
     * <p>
     * It's threshold can be overridden in a configuration file specified later.
     * 
     * @param filenamePrefix
     *            the filename prefix.
     */
    private void configureSerializedFileLogTarget(String filenamePrefix) {
        // OFF by default, so when debugging is disabled and no configuration raises the threshold,
        // the serialized file target is removed by configure and its file is never opened.
        LogLevel level = LogLevel.OFF;
        if (Debug.DEBUG) {
            level = LogLevel.ALL;
        }
        SerializedFileLogTarget logTarget = new SerializedFileLogTarget(level, filenamePrefix);
        addLogTarget(logTarget);
    }

    /**
     * Configures the log manager from the config object.
     * 
     * @param config
     *            a log config object, may be empty.
     * @throws InvalidConfigException
     *             if the config is invalid.
     */
    private void loadConfig(Config config) throws InvalidConfigException {
        // Configure log locale
        try {
            String locale = config.getStringValue(LOCALE);
            configureLocale(locale);
        } catch (ValueNotFoundException e) {
            mCat.ignoreException("No Locale found in config", e);
        }

        // Find all log targets in the log configuration and configure each
        // target found.

        Set targets = new HashSet();
        Set propNames = config.getNamesStartingWith(TARGET_PROPERTY_PREFIX);
        for (Iterator propNameIter = propNames.iterator(); propNameIter.hasNext();) {
            String propName = (String)propNameIter.next();
            // Property names have the form Target.<name>.<property>; a name without a second dot
            // has no property part and is rejected.
            String subPropName = propName.substring(TARGET_PROPERTY_PREFIX.length());
            int endOfTargetName = subPropName.indexOf('.');
            if (endOfTargetName < 0) {
                mCat.log("ignoringInvalidConfigItemName", propName);
                continue;
            }
            String targetName = subPropName.substring(0, endOfTargetName);
            LogTarget target = getLogTarget(targetName);
            if (target == null) {
                // Retried in upper case with a fixed English locale so that lower-case target
                // names in the file match built-in names such as CONSOLE, whatever the default
                // locale.
                target = getLogTarget(targetName.toUpperCase(Locale.ENGLISH));
                if (target == null) {
                    mCat.log("couldNotFindLogTarget", targetName);
                    continue;
                }
            }
            // Collected into a set so that each target is configured once, however many of its
            // properties appear.
            targets.add(target);
        }

        for (Iterator targetIter = targets.iterator(); targetIter.hasNext();) {
            LogTarget target = (LogTarget)targetIter.next();
            // The real target name is used in the prefix from here on, so properties written with
            // a different case are not found by parseTargetProperties.
            parseTargetProperties(config, target);
        }
    }

    private void parseTargetProperties(Config config, LogTarget target) {
        // The formatter class is applied before other properties so that formatter.* settings go
        // to the replacement formatter rather than the one being discarded.
        final String propPrefix = TARGET_PROPERTY_PREFIX + target.getName() + '.';

        // Is there a formatter configuration for this target?
        if (target instanceof FormattingLogTarget) {
            FormattingLogTarget formattingLogTarget = (FormattingLogTarget)target;
            LogMessageFormatter formatter = formattingLogTarget.getFormatter();

            final String formatterClassProp = propPrefix + FORMATTER_PROPERTY_PREFIX + "class";
            try {
                String formatterClassName = config.getStringValue(formatterClassProp);
                if (formatterClassName != null
                    && !formatter.getClass().getName().equals(formatterClassName)) {
                    Class formatterClass;
                    try {
                        formatterClass = Class.forName(formatterClassName);
                        formatter = (LogMessageFormatter)formatterClass.newInstance();
                        formattingLogTarget.setFormatter(formatter);
                    } catch (Exception e) {
                        mCat.log("couldNotCreateFormatter", formatterClassName, e);
                        // If the formatter cannot be created, all remaining properties for this
                        // target are skipped, not only the formatter ones.
                        return;
                    }
                }
            } catch (ValueNotFoundException e) {
                mCat.ignoreException("Could not get log config value:" + formatterClassProp, e);
            }
        }

        Set propNames = config.getNamesStartingWith(propPrefix);
        for (Iterator iter = propNames.iterator(); iter.hasNext();) {
            String propName = (String)iter.next();
            String subPropName = propName.substring(propPrefix.length());
            if (subPropName.startsWith(FORMATTER_PROPERTY_PREFIX)) {
                parseFormatterProperty(config, target, propName);
                continue;
            }

            // Read the value by the property's type because the type may not
            // support getObjectValue.
            String objectName = target.getName() + " target";
            Class propType = getObjectPropertyType(target, objectName, subPropName);
            Object propValue = getConfigValue(config, propName, propType);
            setObjectProperty(target, objectName, subPropName, propValue);
        }
    }

    private void parseFormatterProperty(Config config, LogTarget target, String propName) {
        if (!(target instanceof FormattingLogTarget)) {
            mCat.log("targetCannotUseFormatters", new Object[] {
                target.getName(), propName});
            return;
        }
        FormattingLogTarget formattingLogTarget = (FormattingLogTarget)target;
        LogMessageFormatter formatter = formattingLogTarget.getFormatter();

        String propPrefix = TARGET_PROPERTY_PREFIX + target.getName() + '.'
                            + FORMATTER_PROPERTY_PREFIX;
        String subPropName = propName.substring(propPrefix.length());
        // Already handled in parseTargetProperties.
        if ("class".equals(subPropName)) {
            // Do nothing. The formatter has already been set if a class
            // property was found
        } else { // Read the value by the property's type because the type
                 // may not support getObjectValue.
            String objectName = target.getName() + " target's formatter";
            Class propType = getObjectPropertyType(formatter, objectName, subPropName);
            Object propValue = getConfigValue(config, propName, propType);
            setObjectProperty(formatter, objectName, subPropName, propValue);
        }
    }

    /**
     * A null type comes from a failed introspection and falls back to getObjectValue. LogLevel
     * values are parsed from their names.
     */
    private Object getConfigValue(Config config, String propName, Class propType) {
        Object propValue;
        if (propType == null) {
            propValue = config.getObjectValue(propName);
        } else if (String.class.isAssignableFrom(propType)) {
            propValue = config.getStringValue(propName);
        } else if (Number.class.isAssignableFrom(propType)) {
            propValue = config.getNumberValue(propName);
        } else if (Boolean.class.isAssignableFrom(propType)) {
            propValue = config.getBooleanValue(propName) ? Boolean.TRUE : Boolean.FALSE;
        } else if (LogLevel.class.isAssignableFrom(propType)) {
            propValue = LogLevel.valueOf(config.getStringValue(propName));
        } else {
            propValue = config.getObjectValue(propName);
        }
        return propValue;
    }

    private void configureLocale(String locale) {
        String language;
        String country;
        String variant;
        // Splits "language_country_variant": for example "en_US_POSIX" gives en, US and POSIX, and
        // "fr" gives language fr with an empty country and variant. Everything after the second
        // underscore becomes the variant.
        int underscore = locale.indexOf('_');
        if (underscore >= 0) {
            language = locale.substring(0, underscore);
            int nextUnderscore = locale.indexOf('_', underscore + 1);
            if (nextUnderscore >= 0) {
                country = locale.substring(underscore + 1, nextUnderscore);
                variant = locale.substring(nextUnderscore + 1);
            } else {
                country = locale.substring(underscore + 1);
                variant = "";
            }
        } else {
            language = locale;
            country = "";
            variant = "";
        }
        Locale newLocale = new Locale(language, country, variant);
        LogResourceBundle.setCurrentLocale(newLocale);
        mCat.log("logLocaleSet", newLocale.getDisplayName(newLocale));
    }

    private Class getObjectPropertyType(Object object, String objectName, String propertyName) {
        try {
            return LogUtil.getObjectPropertyType(object, propertyName);
        } catch (IntrospectionException e) {
            mCat.log("couldNotSetPropertyOnObject", new Object[] {
                propertyName, objectName}, e);
            return null;
        }
    }

    private void setObjectProperty(Object object, String objectName, String propertyName,
                                   Object propertyValue) {
        try {
            if (!LogUtil.setObjectProperty(object, propertyName, propertyValue)) {
                mCat.log("objectDoesNotHaveProperty", new Object[] {
                    objectName, propertyName});
            }
        } catch (Exception e) {
            mCat.log("couldNotSetPropertyOnObject", new Object[] {
                propertyName, objectName}, e);
        }
    }

    /**
     * Adds a log target if one with the same name does not already exist.
     * 
     * @param logTarget
     *            the log target to add.
     */
    private void addLogTarget(LogTarget logTarget) {
        if (mConfigured) {
            throw new IllegalStateException("LogTargets cannot be added after configuration");
        }
        // Names are unique keys; a duplicate throws rather than replacing, so a target passed in
        // as extra cannot shadow a built-in target of the same name.
        if (mLogTargets.containsKey(logTarget.getName())) {
            throw new IllegalArgumentException("LogTarget '" + logTarget.getName()
                                               + "' already exists");
        }
        mLogTargets.put(logTarget.getName(), logTarget);
    }

    /**
     * Gets all the registered log targets.
     * 
     * @return the log targets.
     */
    public Collection getLogTargets() {
        return Collections.unmodifiableCollection(mLogTargets.values());
    }

    /**
     * Gets the specified registered log target.
     * 
     * @param name
     *            the log target name.
     * @return the specified log target or null if not found.
     */
    public LogTarget getLogTarget(String name) {
        return (LogTarget)mLogTargets.get(name);
    }

    /**
     * Gets the timestamp to be associated with a new log message. If a
     * {@link TimestampSource} has been set, the timestamp from that source will
     * be used. Otherwise, the current system time will be returned.
     * 
     * @return a timestamp, in milliseconds since the epoch, for a newly created
     *         LogMessage.
     */
    public long getTimestamp() {
        if (mTimestampSource != null) {
            return mTimestampSource.getTimestamp();
        }
        return System.currentTimeMillis();
    }

    /**
     * Sets the source for log message timestamps.
     * 
     * @param timestampSource
     *            a source for log message timestamps.
     */
    public void setTimestampSource(TimestampSource timestampSource) {
        mTimestampSource = timestampSource;
    }

    void updateLowestThreshold() {
        if (!mConfigured) {
            // Before configuration the lowest threshold is 0, so nothing is filtered out early
            // while messages are still being buffered for replay.
            sLowestThreshold = 0;
            return;
        }

        // With no targets the value stays at Integer.MAX_VALUE, so every message is above the
        // threshold of all targets.
        int lowestThreshold = Integer.MAX_VALUE;
        for (Iterator iterator = mLogTargets.values().iterator(); iterator.hasNext();) {
            LogTarget logTarget = (LogTarget)iterator.next();
            int threshold = logTarget.getThreshold().getLevel();
            if (threshold < lowestThreshold) {
                lowestThreshold = threshold;
            }
        }
        sLowestThreshold = lowestThreshold;
    }

    /**
     * Logs a message to all the registered log targets. No filtering takes
     * place.
     * 
     * @param message
     *            The message to be logged.
     */
    public void logToAllTargets(LogMessage message) {
        synchronized (this) {
            // Buffered under the lock so that configure's swap cannot lose a message, although
            // delivery to targets happens outside the lock.
            if (mStartupBuffer != null) {
                mStartupBuffer.add(message);
            }
        }

        // No threshold filter is applied here; each target applies its own threshold when it
        // receives the message.
        for (Iterator targetIter = mLogTargets.values().iterator(); targetIter.hasNext();) {
            LogTarget target = (LogTarget)targetIter.next();
            target.log(message);
        }
    }

    boolean hasMessageBeenLogged(String msgId) {
        // The SoftCache is guarded by its own monitor rather than by this object; entries held
        // through soft references may be evicted under memory pressure, letting a log-once message
        // be logged again.
        synchronized (mMessagesLoggedOnce) {
            return mMessagesLoggedOnce.get(msgId) != null;
        }
    }

    void messageHasBeenLogged(String msgId) {
        synchronized (mMessagesLoggedOnce) {
            mMessagesLoggedOnce.put(msgId, Boolean.TRUE);
        }
    }

    /**
     * Clears the cache tracking log-once based log messages.
     */
    public void clearLogOnceMessagesCache() {
        synchronized (mMessagesLoggedOnce) {
            mMessagesLoggedOnce.clear();
        }
    }
}
