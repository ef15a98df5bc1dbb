package com.raldaro.nitro.service.sl.interfaces.credentials.mapping;

/**
 * This interface represents a resource mapping field, which is an element of information available to compare
 * in a resource mapping record. It usually identifies the fields available in both a credential access request
 * and a credential's resource mapping. The resource mapping fields defined in a credential type are a minimum
 * of what should be defined for every resource mapping of this credential type.
 * 
 * A resource mapping may define additional fields specific to a certain proxy implementation.
 * 
 */
public interface ResourceMappingField {

    /**
     * Identifier of the resource mapping field, unique within its credential type.
     * 
     * @return the resource mapping field ID.
     */
    String getId();

    /**
     * Get the display name of the resource mapping field.
     * 
     * @return the resource mapping field display name.
     */
    String getDisplayName();
}
