/*
 * Service-layer facade for thresholds that forwards bound creation, lookup, versioning, saving and
 * deleting to an injected ThresholdServiceMBean. The delegate must be set before use. Deletes and
 * saves are marked @Auditable. The two lookups that declare ThresholdNotFoundException turn both
 * delegate exceptions and null results into that exception. The generic entity queries inherited
 * from AbstractServiceBean are adapted by cutting the text before "from" off the query before the
 * base class sees it, and wrap turns an id back into a threshold.
 */
package com.raldaro.nitro.service.sl.impl.threshold;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.AbstractServiceBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.threshold.BaselineThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBoundValue;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdNotFoundException;
import com.raldaro.nitro.service.threshold.ThresholdServiceMBean;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ThresholdServiceBean extends AbstractServiceBean implements IThresholdService
{

    /**
     * Injected delegate. Every threshold operation in this class forwards to it.
     */
    private ThresholdServiceMBean mThresholdService;

    public ThresholdServiceMBean getThresholdService()
    {
        return mThresholdService;
    }

    public void setThresholdService(ThresholdServiceMBean thresholdService)
    {
        mThresholdService = thresholdService;
    }

    public ConstantThresholdBound createConstantThresholdBound()
    {
        return mThresholdService.createConstantThresholdBound();
    }

    public MetricThresholdBound createMetricThresholdBound()
    {
        return mThresholdService.createMetricThresholdBound();
    }

    public RegistryVariableThresholdBound createRegistryVariableThresholdBound()
    {
        return mThresholdService.createRegistryVariableThresholdBound();
    }

    public BaselineThresholdBound createBaselineThresholdBound()
    {
        return mThresholdService.createBaselineThresholdBound();
    }

    public Threshold createThreshold()
    {
        return mThresholdService.createThreshold();
    }

    @Auditable
    public void deleteThreshold(Threshold threshold)
    {
        mThresholdService.deleteThreshold(threshold);
    }

    @Auditable
    public void deleteThreshold(String id)
    {
        mThresholdService.deleteThreshold(id);
    }

    public Threshold editThreshold(String id)
    {
        return mThresholdService.editThreshold(id);
    }

    public Collection<? extends Threshold> getAllThresholds()
    {
        return mThresholdService.getAllThresholds();
    }

    public Threshold getThreshold(String id)
    {
        return mThresholdService.getThreshold(id);
    }

    public Threshold getThresholdVersion(String versionId) throws ThresholdNotFoundException
    {
        Threshold t = null;
        // Any exception from the delegate, checked or unchecked, becomes
        // ThresholdNotFoundException with the original as its cause, so callers see a single
        // failure type.
        try
        {
            t = mThresholdService.getThresholdVersion(versionId);
        }
        catch (Exception e)
        {
            throw new ThresholdNotFoundException("Threshold not found for version: " + versionId, e);
        }
        // A null result is also treated as not found, so this method never returns null.
        if (t == null) throw new ThresholdNotFoundException("Threshold not found for version: " + versionId);
        return t;
    }

    public Threshold getThreshold(String id, Date specificTime) throws ThresholdNotFoundException
    {
        Threshold t = null;
        // Same conversion as in getThresholdVersion: a delegate exception becomes
        // ThresholdNotFoundException, and the message names both the id and the requested time.
        try
        {
            t = mThresholdService.getThreshold(id, specificTime);
        }
        catch (Exception e)
        {
            throw new ThresholdNotFoundException("Threshold not found for id: " + id + " specificTime: " + specificTime, e);
        }
        // A null result from the delegate also means not found, so a returned value is never null.
        if (t == null) throw new ThresholdNotFoundException("Threshold not found for id: " + id + " specificTime: " + specificTime.toString());
        return t;
    }

    public List<Threshold> getVersionChanges(String thresholdID, Date startTime, Date endTime)
    {
        return mThresholdService.getVersionChanges(thresholdID, startTime, endTime);
    }

    public Threshold getThreshold(TopologyObject obj, String observation)
    {
        return mThresholdService.getThreshold(obj, observation);
    }

    public Threshold getThreshold(TopologyProperty observationProperty)
    {
        return mThresholdService.getThreshold(observationProperty);
    }

    public Collection<Threshold> getThresholds(TopologyType type)
    {
        return mThresholdService.getThresholds(type);
    }

    public Collection<Threshold> getAllThresholds(TopologyType type)
    {
        return mThresholdService.getAllThresholds(type);
    }

    public List<ThresholdBoundValue> getThresholdValues(Threshold threshold, TopologyObject obj, Date startTime, Date endTime, long granularity)
    {
        return mThresholdService.getThresholdValues(threshold, obj, startTime, endTime, granularity);
    }

    @Auditable
    public Threshold saveThreshold(Threshold threshold)
    {
        return mThresholdService.saveThreshold(threshold);
    }

    @Override
    protected EntityInfo wrap(Object object) throws FinderException
    {
        // The base class hands over a plain object, which must be a String id or the cast throws
        // ClassCastException. The lookup uses the unversioned getThreshold(String).
        return getThreshold((String) object);
    }

    @Override
    public boolean exists(String query, String property, String value, String filterName, String filterParameter, Object filterValue)
    {
        // The base class receives the query starting at its from clause. For example, "select t
        // from Threshold t" arrives as "from Threshold t".
        return super.exists(removeSelectFromQuery(query), property, value, filterName, filterParameter, filterValue);
    }

    @Override
    public long getRecordsNumber(String query, String filterName, String filterParameter, Object filterValue) throws FinderException
    {
        // Uses the same trimming as exists, so the record count runs on the query from the from
        // clause onward.
        return super.getRecordsNumber(removeSelectFromQuery(query), filterName, filterParameter, filterValue);
    }

    private String removeSelectFromQuery(String query)
    {
        // Case-sensitive search for the first lowercase "from". If there is none, for instance
        // when the query is written with "FROM", the query passes through unchanged.
        int fromIndex = query.indexOf("from");
        return (fromIndex != -1 ? query.substring(fromIndex) : query);
    }

    public EntityInfo getByID(String id) throws ServiceLayerException
    {
        // Answered by the delegate directly rather than through wrap.
        return mThresholdService.getByID(id);
    }

}
