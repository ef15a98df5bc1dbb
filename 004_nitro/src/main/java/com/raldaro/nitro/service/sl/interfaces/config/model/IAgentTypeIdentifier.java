package com.raldaro.nitro.service.sl.interfaces.config.model;

/**
 * Identifies an agent type by adapter and type; it overrides equals and hashCode so that it can be
 * used as a key.
 */
public interface IAgentTypeIdentifier {

	/**
	 * Adapted blade agent name, i.e. blade
	 * @return
	 */
	String getAdapter();
	
	/**
	 * Adapted data asp agent name, i.e. chassis, blade
	 * @return
	 */
	String getType();
	
	/**
	 * Serialize based on the double toString
	 * @return
	 */
	public String toString();
	/**
	 * The equality methods are redeclared so implementations compare by adapter and type, not by
	 * identity.
	 */
	public int hashCode();
	public boolean equals(Object obj);
}
