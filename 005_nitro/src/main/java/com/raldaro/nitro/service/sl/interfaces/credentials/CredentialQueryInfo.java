package com.raldaro.nitro.service.sl.interfaces.credentials;

import java.net.InetAddress;
import java.util.Set;

/**
 * Details of the credential query behind an event: timing, target, source, purpose and the
 * lockboxes and types in scope.
 */
public interface CredentialQueryInfo {
    /**
     * Returns the time at which the request was received by the server.
     *
     * @return the query timestamp
     */
    long getQueryTimestamp();
    
    /**
     * Returns the unique ID assigned to the query by the server.
     *
     * @return the query ID
     */
    long getQueryId();

    /**
     * Gets the set of lockbox IDs associated with the query.  If no filter
     * was explicitly applied, the set includes all of the lockboxes that the agent
     * user can access.
     *
     * @return a set of lockbox IDs
     */
    Set<? extends String> getLockboxIds();
    
    /**
     * Retrieves the value of an arbitrary property.
     *
     * @param key the property identifier
     * @return the value of the specified property
     */
    String getProperty(String key);
    
    /**
     * Retrieves the set of property keys defined for this request.
     *
     * @return the set of property keys
     */
    Set<String> getPropertyNames();
    
    /**
     * Returns the host name associated with the query.  This property
     * provides information about the resource for which a credential was
     * requested.
     *
     * @return the host name
     */
    String getTargetHostName();

    /**
     * Returns the host address associated with the query.  This property
     * provides information about the resource for which a credential was
     * requested.
     *
     * @return the host address
     */
    InetAddress getTargetAddress();

    /**
     * Returns the network port associated with the query. This property provides
     * information about the resource for which a credential was requested.
     * A value of zero means that no port has been set.
     *
     * @return the network port
     */
    int getTargetPort();

    /**
     * Returns the host name associated with the source of the request.
     * This property provides information about the entity that requested a
     * credential, such as a monitor process.
     *
     * @return the host name
     */
    String getSourceHostName();

    /**
     * Returns the host address associated with the source of the request.
     * This property provides information about the entity that requested a
     * credential, such as a monitor process.
     *
     * @return the host address
     */
    InetAddress getSourceAddress();

    /**
     * Returns the purpose of the credential, such as "Exchange" or "Inventory".
     * This value can be used to filter the subset of credentials used to process the query.
     *
     * @return the credential purpose
     */
    String getPurpose();
    
    /**
     * Gets a set of identifiers of credential types used for this query.
     *
     * @return a set of credential types as strings
     */
    Set<? extends String> getCredentialTypes();
}
