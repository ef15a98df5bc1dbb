package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Collection;

/**
 * A package for an agent type.
 * 
 */
public interface AgentPackageInstaller extends EntityInfo {

	/**
	 * Redeclared from EntityInfo, so the package ID and name keep the same meaning there.
	 */
	String getId();

	String getName();

	/**
	 * Get the name of the operating system supported by this package.
	 * 
	 * @return the name of the operating system supported by this package
	 */
	String getOSName();

	/**
	 * Get the version of the operating system supported by this package.
	 * 
	 * @return the version of the operating system supported by this package
	 */
	String getOSVersion();

	/**
	 * Get the architecture supported by this package.
	 * 
	 * @return the architecture supported by this package
	 */
	String getArchitecture();

	/**
	 * Get the ISO locale options supported by this package.
	 * 
	 * @return the ISO locale options supported by this package
	 */
	Collection<String> getLocales();
	
	/**
	 * Returns the remote client through which this package can be installed.
	 */
	RemoteClient getRemoteClient();
}
