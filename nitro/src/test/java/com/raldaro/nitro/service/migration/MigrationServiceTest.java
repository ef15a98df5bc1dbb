package com.raldaro.nitro.service.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.migration.MigrationToolConfig;
import com.raldaro.nitro.migration.StandInInstall;
import com.raldaro.nitro.service.sl.impl.cmdline.command.Command;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLinePrepareResponse;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * Registers the stand-in older installation with migration:register as the server runs it (the
 * Command bean called as CommandLineServiceBean calls it), then reads the registered server back
 * from the database as the next start does: its DCM, hosts, agent and log, and its topology object.
 */
public class MigrationServiceTest {

    @Test
    public void registeredServerIsSavedWithItsItems() throws Exception {
        StandAloneServerTest.startServer();
        ApplicationContext services = (ApplicationContext) SpringBootstrapLocator.getContext().getBean("servicesContext");
        TopologyServiceMBean topology = (TopologyServiceMBean) services.getBean("topologyServiceMBean");
        while (!topology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        MigrationToolConfig db = StandInInstall.load();

        Command register = (Command) services.getBean("migration:register");
        String[] args = { "-s", "fgl4", "-t", "mysql", "-h", db.getDbHost(), "-p", String.valueOf(db.getDbPort()),
            "-n", db.getDbName(), "-u", db.getDbUserName(), "-w", db.getDbPassword() };
        CommandLinePrepareResponse prepared = register.parsePrepare("migration:register", args);
        String out = register.invoke("migration:register", args, prepared.getInputFileArguments(),
            prepared.getOutputFilArguments(), false).getMessage();
        assertTrue(out, out.endsWith("server:fgl4 is ready for migration.\n"));

        Foglight4MigrationService migration = (Foglight4MigrationService) services.getBean("foglight4MigrationServiceMBean");
        migration.loadConfiguredServers();
        Fgl4Server server = migration.getRegisteredServer("fgl4");
        Set<String> items = new TreeSet<String>();
        for (Fgl4MigrationItem item : server.getSubItems()) {
            items.add(item.getItemName());
        }
        assertEquals("[agent:HostMonitor@alpha, dcm:HostMonitor, host:alpha, host:central]", items.toString());
        assertEquals("4.3.1", server.getVersion());
        assertEquals("Linux 2.6.32", ((Fgl4Host) server.findItems("host:alpha").get(0)).getHostInfo().getOsInfo());
        assertEquals("server:fgl4 is ready for migration.", server.getLatestLog().getResult());
        assertEquals("fgl4", topology.getObject(server.getServerUniqueId()).get("name"));
    }
}
