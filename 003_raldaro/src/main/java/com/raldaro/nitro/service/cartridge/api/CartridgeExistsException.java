/*
 * A CartridgeException subtype with no state of its own; each of its four constructors passes its
 * arguments unchanged to the matching superclass constructor.
 */
package com.raldaro.nitro.service.cartridge.api;

public class CartridgeExistsException extends CartridgeException {

  public CartridgeExistsException() {
    super();
  }

  public CartridgeExistsException(final String message) {
    super(message);
  }

  public CartridgeExistsException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public CartridgeExistsException(final Throwable cause) {
    super(cause);
  }
}
