package com.raldaro.nitro.service.sl.interfaces;

/**
 * Identifies the version and build of a component.
 */
public interface VersionInfo {
    /**
     * Gets the version identifier that uniquely identifies the version and build.
     * 
     * @return The version identifier.
     */
    String getVersionID();
}
