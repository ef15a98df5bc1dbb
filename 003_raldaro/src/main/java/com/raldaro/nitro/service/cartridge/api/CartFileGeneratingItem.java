/*
 * Abstract Item whose getCartFile copies its name, size, hash, source and directory flag into a
 * new CartFile on every call.
 */
package com.raldaro.nitro.service.cartridge.api;

public abstract class CartFileGeneratingItem extends Item
{
    private static final long serialVersionUID = 1L;

    public CartFileGeneratingItem()
    {

    }

	public CartFileGeneratingItem(String id, long size, String hash, String source, boolean isDir)
	{
		super(id, size, hash, source, isDir);
	}

    public CartFile getCartFile()
    {
        return new CartFile(getName(), getSize(), getHash(), getSource(), isDirectory());
    }
}
