package com.raldaro.nitro.service.licensing;

/**
 * This exception is thrown when a license validation failed or cannot be found.
 *
 */
public class LicenseIsUnavailableException extends Exception {
  /**
   * Creates a default LicenseIsUnavailableException
   */
  public LicenseIsUnavailableException() {
  }

  /**
   * Creates a LicenseIsUnavailableException with a custom message errorMessage.
   *
   * @param errorMessage error message
   */
  public LicenseIsUnavailableException(String errorMessage) {
    // Use when a license is rejected or cannot be found.
    super(errorMessage);
  }

  /**
   * Creates a LicenseIsUnavailableException with a custom message errorMessage,
   * and the original cause of the exception
   *
   * @param errorMessage    error message
   * @param encapsulatedThrowable
   *                        original exception
   */
  public LicenseIsUnavailableException(String errorMessage,
  Throwable encapsulatedThrowable) {
    // Keeps the underlying cause for diagnostics.
    super(errorMessage, encapsulatedThrowable);
  }

  /**
   * Creates a LicenseIsUnavailableException with an encapsulated original
   * exception.
   *
   * @param encapsulatedThrowable
   *                        original exception
   */
  public LicenseIsUnavailableException(Throwable encapsulatedThrowable) {
    // The message is derived from the cause.
    super(encapsulatedThrowable);
  }
}
