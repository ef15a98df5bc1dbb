/*
 * Identifies a remote home by host name, local id and display name.
 */
package com.raldaro.nitro.api.client;

public interface RemoteHome {
    String getHostName();
    String getLocalId();
    String getDisplayName();
}
