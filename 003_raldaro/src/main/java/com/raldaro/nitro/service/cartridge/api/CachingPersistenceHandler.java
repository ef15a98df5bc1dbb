package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.transaction.memory.TransactionalMapCallback;
import com.raldaro.nitro.util.transaction.memory.impl.TxMapAccessTemplate;

import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * Wrapper around another persistence handler that caches the data to improve
 * performance.
 */
public class CachingPersistenceHandler implements PersistenceHandler {

    /**
     * Read-through cache over another handler. The full set is loaded lazily once, and writes go
     * through to the handler before the cache is updated.
     */
    private static final LogCategory CAT = LogCategory.getInstance(CachingPersistenceHandler.class);

    private PersistenceHandler handler;
    private TxMapAccessTemplate<Identity, Cartridge> mCache = null;

    /**
     * Caching PH entrypoint
     *
     * @param handler
     * @throws CartridgeStatePersistenceException
     */
    public CachingPersistenceHandler(PersistenceHandler handler) throws CartridgeStatePersistenceException {
        this.handler = handler;
    }

    /**
     * load all entries from persistence, filling the cache on first use.
     *
     * @return full list of cartridges from persistence
     * @throws CartridgeStatePersistenceException
     *             if the objects cannot be loaded from the persistence store
     */
    @Override
    public CartridgeList loadAll() throws CartridgeStatePersistenceException {
        CartridgeList result = new CartridgeList();
        // Returns a fresh list, so callers can change it without touching the cache.
        result.addAll(getCartridges().values());
        return result;
    }

    private synchronized Map<Identity, Cartridge> getCartridges() throws CartridgeStatePersistenceException {
        // First use, or first use after invalidateCache, loads everything from the wrapped
        // handler. If that load fails, the cache stays null and the next call tries again.
        if (mCache == null) {
            final CartridgeList list = handler.loadAll();
            mCache = new TxMapAccessTemplate<Identity, Cartridge>();
            mCache.execute(new TransactionalMapCallback<Identity, Cartridge>() {
                @Override
                public Object doWithMap(Map<Identity, Cartridge> map) {
                    for (Cartridge cartridge : list) {
                        // Cartridges with the same identity overwrite each other; the last one in
                        // the handler's list wins.
                        map.put(cartridge.getIdentity(), cartridge);
                    }
                    return null;
                }
            });
            CAT.debug("Cartridge cache reloaded");
        }
        return mCache;
    }

    /**
     * delete an entry (name:version) of a cartridge from persistence
     *
     * @param cartridgeName
     *            name of the cartridge for deletion
     * @param cartridgeVersion
     *            version of the cartridge for deletion
     * @throws CartridgeStatePersistenceException
     *             if the object cannot be deleted from the persistence store
     */
    @Override
    @Transactional
    public synchronized void delete(String cartridgeName, String cartridgeVersion)
            throws CartridgeStatePersistenceException {
        // The store is changed first; if it throws, the cache is left untouched and stays
        // consistent with the store.
        handler.delete(cartridgeName, cartridgeVersion);
        // With no cache loaded there is nothing to update; the next read loads the current state.
        if (mCache != null) {
            mCache.remove(new Identity(cartridgeName, cartridgeVersion));
        }

    }

    /**
     * Build a CartridgeList of all the cached cartridges with a given name
     *
     * @param cartridgeName
     *            The name of the cartridges to be found
     * @return a CartridgeList containing all versions of that named cartridge
     *         that are available
     * @throws CartridgeStatePersistenceException
     *             if the objects cannot be loaded from the persistence store
     */
    @Override
    public CartridgeList findByName(String cartridgeName) throws CartridgeStatePersistenceException {

        CartridgeList list = new CartridgeList();

        // Scans every cached entry, so the cost grows with the total number of cartridges. Name
        // matching is exact and case-sensitive.
        for (Map.Entry<Identity, Cartridge> entry : getCartridges().entrySet()) {
            if (entry.getKey().getName().equals(cartridgeName)) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * Load a cartridge from persistence by its identity
     *
     * @param identity
     *            The identity of the cartridge to be loaded
     * @return the <code>Cartridge</code> that was loaded, or null if it was not
     *         found
     * @throws CartridgeStatePersistenceException
     *             if the object cannot be loaded from the persistence store
     */
    @Override
    public Cartridge load(Identity identity) throws CartridgeStatePersistenceException {
        // Returns null for an unknown identity. The cached instance itself is returned, not a
        // copy.
        return getCartridges().get(identity);
    }

    /**
     * Load an named entry (name:version) of a cartridge from persistence
     *
     * @param cartridgeName
     *            name of the cartridge to be loaded
     * @param cartridgeVersion
     *            version of the cartridge to be loaded
     * @return the <code>Cartridge</code> that was loaded, or null if it was not
     *         found
     * @throws CartridgeStatePersistenceException
     *             if the object cannot be loaded from the persistence store
     */
    @Override
    public Cartridge load(String cartridgeName, String cartridgeVersion) throws CartridgeStatePersistenceException {
        return load(new Identity(cartridgeName, cartridgeVersion));
    }

    /**
     * save a Cartridge object into persistence. Replaces any cached entry with
     * a matching identity
     *
     * @param cartridge
     *            the cartridge to be saved
     * @throws CartridgeStatePersistenceException
     *             if the cartridge is not successfully stored to persistence
     */
    @Override
    @Transactional
    public synchronized void save(Cartridge cartridge) throws CartridgeStatePersistenceException {
        handler.save(cartridge);
        if (mCache != null) {
            mCache.put(cartridge.getIdentity(), cartridge);
        }
    }

    /**
     * Forces a full reload on the next read, for example after the store was changed outside this
     * handler.
     */
    public synchronized void invalidateCache() {
        mCache = null;
        CAT.debug("Cartridge cache invalidated");
    }

}
