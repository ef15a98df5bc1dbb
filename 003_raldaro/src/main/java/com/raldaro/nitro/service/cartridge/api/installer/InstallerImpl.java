/*
 * Binds one installer's deployer metadata to the cartridge and component that own it and to the
 * installer file on disk, and exposes them through the Installer interface. Platform, type, name
 * and agent-type getters delegate to InstallerInfo. Cartridge and component names and versions go
 * through getCartridge and getComponent, which throw IllegalStateException when the owner
 * reference is null. The file is resolved once at construction, and equality and hashing use the
 * ID string alone.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.agent.spi.Installer;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Internal implementation of an installer.
 * <p>
 * This does NOT represent the information in "deployer.xml", which is represented by InstallerInfo.
 */
public class InstallerImpl implements Installer {
    /**
     * A null cartridge or component marks the object as not active; the checked getters below turn
     * that into an IllegalStateException rather than a NullPointerException.
     */
    protected final Cartridge cartridge;
    protected final Component component;
    protected final File      file;           // base directory + InstallerInfo.filename
    protected final String    mId;
    protected final InstallerInfo installerInfo;

    public InstallerImpl(String id, InstallerInfo installerInfo, Cartridge cartridge, Component component, File base) {
        this.installerInfo = installerInfo;
        this.cartridge = cartridge;
        this.component = component;
        // Resolved once here, so later changes to the info's filename are not seen; per
        // java.io.File, a null base makes the filename resolve on its own, relative to the working
        // directory.
        this.file = new File(base, installerInfo.getFilename());
        this.mId = id;
    }

    @Override
    public Cartridge getCartridge() {
        if (this.cartridge == null)
            throw new IllegalStateException("Installer object not active, Cartridge unavailable");
        return this.cartridge;
    }

    @Override
    public Component getComponent() {
        if (this.component == null)
            throw new IllegalStateException("Installer object not active, Component unavailable");
        return this.component;
    }

    @Override
    public String getAttribute(String name) {
        return this.component.getSingleAttribute(name);
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        // Each call opens a new stream on the resolved file, which the caller must close; a
        // missing or unreadable file gives FileNotFoundException.
        return new FileInputStream(this.file);
    }

    @Override
    public String getID() {
        return this.mId;
    }

    @Override
    public boolean equals(Object o) {
        // Compares exact runtime classes, so a subclass instance never equals a plain
        // InstallerImpl even with the same ID.
        if (o == null || !o.getClass().equals(this.getClass()))
            return false;

        InstallerImpl installer = (InstallerImpl) o;
        // Two installers with the same ID are equal even if their cartridges, components or files
        // differ; hashCode uses the same ID, so the ID must be non-null for both to work.
        return installer.getID().equals(this.getID());
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }

    @Override
    public String getArch() {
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
    public Collection<? extends AgentType> getAgentTypes() {
        return installerInfo.getAgentTypes();
    }

    @Override
    public String getCartridgeName() {
        // Goes through getCartridge, so on an object that is not active this throws
        // IllegalStateException instead of returning null; the component getters below behave the
        // same way.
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
