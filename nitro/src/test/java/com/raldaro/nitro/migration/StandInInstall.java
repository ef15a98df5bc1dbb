package com.raldaro.nitro.migration;

import com.raldaro.nitro.migration.util.MigUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The stand-in installation of the previous generation (stubs/src/main/resources/fgl4-install) in
 * the MariaDB database that the settings file named by -Dfoglight4.migration.config (the property
 * the migration tools read, in the fgl4_migration.config form) points at: an empty database that
 * the tests fill, dropping what an earlier run left there. Without that property it is the database
 * nitrotest_fgl4, made with the database tests' administrator account (see README).
 */
public final class StandInInstall {

    private StandInInstall() {
    }

    /**
     * Loads the stand-in installation and returns its settings.
     */
    public static MigrationToolConfig load() throws Exception {
        String settings = System.getProperty("foglight4.migration.config");
        if (settings == null) {
            settings = testDatabase();
        }
        MigrationToolConfig config = MigrationToolFileBaseConfig.loadConfig(new File(settings));
        try (Connection conn = MigUtils.getConnection(
                MigUtils.getMySQLURL(config.getDbHost(), config.getDbPort(), config.getDbName()),
                config.getDbUserName(), config.getDbPassword());
                Statement stmt = conn.createStatement()) {
            List<String> tables = new ArrayList<String>();
            try (ResultSet rs = stmt.executeQuery("show tables")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                stmt.execute("drop table " + table);
            }
            for (String sql : script()) {
                stmt.execute(sql);
            }
        }
        return config;
    }

    private static String testDatabase() throws Exception {
        String user = System.getProperty("test.mysql.admin.user", "nitrotest_admin");
        String password = System.getProperty("test.mysql.admin.password", "nitrotest_admin");
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/", user, password);
                Statement stmt = conn.createStatement()) {
            stmt.execute("create database if not exists nitrotest_fgl4");
        }
        File file = File.createTempFile("fgl4_migration", ".config");
        Files.write(file.toPath(), ("db.type = \"mysql\"; db.host = \"localhost\"; db.port = 3306; db.name = \"nitrotest_fgl4\";"
            + " db.user = \"" + user + "\"; db.password = \"" + password + "\";").getBytes(StandardCharsets.UTF_8));
        System.setProperty("foglight4.migration.config", file.getPath());
        return file.getPath();
    }

    private static List<String> script() throws Exception {
        List<String> statements = new ArrayList<String>();
        try (InputStream in = StandInInstall.class.getResourceAsStream("/fgl4-install/fgl4-install.sql");
                Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            StringBuilder sql = new StringBuilder();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                if (line.endsWith(";")) {
                    statements.add(sql.substring(0, sql.length() - 2));
                    sql.setLength(0);
                }
            }
        }
        return statements;
    }
}
