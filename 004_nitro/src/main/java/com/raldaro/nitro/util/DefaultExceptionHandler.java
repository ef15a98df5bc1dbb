package com.raldaro.nitro.util;

import com.raldaro.common.log.LogCategory;

/**
 * Default handler for uncaught exceptions. Logs the exception and prints its stack trace to standard error.
 *
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final LogCategory CAT = LogCategory.getInstance(DefaultExceptionHandler.class);

    /**
     * {@inheritDoc}
     *
     * @see Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
     */
    public void uncaughtException(Thread thread, Throwable t) {
        // Logs thread name and exception text with the full throwable, then also prints the trace
        // to standard error.
        CAT.log("uncaughtException", new Object[]{thread.getName(), t.toString()}, t);
        t.printStackTrace();
    }

}
