/*
 * Describes an installable package by its identity, target platform, and cartridge or component
 * details. Named attributes are looked up by string, and the package contents open as a stream
 * that may fail with FileNotFoundException.
 */
package com.raldaro.nitro.service.agent.spi;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface Installer {
    public String getID();
	
	public String getName();
	
	public String getVersion();
	
	public String getOs();
	
	public InputStream getInputStream() throws FileNotFoundException;
	
	public String getOsVersion();
	
	public String getArch();
	
	public String getFilename();
	
	public String getType();
	
	public String getAttribute(String attributeName);

	public String getLocale();

	public String getCartridgeName();

	public String getCartridgeVersion();

	public String getComponentName();

	public String getComponentVersion();

}
