package com.raldaro.nitro.service.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.migration.MigrationToolConfig;
import com.raldaro.nitro.migration.StandInInstall;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.service.RuleServiceMBean;
import com.raldaro.nitro.service.sl.impl.cmdline.command.Command;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLinePrepareResponse;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * The migration commands as the server runs them (the Command beans, called as
 * CommandLineServiceBean calls them) over the stand-in older installation: a server registered
 * with migration:register is read back from the database as the next start does; a DCM migrated
 * with migration:migratedcm becomes rules of RuleService; its agent's migration and data migration
 * run, are logged and saved up to the agent manager that the agent's host needs.
 */
public class MigrationServiceTest {

    private static ApplicationContext sServices;
    private static TopologyServiceMBean sTopology;
    private static Foglight4MigrationService sMigration;
    private static MigrationToolConfig sDb;

    @BeforeClass
    public static void startServer() throws Exception {
        StandAloneServerTest.startServer();
        sServices = (ApplicationContext) SpringBootstrapLocator.getContext().getBean("servicesContext");
        sTopology = (TopologyServiceMBean) sServices.getBean("topologyServiceMBean");
        while (!sTopology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        sMigration = (Foglight4MigrationService) sServices.getBean("foglight4MigrationServiceMBean");
        sDb = StandInInstall.load();
        // the baseline a cartridge brings (F4MigrationBaselineDeploymentHandler registers it so)
        sMigration.registerMigrationBaselineByNames("HostMonitor", "2.0", "HostMonitor", "HostMonitor", new String[] {
            System.getProperty("jboss.home.dir") + "/config/baseline/HostMonitor/dcm.xml",
            new File(MigrationServiceTest.class.getResource("dcm/HostMonitor-migration.xml").toURI()).getPath() });
    }

    private static String run(String command, String... args) throws Exception {
        Command bean = (Command) sServices.getBean(command);
        CommandLinePrepareResponse prepared = bean.parsePrepare(command, args);
        return bean.invoke(command, args, prepared.getInputFileArguments(), prepared.getOutputFilArguments(), false)
            .getMessage();
    }

    @Test
    public void registeredServerIsSavedWithItsItems() throws Exception {
        String out = run("migration:register", "-s", "fgl4", "-t", "mysql", "-h", sDb.getDbHost(), "-p",
            String.valueOf(sDb.getDbPort()), "-n", sDb.getDbName(), "-u", sDb.getDbUserName(), "-w", sDb.getDbPassword());
        assertTrue(out, out.endsWith("server:fgl4 is ready for migration.\n"));

        sMigration.loadConfiguredServers();
        Fgl4Server server = sMigration.getRegisteredServer("fgl4");
        Set<String> items = new TreeSet<String>();
        for (Fgl4MigrationItem item : server.getSubItems()) {
            items.add(item.getItemName());
        }
        assertEquals("[agent:HostMonitor@alpha, dcm:HostMonitor, host:alpha, host:central]", items.toString());
        assertEquals("4.3.1", server.getVersion());
        assertEquals("Linux 2.6.32", ((Fgl4Host) server.findItems("host:alpha").get(0)).getHostInfo().getOsInfo());
        assertEquals("server:fgl4 is ready for migration.", server.getLatestLog().getResult());
        assertEquals("fgl4", sTopology.getObject(server.getServerUniqueId()).get("name"));
    }

    @Test
    public void migratedDcmBecomesRules() throws Exception {
        sMigration.registerF4Server("fgl4dcm", "mysql", sDb.getDbHost(), sDb.getDbPort(), sDb.getDbName(),
            sDb.getDbUserName(), sDb.getDbPassword(), null, (File) null, false);

        String out = run("migration:migratedcm", "-s", "fgl4dcm", "-dcm", "HostMonitor");
        assertTrue(out, out.contains("] Completed with success"));
        assertEquals("migration completed", sMigration.getRegisteredServer("fgl4dcm").getDcm("HostMonitor").getMigrationStatus());

        // the rules the stand-in DCM adds (AgentDown) or changes (CpuBusy, MemoryLow disabled) against the baseline
        Set<String> rules = new TreeSet<String>();
        for (Rule rule : ((RuleServiceMBean) sServices.getBean("ruleServiceMBean")).getAll()) {
            rules.add(rule.getName() + (rule.isSuspended() ? " (disabled)" : ""));
        }
        assertEquals("[AgentDown, CpuBusy, MemoryLow (disabled)]", rules.toString());
    }

    @Test
    public void agentAndDataMigrationRunUpToTheAgentManager() throws Exception {
        sMigration.registerF4Server("fgl4agent", "mysql", sDb.getDbHost(), sDb.getDbPort(), sDb.getDbName(),
            sDb.getDbUserName(), sDb.getDbPassword(), null, (File) null, false);
        assertTrue(run("migration:migratedcm", "-s", "fgl4agent", "-dcm", "HostMonitor").contains("] Completed with success"));

        // no agent manager connects to an unlicensed server (agents_connection), so none serves host alpha
        String out = run("migration:migrateagent", "-s", "fgl4agent", "-agent", "HostMonitor@alpha");
        assertTrue(out, out.contains("] Completed with error: " + Fgl4MigrationException.class.getName() + ": Cannot contact host alpha"));
        Fgl4AgentInstance agent = (Fgl4AgentInstance) sMigration.getRegisteredServer("fgl4agent").findItems("HostMonitor@alpha").get(0);
        assertTrue(agent.getMigrationStatus(), agent.getMigrationStatus().startsWith("\n\tconfig: last attempt finished with errors: "));
        assertEquals("migrate-agent", agent.getLatestLog().getAction());

        // the data span is saved with the agent and its task, on the server's queue, waits for the agent
        out = run("migration:migratedata", "-s", "fgl4agent", "-agent", "HostMonitor@alpha", "-t", "1 month");
        assertTrue(out, out.contains(": last attempt finished with errors: " + Fgl4MigrationException.class.getName()
            + ": Agent (HostMonitor@alpha) has to be migrated before migrating Observations data for (1 month:1 week)"));
    }
}
