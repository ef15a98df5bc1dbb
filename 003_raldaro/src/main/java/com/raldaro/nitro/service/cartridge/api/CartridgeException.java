package com.raldaro.nitro.service.cartridge.api;

/**
 * The base of the checked exceptions thrown while building, loading, deploying or
 * managing cartridges.
 */
public class CartridgeException extends Exception {

  /**
   * Creates a CartridgeException.
   */
  public CartridgeException() {
    super();
  }

  /**
   * Creates a CartridgeException including the given detail message.
   *
   * @param message Human readable error message.
   */
  public CartridgeException(final String message) {
    super(message);
  }

  /**
   * Creates a CartridgeException including the given detail message and <tt>cause</tt>.
   *
   * @param message Human readable error message.
   * @param cause The Throwable that caused this CartridgeException.
   */
  public CartridgeException(final String message, final Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates a CartridgeException including the given <tt>cause</tt>.
   *
   * @param cause The Throwable that caused this CartridgeException.
   */
  public CartridgeException(final Throwable cause) {
    super(cause);
  }
}
