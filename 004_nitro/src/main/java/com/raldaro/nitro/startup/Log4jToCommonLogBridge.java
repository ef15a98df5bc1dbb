package com.raldaro.nitro.startup;

import com.raldaro.common.log.LogLevel;
import com.raldaro.common.log.LogManager;
import com.raldaro.common.log.RawLogMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Simple adapter class that redirects messages logged via Log4J to the
 * Quest Common Logging framework.
 * 
 * This class can be configured as an appender from the Log4J configuration file.
 * 
 * The messages logged via Log4J and redirected to the Quest Common Logging API
 * can be further routed to other Common Logging appenders. This allows using
 * third-party frameworks that log their messages via Log4J in conjunction with 
 * the Common Logging API.
 */
public class Log4jToCommonLogBridge extends AppenderSkeleton {

    // Private data members....................................................

    private final Map<String, LogLevel> mLevelMap = initLevelMap();

    
    // Implementation..........................................................

    private static Map<String, LogLevel> initLevelMap() {

        // Keys are the Log4J level names as returned by Level.toString(), so lookups in append()
        // match on the event level's name.
        Map<String, LogLevel> res = new HashMap<String, LogLevel>(4);
        
        // The level map by default maps each log level except TRACE
        // to the Common Logging levels having the same meaning.
        
        res.put(Level.DEBUG.toString(), LogLevel.DEBUG);
        res.put(Level.INFO.toString(), LogLevel.INFO);
        res.put(Level.WARN.toString(), LogLevel.WARN);
        res.put(Level.ERROR.toString(), LogLevel.ERROR);
        res.put(Level.FATAL.toString(), LogLevel.FATAL);
        
        return res;
    }
    
    /**
     * Specifies the logger level mapping via a formatted string.
     * Example, <code> INFO-VERBOSE </code>
     * This will cause each logging event with INFO level to be redirected
     * to the Common Logging API with a VERBOSE level.
     * 
     * @param levelPair a string containing the Log4J logging level separated by dash (-)
     * from the value of the "quest" logging level
     * 
     * @throws IllegalArgumentException if the "levelPair" argument has an invalid format
     * 
     */
    public void setLevelMapping(String levelPair) {
        
        // Only a single dash is allowed: "INFO-VERBOSE" splits into two parts, while "INFO" or
        // "INFO-VERBOSE-X" fail the length check.
        String[] levels = levelPair.split("-");
        if (levels.length != 2) {
            throw new IllegalArgumentException("Invalid level pair specification: " 
                + levelPair + ". Example: INFO-VERBOSE");
        }
        
        // LogLevel.valueOf throws IllegalArgumentException if the right-hand name is not a
        // constant, so a bad target level fails here as well.
        setLevelMapping(levels[0], LogLevel.valueOf(levels[1]));
    }
    
    /**
     * Specifies a mapping from a particular Log4J logging level
     * to a corresponding Common Logging level
     * 
     * @param from the Log4J level name (one of DEBUG, INFO, WARN, ERROR, FATAL)
     * @param to the Common Logging logging level
     */
    public void setLevelMapping(String from, LogLevel to) {
        // A later mapping for the same Log4J level replaces the earlier one; names are
        // case-sensitive and must match Level.toString().
        mLevelMap.put(from, to);
    }
    
    @Override
    protected void append(LoggingEvent event) {
        
        String message = String.valueOf(event.getMessage());
        
        // TRACE, or any level with no mapping, falls through to ERROR with the original level name
        // prefixed, e.g. "<TRACE> msg".
        LogLevel level = mLevelMap.get(event.getLevel().toString());
        if (level == null) {
            level = LogLevel.ERROR;
            message = "<" + event.getLevel().toString() + "> " + message;
        }
        
        Throwable th = null;
        if (event.getThrowableInformation() != null) {
            th = event.getThrowableInformation().getThrowable();
        }

        // A null message becomes the string "null" through String.valueOf, so that case reaches
        // here as "null" rather than null and is not replaced.
        if (message == null || message.trim().length() == 0) {
            // An empty or blank message is replaced by the throwable's text, or by "<empty>" when
            // there is none.
            message = (th == null ? "<empty>" : th.toString());
        }
        
        // Send the raw message to the logging manager
        LogManager manager = LogManager.getInstance();
        manager.logToAllTargets(new RawLogMessage(event.timeStamp, event.getLoggerName(),
            event.getThreadName(), level, message, th));
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        // Formatting is left to the Common Logging targets, so no Log4J layout is needed.
        return false;
    }
}
