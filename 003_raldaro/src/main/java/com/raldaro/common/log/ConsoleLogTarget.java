/*
 * Writes each message to standard output: the formatted line, a line separator and, when the
 * formatter writes one, the throwable text with another separator. open captures System.out;
 * logImpl reads the stream and formatter under the lock, builds the whole text in memory and
 * prints it in one call.
 */
package com.raldaro.common.log;

import com.raldaro.common.util.SystemProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;

public class ConsoleLogTarget extends LogTarget
    implements FormattingLogTarget {

    public static final String NAME = "CONSOLE";

    public static final String LINE_SEPARATOR =
																						 SystemProperties.get("line.separator");

    private LogMessageFormatter mFormatter;
    private PrintStream         mSystemOut;

    public ConsoleLogTarget(LogLevel              threshold,
                            LogMessageFormatter   formatter) {
        super(threshold);
        mFormatter = formatter;
        // The level column is as wide as the longest level name the threshold allows; setThreshold
        // recomputes it, but setFormatter does not.
        mFormatter.setLevelFieldWidth(LogLevel.getMaxNameLength(getThreshold()));
    }

    public String getName() {
        return NAME;
    }

    public synchronized LogMessageFormatter getFormatter() {
        return mFormatter;
    }

    public synchronized void setFormatter(LogMessageFormatter formatter) {
        mFormatter = formatter;
    }

    public void setThreshold(LogLevel threshold) {
        super.setThreshold(threshold);
        getFormatter().setLevelFieldWidth(
																					LogLevel.getMaxNameLength(getThreshold()));
    }

    public synchronized void open() throws IOException {
        // Later reassignments of System.out take effect only when open runs again.
        mSystemOut = System.out;
    }

    public void close(long timeout) throws IOException {
    }

    protected void logImpl(LogMessage message) {
        // Twice the message length is only an initial capacity hint.
        StringWriter writer = new StringWriter(message.getMessage().length() * 2);
        PrintStream  out;
        LogMessageFormatter formatter;

        synchronized (this) {
            out = mSystemOut;
            formatter = mFormatter;
        }

        try {
            formatter.format(message, writer);
            writer.write(LINE_SEPARATOR);
            if (formatter.formatThrowable(message, writer)) {
                writer.write(LINE_SEPARATOR);
            }
            // Printing the assembled text in one call keeps a message and its stack trace
            // together.
            out.print(writer.toString());
								out.flush();
        } catch (IOException e) {
            internalLogError("Unexpected IOException", e);
        }
    }

}
