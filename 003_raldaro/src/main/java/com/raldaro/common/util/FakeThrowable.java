package com.raldaro.common.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A serializable stand-in for a throwable of any class: it keeps the class name, messages and
 * printed stack trace as text, so it can travel to a process that does not have the original
 * exception class.
 */
public class FakeThrowable extends Throwable {

    private static final long serialVersionUID = 6183622402925402452L;

    private final String mLocalizedMessage;

    private final String mStackTrace;

    private final String mClassName;

    public FakeThrowable(String localizedMessage, String message, String stackTrace,
                         String className) {
        super(message);
        mLocalizedMessage = localizedMessage;
        mStackTrace = stackTrace;
        mClassName = className;
    }

    /**
     * Copies the class name, messages and stack trace (with causes) of a throwable.
     */
    public FakeThrowable(Throwable t) {
        this(t.getLocalizedMessage(), t.getMessage(), printStackTrace(t), className(t));
        setStackTrace(t.getStackTrace());
    }

    private static String className(Throwable t) {
        return (t instanceof FakeThrowable) ? ((FakeThrowable)t).getClassName()
            : t.getClass().getName();
    }

    private static String printStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * @return the class name of the original throwable.
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * @return the stack trace of the original throwable as printed.
     */
    public String getStackTraceText() {
        return mStackTrace;
    }

    public String getLocalizedMessage() {
        return mLocalizedMessage;
    }

    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    public void printStackTrace(PrintStream s) {
        if (mStackTrace != null) {
            s.print(mStackTrace);
        } else {
            s.println(this);
        }
    }

    public void printStackTrace(PrintWriter s) {
        if (mStackTrace != null) {
            s.print(mStackTrace);
        } else {
            s.println(this);
        }
    }

    public String toString() {
        String message = getLocalizedMessage();
        return (message != null) ? (mClassName + ": " + message) : mClassName;
    }
}
