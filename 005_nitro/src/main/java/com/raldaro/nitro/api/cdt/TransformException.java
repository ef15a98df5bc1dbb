/*
 * Checked exception whose message is tagged with the source data handler id; each constructor
 * funnels into the four-argument form.
 */
package com.raldaro.nitro.api.cdt;

public class TransformException extends Exception {

    public TransformException(String sourceDataHandlerId) {
        // The cast picks the (String, String) constructor; a bare null would be ambiguous with
        // (Throwable, String).
        this((String)null, sourceDataHandlerId);
    }

    public TransformException(String message, String sourceDataHandlerId) {
        this(message, null, sourceDataHandlerId);
    }

    public TransformException(Throwable cause, String sourceDataHandlerId) {
        this(null, cause, sourceDataHandlerId);
    }

    public TransformException(String message, Throwable cause, String sourceDataHandlerId) {
        // The message is "[id] text", and a null message falls back to the cause's toString: id h1
        // with an IOException cause gives "[h1] java.io.IOException", and both null give "[h1]
        // null".
        super("[" + sourceDataHandlerId + "]" + " " + (message == null ? cause : message), cause);
    }
}
