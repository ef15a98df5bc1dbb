package com.raldaro.nitro.tools.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * DatabaseTool createdb, then dropdb, against the MySQL server (MariaDB) of this machine with the
 * shipped mysql_*.sql scripts. The administrator account is the one .ci/run creates
 * (-Dtest.mysql.admin.user / .password override it).
 */
public class DatabaseToolTest {

    static final String ADMIN_USER = System.getProperty("test.mysql.admin.user", "nitrotest_admin");
    static final String ADMIN_PASSWORD = System.getProperty("test.mysql.admin.password", "nitrotest_admin");
    static final String SERVER_URL = "jdbc:mysql://localhost:3306/";

    /**
     * Sets the properties DatabaseTool reads for a database and user of these names, over a copy
     * of the shipped settings.
     */
    static void useDatabase(String name, String user, String password) throws Exception {
        Path home = Files.createTempDirectory("nitro-dbtool");
        Files.createDirectories(home.resolve("config"));
        Files.copy(Paths.get("..", "home", "config", "log.config"), home.resolve("config/log.config"),
                   StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("quest.home", home.toString());
        System.setProperty("db.script.dir", new File("../home/scripts/sql").getAbsolutePath());
        System.setProperty("server.database.type", "mysql");
        System.setProperty("server.database.host", "localhost");
        System.setProperty("server.database.port", "3306");
        System.setProperty("server.database.name", name);
        System.setProperty("db.admin.user", ADMIN_USER);
        System.setProperty("db.admin.password", ADMIN_PASSWORD);
        System.setProperty("db.schema.name", name);
        System.setProperty("db.schema.username", user);
        System.setProperty("db.schema.password", password);
    }

    static Connection admin() throws SQLException {
        return DriverManager.getConnection(SERVER_URL, ADMIN_USER, ADMIN_PASSWORD);
    }

    static boolean exists(String sql) throws SQLException {
        try (Connection c = admin(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rs.next();
        }
    }

    @Test
    public void createdbMakesDatabaseUserTablesAndRowsAndDropdbRemovesThem() throws Exception {
        useDatabase("nitrotest_tooltest", "nitrotest_tooluser", "nitrotest_pw");

        DatabaseTool.main(new String[] {"createdb"});

        try (Connection c = DriverManager.getConnection(SERVER_URL + "nitrotest_tooltest", "nitrotest_tooluser", "nitrotest_pw");
             Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT dbv_version FROM database_version");
            assertTrue(rs.next());
            assertEquals("5.6.0.0", rs.getString(1));
            // a plain-JDBC table and a mapped one
            s.executeQuery("SELECT COUNT(*) FROM topology_pending_operations").close();
            s.executeQuery("SELECT COUNT(*) FROM LICENSE").close();
        }

        DatabaseTool.main(new String[] {"dropdb"});

        assertFalse(exists("SHOW DATABASES LIKE 'nitrotest_tooltest'"));
        assertFalse(exists("SELECT 1 FROM mysql.user WHERE user = 'nitrotest_tooluser'"));
    }

    @Test
    public void passwordWithDollarSignIsTakenLiterallyAndDropdbNeedsNoPassword() throws Exception {
        useDatabase("nitrotest_tooldollar", "nitrotest_tooldollaruser", "nitrotest_p$1w");

        DatabaseTool.main(new String[] {"createdb"});

        DriverManager.getConnection(SERVER_URL + "nitrotest_tooldollar", "nitrotest_tooldollaruser", "nitrotest_p$1w").close();

        System.clearProperty("db.schema.password");
        DatabaseTool.main(new String[] {"dropdb"});

        assertFalse(exists("SHOW DATABASES LIKE 'nitrotest_tooldollar'"));
    }
}
