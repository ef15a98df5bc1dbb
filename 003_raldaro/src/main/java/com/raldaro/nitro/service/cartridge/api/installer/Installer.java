/*
 * Pairs an installer's metadata with the cartridge and component it belongs to, and opens the
 * installer file found under a cartridges directory. Metadata getters hand off to InstallerInfo.
 * Cartridge and component name and version getters go through guarded accessors that throw
 * IllegalStateException when the reference is null. Equality and hashing rest only on the id
 * string.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;

public class Installer implements com.raldaro.nitro.service.agent.spi.Installer {

    protected final Cartridge cartridge;
    protected final Component component;
    protected final InstallerInfo installerInfo;
    protected final File file;
    protected final String mId;

    public Installer(String id, InstallerInfo installerInfo, Cartridge cartridge,
                     Component component, File cartridgesDir) {
        this.installerInfo = installerInfo;
        this.cartridge = cartridge;
        this.component = component;
        // The file path is resolved once here, so getInputStream always opens this File relative
        // to cartridgesDir.
        this.file = new File(cartridgesDir, installerInfo.getFilename());
        mId = id;
    }

    public Cartridge getCartridge() {
        // A null cartridge marks the installer as inactive, and the getters built on this accessor
        // fail with this message.
        if (cartridge == null) {
            throw new IllegalStateException("Installer object not active, Cartridge unavailable");
        }
        return cartridge;
    }

    public Component getComponent() {
        if (component == null) {
            throw new IllegalStateException("Installer object not active, Component unavailable");
        }
        return this.component;
    }

    public String getAttribute(final String name) {
        // This reads the component field directly rather than through getComponent, so a null
        // component raises NullPointerException here.
        return component.getSingleAttribute(name);
    }

    public InputStream getInputStream() throws FileNotFoundException {
        // Each call opens a new stream that the caller must close, and it throws
        // FileNotFoundException if the file is absent.
        return new FileInputStream(file);
    }

    public String getID() {
        return mId;
    }

    @Override
    public boolean equals(final Object obj) {
        // Requiring the exact same class means an instance of a subclass never equals a base
        // Installer with the same id.
        if (obj != null && obj.getClass().equals(this.getClass())) {
            final Installer other = (Installer) obj;
            return other.getID().equals(getID());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This matches equals by hashing the id alone.
        return getID().hashCode();
    }


    public String getArch() {
        return installerInfo.getArch();
    }

    public String getFilename() {
        return installerInfo.getFilename();
    }

    public String getName() {
        return installerInfo.getName();
    }

    public String getOs() {
        return installerInfo.getOs();
    }

    public String getOsVersion() {
        return installerInfo.getOsVersion();
    }

    public String getLocale() {
        return installerInfo.getLocale();
    }

    public String getVersion() {
        return installerInfo.getVersion();
    }

    public String getType() {
        return installerInfo.getType();
    }

    public Collection<? extends AgentType> getAgentTypes() {
        return installerInfo.getAgentTypes();
    }

    public String getCartridgeName() {
        // Going through getCartridge gives IllegalStateException rather than NullPointerException
        // when there is no cartridge.
        return getCartridge().getIdentity().getName();
    }

    public String getCartridgeVersion() {
        return getCartridge().getIdentity().getVersion();
    }

    public String getComponentName() {
        return getComponent().getIdentity().getName();
    }

    public String getComponentVersion() {
        return getComponent().getIdentity().getVersion();
    }

}
