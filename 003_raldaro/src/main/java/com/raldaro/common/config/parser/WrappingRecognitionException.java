package com.raldaro.common.config.parser;

import antlr.RecognitionException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Wraps an exception as a recognition exception.
 *
 */
public class WrappingRecognitionException extends RecognitionException {

  // Cause
  private final Throwable mCausedBy;

  /**
   * Creates a wrapping recognition exception from the cause.
   * @param causedBy The causing exception
   * @param filename Filename
   * @param line Line number
   * @param column
   *        Column number
   */
  public WrappingRecognitionException(Throwable causedBy,
                                      String filename, int line, int column) {
    // The message is taken from the cause, so any location in it is the parser's file, line and
    // column.
    super(causedBy.getLocalizedMessage(), filename, line, column);
    mCausedBy = causedBy;
  }

  /**
   * Gets the causing exception.
   * @return The causing exception.
   */
  public Throwable getCausedBy() {
    return mCausedBy;
  }

  public void printStackTrace(PrintStream s) {
    // Locking the stream keeps this trace and the cause's trace together when other threads print
    // to the same stream.
    synchronized (s) {
      super.printStackTrace(s);
      if (mCausedBy != null) {
        s.println("Caused by: ");
        mCausedBy.printStackTrace(s);
      }
    }
  }

  public void printStackTrace(PrintWriter w) {
    synchronized (w) {
      super.printStackTrace(w);
      if (mCausedBy != null) {
        w.println("Caused by: ");
        mCausedBy.printStackTrace(w);
      }
    }
  }
}
