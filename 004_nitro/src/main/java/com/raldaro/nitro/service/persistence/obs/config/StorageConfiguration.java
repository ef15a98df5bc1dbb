package com.raldaro.nitro.service.persistence.obs.config;

import java.util.List;
import java.util.Set;

/**
 * This interface defines management methods for the persistent storage
 * configurations.
 */
public interface StorageConfiguration
{
	/**
	 * Returns the version associated with the current storage configuration.
	 * 
	 * @return
	 */
	public int getVersion();

	/**
	 * Returns the list of storage generations associated with the current
	 * storage configuration.
	 * 
	 * @return
	 */
	public List<StorageGeneration> getGenerations();

	/**
	 * Adds the new storage generation as the latest entry in the current
	 * storage generation set.
	 * 
	 * @param generation
	 */
	public void addGeneration(StorageGeneration generation);

	/**
	 * Inserts the new storage generation into the storage generation set at the
	 * specified index.
	 * 
	 * @param number
	 * @param generation
	 */
	public void insertGeneration(int number, StorageGeneration generation);

	/**
	 * Removes the specified generation from the current storage configuration
	 * set.
	 * 
	 * @param number
	 */
	public void removeGeneration(int number);

	/**
	 * Returns a set of all the destinations associated with the current storage
	 * configuration.
	 * 
	 * @return
	 */
	public Set<StorageDestination> getDestinations();

	/**
	 * Returns a list of the current effective storage destinations, ordered by
	 * their configuration number.
	 * 
	 * @return
	 */
	public List<StorageDestination> getCurrentDestinations();

	/**
	 * Adds the new destination configuration instance to the set of persistent
	 * storage destinations.
	 * 
	 * @param destination
	 */
	public void addDestination(StorageDestination destination);

	/**
	 * Replaces the destination specified by "number" with the new destination.
	 * NOTE: this is intended to be called with the same type of destination
	 * instance and sets the "isEffective" flag of the original instance to
	 * false.
	 * 
	 * @param number
	 * @param destination
	 */
	public void replaceDestination(int number, StorageDestination destination);

	/**
	 * Removes the indicated storage destination instance from the set of
	 * active destinations by marking it as no longer effective.
	 * 
	 * @param number
	 */
	public void removeDestination(int number);

	/**
	 * Returns the destination instance via which configuration changes should
	 * be stored persistently.
	 * 
	 * @return
	 */
	public StorageDestination getConfigurationDestination();

	/**
	 * Sets the destination instance via which configuration changes should
	 * be stored persistently.
	 * 
	 * @param destination
	 */
	public void setConfigurationDestination(StorageDestination destination);

	/**
	 * Returns the number of tables per destination used to hold observation
	 * information.
	 * 
	 * @return
	 */
	public int getNumPartitionsPerDestination();

	/**
	 * Sets the number of tables per destination used to hold observation
	 * information.
	 * 
	 * @param numPartitionsPerDestination
	 */
	public void setNumPartitionsPerDestination(int numPartitionsPerDestination);

	/**
	 * Returns a set of all the storage types associated with the current
	 * storage configuration.
	 * 
	 * @return
	 */
	public Set<ObservationStorage> getStorageTypes();

	/**
	 * Adds the new storage type definition to the current set.
	 * 
	 * @param storageType
	 */
	public void addStorageType(ObservationStorage storageType);

	/**
	 * Removes the specified storage type definition from the current set.
	 * 
	 * @param storageType
	 */
	public void removeStorageType(ObservationStorage storageType);

}
