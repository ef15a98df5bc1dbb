package com.raldaro.nitro.service.cartridge.api;

/**
 * This exception is thrown when a fail condition during deployment is due to a
 * transient condition.
 */
public class CartridgeDeploymentTransientException
    extends CartridgeDeploymentException {

  /**
   * Creates a CartridgeDeploymentTransientException.
   */
  public CartridgeDeploymentTransientException() {
    // A transient failure; any code that catches CartridgeDeploymentException also catches this
    // one.
    super();
  }

  /**
   * Creates a CartridgeDeploymentTransientException including the given detail
   * message.
   *
   * @param message Human readable error message.
   */
  public CartridgeDeploymentTransientException(final String message) {
    // Carries a message only.
    super(message);
  }

  /**
   * Creates a CartridgeDeploymentTransientException including the given detail
   * message and <tt>cause</tt>.
   *
   * @param message Human readable error message.
   * @param cause The Throwable that caused this
   * CartridgeDeploymentTransientException.
   */
  public CartridgeDeploymentTransientException(final String message,
      final Throwable cause) {
    // Keeps the cause in the chain.
    super(message, cause);
  }

  /**
   * Creates a CartridgeDeploymentTransientException including the given <tt>
   * cause</tt>.
   *
   * @param cause The Throwable that caused this
   * CartridgeDeploymentTransientException.
   */
  public CartridgeDeploymentTransientException(final Throwable cause) {
    super(cause);
  }
}
