package com.raldaro.nitro.service.sl.interfaces.credentials.access;

import com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox;

import java.net.InetAddress;

/**
 * This interface represents a credential data query request.
 * 
 * This request object allows specifying different parameters according to information about the target of
 * the data query. Those parameters are then compared against the configured resource mappings for each credential
 * in all lockboxes to determine if a particular credential is compatible and can be given to the requester.
 * 
 */
public interface CredentialDataQuery {

    /**
     * Set the host name for the target server.
     * 
     * @param targetHostName the target server host name.
     */
    void setTargetHostName(String targetHostName);

    /**
     * Set the IP address for the target server.
     * 
     * @param targetAddress the target server IP address.
     */
    void setTargetAddress(InetAddress targetAddress);

    /**
     * Set the port number for the target server.
     * 
     * @param targetPort the target server port number.
     */
    void setTargetPort(int targetPort);

    /**
     * Set the host name for the source server.
     * 
     * @param sourceHostName the source server host name.
     */
    void setSourceHostName(String sourceHostName);

    /**
     * Set the IP address for the source server.
     * 
     * @param sourceAddress the source server IP address.
     */
    void setSourceAddress(InetAddress sourceAddress);

    /**
     * Set the purpose of the credential.
     * 
     * @param purpose the purpose of the credential.
     */
    void setPurpose(String purpose);

    /**
     * Add a new credential type to match for this data query.
     * 
     * @param credentialTypeName the type of the credential.
     */
    void addCredentialType(String credentialTypeName);

    /**
     * Add an attribute to this data query.
     * 
     * @param attributeName the name of the credential attribute.
     * @param attributeValue the value of the credential attribute.
     */
    void setProperty(String attributeName, String attributeValue);

    /**
     * Add a new lockbox to this data query. If none is specified, all available lockboxes will be queried.
     * 
     * @param lockbox the lockbox to add.
     */
    void addLockbox(Lockbox lockbox);
}
