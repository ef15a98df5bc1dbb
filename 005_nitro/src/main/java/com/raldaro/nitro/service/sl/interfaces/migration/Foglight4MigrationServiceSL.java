/*
 * Migration service for servers modelled as Fgl4Server. It registers, refreshes and unregisters
 * those servers, lists their migration items, and migrates agents, DCMs and data from them, with
 * each such step reporting failure as Fgl4MigrationException. Most calls address a registered
 * server by host name, and the migrate and cancel methods return a string result. A separate table
 * maps known host names to agent host IDs and dc host IDs.
 */
package com.raldaro.nitro.service.sl.interfaces.migration;

import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.migration.Fgl4Server;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface Foglight4MigrationServiceSL {

	public final static String HOSTNAME_SEP = " : ";

	public Collection<Fgl4Server> getRegisteredServers() throws Fgl4MigrationException;

	public Fgl4Server getRegisteredServer(String hostName) throws Fgl4MigrationException;

	public List<Fgl4MigrationItem> getMigrationItems(String registeredFgl4Server) throws Fgl4MigrationException;

	/**
	 * Registration takes the full connection details, a certificate file and a forceDelete flag,
	 * and returns the resulting Fgl4Server.
	 */
	public Fgl4Server registerFgl4Server(String instanceName, String hostName, String user, Integer port,
			String protocol, String password, String agentHostid, File hbsCertFile, boolean forceDelete) throws Fgl4MigrationException;

	public Fgl4Server refreshFgl4Server(String fgl4Hostname, boolean includeTasks) throws Fgl4MigrationException;

	public Fgl4Server unregisterFgl4Server(String fgl4Hostname) throws Fgl4MigrationException;

	public String migrateAgent(String fgl4Hostname, String agentName, String agentContext, Map<String,Object> agentProps) throws Fgl4MigrationException;

	public String migrateDcm(String fgl4Hostname, String agentName, String agentType, Map<String,Object> agentProps) throws Fgl4MigrationException;

	public String migrateData(String fgl4Hostname, String migrationItem, String context, Map<String,Object> props) throws Fgl4MigrationException;

	public String cancelScheduledTasks(String fgl4Hostname, String taskNameFragment) throws Fgl4MigrationException;

	/**
	 * The host-name mapping methods declare no checked exception, unlike the rest of the service.
	 * Unregistering needs the known name and the agent host ID, but not the dc host ID.
	 */
	public void registerHostNameMapping(String knownName, String agentHostId, String dcHostId);
	public void unregisterHostNameMapping(String knownName, String agentHostId);
	public Map<String,String> getHostNameMappings();
}
