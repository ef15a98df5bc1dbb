/*
 * Not-ready exception that carries the cartridge items found missing or corrupted. The cartridge
 * constructor builds its message from the cartridge's identifying name, the number of bad items
 * and one line per item. The other constructor takes a finished message and a cause. listBadItems
 * returns the same list reference that was passed in.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.util.List;

public class CartridgeValidationException extends CartridgeNotReadyException {
    private static final long serialVersionUID = 8124430672554116073L;

    private List<ItemPath> badItems;

    public CartridgeValidationException(Cartridge cartridge, List<ItemPath> badItems) {
        super("Cartridge: " + cartridge.getIdentity().getIdentfingName() + " contains " + badItems.size()
                + " missing or corrupted items:" + formatBadItemsString(badItems));
        this.badItems = badItems;
    }

    public CartridgeValidationException(String message, List<ItemPath> badItems, Throwable cause) {
        super(message, cause);
        this.badItems = badItems;
    }

    public List<ItemPath> listBadItems() {
        return badItems;
    }

    /**
     * Each line reads cartridge name - component name - item name and ends in a newline, so the
     * first line follows the message's colon directly.
     */
    private static String formatBadItemsString(List<ItemPath> badItems) {
        StringBuffer buffer = new StringBuffer();
        for (ItemPath path : badItems) {
            buffer.append(path.getCartridge().getIdentity().getIdentfingName());
            buffer.append(" - ");
            buffer.append(path.getComponent().getIdentity().getIdentfingName());
            buffer.append(" - ");
            buffer.append(path.getItem().getName());
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public String getBadItemsString() {
        return formatBadItemsString(badItems);
    }
}
