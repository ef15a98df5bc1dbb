package com.raldaro.nitro.service.cartridge.api;

/**
 * An unchecked cartridge failure, for paths that cannot declare a CartridgeException.
 */
public class CartridgeRuntimeException extends RuntimeException {

  /** Constructs a new cartridge runtime exception with <tt>null</tt> as its detail message.    */
  public CartridgeRuntimeException() {
    super();
  }

  /**
   * Constructs a new cartridge runtime exception with the specified detail message.
   *
   * @param message    the detail message.
   */
  public CartridgeRuntimeException(String message) {
    super(message);
  }

  /**
   * Constructs a new cartridge runtime exception with the specified detail message and cause.
   *
   * @param message    the detail message.
   * @param cause     the cause.
   */
  public CartridgeRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructs a new cartridge runtime exception with the specified cause and a detail
   * message containing the <code>cause.toString()</code>.
   *
   * @param cause     the cause.
   */
  public CartridgeRuntimeException(Throwable cause) {
    super(cause);
  }
  
}
