package com.raldaro.nitro.service.sl.interfaces;

/**
 * Looks up a single entity by its identifier.
 */
public interface EntityLookupSupport
{

    /**
     * Get object by id.
     * @return reference to entity
     * @throws ServiceLayerException
     */
    public EntityInfo getByID( String id ) throws ServiceLayerException;
        
}
