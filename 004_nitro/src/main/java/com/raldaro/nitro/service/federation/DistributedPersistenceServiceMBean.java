/*
 * Management interface of the distributed persistence service, which is also a DataAccessor. It
 * tunes two caches: an accessor cache with its own time to live, a size and a clear operation, and
 * a fallback cache with a time to live, a purge period, a concurrency factor, a maximum time shift
 * and an always-active switch. It also sets fetch and find timeouts and the warning interval, adds
 * and removes remote persistence services, and reports fetch and find timeouts separately.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.data.DataAccessor;

public interface DistributedPersistenceServiceMBean extends AbstractNitrogenServiceMBean, DataAccessor {

    long getAccessorCacheEntryTimeToLive();

    void setAccessorCacheEntryTimeToLive(long ttl);
    
    long getFallbackCacheEntryTimeToLive();
    
    void setFallbackCacheEntryTimeToLive(long ttl);
    
    void setFallbackCachePurgePeriod(long value); 
    
    void setFallbackCacheConcurrencyFactor(int value);
    
    void setFallbackCacheMaxTimeShift(int value);

    boolean isFallbackCacheAlwaysActive();

    /**
     * <p></p>Normally, the fallback cache is only being used if all remote accessors were unable to handle an
     * {@link #fetchDataInSingleRequest(DataDescriptorSequence, QueryDescriptor, String) fetchData} request.
     */
    void setFallbackCacheAlwaysActive(boolean activate);
    
    void setFetchDataTimeout(long ms);

    void setFindDataTimeout(long ms);

    void setMinTimeBetweenTimeoutWarnMessages(long ms);
    
    void addRemotePersistenceService(RemoteServer server);

    void removeRemotePersistenceService(RemoteServer server);

    String diagnosticDumpFallbackCache();

    void prepareServiceabilityMetrics();

    long getNumFetchTimeouts();

    long getNumFindTimeouts();

    int getAccessorCacheSize();
    
    int getTotalFallbackCacheSize();

    void clearAccessorCache();

}
