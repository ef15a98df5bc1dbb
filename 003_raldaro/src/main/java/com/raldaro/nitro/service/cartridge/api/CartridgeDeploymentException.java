package com.raldaro.nitro.service.cartridge.api;

/**
 * CartridgeDeploymentException should be thrown/caught during any problem that
 * comes from deploying a cartridge.
 */
public class CartridgeDeploymentException extends CartridgeException {

  /**
   * Creates a CartridgeDeploymentException.
   */
  public CartridgeDeploymentException() {
    // Creates an exception with no message and no cause.
    super();
  }

  /**
   * Creates a CartridgeDeploymentException including the given detail message.
   *
   * @param message Human readable error message.
   */
  public CartridgeDeploymentException(final String message) {
    // Carries a message only, with no cause.
    super(message);
  }

  /**
   * Creates a CartridgeDeploymentException including the given detail message
   * and <tt>cause</tt>.
   *
   * @param message Human readable error message.
   * @param cause The Throwable that caused this CartridgeDeploymentException.
   */
  public CartridgeDeploymentException(final String message,
      final Throwable cause) {
    // Keeps the cause so that the original failure stays in the chain.
    super(message, cause);
  }

  /**
   * Creates a CartridgeDeploymentException including the given <tt>cause</tt>.
   *
   * @param cause The Throwable that caused this CartridgeDeploymentException.
   */
  public CartridgeDeploymentException(final Throwable cause) {
    super(cause);
  }
}
