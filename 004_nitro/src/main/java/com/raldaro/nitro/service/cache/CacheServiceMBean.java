package com.raldaro.nitro.service.cache;

import com.raldaro.nitro.extension.data.DataListener;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.data.DataAccessor;

import java.util.Queue;
import java.util.Set;

/**
 * Management view of the observation cache.
 */
public interface CacheServiceMBean extends DataListener, DataAccessor, AbstractNitrogenServiceMBean
{

	public int getMinTransientValues();
	public void setMinTransientValues(int minRawValues);

	public int getMaxTransientValues();
	public void setMaxTransientValues(int maxRawValues);

	public long getDefaultGranularityRaw();

	public void setDefaultGranularityRaw(long defaultGranularityRaw);

	public long getDefaultGranularityPurge();

	public void setDefaultGranularityPurge(long defaultGranularityPurge);

	public void cacheObservation(TopologyObject obj,
			Observation obs) ;

	/**
	 * The observation keys currently in the cache.
	 */
	public Set<ObservationKey> retreiveObservations();

	public ObservationData getData(ObservationKey key);

	/**
	 * Period expected until the next sample of the observation of the object; negative when it
	 * cannot be told from the cache.
	 */
	public long getNextSamplePeriod(TopologyObject obj, TopologyProperty property);

	/**
	 * Observations whose period ends no later than both the last persisted time and the newest
	 * cached value. The returned queue is the live one.
	 */
	public Queue<Observation> getLateArrivingObservations();

	/**
	 * Only advances the last insert time and never moves it back. Unknown keys are ignored.
	 */
	public void observationPersisted(TopologyObject obj, String observation, ObservedValue obsVal);

	/**
	 * Call this before reading getNumObservationsCached. It snapshots the count and resets it.
	 */
	public void prepareServiceabilityMetrics();

	public long getNumObservationsCached();

	/** returns string with one observation per line for the given topology object and observation */
	public String dumpObservations(String topologyObjectId, String observationName);
}
