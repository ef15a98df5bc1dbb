package com.raldaro.nitro.service.sl.interfaces.installer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Installers are addressed by filename, both for their contents and for their metadata.
 */
public interface InstallerRepositoryServiceSL {
	
	/**
	 * Enumerates the installers available to install from.
	 * @return a list of installers
	 */
	List<InstallerInfoSL> listInstallers();
	
	/**
	 * Retrieves the binary InputStream for the installable indexed by the given filename.
	 * @param filename The filename of the installer to retrieve
	 * @return The binary InputStream for the requested installable
	 */
	InputStream getInstaller(String filename) throws FileNotFoundException;
	
	/**
	 * Retrieves the InstallerInfoSL for the installer indexed by the given filename.
	 * @param filename The filename of the installer to retrieve the InstallerInfoSL from
	 * @return The InstallerInfoSL for the requested installable
	 */
	InstallerInfoSL getInstallerInfo(String filename);
	
}
