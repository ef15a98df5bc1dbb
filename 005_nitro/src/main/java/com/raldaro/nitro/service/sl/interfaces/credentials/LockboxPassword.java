package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * After destroy the password is invalid; check isDestroyed before passing it on.
 */
public interface LockboxPassword extends SensitiveData {
    /**
     * Returns true if the password encapsulated by this object has been
     * {@link #destroy() destroyed}, false if not
     *
     * @return true if the password encapsulated by this object has been
     * {@link #destroy() destroyed}, false if not
     */
    boolean isDestroyed();
}
