package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryUnknownTypeException;

/**
 * Thrown when the script query service encounters an unknown node type in the expression
 */
public class ScriptQueryUnknownTypeException extends ScriptQueryTypingException {
  public ScriptQueryUnknownTypeException(final String msg) {
    super("unknown type in query: " + msg);
  }

  /**
   * Reuses the wrapped exception's message only, so the msg constructor's prefix is applied and
   * the original stack trace is not chained.
   */
  public ScriptQueryUnknownTypeException(final QueryUnknownTypeException e) { this(e.getMessage()); }
}
