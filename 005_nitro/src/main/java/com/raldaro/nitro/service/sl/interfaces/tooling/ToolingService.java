package com.raldaro.nitro.service.sl.interfaces.tooling;

import java.util.Collection;
import java.util.List;

/**
 * The tooling service interface
 */

public interface ToolingService {
	/**
	 * Every method here declares ToolingServiceException, which is unchecked, so the throws
	 * clauses document failures but do not force callers to catch them.
	 */
	String exportMonitoringPolicy(String domainName, String policyName, String hostComputer, String userName) throws ToolingServiceException;
	String exportUnassignedMonitoringPolicy(String domainName, String policyName) throws ToolingServiceException;
	void deploy(String filename, String hostComputer, String userName) throws ToolingServiceException;
	void undeploy(String domainName, String hostComputer, String userName, String applicationName) throws ToolingServiceException;
	
	/** Retrieves a list of currently available cartridges.
	 * 
	 *  NOTE: This requires that the given host computer/profile combination
	 *  be actively monitored.  */
	Collection<String> listCartridges(String hostComputer, String userName, boolean getExtendedInfo) throws ToolingServiceException;
	
	/** Retrieves a list of any WCF modules installed for this agent. If no WCF modules are deployed the method
	 *  returns an empty collection.  */
	Collection<String> listWCFModules(String hostComputer, String userName) throws ToolingServiceException;
	/**
	 * Returns the raw bytes of the module archive at the given path, as named by an entry from
	 * listWCFModules.
	 */
	byte[] getWCFModueArchive(String path, String hostComputer, String userName) throws ToolingServiceException;

	/**
	 * Unlike the other methods, this takes no host or user, so the result does not depend on a
	 * monitored agent.
	 */
	List<String> getInstalledAdaptersNames() throws ToolingServiceException;
}
