package com.raldaro.nitro.service.sl.impl.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.util.HashSet;
import java.util.Set;

import org.jboss.security.SimplePrincipal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the management server the way bin/server does (the shipped home/ settings, in a copy, so
 * on a new database) and uses the service-layer security service as its callers do.
 */
public class SecurityServiceBeanTest {

    private static ISecurityService security;

    @BeforeClass
    public static void startServer() throws Exception {
        StandAloneServerTest.startServer();
        security = ServiceLocatorFactory.getLocator().getSecurityService();
    }

    @Test
    public void builtInAdministratorLogsInWithItsPasswordOnly() {
        assertTrue(security.isValid(new SimplePrincipal("foglight"), "nitro4admin"));
        assertFalse(security.isValid(new SimplePrincipal("foglight"), "nitro4admin2"));
    }

    @Test
    public void passwordPolicyRefusesADictionaryWord() {
        security.validatePassword("tr7kq9zx", false);
        try {
            security.validatePassword("password", false);
            fail("a dictionary word was taken as a password");
        } catch (NitroSecurityPolicyException e) {
            assertEquals("The password must not be a dictionary word", e.getMessage());
        }
    }

    /**
     * As the administrator: the group is given its user and the role its group from their own
     * sides (as the console's group and role pages store them), the user its role from the user's.
     */
    @Test
    public void userIsGroupedGivenARoleChangesPasswordAndIsDeletedWithItsGroupAndRole() {
        SecUtils.acquireSecurityContext("foglight", "nitro4admin");
        try {
            SecUser user = security.createUser(null, "i14user", "MD5", "tr7kq9zx", false, false, false);
            SecGroup group = security.createGroup(null, "i14group", "a group", false);
            SecRole role = security.createRole(null, "i14role", "a role", false);

            SecGroup g = security.forUpdate(group);
            Set<SecUser> users = new HashSet<SecUser>(g.getSecUsers());
            users.add(user);
            g.setSecUsers(users);
            security.storeGroup(g);
            SecRole r = security.forUpdate(role);
            Set<SecGroup> groups = new HashSet<SecGroup>(r.getSecGroups());
            groups.add(group);
            r.setSecGroups(groups);
            security.storeRole(r);
            security.addRoleToUser(user, role);
            user = security.findUserByName("i14user");
            assertTrue(user.getSecGroups().contains(group));
            assertTrue(user.getSecRoles().contains(role));
            assertTrue(security.findGroupByName("i14group").getSecRoles().contains(role));

            security.changeUserPassword("i14user", "MD5", "qz8wv3mp");
            assertTrue(security.isValid(new SimplePrincipal("i14user"), "qz8wv3mp"));
            try {
                security.changeUserPassword("i14user", "MD5", "password");
                fail("a dictionary word was taken as a password");
            } catch (NitroSecurityPolicyException e) {
                assertFalse(security.isValid(new SimplePrincipal("i14user"), "password"));
            }

            security.deleteUser(user);
            assertNull(security.findUserByName("i14user"));
            security.deleteGroup(security.findGroupByName("i14group"));
            security.deleteRole(security.findRoleByName("i14role"));
            assertNull(security.findGroupByName("i14group"));
            assertNull(security.findRoleByName("i14role"));
        } finally {
            SecUtils.releaseSecurityContext();
        }
    }
}
