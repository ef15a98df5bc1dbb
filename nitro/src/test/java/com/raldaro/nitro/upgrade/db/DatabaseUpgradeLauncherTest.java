package com.raldaro.nitro.upgrade.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.tools.database.DatabaseTool;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * One upgrade step against MySQL (MariaDB): a database made by DatabaseTool, taken back to a 5.0.0
 * one (no database_version table), is upgraded by the launcher to 5.5.0.0. An embedded database
 * the launcher found running is shut down even when no connection to it can be made.
 */
public class DatabaseUpgradeLauncherTest {

    private static final String URL = "jdbc:mysql://localhost:3306/nitrotest_uptest";

    @Test
    public void embeddedDatabaseIsShutDownWhenTheConnectionFails() throws Exception {
        // a listener that takes the embedded database's place and hangs up on every client
        final ServerSocket server = new ServerSocket(0);
        Thread listener = new Thread() {
            public void run() {
                try {
                    while (true) {
                        server.accept().close();
                    }
                } catch (Exception e) {
                    // closed at the end of the test
                }
            }
        };
        listener.setDaemon(true);
        listener.start();
        Path home = Files.createTempDirectory("nitro-upgrade");
        Path mysqladmin = Files.createDirectories(home.resolve("mysql/bin")).resolve("mysqladmin");
        Path shutdown = home.resolve("mysql/shutdown");
        Files.write(mysqladmin, ("#!/bin/sh\necho \"$@\" > " + shutdown + "\n").getBytes(StandardCharsets.UTF_8));
        mysqladmin.toFile().setExecutable(true);
        Path configFile = Files.createDirectories(home.resolve("config")).resolve("server.config");
        Files.write(configFile, ("foglight.database.type = \"mysql\";\n"
            + "foglight.database.host = \"127.0.0.1\";\n"
            + "foglight.database.port = \"" + server.getLocalPort() + "\";\n"
            + "foglight.database.name = \"nitro\";\n"
            + "foglight.database.user = \"nitro\";\n"
            + "foglight.database.password = \"nitro\";\n"
            + "foglight.database.embedded = \"true\";\n"
            + "foglight.database.embedded.password = \"root\";\n"
            + "foglight.database.embedded.shutdown.grace = \"0\";\n").getBytes(StandardCharsets.UTF_8));
        try {
            List<String> cmd = new ArrayList<String>();
            cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
            cmd.add("-cp");
            cmd.add(System.getProperty("java.class.path"));
            cmd.add("-Dquest.home=" + home);
            cmd.add(DatabaseUpgradeLauncher.class.getName());
            cmd.add("-config");
            cmd.add(configFile.toString());
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            assertEquals("launcher exit status", 1, p.waitFor());
            assertTrue("mysqladmin shutdown was run", Files.exists(shutdown));
        } finally {
            server.close();
        }
    }

    @Test
    public void upgradeStepRunsAndRecordsItsVersion() throws Exception {
        String admin = System.getProperty("test.mysql.admin.user", "nitrotest_admin");
        String adminPassword = System.getProperty("test.mysql.admin.password", "nitrotest_admin");
        Path home = Files.createTempDirectory("nitro-upgrade");
        Files.createDirectories(home.resolve("config"));
        Files.copy(Paths.get("..", "home", "config", "log.config"), home.resolve("config/log.config"));
        System.setProperty("quest.home", home.toString());
        System.setProperty("db.script.dir", new File("../home/scripts/sql").getAbsolutePath());
        System.setProperty("server.database.type", "mysql");
        System.setProperty("server.database.host", "localhost");
        System.setProperty("server.database.port", "3306");
        System.setProperty("server.database.name", "nitrotest_uptest");
        System.setProperty("db.admin.user", admin);
        System.setProperty("db.admin.password", adminPassword);
        System.setProperty("db.schema.name", "nitrotest_uptest");
        System.setProperty("db.schema.username", "nitrotest_upuser");
        System.setProperty("db.schema.password", "nitrotest_pw");
        DatabaseTool.main(new String[] {"createdb"});
        try {
            try (Connection c = DriverManager.getConnection(URL, "nitrotest_upuser", "nitrotest_pw");
                 Statement s = c.createStatement()) {
                s.execute("DROP TABLE database_version");
            }

            // the server settings, with this database
            String config = new String(Files.readAllBytes(Paths.get("..", "home", "config", "server.config")),
                                       StandardCharsets.UTF_8)
                .replace("\"derby\"", "\"mysql\"").replace("\"1527\"", "\"3306\"")
                .replace("name = \"nitro\"", "name = \"nitrotest_uptest\"")
                .replace("user = \"nitro\"", "user = \"nitrotest_upuser\"")
                .replace("password = \"nitro\"", "password = \"nitrotest_pw\"");
            Path configFile = home.resolve("config/server.config");
            Files.write(configFile, config.getBytes(StandardCharsets.UTF_8));

            List<String> cmd = new ArrayList<String>();
            cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
            cmd.add("-cp");
            cmd.add(System.getProperty("java.class.path"));
            cmd.add("-Dquest.home=" + home);
            cmd.add(DatabaseUpgradeLauncher.class.getName());
            cmd.add("-config");
            cmd.add(configFile.toString());
            cmd.add("-to");
            cmd.add("5.5.0.0");
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            assertEquals("launcher exit status", 0, p.waitFor());

            try (Connection c = DriverManager.getConnection(URL, "nitrotest_upuser", "nitrotest_pw");
                 Statement s = c.createStatement();
                 ResultSet rs = s.executeQuery("SELECT dbv_version FROM database_version")) {
                assertTrue(rs.next());
                assertEquals("5.5.0.0", rs.getString(1));
                assertFalse(rs.next());
            }
        } finally {
            DatabaseTool.main(new String[] {"dropdb"});
        }
    }
}
