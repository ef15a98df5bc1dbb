/*
 * Unchecked wrapper whose message comes from its cause's toString.
 */
package com.raldaro.nitro.service.scripting.errors;

public class TransportException extends RuntimeException {
    public TransportException(Throwable cause) {
        super(cause);
    }
}
