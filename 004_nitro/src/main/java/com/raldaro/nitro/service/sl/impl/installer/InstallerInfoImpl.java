/*
 * Adapts an agent-side Installer to the InstallerInfoSL interface by holding one Installer and
 * forwarding each interface getter to it. Nothing is cached: every value is read from the wrapped
 * Installer at call time, so results follow any change in that object.
 */
package com.raldaro.nitro.service.sl.impl.installer;

import com.raldaro.nitro.service.agent.spi.Installer;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

public class InstallerInfoImpl implements InstallerInfoSL {

    /**
     * Fixed at construction and never checked for null; a null here shows up as a
     * NullPointerException on the first forwarded getter.
     */
    private final Installer installer;

    public InstallerInfoImpl(Installer installer) {
        this.installer = installer;
    }

    /**
     * Not part of InstallerInfoSL; it hands back the wrapped reference itself, so changes made
     * through it are seen by this wrapper.
     */
    public Installer getInstaller() {
        return installer;
    }

    @Override
    public String getId() {
        // Method names differ between the two interfaces (getId to getID, getOS to getOs,
        // getInstallerLocale to getLocale), so a rename on either side must be matched here.
        return installer.getID();
    }

    @Override
    public String getName() {
        return installer.getName();
    }

    @Override
    public String getVersion() {
        return installer.getVersion();
    }

    @Override
    public String getOS() {
        return installer.getOs();
    }

    @Override
    public String getOSVersion() {
        return installer.getOsVersion();
    }

    @Override
    public String getArch() {
        return installer.getArch();
    }

    @Override
    public String getInstallerLocale() {
        return installer.getLocale();
    }

    @Override
    public String getFilename() {
        return installer.getFilename();
    }

    @Override
    public String getCartridgeName() {
        return installer.getCartridgeName();
    }

    @Override
    public String getCartridgeVersion() {
        return installer.getCartridgeVersion();
    }

    @Override
    public String getComponentName() {
        return installer.getComponentName();
    }

    @Override
    public String getComponentVersion() {
        return installer.getComponentVersion();
    }

    @Override
    public String getType() {
        return installer.getType();
    }
}
