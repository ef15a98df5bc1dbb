/*
 * Installer handler whose installs return a status object and notify a listener on completion.
 * Package data comes either as a raw stream or as InstallerData.
 */
package com.raldaro.nitro.service.agent.spi;

import java.io.InputStream;

public interface MultiphaseRemoteInstallerHandler

	extends RemoteInstallerHandler

{
	
	
	public
	InstallationStatus
	installPackage(
		String fname,
		String itype,
		InputStream pkgData,
		InstallationStatusListener statusListener)
		;


	public
	InstallationStatus
	installPackage(
		String fname,
		String itype,
		InstallerData pkgData,
		InstallationStatusListener statusListener)
		;
	
		
}
