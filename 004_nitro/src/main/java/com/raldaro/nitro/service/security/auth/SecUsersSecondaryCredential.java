package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * A further credential of a user, besides the password of SecUser ("sc.UserUuid"); deleting the
 * user deletes its secondary credentials first.
 */
@Hibernated
public class SecUsersSecondaryCredential implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Id;

    private SecUser UserUuid;
}
