/*
 * Reports a cartridge whose items are missing or corrupted and carries the list of offending item
 * paths; each path is rendered as one line of cartridge name, component name and item name.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.util.List;

public class CartridgeHashcodeException extends CartridgeNotReadyException {
	protected List<ItemPath> badItems;

	public CartridgeHashcodeException(final Cartridge cartridge,
			final List<ItemPath> badItems) {
		super("Cartridge: " + cartridge.getIdentity().getIdentfingName()
				+ " contains " + badItems.size() + " missing or corrupted "
				+ "items:" + formatBadItemsString(badItems));
		this.badItems = badItems;
	}

	public CartridgeHashcodeException(String message,
			final List<ItemPath> badItems, Throwable cause) {
		super(message, cause);
		this.badItems = badItems;
	}

	public List<ItemPath> listBadItems() {
		return badItems;
	}

	/**
	 * Writes one line per item path, each ending in a newline, so an empty list yields an empty
	 * string; getBadItemsString formats the list again on each call.
	 */
	private static String formatBadItemsString(final List<ItemPath> badItems) {
		final StringBuffer buffer = new StringBuffer();
		for (ItemPath path : badItems) {
			buffer.append(path.getCartridge().getIdentity().getIdentfingName());
			buffer.append(" - ");
			buffer.append(path.getComponent().getIdentity()
					.getIdentfingName());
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
