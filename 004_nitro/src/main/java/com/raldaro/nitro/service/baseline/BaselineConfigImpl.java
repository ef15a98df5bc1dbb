/*
 * Read-only baseline configuration built inside this package. The observation name and observation
 * type are both taken from a single TopologyProperty. The id and version id are readable only from
 * this package.
 */
package com.raldaro.nitro.service.baseline;

import com.raldaro.nitro.extension.baseline.BaselineConfig;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;

import java.util.Map;

/**
 * A baseline configuration object. See BaselineConfigEntry.
 */
public class BaselineConfigImpl implements BaselineConfig
{
    /** id and version id of the baseline configuration, read-only */
    private final String mId;
    private final String mVersionId;

    /** Baseline configuration fields, read-only  */
    private final String mBaselineType;
    private final String mConfigTypeVersion;
    /**
     * getObservationName and getObservationType both dereference this, so a null observation makes
     * either call throw NullPointerException.
     */
    private final TopologyProperty mObservation;
    private final TopologyType mTopologyType;
    private final String mQuery;
    /**
     * The map reference is stored as given, so final stops only reassignment; changes made through
     * the caller's reference show up in getProperties.
     */
    private final Map<String, String> mProperties;

    /**
     * The query argument comes after topologyType here. Because both neighbours are typed
     * differently, a misordered call fails to compile rather than mixing them up.
     */
    BaselineConfigImpl(String id, String versionId, String baselineType, String configTypeVersion,
                      TopologyProperty observation, TopologyType topologyType,
                      String query, Map<String, String> properties)
    {
        mId = id;
        mVersionId = versionId;
        mBaselineType = baselineType;
        mConfigTypeVersion = configTypeVersion;
        mObservation = observation;
        mQuery = query;
        mTopologyType = topologyType;
        mProperties = properties;
    }

    /**
     * Package-private, so code outside this package cannot read the id through this class.
     */
    String getId()
    {
        return mId;
    }

    String getVersionId()
    {
        return mVersionId;
    }

    public String getQuery()
    {
        return mQuery;
    }

    public String getBaselineType()
    {
        return mBaselineType;
    }

    public String getConfigTypeVersion()
    {
        return mConfigTypeVersion;
    }

    public String getObservationName()
    {
        return mObservation.getName();
    }

    public TopologyType getObservationType()
    {
        return mObservation.getTopologyType();
    }
    
    public TopologyType getTopologyType()
    {
        return mTopologyType;
    }

    public Map<String, String> getProperties()
    {
        return mProperties;
    }
}
