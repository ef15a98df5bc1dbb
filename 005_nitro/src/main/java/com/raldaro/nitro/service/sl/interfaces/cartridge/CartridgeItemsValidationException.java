/*
 * Reports missing or corrupted items found in a cartridge. The message lists each item, and the
 * collection is kept so callers can inspect it.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import java.util.Collection;

public class CartridgeItemsValidationException extends SingleCartridgeException {

    private static final long serialVersionUID = 8124430672554116073L;
    private Collection<? extends CartridgeItemId> badItems;

    public CartridgeItemsValidationException(IdentitySL cartridgeId, Collection<? extends CartridgeItemId> badItems) {
        // For two bad items the message reads "Cartridge: X contains 2 missing or corrupted
        // items:", and the first entry follows the colon directly. badItems must not be null.
        super(cartridgeId, "Cartridge: " + cartridgeId + " contains " + badItems.size() + " missing or corrupted items:"
                + formatBadItemsString(badItems));
        this.badItems = badItems;
    }

    public Collection<? extends CartridgeItemId> listBadItems() {
        return badItems;
    }

    /**
     * Writes each item as cartridge - component - item name and ends every entry with a newline,
     * so an empty collection yields an empty string.
     */
    private static String formatBadItemsString(Collection<? extends CartridgeItemId> badItems) {
        StringBuffer buffer = new StringBuffer();
        for (CartridgeItemId path : badItems) {
            buffer.append(path.getCartridgeId());
            buffer.append(" - ");
            buffer.append(path.getComponentId());
            buffer.append(" - ");
            buffer.append(path.getItemName());
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public String getBadItemsString() {
        return formatBadItemsString(badItems);
    }
}
