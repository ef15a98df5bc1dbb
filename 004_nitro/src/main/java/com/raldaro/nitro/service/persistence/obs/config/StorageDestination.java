package com.raldaro.nitro.service.persistence.obs.config;

/**
 * This interface defines interface methods for the destination configurations.
 */
public interface StorageDestination
{
	/**
	 * Returns the ID associated with the current storage destination
	 * configuration.
	 * 
	 * @return
	 */
	public String getId();

	/**
	 * Returns the configuration instance with which the current storage
	 * destination is associated.
	 * 
	 * @return
	 */
	public StorageConfiguration getConfiguration();

	/**
	 * Sets the configuration instance with which the current storage
	 * destination is associated.
	 * 
	 * @param config
	 */
	public void setConfiguration(StorageConfiguration config);

	/**
	 * Returns a number associated with the destination configuration within the
	 * overall configuration set.
	 * 
	 * @return
	 */
	public int getNumber();

	/**
	 * Sets a number associated with the destination configuration within the
	 * overall configuration set.
	 * 
	 * @param number
	 */
	public void setNumber(int number);

	/**
	 * Returns a flag indicating whether the current entry is in effect or has
	 * been disabled.
	 * 
	 * @return
	 */
	public boolean isEffective();

	/**
	 * Sets a flag indicating whether the current entry is in effect or has
	 * been disabled.
	 * 
	 * @param isEffective
	 */
	public void setEffective(boolean isEffective);

	/**
	 * Returns a value indicating whether the specified destination instance is
	 * equivalent to the current destination instance, although not
	 * necessarily with the same ID.
	 * 
	 * @param other
	 * @return
	 */
	public boolean isEquivalent(StorageDestination other);

}
