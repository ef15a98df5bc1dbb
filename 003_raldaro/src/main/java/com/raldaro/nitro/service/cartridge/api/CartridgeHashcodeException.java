package com.raldaro.nitro.service.cartridge.api;

import java.util.List;

/**
 * This exception is thrown when integrity checking of a cartridge fails due to
 * missing or corrupted items.
 */
@Deprecated
public class CartridgeHashcodeException extends CartridgeNotReadyException {

  protected List<ItemPath> badItems;

  /**
   * Creates a CartridgeHashcodeException 
   * 
   * @param cartridge 
   *   The cartridge with the failure
   * @param badItems
   *   The items that failed integrity checking
   */
  public CartridgeHashcodeException(Cartridge cartridge, List<ItemPath> badItems) {
    // The message calls badItems.size() and walks the list, so badItems must be non-null.
    super("Cartridge: " + cartridge.getIdentity().getIdentfingName() + 
        " contains " + badItems.size() + 
        " missing or corrupted items:" + formatBadItemsString(badItems));
    this.badItems = badItems;
  }

  /**
   * Creates a CartridgeHashcodeException including the given detail message and
   * <tt>cause</tt>.
   * 
   * @param message
   *          Human readable error message.
   * @param badItems
   *          The items that failed integrity checking
   * @param cause
   *          The throwable that caused this CartridgeHashcodeException.
   */
  public CartridgeHashcodeException(String message, List<ItemPath> badItems, Throwable cause) {
    // This constructor does not check badItems; it may be null here, and then getBadItemsString
    // fails.
    super(message, cause);
    this.badItems = badItems;
  }

  /**
   * Returns a list of ItemPath elements that failed integrity checking
   * @return the list of ItemPath elements
   */
  public List<ItemPath> listBadItems() {
    return badItems;
  }
  
  /**
   * Formats the items which had integrity checking failures, one per line
   * @param badItems the items to format
   * @return the formatted text
   */
  private static String formatBadItemsString(List<ItemPath> badItems) {
    StringBuffer buffer = new StringBuffer();
    for (ItemPath path : badItems) {
      buffer.append(path.getCartridge().getIdentity().getIdentfingName());
      buffer.append(" - ");
      buffer.append(path.getComponent().getIdentity().getIdentfingName());
      buffer.append(" - ");
      buffer.append(path.getItem().getName());
      // Each item is written as cartridge - component - item, one per line.
      buffer.append("\n");
    }
    return buffer.toString();
  }
  
  /**
   * Returns the items which had integrity checking failures as text
   * @return the bad items list
   */
  public String getBadItemsString() {
    return formatBadItemsString(badItems);
  }
}
