/*
 * Formats a log message as one line: an optional timestamp, the level name padded to a fixed
 * width, optional thread and category, then the message text with bare '\n' turned into the
 * platform separator. Messages with a source show as "ECHO" with the source and real level unless
 * that decoration is off. Throwables are formatted separately as stack traces. The
 * String-returning variants turn an IOException into an internal error log.
 */
package com.raldaro.common.log;

import com.raldaro.common.util.SystemProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class DefaultLogMessageFormatter implements LogMessageFormatter {

    /**
     * Matches the layout appendTimestamp builds by hand.
     */
    public static final String DATE_FORMAT_STRING =
																							 "yyyy-MM-dd HH:mm:ss.SSS";
    protected static final String LINE_SEPARATOR =
																														 SystemProperties.get("line.separator");

    /**
     * True where the separator is not a single '\n', such as "\r\n"; only then does fixNewlines
     * rewrite text.
     */
    protected static final boolean FIX_NEWLINES =
																																	!"\n".equals(LINE_SEPARATOR);

    /**
     * One Calendar per thread, since appendTimestamp sets its time on every call.
     */
    private static final ThreadLocal CALENDARS = new ThreadLocal() {
        protected Object initialValue() {
            return Calendar.getInstance();
        }
    };
		
    private boolean mSuppressImplDetails;
    private boolean mSuppressTimestamp;
    private boolean mSuppressEchoDecoration;
    private int     mLevelFieldWidth;
    /**
     * Space buffer one longer than the width, so padding leaves at least one space after a level
     * name that fills the width.
     */
    private char[]  mLevelField;

    public DefaultLogMessageFormatter() {
        this(false, false);
    }

    public DefaultLogMessageFormatter(boolean suppressImplDetails) {
        this(suppressImplDetails, false);
    }

    public DefaultLogMessageFormatter(boolean suppressImplDetails,
                                      boolean suppressTimestamp) {
        mSuppressImplDetails = suppressImplDetails;
        mSuppressTimestamp   = suppressTimestamp;
        // Defaults to the longest level name of all levels.
        mLevelFieldWidth     = LogLevel.getMaxNameLength();
        mLevelField          = new char[mLevelFieldWidth + 1];
        Arrays.fill(mLevelField, ' ');
    }

    public boolean isSuppressImplDetails() {
        return mSuppressImplDetails;
    }

    public void setSuppressImplDetails(boolean suppressImplDetails) {
        this.mSuppressImplDetails = suppressImplDetails;
    }

    public boolean isSuppressTimestamp() {
        return mSuppressTimestamp;
    }

    public void setSuppressTimestamp(boolean suppressTimestamp) {
        this.mSuppressTimestamp = suppressTimestamp;
    }

    public boolean isSuppressEchoDecoration() {
        return mSuppressEchoDecoration;
    }

    public void setSuppressEchoDecoration(boolean suppressEchoDecoration) {
        this.mSuppressEchoDecoration = suppressEchoDecoration;
    }

    public int getLevelFieldWidth() {
        return mLevelFieldWidth;
    }

    public void setLevelFieldWidth(int levelFieldWidth) {
        this.mLevelFieldWidth = levelFieldWidth;
        // Rebuilt because appendPaddedLevel copies its padding from this array by the width.
        this.mLevelField = new char[this.mLevelFieldWidth + 1];
        Arrays.fill(this.mLevelField, ' ');
    }
    public void format(LogMessage message, Writer out)
        throws IOException {

        if (!mSuppressTimestamp) {
            appendTimestamp(out, message.getTimestamp());
				out.write(' ');
		}

        String levelName = message.getLevel().getName();
        // E.g. source "remote", level INFO, width 7 gives "ECHO    <remote> INFO ".
        if (message.getSource() != null && !mSuppressEchoDecoration) {
            appendPaddedLevel(out, "ECHO");
            out.write('<');
            out.write(message.getSource());
            out.write("> ");
            out.write(levelName);
            out.write(' ');
        }
        else {
            appendPaddedLevel(out, levelName);
        }

        String threadName = message.getThreadName();
        if (!mSuppressImplDetails && threadName != null) {
            out.write('[');
            out.write(threadName);
            out.write("] ");
        }

        // The category and its separator are dropped with the other implementation details.
        if (!mSuppressImplDetails) {
            out.write(message.getCategory());
            out.write(" - ");
        }
				
        fixNewlines(message.getMessage(), out);
    }

    public final String format(LogMessage message) {
        try {
            StringWriter sw = new StringWriter();
            format(message, sw);
            return sw.toString();
        } catch (IOException e) {
            InternalLog.error("Unexpected exception; message: " +
                              e.getMessage(), e);
            return "";
        }
    }

    public boolean formatThrowable(LogMessage message, Writer writer)
        throws IOException {

        Throwable throwable = message.getThrowable();
        // The return value tells the caller whether anything was written, so it can decide on a
        // trailing separator.
        if (throwable != null && !mSuppressImplDetails) {
            throwable.printStackTrace(new PrintWriter(writer));
            return true;
        }
        return false;
    }

    public final String formatThrowable(LogMessage message) {
        try {
            StringWriter sw = new StringWriter();
            // null, not an empty string, signals that there was nothing to format.
            if (!formatThrowable(message, sw)) {
                return null;
            }
            return sw.toString();
        } catch (IOException e) {
            InternalLog.error("Unexpected exception; message: " +
                              e.getMessage(), e);
            return null;
        }
    }

    private void appendPaddedLevel(Writer w, String level)
        throws IOException {
        w.write(level);
        // E.g. width 7 and "WARN" writes 4 spaces.
        w.write(mLevelField, 0, mLevelFieldWidth - level.length() + 1);
    }

    static void appendTimestamp(Writer out, long timestamp)
        throws IOException {

        Calendar c = (Calendar) CALENDARS.get();
				c.setTime(new Date(timestamp));

        appendPaddedUnsignedInt(out, c.get(Calendar.YEAR), 4);
        out.write('-');
        // Calendar months start at zero, hence the +1.
        appendPaddedUnsignedInt(out, c.get(Calendar.MONTH) + 1, 2);
        out.write('-');
        appendPaddedUnsignedInt(out, c.get(Calendar.DAY_OF_MONTH), 2);
        out.write(' ');
        appendPaddedUnsignedInt(out, c.get(Calendar.HOUR_OF_DAY),   2);
        out.write(':');
        appendPaddedUnsignedInt(out, c.get(Calendar.MINUTE),  2);
        out.write(':');
        appendPaddedUnsignedInt(out, c.get(Calendar.SECOND), 2);
        out.write('.');
        appendPaddedUnsignedInt(out, c.get(Calendar.MILLISECOND), 3);
    }
				
    private static void appendPaddedUnsignedInt(Writer w, int value, int spaces)
        throws IOException {

        // One '0' is written for each power of ten below the width that exceeds the value: 7 with
        // width 3 gives "007", 45 gives "045"; wider values go out unpadded.
        for (int i = 1, p = 10; i < spaces; ++i, p *= 10) {
            if (value < p) {
                w.write('0');
            }
        }
        w.write(Integer.toString(value));
    }

    // Replaces bare '\n' with the platform line separator, leaving existing separators intact.
    private static void fixNewlines(String text, Writer out)
        throws IOException {

        // Index of the first character not yet written.
        int start = 0;

        if (FIX_NEWLINES) {
            int firstLineSep = text.indexOf(LINE_SEPARATOR, start);
            int firstNewLine = text.indexOf('\n', start);

            while (firstLineSep >= 0 || firstNewLine >= 0) {
                // A separator already in the text is skipped together with the '\n' inside it, and
                // both searches restart after it; its text is written with the next chunk.
                if (firstLineSep >= 0 && firstLineSep <= firstNewLine) {
                    int searchStart = firstLineSep + LINE_SEPARATOR.length();
                    firstLineSep = text.indexOf(LINE_SEPARATOR, searchStart);
                    firstNewLine = text.indexOf('\n', searchStart);
                }
                else if (firstNewLine >= 0) {
                    // E.g. with "\r\n", "a\nb" becomes "a\r\nb".
                    out.write(text, start, firstNewLine - start);
                    out.write(LINE_SEPARATOR);
                    start = firstNewLine + 1;
                    firstNewLine = text.indexOf('\n', start);
                }
            }
        }

        // Writes what follows the last replaced newline, or the whole text when nothing was
        // rewritten.
        out.write(text, start, text.length() - start);
    }

}
