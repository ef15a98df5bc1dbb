package com.raldaro.nitro.api.credentials;

import java.util.List;

/**
 * Credential Manager will route queries to all supported remote credential clients
 *
 */
public interface CredentialManager {
    /**
     * Executes a provided query . Returns all results from the various supported remote credential clients
     *
     * @param query query to resolve
     * @return Results will be empty if no credentials were found (return value will not be `null`)
     */
    List<Credential> executeQuery(CredentialQuery query);

    /**
     * Reports an event.
     *
     * @param event event to report
     */
    void submitEvent(CredentialEvent event);
}
