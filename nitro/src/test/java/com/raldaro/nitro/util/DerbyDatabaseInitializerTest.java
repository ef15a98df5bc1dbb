package com.raldaro.nitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.topology.persistence.TopologySQL;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The server's Derby database as services.ctx.xml has it made: a fresh one gets the shipped derby
 * scripts, an existing one is left as it is.
 */
public class DerbyDatabaseInitializerTest {

    @Test
    public void freshDatabaseGetsTheScriptsExistingOneIsKept() throws Exception {
        System.setProperty("jboss.home.dir", new File("../home").getAbsolutePath());
        System.setProperty("quest.home", new File("../home").getAbsolutePath());
        System.setProperty("jboss.server.home.dir", new File("../home/server/default").getAbsolutePath());
        File dir = new File(Files.createTempDirectory("nitro-derby").toFile(), "nitro");
        String url = "jdbc:derby:" + dir.getAbsolutePath();

        DerbyDatabaseInitializer init = newInitializer(dir);
        init.start();
        try (Connection c = DriverManager.getConnection(url, "nitro", null); Statement s = c.createStatement()) {
            assertTrue(TopologySQL.loadPendingOperations(c).isEmpty());
            ResultSet rs = s.executeQuery("SELECT dbv_version FROM database_version");
            assertTrue(rs.next());
            assertEquals("5.6.0.0", rs.getString(1));
            s.execute("INSERT INTO topology_pending_operations (tpo_operation) VALUES ('Rename Topology Objects')");
        }
        init.stop();

        // a second start finds the database and runs no script (the row stays, no table is made twice)
        init = newInitializer(dir);
        init.start();
        try (Connection c = DriverManager.getConnection(url, "nitro", null)) {
            assertEquals(1, TopologySQL.loadPendingOperations(c).size());
        }
        init.stop();
    }

    private static DerbyDatabaseInitializer newInitializer(File dir) {
        DerbyDatabaseInitializer init = new DerbyDatabaseInitializer();
        init.setDataBaseDir(dir.getAbsolutePath());
        init.setUser("nitro");
        init.setCreationScripts(new String[] {"scripts/sql/derby_create_schema.sql", " scripts/sql/derby_populate_db.sql"});
        return init;
    }
}
