package com.raldaro.nitro.service.licensing;

/**
 * This exception is thrown when a license is invalid, cannot be read or cannot be found.
 */
public class InvalidLicenseException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an InvalidLicenseException with a custom message errorMessage.
   *
   * @param errorMessage error message
   */
  public InvalidLicenseException(String errorMessage) {
    super(errorMessage);
  }

  /**
   * Creates an InvalidLicenseException for the original cause; its message is the message of
   * the cause.
   *
   * @param cause original exception
   */
  public InvalidLicenseException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
