/*
 * Service-layer front for server migration, forwarding registration, lookup, unregistration,
 * migration tasks and host-name mappings to the injected Foglight4MigrationServiceMBean. Two
 * methods do more than forward: getMigrationItems builds one ordered list of a server's DCMs
 * followed by its agents, and refreshFgl4Server updates, saves and migrates the global registry of
 * an already registered server itself. Agent and DCM migration go through the MBean's
 * executeMigrationTask, while data migration goes through submitMigrationTask; how the two differ
 * is defined by the MBean. The MBean must be set through setF4MigrationServiceMBean before use.
 */
package com.raldaro.nitro.service.sl.impl.migration;

import com.raldaro.nitro.service.migration.Fgl4AgentInstance;
import com.raldaro.nitro.service.migration.Fgl4Dcm;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Foglight4MigrationServiceSLImpl implements Foglight4MigrationServiceSL {

    /**
     * The only state, shared by every method; protected so subclasses can reach it, and never
     * checked for null.
     */
    protected Foglight4MigrationServiceMBean mF4MigrationServiceMBean;

    public Foglight4MigrationServiceMBean getF4MigrationServiceMBean() {
        return mF4MigrationServiceMBean;
    }

    public void setF4MigrationServiceMBean(Foglight4MigrationServiceMBean f4MigrationServiceMBean) {
        mF4MigrationServiceMBean = f4MigrationServiceMBean;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#getRegisteredServers()
     */
    @Override
    public Collection<Fgl4Server> getRegisteredServers()throws Fgl4MigrationException {
        return mF4MigrationServiceMBean.getRegisteredServers();
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#getRegisteredServer(java.lang.String)
     */
    @Override
    public Fgl4Server getRegisteredServer(String serverName) throws Fgl4MigrationException {
        return mF4MigrationServiceMBean.getRegisteredServer(serverName);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#getMigrationItems(java.lang.String)
     */
    @Override
    public List<Fgl4MigrationItem> getMigrationItems(String serverName) throws Fgl4MigrationException{
        Fgl4Server server = mF4MigrationServiceMBean.getRegisteredServer(serverName);
        // A null server means the name is not registered; it is reported as an exception rather
        // than an empty list.
        if (server != null) {
            // Sorting happens on fresh copies, so the collections held by the server keep their
            // own order.
            List<Fgl4Dcm> dcms = new ArrayList<Fgl4Dcm>(server.getDcms());
            Collections.sort(dcms, new Fgl4Dcm.DcmNameComparator());
            List<Fgl4AgentInstance> agents = new ArrayList<Fgl4AgentInstance>(server.getAgents());
            Collections.sort(agents, new Fgl4AgentInstance.AgentInstanceComparator());
            // Result order is all DCMs sorted by DcmNameComparator, then all agents sorted by
            // AgentInstanceComparator, never interleaved; with two DCMs and three agents, indexes
            // 0 and 1 hold the DCMs and 2 through 4 the agents.
            List<Fgl4MigrationItem> items = new ArrayList<Fgl4MigrationItem>(dcms);
            items.addAll(agents);
            return items;
        }
        else {
            throw new Fgl4MigrationException("Server is not registered: " + serverName);
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#registerFgl4Server(java.lang.String, java.lang.String, java.lang.String, java.lang.Integer, java.lang.String, java.lang.String, java.lang.String, java.io.File, boolean)
     */
    @Override
    public Fgl4Server registerFgl4Server(String serverName, String databaseType, String databaseHost,
                                         Integer databasePort, String databaseName, String databaseUser,
                                         String databasePassword, File configFile, boolean overrideDcmWhiteList)
        throws Fgl4MigrationException {

        // The MBean method takes one more argument than this interface; this layer always passes
        // null in the eighth position, between the password and the config file.
        return mF4MigrationServiceMBean.registerF4Server(serverName, databaseType, databaseHost,
                                                         databasePort, databaseName, databaseUser,
                                                         databasePassword, null, configFile, overrideDcmWhiteList);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#refreshFgl4Server(java.lang.String, boolean)
     */
    @Override
    public Fgl4Server refreshFgl4Server(String serverName, boolean overrideDcmWhiteList)
        throws Fgl4MigrationException {

        // Get registered server
        Fgl4Server server = getRegisteredServer(serverName);
        // getRegisteredServer is this class's own forwarding method; an unknown name yields null
        // here and becomes a migration exception naming the server.
        if (server == null) {
            throw new Fgl4MigrationException("Foglight 4 server " + serverName + " has not been registered");
        }

        // Update server, save config, and update global registry
        try {
            // Update runs first so saveConfig and migrateGlobalRegistry act on the refreshed
            // server; an SQLException from any step stops the remaining ones, so an update can
            // succeed while the save never happens, and the error is wrapped with the server's
            // string form in the message and the SQLException kept as cause.
            server.update(overrideDcmWhiteList);
            server.saveConfig();
            server.migrateGlobalRegistry();
            return server;
        }
        catch (SQLException e) {
            throw new Fgl4MigrationException("Cannot refresh " + server, e);
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#unregisterFgl4Server(java.lang.String)
     */
    @Override
    public Fgl4Server unregisterFgl4Server(String serverName) throws Fgl4MigrationException {
        return mF4MigrationServiceMBean.unregisterF4Server(serverName);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#migrateAgent(java.lang.String, java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public String migrateAgent(final String serverName, final String target, final String comment,
                               Map<String, Object> parameters) throws Fgl4MigrationException {
        // The task-name string selects the operation inside the MBean; the returned String is
        // whatever executeMigrationTask produces for it.
        return mF4MigrationServiceMBean.executeMigrationTask("migrate-agent", serverName, target, comment, parameters);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#migrateDcm(java.lang.String, java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public String migrateDcm(final String serverName, final String target, final String comment,
                             Map<String, Object> parameters) throws Fgl4MigrationException {
        // Same path as migrateAgent, differing only in the task name passed to
        // executeMigrationTask.
        return mF4MigrationServiceMBean.executeMigrationTask("migrate-dcm", serverName, target, comment, parameters);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#migrateData(java.lang.String, java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public String migrateData(final String serverName, final String target, final String comment,
                              Map<String, Object> parameters) throws Fgl4MigrationException {
        // Data migration alone uses submitMigrationTask rather than executeMigrationTask, with the
        // same argument order.
        return mF4MigrationServiceMBean.submitMigrationTask("migrate-data", serverName, target, comment, parameters);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#cancelScheduledTasks(java.lang.String, java.lang.String)
     */
    @Override
    public String cancelScheduledTasks(final String serverName, final String target)
        throws Fgl4MigrationException {
        // Forwards to the MBean's singular cancelScheduledTask with the server name and target.
        return mF4MigrationServiceMBean.cancelScheduledTask(serverName, target);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#registerHostNameMapping(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void registerHostNameMapping(String f4ServerName, String f4HostNameOrIp, String f5HostName) {
        // Mappings are keyed by f4ServerName together with f4HostNameOrIp and point to f5HostName;
        // handling of duplicates or unknown servers is left to the MBean.
        mF4MigrationServiceMBean.registerHostNameMapping(f4ServerName, f4HostNameOrIp, f5HostName);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#unregisterHostNameMapping(java.lang.String, java.lang.String)
     */
    @Override
    public void unregisterHostNameMapping(String f4ServerName, String f4HostNameOrIp) {
        mF4MigrationServiceMBean.unregisterHostNameMapping(f4ServerName, f4HostNameOrIp);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL#getHostNameMappings()
     */
    @Override
    public Map<String, String> getHostNameMappings() {
        // Returns the MBean's map reference unchanged; this layer adds no copy.
        return mF4MigrationServiceMBean.getHostNameMappings();
    }
}
