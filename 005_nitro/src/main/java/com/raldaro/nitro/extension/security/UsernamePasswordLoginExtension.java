package com.raldaro.nitro.extension.security;

import javax.security.auth.login.LoginException;

/**
 * Login extension that checks a user name and password, signalling failure by throwing
 * LoginException or returning false.
 */
public interface UsernamePasswordLoginExtension extends LoginExtension
{
    /*
     * validate the user during the authentication phase
     * @username the user's logon name
     * @password the user's logon password
     * @return true if the operation was succeeded
     * @throws LoginException indicates failures like incorrect user password 
     */
    boolean validateUser(String username, char[] password) throws LoginException;
}
