package com.raldaro.common.log;

import java.io.Serializable;

/**
 * An object containing all of the information about a single logged message.
 */
public interface LogMessage extends Serializable {

    /**
     * Gets the time this message was logged, in milliseconds since the epoch.
     * 
     * @return the time this message was logged
     */
    long getTimestamp();

    /**
     * Gets the category of the object that generated this message.
     * 
     * @return the category of the object that generated this message
     */
    String getCategory();

    /**
     * Gets the level of this message.
     * 
     * @return The level of this message.
     */
    LogLevel getLevel();

    /**
     * Gets the name of the thread that created this message.
     * 
     * @return the name of the thread that created this message
     */
    String getThreadName();

    /**
     * Gets the message to be logged.
     * 
     * @return the message to be logged
     */
    String getMessage();

    /**
     * Gets the throwable that was passed into the LogCategory method that created this LogMessage,
     * if any.
     * 
     * @return the throwable passed in or null if none was passed in.
     */
    Throwable getThrowable();

    /**
     * Gets the location in the source code that logged this message.
     * 
     * @return the source location.
     */
    String getSource();

    /**
     * Gets the localized LogMessage that will be passed to each LogTarget.
     * 
     * @return The localized LogMessage.
     */
    LogMessage localize();
}
