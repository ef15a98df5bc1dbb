/*
 * Declares a factory that supplies a JAAS LoginModule and its UserManagementModule, plus the
 * shared-state keys under which login modules exchange username, password and an authenticated
 * flag.
 */
package com.raldaro.nitro.extension.security;

import javax.security.auth.spi.LoginModule;

/**
 * Factory for creating LoginModule implementations.
 */
public interface LoginModuleFactory {
    public static final String SHARED_STATE_AUTHENTICATED = "Forge.JAAS.User.Authenticated";
    public static final String SHARED_STATE_USERNAME_KEY = "javax.security.auth.login.name";
    public static final String SHARED_STATE_PASSWORD_KEY = "javax.security.auth.login.password";

    public LoginModule createLoginModule();

    public UserManagementModule getUserManagementModule();
}
