package com.raldaro.nitro.service.sl.interfaces.credentials.type;

import java.util.Collection;

/**
 * This interface represents a credential type. It lists all the required properties for this credential
 * type.
 * 
 */
public interface CredentialType {

    /**
     * Get the unique identifier of this credential type.
     * 
     * @return the unique identifier of this credential type
     */
    String getName();

    /**
     * Get the display name for this credential type.
     * 
     * @return the display name for this credential type.
     */
    String getDisplayName();

    /**
     * Get the names of all properties for which values should be provided for this credential type.
     * 
     * @return the names of all properties for which values should be provided for this credential type.
     */
    Collection<? extends String> getPropertyNames();

    /**
     * Get the class for which an instance of the required property value should be provided.
     * 
     * @param propertyName the name of the required property for which the value class should be retrieved.
     * @return the class for which an instance of the required property value should be provided.
     */
    Class<?> getPropertyValueClass(String propertyName);

    /**
     * Get the description for a required property of this credential type.
     * 
     * @param propertyName the name of the required property for which the description should be retrieved.
     * @return the description for the required property of this credential type.
     */
    String getPropertyDescription(String propertyName);
}
