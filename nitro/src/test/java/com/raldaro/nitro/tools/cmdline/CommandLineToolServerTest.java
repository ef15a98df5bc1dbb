package com.raldaro.nitro.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs CommandLineTool over HTTP against the server started in this JVM, as a remote client
 * (-srv 127.0.0.1), so that input files are uploaded and output files downloaded.
 */
public class CommandLineToolServerTest {

    private static Path sDir;

    @BeforeClass
    public static void startServer() throws Exception {
        StandAloneServerTest.startServer();
        sDir = Files.createTempDirectory("cmdline");
        // No ~/fglcmd.properties defaults may leak into the test.
        System.setProperty("user.home", sDir.toString());
    }

    @AfterClass
    public static void stopServer() {
        ((ConfigurableApplicationContext) SpringBootstrapLocator.getContext()).close();
    }

    private static String run(int expectedStatus, String password, String... command) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] args = new String[8 + command.length];
        String[] connection = { "-srv", "127.0.0.1", "-port", System.getProperty("foglight.http.port"),
                "-usr", "foglight", "-pwd", password };
        System.arraycopy(connection, 0, args, 0, connection.length);
        System.arraycopy(command, 0, args, connection.length, command.length);
        int status = new CommandLineTool(new PrintStream(out, true)).invoke(args);
        assertEquals(out.toString(), expectedStatus, status);
        return out.toString();
    }

    @Test
    public void scriptIsUploadedAndSupportBundleDownloaded() throws Exception {
        Path script = sDir.resolve("sum.groovy");
        Files.write(script, "return \"sum is \" + (2 + 3)".getBytes(StandardCharsets.UTF_8));
        assertTrue(run(0, "nitro4admin", "-cmd", "script:run", "-f", script.toString()).contains("sum is 5"));

        Path bundle = sDir.resolve("bundle.zip");
        run(0, "nitro4admin", "-cmd", "support:createbundle", "-f", bundle.toString());
        try (ZipFile zip = new ZipFile(bundle.toFile())) {
            ZipEntry settings = null;
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.getName().endsWith("/config/server.config")) {
                    settings = e;
                }
            }
            assertNotNull("the bundle holds the server settings", settings);
        }
    }

    @Test
    public void userIsCreatedAndDeleted() throws Exception {
        run(0, "nitro4admin", "-cmd", "security:createuser", "-username", "carol", "-password", "Xq7!zLp9#w");
        assertTrue(run(0, "nitro4admin", "-cmd", "security:list", "-u", "true").contains("Name: carol,"));
        run(0, "nitro4admin", "-cmd", "security:deleteuser", "-username", "carol");
        assertFalse(run(0, "nitro4admin", "-cmd", "security:list", "-u", "true").contains("Name: carol,"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertTrue(run(-3, "wrong", "-cmd", "cartridge:list").contains("Authentication failed"));
    }
}
