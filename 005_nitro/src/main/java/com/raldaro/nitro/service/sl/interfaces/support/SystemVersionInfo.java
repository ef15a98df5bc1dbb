/*
 * Read-only accessors report server and WCF build and version strings, plus the JVM's name, vendor
 * and version and the OS architecture, name, patch and version.
 */
package com.raldaro.nitro.service.sl.interfaces.support;

public interface SystemVersionInfo {

    public String getServerBuild();

    public String getServerVersion();

    public String getWcfBuild();

    public String getWcfVersion();

    public String getJvmName();

    public String getJvmVendor();

    public String getJvmVersion();

    public String getOsArch();

    public String getOsName();

    public String getOsPatch();

    public String getOsVersion();
}
