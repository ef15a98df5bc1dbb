/*
 * Declares how thresholds are built, saved, versioned and looked up by id, topology type, object
 * or property. Factory methods create an empty Threshold and each of four bound kinds; callers
 * fill these in and pass them to saveThreshold. Every method that edits, saves or deletes carries
 * SecureInstance write access. Save and both deletes also run in a Spring transaction.
 */
package com.raldaro.nitro.service.sl.interfaces.threshold;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.aop.SecureInstance;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface IThresholdService extends EntityLookupSupport{
    
    public ConstantThresholdBound createConstantThresholdBound();
    public RegistryVariableThresholdBound createRegistryVariableThresholdBound();
    public MetricThresholdBound createMetricThresholdBound();
    public BaselineThresholdBound createBaselineThresholdBound();
    public Threshold createThreshold();
    
    @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
    @Transactional
    public Threshold saveThreshold(Threshold threshold);
    /**
     * Requires write access like the changes below, but unlike save and delete it carries no
     * Transactional annotation.
     */
    @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
    public Threshold editThreshold(String id);

    @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
    @Transactional
    public void deleteThreshold(Threshold threshold);
    @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
    @Transactional
    public void deleteThreshold(String id);
    
    public Collection<Threshold> getAllThresholds();
    public Threshold getThreshold(String id);
    /**
     * The id-only version lookup declares ThresholdNotFoundException, while getThreshold(String)
     * declares none.
     */
    public Threshold getThresholdVersion(String id) throws ThresholdNotFoundException ;
    public Threshold getThreshold(String id, Date versionId) throws ThresholdNotFoundException ;
    public List<Threshold> getVersionChanges(String id, Date fromVersionId, Date toVersionId);
    
    public Threshold getThreshold(TopologyObject o, String observationProperty);
    public Collection<Threshold> getThresholds(TopologyType type);
    public Collection<Threshold> getAllThresholds(TopologyType type);
    public Threshold getThreshold(TopologyProperty p);
    
    /**
     * Returns bound values of one threshold for one object between startTime and endTime, with
     * timeInterval passed through as a long.
     */
    public List<ThresholdBoundValue> getThresholdValues(Threshold threshold, TopologyObject object, Date startTime, Date endTime, long timeInterval);

}
