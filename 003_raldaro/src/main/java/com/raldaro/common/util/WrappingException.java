package com.raldaro.common.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception that wraps another exception.  May be used to represent
 * arbitrary application exceptions, or used to give meaning to contextless
 * error cases.
 */
public class WrappingException extends java.lang.Exception {
    private final Throwable mCausedBy;

    public WrappingException (final String msg) {
        this (msg, null);
    }

    public WrappingException (final String msg, final Throwable causedBy) {
        super (msg);
        mCausedBy = causedBy;
    }

    public Throwable getCausedBy() { return mCausedBy; }

    /**
     * Holding the stream lock keeps this trace and the cause's trace together when other threads
     * are printing to the same stream.
     */
    public void printStackTrace (final PrintStream s) {
        synchronized (s) {
            super.printStackTrace(s);
            if (mCausedBy != null) {
                s.println("Caused by: ");
                mCausedBy.printStackTrace(s);
            }
        }
    }

    /**
     * The writer is locked for the same reason, so the cause's trace follows directly after this
     * one.
     */
    public void printStackTrace (final PrintWriter w) {
        synchronized (w) {
            super.printStackTrace(w);
            if (mCausedBy != null) {
                w.println("Caused by: ");
                mCausedBy.printStackTrace(w);
            }
        }
    }
}
