/*
 * TransformException variant whose constructors always take a cause; both delegate to the
 * three-argument superclass constructor, which tags the message with the handler id.
 */
package com.raldaro.nitro.api.cdt;

public class TransformCallbackException extends TransformException {
    public TransformCallbackException(Throwable cause, String sourceDataHandlerId) {
        this(null, cause, sourceDataHandlerId);
    }
    public TransformCallbackException(String message, Throwable cause, String sourceDataHandlerId) {
        super(message, cause, sourceDataHandlerId);
    }
}
