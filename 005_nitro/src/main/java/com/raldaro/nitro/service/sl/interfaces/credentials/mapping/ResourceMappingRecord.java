package com.raldaro.nitro.service.sl.interfaces.credentials.mapping;

import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementException;

import java.util.Collection;

/**
 * This interface represents a record for a resource mapping, which in turn defines which credentials can be
 * given to which requesting servers, and for which credential. The resource mapping records is a list of
 * conditions that must all be met (AND clause). A resource mapping object contains a list of resource mapping
 * records (OR clause).
 * 
 */
public interface ResourceMappingRecord {

    /**
     * Get the collection of conditions for this resource mapping record.
     * 
     * @return the collection of conditions for this resource mapping record.
     */
    Collection<? extends ResourceMappingCondition> getConditions();

    /**
     * Add a new condition to this resource mapping record.
     */
    ResourceMappingCondition addCondition(ResourceMappingField field, ResourceMappingConditionType type)
            throws CredentialManagementException;

    /**
     * Remove the given condition from this resource mapping record.
     */
    void removeCondition(ResourceMappingCondition condition);
}
