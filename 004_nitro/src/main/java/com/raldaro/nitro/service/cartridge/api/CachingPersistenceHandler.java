package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * caching proxy to {@link PersistenceHandler}
 */
public class CachingPersistenceHandler implements PersistenceHandler {
    private static final LogCategory CAT = LogCategory.getInstance(CachingPersistenceHandler.class);

    private PersistenceHandler handler;
    /**
     * Null means not loaded. Volatile lets the lock-free read in getCartridges see only a fully
     * built map.
     */
    private volatile Map<Identity, Cartridge> mCache = null;
    
    /**
     * Nothing is loaded here. The first read triggers handler.loadAll().
     */
    public CachingPersistenceHandler(PersistenceHandler handler) throws CartridgeStatePersistenceException {
        this.handler = handler;
    }

    /*
     *  (non-Javadoc)
     * @see com.raldaro.nitro.service.cartridge.api.PersistenceHandler#loadAll()
     */
    @Override
    public CartridgeList loadAll() throws CartridgeStatePersistenceException {
        CartridgeList result = new CartridgeList();
        result.addAll(getCartridges().values());
        return result;
    }
    
    /**
     * @return current set of cartridges
     */
    private Map<Identity, Cartridge> getCartridges() throws CartridgeStatePersistenceException {
        // The field is read once into a local, so a concurrent invalidateCache cannot turn the
        // checked reference into null before it is returned.
        Map<Identity, Cartridge> cache = mCache;
        if (cache == null) {
            synchronized (this) {
                if (mCache == null) {
                    // refreshing list of cartridges; the map is published only once it is complete
                    CartridgeList list = handler.loadAll();
                    // A ConcurrentHashMap is used because save and delete mutate it under the lock
                    // while load reads it without one. Capacity is twice the list size, for
                    // example 20 for 10 cartridges, to avoid rehashing during the fill.
                    Map<Identity, Cartridge> loaded = new ConcurrentHashMap<Identity, Cartridge>(list.size()*2);
                    for (Cartridge cartridge : list) {
                        // If two cartridges share an identity, the later one in the list replaces
                        // the earlier.
                        loaded.put(cartridge.getIdentity(), cartridge);
                    }
                    mCache = loaded;
                    CAT.debug("Cartridge cache reloaded");
                }
                // getting cache under lock
                cache = mCache;
            }
        }
        assert (cache != null);  // something changed cartridge state persistence behavior must be broken
        return cache;
    }

    /*
     *  (non-Javadoc)
     * @see com.raldaro.nitro.service.cartridge.api.PersistenceHandler#delete(java.lang.String, java.lang.String)
     */
    @Override
    public synchronized void delete(String cartridgeName, String cartridgeVersion) throws CartridgeStatePersistenceException {
        // The backing handler is called first. If it throws, the cache is left unchanged.
        handler.delete(cartridgeName, cartridgeVersion);
        // no need to load the cache here; only update it if it is already loaded
        if (mCache != null) {
            mCache.remove(new Identity(cartridgeName, cartridgeVersion));
        }
    }

    /*
     *  (non-Javadoc)
     * @see com.raldaro.nitro.service.cartridge.api.PersistenceHandler#findByName(java.lang.String)
     */
    @Override
    public CartridgeList findByName(String cartridgeName) throws CartridgeStatePersistenceException {
        // This bypasses the cache and always queries the backing handler.
        return handler.findByName(cartridgeName);
    }

    /*
     *  (non-Javadoc)
     * @see com.raldaro.nitro.service.cartridge.api.PersistenceHandler#load(com.raldaro.nitro.service.cartridge.api.Identity)
     */
    @Override
    public Cartridge load(Identity identity) throws CartridgeStatePersistenceException {
        // Returns null when no cartridge has this identity. The first call loads every cartridge.
        return getCartridges().get(identity);
    }

    /*
     *  (non-Javadoc)
     * @see com.raldaro.nitro.service.cartridge.api.PersistenceHandler#load(java.lang.String, java.lang.String)
     */
    @Override
    public Cartridge load(String cartridgeName, String cartridgeVersion) throws CartridgeStatePersistenceException {
        return load(new Identity(cartridgeName, cartridgeVersion));
    }

    /*
     *  (non-Javadoc)
     * @see com.raldaro.nitro.service.cartridge.api.PersistenceHandler#save(com.raldaro.nitro.service.cartridge.api.Cartridge)
     */
    @Override
    public synchronized void save(Cartridge cartridge) throws CartridgeStatePersistenceException {
        // The cache is updated only after the backing save succeeds.
        handler.save(cartridge);
        // only update the cache if it is already loaded
        if (mCache != null) {
            mCache.put(cartridge.getIdentity(), cartridge);
        }
    }
    
    /**
     * flushes data about all cartridges effectively forcing new installs/uninstalls to be loaded
     * NOTE: 1. if loadAll was not called after last cache invalidation and no cartridges has been loaded - 
     * calling this method makes no sense, but this is not expensive anyways, so it is safe at all
     * NOTE: 2. this method can be called after bulk operations on cartridge persistence to take care 
     * about in memory cache, because cache assumes that persistence does not change outside of it 
     */
    public synchronized void invalidateCache() {
    	// The next read reloads everything through handler.loadAll().
    	mCache = null;
        CAT.debug("Cartridge cache invalidated");
    }

}
