/*
 * Management interface for the data service. It joins the data service, data access, subscription
 * and base service MBean contracts into one interface. On top of them it adds tunable attributes
 * for load sensing, timestamp windows, queue limits and health checks; listener registration;
 * processing counters; diagnostic sessions; and retrieval overloads. Those overloads take a
 * RetrievalOptionsImpl or a granularity, and the overloads with the same names inherited from
 * DataAccessor take neither.
 */
package com.raldaro.nitro.service.data;

import com.raldaro.nitro.extension.data.DataListener;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.data.IDataService;

import java.sql.Timestamp;
import java.util.List;

/**
 * Data Service Management Bean Interface
 */
public interface DataServiceMBean extends IDataService, DataAccessor, DataSubscriptionManager, AbstractNitrogenServiceMBean
{
    public String getServerInstanceName();
    
    public boolean isPrimary();

    public int getLoadSensorTargetQueueTime();
    public void setLoadSensorTargetQueueTime(int pQTime);
    
    public int getLoadSensorNegligibleQueueSize();
    public void setLoadSensorNegligibleQueueSize(int pQueueSize);

    public int getLoadSensorMinExecTimeChange();
    public void setLoadSensorMinExecTimeChange(int pTime);

    public long getMaxFutureTimestampDelta();
    public void setMaxFutureTimestampDelta(long pTimestampDelta);
    
    public long getMaxPastTimestampDelta();
    public void setMaxPastTimestampDelta(long pTimestampDelta);
    
    public long getMaxQueueLength();
    public void setMaxQueueLength(long pLength);
    
    public long getHealthCheckPeriod();
    public void setHealthCheckPeriod(long pPeriod);
    
    public long getMaxQueuedPeriod();
    public void setMaxQueuedPeriod(long pPeriod);

    /**
     * A listener added through either register method is removed through the same
     * deregisterCallback.
     */
    public void registerCallback(DataListener pListener);
    public void registerPriorityCallback(DataListener pListener);
    public void deregisterCallback(DataListener pListener);
    
    public String getClusterPartitionName();
    public void setClusterPartitionName(String pName);

    public void prepareServiceabilityMetrics();
    public long getBatchesProcessedCount();
    public long getBatchesDiscardedCount();
    public long getExternalBatchesDiscardedCount();

    public long getMetricCount();
    
    public long getMetricsDiscardedCount();
    
    public long getTotalTransformTime();
    public long getTotalProcessingTime();
    
    public double getEstimatedQueueProcessingTime();
    
    public CanonicalFactory getCanonicalFactory();

    public void beginDiagnosticSession(String pName);
    public void endDiagnosticSession();
    /**
     * Each returned DiagnosticSession carries its own id, name, and start and end times, so a
     * caller can pick one and pass its name to deleteDiagnosticSession.
     */
    public List<DiagnosticSession> getDiagnosticSessions();
    public void deleteDiagnosticSession(String pName);

    /*
     * Retrievals with options; a secondary server calls them on the cluster coordinator by name
     * through the service's MBean.
     */
    public ObservedValue retrieveLatestValue(TopologyObject obj, String observation, RetrievalOptionsImpl options);
    /**
     * The options object says which of cache, database and cluster to search. It is Serializable,
     * so it can travel as an argument of a remote MBean invoke.
     */
    public List<ObservedValue> retrieveCachedValues(TopologyObject obj, String observation, Timestamp startTime,
                                                    Timestamp endTime, RetrievalOptionsImpl options);
    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues,
                                                   Timestamp effectiveDate, RetrievalOptionsImpl options);
    /**
     * Granularity can use the constants inherited from DataAccessor: GRANULARITY_RAW (0) at one
     * end and GRANULARITY_MAX (Long.MAX_VALUE) at the other.
     */
    public List<ObservedValue> retrieveAggregated(TopologyObject obj, String observation, Timestamp startTime,
                                                  Timestamp endTime, long granularity);
}
