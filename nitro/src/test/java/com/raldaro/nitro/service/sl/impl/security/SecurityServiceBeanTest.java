package com.raldaro.nitro.service.sl.impl.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.startup.StandAloneServerTest;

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
}
