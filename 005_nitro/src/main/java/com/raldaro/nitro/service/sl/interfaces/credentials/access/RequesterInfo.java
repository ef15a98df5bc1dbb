package com.raldaro.nitro.service.sl.interfaces.credentials.access;

/**
 * This interface represents the information that identifies a server requesting credentials from the CDA.
 * 
 */
public interface RequesterInfo {

    /**
     * Set the client type for the requesting client.
     * 
     * @param clientType the client type identifier.
     */
    void setClientType(String clientType);
}
