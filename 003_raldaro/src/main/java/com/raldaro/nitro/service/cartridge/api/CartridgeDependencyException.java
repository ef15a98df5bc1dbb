package com.raldaro.nitro.service.cartridge.api;

import java.util.Collection;

/**
 * Thrown when there are missing dependencies for cartridges or when cartridges
 * have circular dependencies.
 */
public class CartridgeDependencyException extends CartridgeException {

  /**
   * Creates a CartridgeDependencyException for the given Cartridge and
   * dependencies.
   *
   * @param cartridge The Cartridge for which there are missing dependencies.
   * @param dependencies The dependencies for <tt>cartridge</tt>.
   * @return a CartridgeDependencyException.
   */
  public static CartridgeDependencyException createInstance(
      final Cartridge cartridge, final Collection<Dependency> dependencies) {
    final StringBuffer buf = new StringBuffer();

    // Only the singular or plural wording depends on the count; an empty collection still gets the
    // singular text.
    if (dependencies.size() > 1) {
      buf.append("Missing dependencies for ");
    } else {
      buf.append("Missing dependency for ");
    }

    buf.append(cartridge).append(":");

    // Dependencies are appended with no separator between them.
    for (final Dependency dependency : dependencies) {
      buf.append(dependency);
    }

    return new CartridgeDependencyException(buf.toString());
  }

  /**
   * Constructor
   */
  public CartridgeDependencyException() {
    super();
  }

  /**
   * Constructor
   *
   * @param message Human readable error message.
   */
  public CartridgeDependencyException(final String message) {
    super(message);
  }

  /**
   * Constructor
   *
   * @param message Human readable error message.
   * @param cause The Throwable that caused this exception.
   */
  public CartridgeDependencyException(final String message,
      final Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor
   *
   * @param cause The Throwable that caused this exception.
   */
  public CartridgeDependencyException(final Throwable cause) {
    super(cause);
  }

  /**
   * Constructor
   *
   * @param cartridge The cartridge with the missing dependency.
   * @param dependedCartridge The cartridge that has not been enabled.
   */
  public CartridgeDependencyException(final Cartridge cartridge,
      final Cartridge dependedCartridge) {
    // Delegates to the message constructor, so this exception carries no cause.
    this("Missing Dependency: "
        + cartridge.getIdentity().getIdentfingName()
        + " Depends on: "
        + dependedCartridge.getIdentity().getIdentfingName()
        + " which has not been enabled.");
  }
}
