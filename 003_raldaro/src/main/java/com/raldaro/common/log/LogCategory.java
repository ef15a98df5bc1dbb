package com.raldaro.common.log;

import com.raldaro.common.util.Debug;

import java.util.Map;

/**
 * The handle through which code logs messages. A category is named after the class that logs
 * (its package also names the <code>LogResources</code> bundle that holds the localized text
 * and level of each message key). Every message is handed to the {@link LogManager}, which
 * passes it to each of its {@link LogTarget}s; messages below the lowest threshold of all
 * targets are dropped before they are built where the level is known up front.
 */
public class LogCategory {

    private static final String IGNORING_EXCEPTION = "Ignoring exception: ";

    private final String mCategory;

    private final LogOncePolicy mLogOncePolicy;

    /**
     * Returns the category for a class.
     * 
     * @param cls the class that logs.
     * @return the category named after the class.
     */
    public static LogCategory getInstance(Class cls) {
        return new LogCategory(cls.getName());
    }

    /**
     * Returns the category for a class whose <code>logOnce</code> messages are filtered by the
     * given policy.
     * 
     * @param cls the class that logs.
     * @param logOncePolicy decides which log-once messages are logged.
     * @return the category named after the class.
     */
    public static LogCategory getInstance(Class cls, LogOncePolicy logOncePolicy) {
        return new LogCategory(cls.getName(), logOncePolicy);
    }

    public LogCategory(String category) {
        this(category, new DefaultLogOncePolicy());
    }

    public LogCategory(String category, LogOncePolicy logOncePolicy) {
        if (category == null || category.length() == 0) {
            throw new IllegalArgumentException("category is null or empty");
        }
        mCategory = category;
        mLogOncePolicy = new ExceptionSafeLogOncePolicyWrapper(logOncePolicy);
    }

    /**
     * @return the name of this category.
     */
    public String getName() {
        return mCategory;
    }

    //-------------------------------------------------------------------------------------------
    // Debug messages (raw text, not localized)
    //-------------------------------------------------------------------------------------------

    /**
     * @return true if debug messages of this category reach at least one log target.
     */
    public boolean isDebugEnabled() {
        return isEnabled(LogLevel.DEBUG);
    }

    /**
     * @return the debug level set for the process (see {@link Debug#DEBUG_LEVEL}).
     */
    public int getDebugLevel() {
        return Debug.DEBUG_LEVEL;
    }

    public void debug(String message) {
        logRaw(LogLevel.DEBUG, message, null);
    }

    public void debug(String message, Throwable throwable) {
        logRaw(LogLevel.DEBUG, message, throwable);
    }

    public void debug2(String message) {
        logRaw(LogLevel.DEBUG2, message, null);
    }

    public void debug2(String message, Throwable throwable) {
        logRaw(LogLevel.DEBUG2, message, throwable);
    }

    /**
     * Reports an exception that was not expected and is not handled otherwise.
     */
    public void errorUnexpected(String message) {
        logRaw(LogLevel.ERROR, message, null);
    }

    public void errorUnexpected(String message, Throwable throwable) {
        logRaw(LogLevel.ERROR, message, throwable);
    }

    /**
     * Records an exception that the caller deliberately ignores. It is logged at debug level.
     */
    public void ignoreException(String message, Throwable throwable) {
        ignoreException(message, throwable, null);
    }

    public void ignoreException(String message, Throwable throwable, String source) {
        logRaw(LogLevel.DEBUG, IGNORING_EXCEPTION + message, throwable, source);
    }

    //-------------------------------------------------------------------------------------------
    // Localized messages (message keys looked up in the category's LogResources bundle)
    //-------------------------------------------------------------------------------------------

    public void log(String token, Object... params) {
        log(token, params, null, null);
    }

    public void log(String token, Throwable throwable) {
        log(token, null, throwable, null);
    }

    public void log(String token, Throwable throwable, String source) {
        log(token, null, throwable, source);
    }

    public void log(String token, Object param, Throwable throwable) {
        log(token, new Object[] {param}, throwable, null);
    }

    public void log(String token, Object[] params, Throwable throwable) {
        log(token, params, throwable, null);
    }

    public void log(String token, Object[] params, String source) {
        log(token, params, null, source);
    }

    public void log(String token, Object[] params, Throwable throwable, String source) {
        logMessage(getMessage(token, params, throwable, source));
    }

    /**
     * Logs a message only if the log-once policy of this category has not seen it before.
     */
    public void logOnce(String token, Object... params) {
        logOnce(token, params, null, null);
    }

    public void logOnce(String token, Throwable throwable) {
        logOnce(token, null, throwable, null);
    }

    public void logOnce(String token, Object param, Throwable throwable) {
        logOnce(token, new Object[] {param}, throwable, null);
    }

    public void logOnce(String token, Object[] params, Throwable throwable) {
        logOnce(token, params, throwable, null);
    }

    public void logOnce(String token, Object[] params, Throwable throwable, String source) {
        if (mLogOncePolicy.shouldLogMessage(mCategory, token, params, throwable, source)) {
            log(token, params, throwable, source);
        }
    }

    /**
     * Logs a localized message followed by the entries of a configuration map.
     */
    public void config(String token, Map config) {
        config(token, null, config);
    }

    public void config(String token, Object[] params, Map config) {
        logMessage(new ConfigLogMessage(timestamp(), mCategory,
                                        Thread.currentThread().getName(), token, params,
                                        config, null));
    }

    /**
     * Builds (without logging) the localized message of this category for a key.
     */
    public LogMessage getMessage(String token, Object[] params, Throwable throwable) {
        return getMessage(token, params, throwable, null);
    }

    private LogMessage getMessage(String token, Object[] params, Throwable throwable,
                                  String source) {
        return new LocalizableLogMessage(timestamp(), mCategory,
                                         Thread.currentThread().getName(), token, params,
                                         throwable, source);
    }

    //-------------------------------------------------------------------------------------------
    // INTERNAL
    //-------------------------------------------------------------------------------------------

    private static boolean isEnabled(LogLevel level) {
        return level.getLevel() >= LogManager.sLowestThreshold;
    }

    private void logRaw(LogLevel level, String message, Throwable throwable) {
        logRaw(level, message, throwable, null);
    }

    private void logRaw(LogLevel level, String message, Throwable throwable, String source) {
        if (!isEnabled(level)) {
            return;
        }
        // A raw message must have text; an empty or null one is shown as such rather than
        // failing the caller.
        String text = (message == null || message.length() == 0) ? "<" + message + ">" : message;
        logMessage(new RawLogMessage(timestamp(), mCategory, Thread.currentThread().getName(),
                                     level, text, throwable, source));
    }

    private void logMessage(LogMessage message) {
        if (isEnabled(message.getLevel())) {
            LogManager manager = LogManager.getInstance();
            if (manager != null) {
                manager.logToAllTargets(message);
            } else {
                // Only while the LogManager itself is being built (it logs its own failures).
                InternalLog.log(message);
            }
        }
    }

    private static long timestamp() {
        LogManager manager = LogManager.getInstance();
        return (manager != null) ? manager.getTimestamp() : System.currentTimeMillis();
    }
}
