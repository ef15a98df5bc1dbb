package com.raldaro.nitro.service.sl.interfaces;

/**
 * Information about an entity. Consists of a name and an ID,
 * either of which can be used to identify the entity.
 * 
 */
public interface EntityInfo {
	
	/**
	 * Gets the ID of the entity.
	 *
	 * @return ID string
	 */
	public String getId();
	
	/**
	 * Gets the name of the entity.
     * @return name string
	 */
    public String getName();

}
