package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

// Encapsulates any exception thrown in the backend and its associated cartridge id
public class CartridgeUIException extends Exception
{
    /**
     * Stays null unless set after construction; only the task sets it, to the id whose disable
     * call failed.
     */
    private String cartridgeId;

    public CartridgeUIException(Exception e)
    {
        super(e);
    }

    public String getCartridgeId()
    {
        return this.cartridgeId;
    }

    public void setCartridgeId(String cartridgeId)
    {
        this.cartridgeId = cartridgeId;
    }
}
