package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * This interface is implemented by objects containing sensitive data that must be
 * carefully maintained in memory.  These objects can be destroyed, removing the values
 * they contain from memory, immediately after their use.
 * <p/>
 * The {@link SensitiveData#destroy()} method should be called immediately after its
 * contents are no longer needed.
 */
public interface SensitiveData {
    /**
     * Destroys the sensitive data.  Once destroyed, the object will no longer be valid
     * for use.
     */
    void destroy();
}
