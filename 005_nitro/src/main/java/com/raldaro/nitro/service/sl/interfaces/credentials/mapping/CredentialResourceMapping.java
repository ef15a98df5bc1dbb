package com.raldaro.nitro.service.sl.interfaces.credentials.mapping;

import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementException;
import com.raldaro.nitro.service.sl.interfaces.credentials.ProtectedCredential;

import java.util.Collection;

/**
 * Links one credential to the records that decide which requesters may receive it; records are OR
 * clauses and the conditions inside one record are AND clauses.
 */
public interface CredentialResourceMapping {

    /**
     * Get the credential in which this resource mapping applies.
     * 
     * @return the credential in which this resource mapping applies.
     */
    ProtectedCredential getCredential();

    /**
     * The fields that conditions may compare, at least those defined by the credential type.
     */
    Collection<? extends ResourceMappingField> getFields();

    /**
     * Throws when the ID names no field of this mapping.
     */
    ResourceMappingField getField(String fieldId) throws CredentialManagementException;

    /**
     * Each record is one alternative; matching any record is enough.
     */
    Collection<? extends ResourceMappingRecord> getMappingRecords();

    /**
     * Remove all record for this resource mapping.
     */
    void clearMappingRecords();

    /**
     * Add a new record to this resource mapping.
     * 
     * @return the newly created resource mapping record.
     */
    ResourceMappingRecord addResourceMappingRecord();

    /**
     * Remove the given record from this resource mapping.
     */
    void removeResourceMappingRecord(ResourceMappingRecord mappingRecord);
}
