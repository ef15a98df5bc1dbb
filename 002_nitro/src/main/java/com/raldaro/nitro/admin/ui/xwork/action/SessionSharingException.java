package com.raldaro.nitro.admin.ui.xwork.action;

/**
 * Exception thrown if we see evidence of multiple browsers using the session.
 */
public class SessionSharingException extends ClassCastException {
    /**
     * Constructor accepting the original ClassCastException.
     *
     * @param   ex  The original ClassCastException we have detected.
     */
    public SessionSharingException(ClassCastException ex) {
        // Keeps the original exception's message after the fixed text, or nothing when it has
        // none.
        super("Session sharing by more than one browser suspected. "
                + (ex.getMessage() != null ? ex.getMessage() : ""));
    }
}
