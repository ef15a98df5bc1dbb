package com.raldaro.nitro.service.sl.interfaces.credentials;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

/**
 * requiresPassword tells whether calls on this lockbox must be given a LockboxPassword.
 */
public interface Lockbox extends EntityInfo {
    /**
     * Returns the ID of the {@link Lockbox}.
     *
     * @return the {@link Lockbox} ID
     */
    String getId();

    /**
     * Returns the name of the lockbox.
     *
     * @return the lockbox name
     */
    String getName();

    /**
     * Returns true if a password is required to access the lockbox.
     *
     * @return true if a password is required to access the lockbox, or false if not.
     */
    boolean requiresPassword();
}
