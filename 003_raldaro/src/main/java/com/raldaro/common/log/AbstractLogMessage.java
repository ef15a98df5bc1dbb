/*
 * Holds the fields every log message shares (timestamp, category, thread name, throwable and
 * optional source) and leaves the level, message text and localized copy to subclasses. The
 * category is the only required field; the others are stored as given, null included.
 */
package com.raldaro.common.log;

public abstract class AbstractLogMessage implements LogMessage {

    static final long serialVersionUID = 8448261534983933269L;

    protected final long   mTimestamp;
    protected final String mCategory;
    protected final String mThreadName;
    protected final Throwable mThrowable;
    protected final String mSource;


    public AbstractLogMessage(long timestamp,
                              String category,
                              String threadName,
                              Throwable throwable) {
        // Delegating with a null source means getSource returns null for messages built through
        // this constructor.
        this(timestamp, category, threadName, throwable, null);
    }

    public AbstractLogMessage(long timestamp,
                              String category,
                              String threadName,
                              Throwable throwable,
                              String source) {
        mTimestamp = timestamp;
        // A throw here aborts construction, so no message with a null or empty category can exist.
        if (category == null || category.length() == 0) {
            throw new IllegalArgumentException("category is null or empty");
        }
        mCategory = category;
        mThreadName = threadName;
        mThrowable = throwable;
        mSource = source;
    }


    public long getTimestamp() {
        return mTimestamp;
    }

    public String getCategory() {
        return mCategory;
    }

    public abstract LogLevel getLevel();

    public String getThreadName() {
        return mThreadName;
    }

    public abstract String getMessage();

    public Throwable getThrowable() {
        return mThrowable;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * The source and message text are left out; a null thread name or throwable shows as "null",
     * e.g. "[1000], [db], [main], [null]".
     */
    public String toString() {
        return (new StringBuffer())
                .append('[')
												.append(mTimestamp)
												.append("], [")
												.append(mCategory)
												.append("], [")
												.append(mThreadName)
												.append("], [")
												.append(mThrowable)
												.append(']')
												.toString();
    }

    public abstract LogMessage localize();

}
