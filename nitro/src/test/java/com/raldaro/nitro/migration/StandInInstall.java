package com.raldaro.nitro.migration;

import static org.junit.Assume.assumeTrue;

import com.raldaro.nitro.migration.util.MigUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
 * the tests fill, dropping what an earlier run left there. Without that property the tests that
 * need the database are skipped.
 */
public final class StandInInstall {

    private StandInInstall() {
    }

    /**
     * Loads the stand-in installation and returns its settings.
     */
    public static MigrationToolConfig load() throws Exception {
        String settings = System.getProperty("foglight4.migration.config");
        assumeTrue("needs -Dfoglight4.migration.config=<settings of an empty MariaDB database>", settings != null);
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
