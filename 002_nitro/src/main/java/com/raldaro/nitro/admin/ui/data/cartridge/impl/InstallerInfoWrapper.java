package com.raldaro.nitro.admin.ui.data.cartridge.impl;

import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import java.util.Locale;

/**
 * Wrapper to add locale support to original InstallerInfoSL
 * property getters
 *
 */
public class InstallerInfoWrapper {
    /**
     * Creates a new wrapper around the given installer info.
     *
     * @param org The installer info to wrap.
     * @param mLocale The locale to use.
     */
    public InstallerInfoWrapper(InstallerInfoSL org, Locale mLocale) {
        // The locale is only stored here and exposed through getLocale; none of the getters in
        // this class read it.
        setLocale(mLocale);

        this.original = org;
        // The id is copied once at construction, so getId and getEscapedId keep returning this
        // value even if the wrapped object's id changes later.
        this.id = this.original.getId();
    }

    /**
     * Get installer name.
     *
     * @return The name of this installer.
     */
    public String getName() {
        // Every string getter maps null to an empty string, so callers can render or concatenate
        // the result without a null check.
        if (this.original.getName() == null) {
            return "";
        }
        return this.original.getName();
    }

    /**
     * Return true iff this is a manual installer.
     *
     * @return true iff this is a manual installer.
     */
    public boolean getIsManualInstaller() {
        // The comparison is case-sensitive, so a type of "Manual" is not treated as a manual
        // installer; isManual gives the same answer.
        if ((this.original.getType() != null) && this.original.getType().equals("manual")) {
            return true;
        }
        return false;
    }

    /** The unique id of this installer */
    private String id;

    /**
     * Get the unique id of this object.
     *
     * @return The unique ID.
     */
    public String getId() {
        return this.id;
    }

    /**
     * Get the CPU architecture this installer uses.
     *
     * @return CPU architecture (e.g., x86)
     */
    public String getArch() {
        if (this.original.getArch() == null) {
            return "";
        }
        return this.original.getArch();
    }

    /**
     * Get the name of the installer's locale.
     *
     * @return The name of the installer's locale.
     */
    public String getInstallerLocale() {
        if (this.original.getInstallerLocale() == null) {
            return "";
        }
        return this.original.getInstallerLocale();
    }

    /**
     * Get name of the cartridge this installer is for.
     *
     * @return name of the cartridge this installer is for.
     */
    public String getCartridgeName() {
        if (this.original.getCartridgeName() == null) {
            return "";
        }
        return this.original.getCartridgeName();
    }

    /**
     * Get cartridge version of cartridge this installer is for.
     *
     * @return cartridge version of cartridge this installer is for.
     */
    public String getCartridgeVersion() {
        if (this.original.getCartridgeVersion() == null) {
            return "";
        }
        return this.original.getCartridgeVersion();
    }

    /**
     * Get name of component this installer is for.
     *
     * @return name of component this installer is for.
     */
    public String getComponentName() {
        if (this.original.getComponentName() == null) {
            return "";
        }
        return this.original.getComponentName();
    }

    /**
     * Get version of component this installer is for.
     *
     * @return version of component this installer is for.
     */
    public String getComponentVersion() {
        if (this.original.getComponentVersion() == null) {
            return "";
        }
        return this.original.getComponentVersion();
    }

    /**
     * Get file name
     *
     * @return file name
     */
    public String getFilename() {
        if (this.original.getFilename() == null) {
            return "";
        }
        return this.original.getFilename();
    }

    /**
     * Get the OS installer was built for.
     *
     * @return OS installer was built for.
     */
    public String getOs() {
        if (this.original.getOS() == null) {
            return "";
        }
        return this.original.getOS();
    }

    /**
     * Get the OS version installer was built for.
     *
     * @return OS version installer was built for.
     */
    public String getOsVersion() {
        if (this.original.getOSVersion() == null) {
            return "";
        }
        return this.original.getOSVersion();
    }

    /**
     * Get version string under which this installer is registered.
     *
     * @return version string under which this installer is registered
     */
    public String getVersion() {
        if (this.original.getVersion() == null) {
            return "";
        }
        return this.original.getVersion();
    }

    /**
     * Is it a manual installer?
     *
     * @return true iff the installer type is "manual".
     */
    public boolean isManual() {
        if (this.original.getType() == null) {
            return false;
        } else {
            if (this.original.getType().equals("manual")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the id with each backslash doubled, for example a\b becomes a\\b; the id must not be
     * null, or indexOf throws.
     */
    public String getEscapedId() {
        return addBackSlash(id);
    }

    // Doubles every backslash in the given string.
    private String addBackSlash(String value) {
        int index = value.indexOf("\\");
        if (index == -1) {
            return value;
        }
        // Recursion goes one level per backslash, and only the text after each match is rescanned,
        // so doubled output is never doubled again.
        return value.substring(0, index) + "\\\\" + addBackSlash(value.substring(index + 1));
    }

    /**
     * Stored for callers; no getter in this class reads it.
     */
    private Locale locale;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    private InstallerInfoSL original;
}
