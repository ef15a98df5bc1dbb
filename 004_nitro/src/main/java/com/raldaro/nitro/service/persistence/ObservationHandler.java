package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.data.DataAccessor;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;

import java.util.Collection;
import java.util.Set;

/**
 * <p>Handler of observation data for topology objects. A data store that provides management functions
 * like rollup and purge for observation data must implement this interface.</p>
 */
public interface ObservationHandler extends DataAccessor
{
    /** Returns the name of this handler. */
	String getName();
	
    /** Returns an array of type names. These types should be recognized and supported by this handler. */
    String[] getSupportedTypes();
	
	 /** Stores an observation value for the specified topology object. */
    void persist(TopologyObject obj, String propName, ObservedValue observation);

    /** Rolls up data according to the retention policies up to the specified time. */
    void rollupData(Collection<RetentionPolicy> policies, long currentTime);

    /** Purges older data according to the retention policies up to the specified time. */
    void purgeData(Collection<RetentionPolicy> policies, long currentTime);

    /** Purges expired data older than given time. */
	void purgeExpiredData(long expiryTime, long lastPurgeTime, long currentTime );

    /** Purge the data for all of the objects specified in 'objects' collection */
    void purgeData(Set<TopologyObject> objects);
	
    /** Performs an operation as determined by the specified persistence operation instance. */
	void performOperation(PersistenceOperation<?> task);
}
