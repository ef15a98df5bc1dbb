package com.raldaro.nitro.service.sl.impl.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.startup.StandAloneServer;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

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
        Path home = Files.createTempDirectory("nitro-home");
        for (String dir : new String[] {"config", "scripts", "server/default/conf"}) {
            copy(Paths.get("..", "home", dir), home.resolve(dir));
        }
        System.setProperty("jboss.home.dir", home.toString());
        System.setProperty("jboss.server.home.dir", home.resolve("server/default").toString());
        System.setProperty("jboss.server.base.dir", home.resolve("server").toString());
        System.setProperty("quest.home", home.toString());
        System.setProperty("foglight.server.config", home.resolve("config/server.config").toString());
        PrintStream out = System.out, err = System.err;
        try {
            StandAloneServer.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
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

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    target.toFile().mkdirs();
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
