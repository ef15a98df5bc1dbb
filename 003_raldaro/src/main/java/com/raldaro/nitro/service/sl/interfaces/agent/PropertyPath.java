package com.raldaro.nitro.service.sl.interfaces.agent;

/**
 * Property path information used for 
 * retrieving specific property data for an agent.
 * 
 */
public interface PropertyPath {

	/**
     * Returns the hash of the adapter ID.
     *
     * @return the hash value
	 */
	String getAdapterId();

	/**
     * Returns the hash of the agent type.
     *
     * @return the hash value
	 */
	String getTypeId();

	/**
	 * Returns the title portion of the property path.
     *
	 * @return the title portion of the property path,
	 * or null if not provided.
	 */
	String getTitle();

	/**
	 * Retrieve the property path as a string.
	 * 
	 * @return the property path as a string.
	 */
	String getPathAsString();
}
