package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.extension.security.UserManagementModule;
import com.raldaro.nitro.service.sl.interfaces.ForgeService;
import com.raldaro.nitro.service.sl.interfaces.security.entity.SecurityGroup;
import com.raldaro.nitro.service.sl.interfaces.security.entity.User;

/**
 * A provisioning service that allow external modules (extension modules) to
 * create the users and groups from authenticator and managed by the same module.
 *
 */
@ForgeService(name = "ExternalUserManagementService")
public interface ExternalUserManagementService {

    /**
     * Create a user.
     *
     * @param source    - module that manages the user
     * @param name      - name of the user
     * @param extraData - user specific data
     */
    public User createExternalUser(UserManagementModule source, String name, byte[] extraData);


    /**
     * Create a group.
     *
     * @param source    - module that manages the group
     * @param name      - name of the group
     * @param desc      - description of the group
     * @param extraData - group specific data
     */
    public SecurityGroup createExternalGroup(UserManagementModule source, String name, String desc, byte[] extraData);


    /**
     * Loads the extra data from a user.
     *
     * @param user - user
     * @return extra data
     */
    public byte[] loadExtraUserData(User user);


    /**
     * Loads the extra data from a group.
     *
     * @param group - group
     * @return extra data
     */
    public byte[] loadExtraGroupData(SecurityGroup group);

}
