package com.raldaro.nitro.service.cartridge.api;

/**
 * interface for the helper class which persists cartridge data to data store.
 *
 */
public interface PersistenceHandler
{
	/**
	 * save cartridge to persistent store
	 * @param cart the cartridge to save
	 * @throws CartridgeStatePersistenceException if the data cannot be saved
	 */
	public void save(Cartridge cart) throws CartridgeStatePersistenceException;
	/**
	 * load the cartridge in persistent store with name and version
	 * @param name Cartridge name
	 * @param version Cartridge version
	 * @return loaded cartridge
	 * @throws CartridgeStatePersistenceException 
	 */
	public Cartridge load(String name, String version) throws CartridgeStatePersistenceException;
	/**
	 * load the cartridge in persisitent store with identity
	 * @param id Cartridge identity
	 * @return loaded cartridge
	 * @throws CartridgeStatePersistenceException
	 */
	public Cartridge load(Identity id) throws CartridgeStatePersistenceException;
	/**
	 * finds all cartridges with the given name
	 * @param name Cartridge name
	 * @return list of cartridges with the name
	 * @throws CartridgeStatePersistenceException if data cannot be read
	 */
	public CartridgeList findByName(String name) throws CartridgeStatePersistenceException;
    /**
     * Loads the list of all cartridges in the current system.
     *
     * @return found cartridges
     * @throws CartridgeStatePersistenceException on error
     */
	public CartridgeList loadAll() throws CartridgeStatePersistenceException;
	/**
	 * delete cartridge from persistent store
	 * @param name Cartridge name
	 * @param version Cartridge version
	 * @throws CartridgeStatePersistenceException if data cannot be written
	 */
	public void delete(String name, String version) throws CartridgeStatePersistenceException;
}
