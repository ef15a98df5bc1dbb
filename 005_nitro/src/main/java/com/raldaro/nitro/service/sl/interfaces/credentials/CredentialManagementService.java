package com.raldaro.nitro.service.sl.interfaces.credentials;

import com.raldaro.nitro.service.sl.interfaces.credentials.mapping.CredentialResourceMapping;
import com.raldaro.nitro.service.sl.interfaces.credentials.mapping.ResourceMappingField;
import com.raldaro.nitro.service.sl.interfaces.credentials.type.CredentialType;

import java.util.Collection;
import java.util.List;

/**
 * Entry point for credential clients, lockboxes, credentials, types and resource mappings.
 */
public interface CredentialManagementService {
    /**
     * Returns a list containing all of the {@link com.raldaro.nitro.service.sl.interfaces.credentials.CredentialClient}
     * instances that are connected to the server.
     *
     * @return a collection containing all connected {@link com.raldaro.nitro.service.sl.interfaces.credentials.CredentialClient}
     *         instances
     */
    Collection<? extends CredentialClient> listCredentialClients();

    /**
     * Retrieves the {@link com.raldaro.nitro.service.sl.interfaces.credentials.CredentialClient}
     * having the specified ID.
     *
     * @param id a credential client ID
     * @return the {@link com.raldaro.nitro.service.sl.interfaces.credentials.CredentialClient}
     *         having the specified ID, or null if there is no matching client
     */
    CredentialClient getCredentialClient(String id);

    /**
     * Returns a collection containing all of the {@link Lockbox} instances available
     * to the caller.
     *
     * @return a list containing all available {@link Lockbox} instances
     */
    Collection<? extends Lockbox> listLockboxes();

    /**
     * Retrieves the {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     * having the specified ID.
     *
     * @param id a lockbox ID
     * @return the {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     *         having the specified ID, or null if there is no matching lockbox
     */
    Lockbox getLockbox(String id);

    /**
     * Creates a new {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     * instance.
     *
     * @param name the name to assign to the new lockbox
     * @param password the password to assign to the new lockbox
     * @return the newly-created {@link Lockbox} instance
     * @throws CredentialManagementException if a {@link Lockbox} having the specified name
     *         already exists or if there was an error creating the new lockbox
     */
    Lockbox createLockbox(String name, LockboxPassword password)
        throws CredentialManagementException;

    /**
     * Deletes an existing {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     * instance.
     *
     * @param lockbox the {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     *        to be deleted
     * @throws CredentialManagementException if there was an error deleting the lockbox
     */
    void deleteLockbox(Lockbox lockbox)
        throws CredentialManagementException;

    /**
     * Changes the password for an existing {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     * instance.
     *
     * @param lockbox the {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     *        instance for which to change the password
     * @param oldPassword the current password for the {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     * @param newPassword the new password to use for the {@link com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox}
     * @throws CredentialManagementException if there was an error changing the password
     */
    void changeLockboxPassword(Lockbox lockbox, LockboxPassword oldPassword,
        LockboxPassword newPassword)
        throws CredentialManagementException;

    /**
     * Returns the built-in Lockbox that is always available, even when the
     * user has not yet created any other lockboxes.
     *
     * @return the built-in open Lockbox
     */
    Lockbox getOpenLockbox();

    /**
     * Returns the default Lockbox configured for this user.  If no default
     * Lockbox has been set, returns the same thing as {@link #getOpenLockbox()}.
     *
     * @return the default {@link Lockbox}
     * @throws CredentialManagementException if there was an error getting the
     *         default Lockbox
     */
    Lockbox getDefaultLockbox()
        throws CredentialManagementException;

    /**
     * Creates a new {@link ListCredentialsRequest} for retrieving credential list objects or IDs.
     *
     * @return a {@link ListCredentialsRequest}
     */
    ListCredentialsRequest createProtectedCredentialQuery();

    /**
     * Returns a collection of {@link com.raldaro.nitro.service.sl.interfaces.credentials.ProtectedCredential}
     * instances matching the criteria specified by the request object.
     *
     * @param request the request object
     * @return a collection of matching {@link ProtectedCredential} instances
     * @throws CredentialManagementException if the request is malformed
     */
    Collection<? extends ProtectedCredential> listCredentials(ListCredentialsRequest request)
        throws CredentialManagementException;

    /**
     * Changes the sort order of the specified credentials.  The collection passed
     * in should contain at least one credential from each applicable credential type.
     *
     * @param orderedCredentialList an ordered list of credentials.  The collection passed
     *        in should contain at least one credential from each applicable credential
     *        type
     */
    void reorderCredentials(List<? extends ProtectedCredential> orderedCredentialList)
        throws CredentialManagementException;

    /**
     * Sorts the specified credential collection by type and name.  The sort algorithm
     * places non-enabled credentials after enabled credentials.
     *
     * @param credentials the credentials to be sorted
     * @return the sorted credentials
     */
    List<? extends ProtectedCredential> sortCredentials(Collection<? extends ProtectedCredential> credentials);

    /**
     * Retrieves a {@link ProtectedCredential} by ID, or null if there is no matching credential
     * visible to the current user.
     *
     * @param id the credential ID
     * @return a {@link ProtectedCredential}, or null if there is no matching credential
     *         visible to the current user
     */
    ProtectedCredential getCredential(String id);

    /**
     * Retrieves a credential type by ID.
     *
     * @param id the credential type ID
     * @return a {@link CredentialType}, or null if there is no matching type
     */
    CredentialType getCredentialType(String id);

    /**
     * Returns a list of credential types available on the server.
     *
     * @return a list of {@link CredentialType} instances
     */
    Collection<? extends CredentialType> listCredentialTypes();
    
    /**
     * Returns a list of credential purposes found across a user's credentials according to
     * credential type and resource type.
     * 
     * @return a list of credential purpose strings
     */
    Collection<? extends String> listCredentialPurposes();

    /**
     * Creates a new {@link CredentialEditor} for the specified lockbox.
     *
     * @param lockbox a {@link Lockbox}
     * @return a {@link CredentialEditor} for the specified lockbox
     * @throws CredentialManagementException if the lockbox does not support
     *         credential creation
     */
    CredentialEditor createCredentialEditor(Lockbox lockbox)
        throws CredentialManagementException;

    /**
     * Gets the resource mapping for a credential.
     * The resource mapping maps a set of resource properties to be matched against the
     * properties specified in credential query requests.  It also includes the credential
     * query response path, indicating which piece of credential data should be returned to
     * the caller.
     *
     * @param credential the credential for which to retrieve the resource mapping
     * @return the resource mapping associated with the specified credential
     */
    CredentialResourceMapping getResourceMapping(ProtectedCredential credential);

    /**
     * Updates a {@link CredentialResourceMapping} instance.
     *
     * @param resourceMapping the {@link CredentialResourceMapping} instance to be saved
     */
    void updateResourceMapping(CredentialResourceMapping resourceMapping)
        throws CredentialManagementException;
    
    /**
     * Copies the resource mapping from the source credential to the target credential.
     * 
     * @param sourceCredential the credential whose resource mapping will be copied
     * @param targetCredential the credential to receive the sourceCredential's resource mapping
     * @throws CredentialManagementException if the resource mapping could not be copied
     */
    void copyResourceMapping(ProtectedCredential sourceCredential, ProtectedCredential targetCredential)
    		throws CredentialManagementException;

    /**
     * Returns a collection of {@link ResourceMappingField} instances applicable to the specified
     * entity type and monitoring framework.
     *
     * @param entityType an identifier specifying the entity type
     * @param frameworkId the identifier of the monitoring framework; can be null
     * @return a collection of {@link ResourceMappingField} instances that can be used for
     *         credential matching
     */
    Collection<? extends ResourceMappingField> listResourceMappingFields(String entityType,
        String frameworkId);

    /**
     * Gets a {@link ResourceMappingField} by name.
     *
     * @param name the pathname of a resource mapping property
     * @return a {@link ResourceMappingField} instance describing the resource mapping
     *         property
     * @throws CredentialManagementException if no resource mapping property matching
     *         the specified name is known
     */
    ResourceMappingField getResourceMappingField(String name)
        throws CredentialManagementException;
    
    /**
     * Creates an in-memory {@link LockboxPassword} holding the specified value.  Once
     * {@link LockboxPassword#destroy()} is called on the password instance, it becomes
     * invalid and safe to release from memory.
     *
     * @param value the password as a sequence of char values
     * @return the {@link LockboxPassword} as created
     */
    LockboxPassword createLockboxPassword(char[] value);
}
