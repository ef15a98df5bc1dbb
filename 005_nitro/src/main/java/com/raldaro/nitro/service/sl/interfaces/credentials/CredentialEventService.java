package com.raldaro.nitro.service.sl.interfaces.credentials;

import java.util.Collection;

/**
 * Build a query with createCredentialEventQuery, set filters, then pass it to execute; results
 * come back oldest first.
 */
public interface CredentialEventService {
    /**
     * Creates a new {@link CredentialEventQuery} instance with no filters applied.
     *
     * @return a {@link CredentialEventQuery} instance
     */
    CredentialEventQuery createCredentialEventQuery();

    /**
     * Performs a credential event query.  The resulting events are returned oldest
     * first.
     *
     * @param query the query to be performed
     * @return credential management events that match the query
     * @throws CredentialManagementException if there was an error executing the query
     */
    Collection<? extends CredentialManagementEvent> execute(CredentialEventQuery query)
        throws CredentialManagementException;
}
