/*
 * Unchecked exception for an unavailable storage handler, with the four usual message and cause
 * constructors of RuntimeException.
 */
package com.raldaro.nitro.service.persistence.obs.storage;

public class HandlerUnavailableException extends RuntimeException {

  public HandlerUnavailableException() {
  }

  public HandlerUnavailableException(String message) {
    super(message);
  }

  public HandlerUnavailableException(Throwable cause) {
    super(cause);
  }

  public HandlerUnavailableException(String message, Throwable cause) {
    super(message, cause);
  }

}
