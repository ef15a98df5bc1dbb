package com.raldaro.nitro.service.sl.interfaces.credentials.access;

import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementException;
import com.raldaro.nitro.service.sl.interfaces.credentials.LockboxPassword;
import com.raldaro.nitro.service.sl.interfaces.credentials.ProtectedCredential;

import java.util.List;

/**
 * This interface provides access to stored credential instances and their passwords. Credential data objects
 * are retrieved in a two-step process: first the query is executed to identify which credentials can be
 * provided to the requester, then the lockbox password must be provided to retrieve the actual credential
 * data.
 * 
 * First create a requester info object to identify which server is requesting the credentials. Then execute
 * a credential data query to get a collection of potentially available credentials. Then identify the actual
 * credential you want to retrieve and use that credential and the corresponding lockbox password to open that
 * specific credential to the requester.
 * 
 */
public interface CredentialDataAccessService {

    /**
     * Create an empty credential data query request.
     * 
     * @param requesterInfo the identification of the requester server for this credential data query.
     * @return the newly created credential data query request.
     */
    CredentialDataQuery createQuery(RequesterInfo requesterInfo);

    /**
     * Create an empty requester information object.
     * 
     * @return the newly created requester information object.
     */
    RequesterInfo createRequesterInfo();

    /**
     * Execute a credential data query to identify which credentials can be provided to the requester and along
     * what conditions.
     * 
     * @param query the credential data query request.
     * @return a list of in-memory objects identifying each of the credentials, but without the actual secret
     * data.
     * @throws CredentialManagementException if there is an error executing the query.
     */
    List<? extends ProtectedCredential> executeQuery(CredentialDataQuery query) throws CredentialManagementException;

    /**
     * Retrieve the data for the credential within the given lockbox that matching the specified credential in
     * the query.
     * 
     * @param credential the credential to be provided.
     * @param lockboxPassword the password to the lockbox containing the credential.
     * @param requesterInfo the identification of the requester server for this credential data query, must be
     * the same as the one used for the query.
     * @return the retrieved credential data object.
     * @throws CredentialManagementException if there is an error retrieving the credential.
     */
    CredentialData retrieveCredentialData(ProtectedCredential credential, LockboxPassword lockboxPassword,
            RequesterInfo requesterInfo) throws CredentialManagementException;
}
