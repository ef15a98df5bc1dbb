package com.raldaro.nitro.service.sl.interfaces.threshold;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Lookups behave differently on a miss. getThresholdVersion and the dated getThreshold throw
 * ThresholdNotFoundException, which is unchecked. getThreshold by topology object or by property
 * returns null. editThreshold needs the result id of the task that approved the edit.
 * saveThreshold expects the enum type, topology type and observation property to be set before it
 * is called. The create methods only build objects, and nothing is stored until saveThreshold. In
 * getThresholdValues a rollup period of 0 asks for raw data.
 */
public interface IThresholdService extends EntityLookupSupport {

    /**
     * Create a threshold object.
     */
    Threshold createThreshold();

    /**
     * Create a constant threshold bound object.
     */
    ConstantThresholdBound createConstantThresholdBound();

    /**
     * Create a registry variable threshold bound object.
     */
    RegistryVariableThresholdBound createRegistryVariableThresholdBound();

    /**
     * Create a metric threshold bound object.
     */
    MetricThresholdBound createMetricThresholdBound();

    /**
     * Builds an unsaved bound whose values are later resolved from the baseline configuration id.
     */
    BaselineThresholdBound createBaselineThresholdBound();

    /**
     * Save a threshold.
     * <br>Make sure to set the following fields:
     * <br> -enumType
     * <br> -topology type from enum
     * <br> -observation property
     *
     * @param threshold to save
     * @return the saved threshold
     */
    Threshold saveThreshold(Threshold threshold);

    /**
     * Return a copy of a threshold that is suitable for editing.
     * @param resultId of task that approved the edit.
     */
    Threshold editThreshold(String resultId);

    /**
     * Delete a threshold.
     *
     * @param threshold to delete
     */
    void deleteThreshold(Threshold threshold);

    /**
     * Delete the threshold with the given id.
     * @param id to delete
     */
    void deleteThreshold(String id);

    /**
     * Return all thresholds.
     * @return the thresholds
     */
    Collection<? extends Threshold> getAllThresholds();

    /**
     * Return the threshold by id.
     * @param id of threshold to look up.
     * @return the threshold
     */
    Threshold getThreshold(String id);

    /**
     * Return a threshold by id.
     * The version is looked up for the current time.
     * @param id of threshold to look up.
     * @return the threshold
     */
    Threshold getThresholdVersion(String id) throws ThresholdNotFoundException;

    /**
     * Return a threshold by id.
     * The version is looked up for the date passed in.
     * @param id of threshold to look up.
     * @param date for which to find the correct version of the threshold.
     * @return the threshold
     */
    Threshold getThreshold(String id, Date date) throws ThresholdNotFoundException;

    /**
     * Return a list of threshold where the most recent version has changed between the given dates.
     * @param id of the threshold to look up.
     * @param startDate earliest date for a version change
     * @param endDate latest date for a version change
     * @return the list of threshold versions
     */
    List<Threshold> getVersionChanges(String id, Date startDate, Date endDate);

    /**
     * Retrieve a specific threshold.
     * @param to topology object that must be the same type as the threshold
     * @param observationProperty specific property name for the type
     * @return the first threshold found for this to and property name, null if COULDN'T FIND THRESHOLD
     */
    Threshold getThreshold(TopologyObject to, String observationProperty);

    /**
     * Retrieve all thresholds of the given type.
     *
     * @param type of the threshold to look up
     * @return list of thresholds of the given type
     */
    Collection<Threshold> getThresholds(TopologyType type);

    /**
     * Sits alongside getThresholds(TopologyType) with the same signature, so callers must pick
     * between the two explicitly.
     */
    Collection<Threshold> getAllThresholds(TopologyType type);
    /**
     * Retrieve the threshold for the given property.
     *
     * @param property must match the threshold property
     * @return the threshold, null if COULDN'T FIND THRESHOLD
     */
    Threshold getThreshold(TopologyProperty property);

    /**
     * Retrieve the values for the specified time range used by each bound of the threshold.
     *
     * @param threshold the threshold object.
     * @param to used to generate variables and baselining.
     * @param fromTime start of time frame.
     * @param toTime end of time frame.
     * @param rollupPeriodMillis rollupPeriod of 0 means raw data
     * @return the values of the threshold's bounds
     */
    List<ThresholdBoundValue> getThresholdValues(Threshold threshold, TopologyObject to, Date fromTime, Date toTime, long rollupPeriodMillis);

}
