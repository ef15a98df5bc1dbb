package com.raldaro.common.log;

import java.io.IOException;
import java.io.Writer;

/**
 * Formats LogMessage instances.
 * <p>
 * Providing the format method with a Writer allows IO exceptions to be
 * reported to callers.
 * <p>
 * The String returning format methods are provided for tools that can't easily
 * provide access to an IO resource, or have no interest in logging IO failures.
 */
public interface LogMessageFormatter {

    /**
     * Sets the field width for the level field.
     * @param levelFieldWidth the new field width.
     */
    void setLevelFieldWidth(final int levelFieldWidth);

    /**
     * Gets the field width for the level field.
     * @return the field width that has been currently set.
     */
    int getLevelFieldWidth();

    /**
     * Formats a log message into the given Writer.
     * 
     * @param message the message to format.
     * @param writer the writer to format into.
     * @throws IOException if thrown by the writer.
     */
    void format(final LogMessage message, final Writer writer) throws IOException;

    /**
     * Formats a log message into a String.
     * @param message the message to format.
     * 
     * @return the formatted log message string.
     */
    String format(final LogMessage message);

    /**
     * Formats a log message into the specified writer, including its
     * throwable if it has one.
     * @param message the message to format.
     * @param writer the writer to format into.
     * @return false if the message does not have a throwable, otherwise true.
     * @throws IOException if thrown by the writer.
     */
    boolean formatThrowable(final LogMessage message, final Writer writer) throws IOException;

    /**
     * Formats a log message into a String, including the throwable if there is one.
     * @param message the message to format.
     * 
     * @return the formatted log message string with its throwable included,
     *         or null if there is no throwable.
     */
    String formatThrowable(final LogMessage message);

}
