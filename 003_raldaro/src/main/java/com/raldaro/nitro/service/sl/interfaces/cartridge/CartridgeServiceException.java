/*
 * Checked exception for cartridge service operations; each of its four constructors passes the
 * message and cause straight to Exception, so callers must catch or declare it.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public CartridgeServiceException() {
        super();
    }

    public CartridgeServiceException(String message) {
        super(message);
    }    

    public CartridgeServiceException(String message, Throwable cause) {       
        super(message, cause);        
    }

    public CartridgeServiceException(Throwable cause) {       
        super(cause);        
    }

}
