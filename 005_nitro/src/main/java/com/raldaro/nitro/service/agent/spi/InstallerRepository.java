package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;

import java.util.List;

/**
 * Holds the installers that RemoteInstallerHandler implementations use to accept or reject
 * packages.
 */
@CoreService
public interface InstallerRepository {
	
	/**
	 * Add a list of installers to the repository. These installers are used
	 * by {@link RemoteInstallerHandler} for accepting or rejecting specific packages. 
	 * 
	 * @param installers one or more installers
	 */
	public void addInstallers(List<Installer> installers);
	
	/**
	 * Remove a list of installers from the repository. 
	 * 
	 * @param installers one ore more installers
	 */
	public void removeInstallers(List<Installer> installers);
	
	/**
	 * List all installers in the repository. 
	 * @return a non-null list of installers, possibly empty
	 */
	public List<Installer> listInstallers();
}
