/*
 * Wraps an InstallerInfo together with the cartridge and component it belongs to, and resolves the
 * installer's file inside an agent directory. The descriptive getters delegate to InstallerInfo,
 * while the cartridge and component getters refuse to work when those references are null.
 * Equality and hashing use only the ID.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class Installer implements com.raldaro.nitro.service.agent.spi.Installer {
	protected final Cartridge cartridge;

	protected final Component component;

	protected final InstallerInfo installerInfo;

	protected final String mId;

	protected final File file;

	public Installer(String id, InstallerInfo installerInfo, Cartridge cartridge,
			Component component, File agentDirectory) {
		this.installerInfo = installerInfo;
		this.cartridge = cartridge;
		this.component = component;
		// The path is only built here and the file is not opened; for example, agent directory
		// "/agents" with filename "x.zip" gives "/agents/x.zip".
		this.file = new File(agentDirectory, installerInfo.getFilename());
		this.mId = id; 
	}

	@Override
	public Cartridge getCartridge() {
		// A null cartridge marks the installer as inactive; getCartridgeName and
		// getCartridgeVersion go through this check as well.
		if (cartridge == null) {
			throw new IllegalStateException("Installer object not active, Cartridge unavailable");
		}
		return cartridge;
	}

	@Override
	public Component getComponent() {
		if (component == null)
			throw new IllegalStateException("Installer object not active, Component unavailable");
		return component;
	}

	@Override
	public String getAttribute(String key) {
		// Reads the component field directly, without the null check done in getComponent.
		return component.getSingleAttribute(key);
	}

	@Override
	public InputStream getInputStream() throws FileNotFoundException {
		// Each call opens a new stream, which the caller must close; a file absent from the agent
		// directory raises FileNotFoundException.
		return new FileInputStream(file);
	}
	
	@Override
	public String getID() {
		return mId;
	}
	
	@Override
	public boolean equals(Object o) {
		// Exact class comparison, so an instance of a subclass never equals a base instance, even
		// with the same ID.
		if (o == null || !o.getClass().equals(getClass())) {
			return false;
		}
		Installer tmp = (Installer) o;
		return tmp.getID().equals(getID());
	}
	
	@Override
	public int hashCode() {
		return getID().hashCode();
	}

	@Override
	public String getArch() {
		// Returns the target architecture kept by InstallerInfo, not its legacy arch value; the
		// other platform getters below do the same.
		return installerInfo.getArch();
	}

	@Override
	public String getFilename() {
		return installerInfo.getFilename();
	}

	@Override
	public String getName() {
		return installerInfo.getName();
	}

	@Override
	public String getOs() {
		return installerInfo.getOs();
	}

	@Override
	public String getOsVersion() {
		return installerInfo.getOsVersion();
	}

	@Override
	public String getLocale() {
		return installerInfo.getLocale();
	}

	@Override
	public String getVersion() {
		return installerInfo.getVersion();
	}

	@Override
	public String getType() {
		return installerInfo.getType();
	}

	@Override
	public String getCartridgeName() {
		return getCartridge().getIdentity().getName();
	}

	@Override
	public String getCartridgeVersion() {
		return getCartridge().getIdentity().getVersion();
	}

	@Override
	public String getComponentName() {
		return getComponent().getIdentity().getName();
	}

	@Override
	public String getComponentVersion() {
		return getComponent().getIdentity().getVersion();
	}
}
