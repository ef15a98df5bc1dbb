package com.raldaro.nitro.service.migration;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiValueMap;

/**
 * Management interface for migrating F4 servers and their items into F5. Servers are looked up by
 * the logical name they were registered under, so the register, unregister and lookup methods must
 * all be given the same name. Most methods that run against a server throw Fgl4MigrationException
 * instead of returning partial results; the documented null returns are the exception to this.
 */
public interface Foglight4MigrationServiceMBean extends AbstractNitrogenServiceMBean {

	/**
	 * Loads list of configured servers from configuration file.
	 */
	void loadConfiguredServers();

	/**
	 * Registers new server for FGL4 migration. Note that correct instance of
	 * {@link MigrationHandler} will be created and assigned to server instance.
	 * 
	 * @param hostName
	 *            host name where FGL4 server is running.
	 * @param serverName
	 *            a logical name of server to be registered. If <code>null</code>
	 *            then <code>hostName</code> will be used.
	 * @param f4Server
	 *            logical FGL4 name.
	 * @param port
	 *            port.
	 * @param protocol
	 *            connection protocol (HTTP or HTTPS).
	 * @param domain
	 *            user domain.
	 * @param user
	 *            user login name.
	 * @param password
	 *            user password.
	 * @param certPath
	 *            certificate file (or null).
	 * @param autoComplete
	 *            whether migration is complete.
	 * @return instance of {@link Fgl4Server}.
	 * @throws Fgl4MigrationException
	 *             if any error occurs during the process.
	 */
	Fgl4Server registerF4Server(String hostName, String serverName, String f4Server, Integer port, String protocol,
			String domain, String user, String password, File certPath, boolean autoComplete)
			throws Fgl4MigrationException;

	/**
	 * Unregisters Foglight server.
	 * 
	 * @param hostName
	 *            host name used to register the server.
	 * @return instance of {@link Fgl4Server} if unregistered successfully or
	 *         <code>null</code> otherwise.
	 * @throws Fgl4MigrationException
	 *             if error occurs.
	 */
	Fgl4Server unregisterF4Server(String hostName) throws Fgl4MigrationException;

	/**
	 * Registers new server for FGL4 migration. Note that correct instance of
	 * {@link MigrationHandler} will be created and assigned to server instance.
	 * 
	 * @param hostName
	 *            host name where FGL4 server is running.
	 * @param serverName
	 *            a logical name of server to be registered. If <code>null</code>
	 *            then <code>hostName</code> will be used.
	 * @param f4Server
	 *            logical FGL4 name.
	 * @param port
	 *            port.
	 * @param protocol
	 *            connection protocol (HTTP or HTTPS).
	 * @param domain
	 *            user domain.
	 * @param user
	 *            user login name.
	 * @param password
	 *            user password.
	 * @param certPath
	 *            certificate file (or null).
	 * @param autoComplete
	 *            whether migration is complete.
	 * @return an instance of {@link Fgl4Server} or <code>null</code> if it
	 *         cannot be created.
	 * @throws Fgl4MigrationException
	 *             if there was an error during registration.
	 */
	Fgl4Server registerF4Server(String hostName, String serverName, String f4Server, Integer port, String protocol,
			String domain, String user, String password, String certPath, boolean autoComplete)
					throws Fgl4MigrationException;

	/**
	 * Registers a new F4 server using info from File registered by other function.
	 * It is assumed that the info were saved as a property file.
	 * 
	 * @param serverName
	 *            name of server used to register.
	 * @param certPath
	 *            path to certificate for secure connections.
	 * @return instance of {@link Fgl4Server} or <code>null</code> if it
	 *         cannot be created.
	 * @throws Fgl4MigrationException
	 *             if error occurs.
	 */
	Fgl4Server registerF4Server(String serverName, File certPath, boolean isSecure)
			throws Fgl4MigrationException;
	
	/**
	 * Same as the File-based overload above, except that the second argument is a display name and
	 * no certificate is passed. Because this and the other three-argument overload differ only in
	 * the type of their second argument, a null literal passed there will not compile unless it is
	 * cast.
	 */
	Fgl4Server registerF4Server(String serverName, String displayName, boolean isSecure)
			throws Fgl4MigrationException;

	/**
	 * Gets a list of registered servers.
	 *
	 * @return a collection of {@link Fgl4Server}.
	 */
	Collection<Fgl4Server> getRegisteredServers();

	/**
	 * Registers custom migration action.
	 * 
	 * @param action
	 *            an instance of migration action.
	 */
	void registerMigrationAction(Fgl4MigrationAction action);

	/**
	 * De-registers custom migration action.
	 * 
	 * @param action
	 *            an instance of migration action.
	 */
	void deregisterMigrationAction(Fgl4MigrationAction action);

	/**
	 * Finds migration action by its name.
	 * 
	 * @param actionName
	 *            a name of migration action.
	 * @return an instance of {@link Fgl4MigrationAction}.
	 */
	Fgl4MigrationAction findMigrationAction(String actionName);

	/**
	 * Gets list of defined host names mapping.
	 * 
	 * @return a map of host names mapping.
	 */
	Map<String, String> getHostNameMappings();

	/**
	 * Registers F4 host name mapping. This mapping can be used to map host names
	 * from one environment to a different environment.
	 * 
	 * @param f4HostNameRegex
	 *            regular expression of FGL server full host name (expected format
	 *            'name.domain');
	 * @param baseline
	 *            baseline name;
	 * @param mappedHostName
	 *            mapped host name (used without domain name).
	 */
	void registerHostNameMapping(String f4HostNameRegex, String baseline, String mappedHostName);

	/**
	 * De-registers F4 host names mapping.
	 * 
	 * @param f4HostName
	 *            regular expression of FGL server full host name (expected format
	 *            'name.domain');
	 * @param baseline
	 *            baseline name;
	 */
	void unregisterHostNameMapping(String f4HostName, String baseline);

	/**
	 * Executes specified migration task for given F4 server.
	 * 
	 * @param serverName
	 *            F4 logical name.
	 * @param itemType
	 *            F4 migration item type.
	 * @param itemName
	 *            F4 migrated item; can be <code>null</code> if item is not relevant
	 *            for given type.
	 * @param taskName
	 *            task name.
	 * @param params
	 *            optional task parameters.
	 * @return status message or <code>null</code> if request could not be
	 *         processed.
	 */
	String executeMigrationTask(String serverName, String itemType, String itemName, String taskName,
			Map<String, Object> params) throws Fgl4MigrationException;


	/**
	 * Executes specified migration task for given F4 server.
	 * 
	 * @param serverName
	 *            F4 logical name.
	 * @param itemType
	 *            F4 migration item type.
	 * @param itemName
	 *            F4 migrated item; can be <code>null</code> if item is not relevant
	 *            for given type.
	 * @param taskName
	 *            task name.
	 * @param params
	 *            optional task parameters.
	 * @return status message or <code>null</code> if request could not be
	 *         processed.
	 */
	String executeMigrationTask(String serverName, String itemType, String itemName, String taskName,
			String params) throws Fgl4MigrationException;
	
	
	/**
	 * Submit a migration task to be executed asynchronously.
	 */
	String submitMigrationTask (String serverName, String itemType, String itemName, String taskName,
			Map<String, Object> params) throws Fgl4MigrationException ;
	
	/**
	 * Submit a migration task to be executed asynchronously.
	 */
	String submitMigrationTask (String serverName, String itemType, String itemName, String taskName,
			String params) throws Fgl4MigrationException ;

    /**
     * Sends a command to running migration task.
     *
     * @param taskId task identifier.
     * @param command command to be sent; see {@link MigrationCommand}.
     * @return response string.
     * @throws Fgl4MigrationException if error occurs.
     */
    Object sendTaskCommand(String taskId, String command) throws Fgl4MigrationException;
	
    /**
     * Cancels all scheduled migration tasks for requested servers and itemType
     * @param serverName optional, could be null
     * @param itemType optional, could be null
     */
    String cancelScheduledTask(String serverName, String itemType) throws Fgl4MigrationException;

    /**
     * Gets registered instance of {@link Fgl4Server}.
     *
     * @param f4Server F4 logical name.
     * @return an instance of {@link Fgl4Server}.
     */
    Fgl4Server getRegisteredServer(String f4Server);

    /**
     * Gets status of migrated item (server or DCM).
     * @param serverName F4 server logical name.
     * @param itemName F4 item name (DCM) or blank if server.
     * @return migration status or <code>null</code> if not found or error occurred.
     */
    String getItemStatus(String serverName, String itemName) throws Fgl4MigrationException;

	/**
	 * Gets status of task.
	 * @param taskId task identifier.
	 * @return task status or <code>null</code> if not found or error occurred.
	 */
	String getTaskStatus(String taskId) throws Fgl4MigrationException;

	/**
	 * Gets instance of {@link Fgl4Server} assigned to F5 server.
	 *
	 * @param f5Server
	 *            F5 server (or cartridge) name.
	 * @return an instance of {@link Fgl4Server}.
	 */
	Fgl4Server getF4Server(String f5Server);


	/**
	 * Converts an agent type used by F4 agent to corresponding F5 agent type.
	 * 
	 * @param f4Type
	 *            F4 agent type.
	 * @return F5 agent type or <code>null</code> if not found.
	 */
	String getF5AgentType(String f4Type);

	/**
	 * Gets mapped host name if any.
	 * 
	 * @param f4FullHostName
	 *            F4 full host name (expected format 'name.domain')
	 * @param baseline
	 *            baseline name.
	 * @param defaultHostName
	 *            default host name if no mapping could be found.
	 * @return mapped host name (or <code>defaultHostName</code> if no mapping
	 *         defined).
	 */
	String getMappedHostName(String f4FullHostName, String baseline, String defaultHostName);

	/**
	 * Registers file with MonitoringPolicy transformation script.
	 *
	 * @param baseline   baseline name.
	 * @param method       method name.
	 * @param filePath   path to the
	 *                   {@link TransformationScript} Java file.
	 */
	void registerMonitoringPolicyTransformation(String baseline, String method,
	                                            String filePath);

	/**
	 * De-registers MonitoringPolicy transformation script.
	 *
	 * @param baseline baseline name.
	 * @param method method name.
	 */
	void unregisterMonitoringPolicyTransformation(String baseline, String method);

	/**
	 * Gets transformation script file for given MonitoringPolicy method.
	 *
	 * @param baseline baseline name.
	 * @param method method name.
	 * @return the transformation script file
	 */
	File getMonitoringPolicyTransformation(String baseline, String method);

	/**
	 * Register DCM for migration.
	 *
	 * @param srcDCMName   source DCM name.
	 * @param dstDCMName   destination DCM name.
	 * @param propertiesPath property file used by migration handler and/or listener
	 *                     classes; can be <code>null</code>
	 */
	void registerMigrationBaseline(String srcDCMName, String dstDCMName, String agentDirPath, String propertiesPath, List<File> propertyFiles);

	/**
	 * Register DCM for migration.
	 * 
	 * @param srcDCMName
	 *            source DCM name.
	 * @param dstDCMName
	 *            destination DCM name.
	 * @param propertiesPath
	 *            property file used by migration handler and/or listener classes;
	 *            can be <code>null</code>
	 * @param names
	 *            DCM names.
	 */
	void registerMigrationBaselineByNames(String srcDCMName, String dstDCMName, String agentDirPath,
			String propertiesPath, String[] names);

	/**
	 * migrate historical data and save to f5
	 * @param server               host name
	 * @param agentType            agent topology object type
	 * @param hierarchy            instances hierarchy depth (negative means all levels)
	 * @param instancesFilter      instances filter
	 * @param metricsFilter        metrics filter
	 * @param from                 start collection
	 * @param dataSpan             data span
	 * @throws Fgl4MigrationException if error occurs
	 */
	void migrateHistData(String server, String agentType, int hierarchy, String instancesFilter, String metricsFilter, long from, Fgl4AgentDataSpan dataSpan) throws Fgl4MigrationException;
	
	/**
	 * De-registers baseline for migration.
	 *
	 * @param dcmName DCM name.
	 */
	void unregisterMigrationBaseline(String dcmName);
	
	/**
	 * get migration units for a baseline to be used by wizard
	 * @param baselineName baseline name
	 * @return File of migration units
	 */
	File getMigrationUnits(String baselineName);

	/**
	 * get cartridge id by dcm name, such as extract CartridgeId from "quest.java.snapshots-8.1" to "snapshots"
	 * @return cartridge id
	 */
	String getCartridgeIdByDcmName(String dcmName);

	/**
	 * get migration baseline file saved by wizard
	 */
	File getMigrationBaseline(String baselineName);
	
	/**
	 * get all migration xml file
	 */
	File getMigrationXmlFile(String baselineName);

	/**
	 * get all migration baseline file names
	 */
	Collection<String> getRegisteredMigrationBaseline();

	/**
	 * get all cdt file name which match agentType
	 */
	Collection<String> getCdtFilePathByAgentType(String agentType);
	
	/**
	 * get all cdt file name
	 */
	MultiValueMap getAllCdts();
}
