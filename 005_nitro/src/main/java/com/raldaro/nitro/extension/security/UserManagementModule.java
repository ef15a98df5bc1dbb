package com.raldaro.nitro.extension.security;

/**
 * Interface definition for a user management module.
 */
public interface UserManagementModule {
    /**
     * Returns a string that identifies the kind of this user management module.
     */
    public String getModuleType();
}
