package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

/**
 * Holds all relevant information about observational data: the object, the
 * canonical property and the value.
 */
public class ObservationData
{
    protected final TopologyObject mTopologyObject;
    protected final TopologyProperty mObservationProperty;
    protected final ObservedValue mValue;

    /**
     * Create a new instance from the given object, observation property and
     * observed value.
     *
     * @param obj
     *            the topology object that contains the property
     * @param prop
     *            the observation property associated with the object
     * @param value
     *            the observed value
     */
    public ObservationData(TopologyObject obj, TopologyProperty prop, ObservedValue value)
    {
        mTopologyObject = obj;
        mObservationProperty = prop;
        mValue = value;
    }

    /**
     * @return the observation property being observed
     */
    public TopologyProperty getObservationProperty()
    {
        return mObservationProperty;
    }

    /**
     * @return the object being observed
     */
    public TopologyObject getTopologyObject()
    {
        return mTopologyObject;
    }

    /**
     * @return the value being observed
     */
    public ObservedValue getValue()
    {
        return mValue;
    }

    /**
     * This assumes the object and property are non-null; a null value is printed as "null".
     */
    public String toString()
    {
        StringBuilder s = new StringBuilder("ObservationData: ");
        s.append("objectId=").append(mTopologyObject.getObjectID()).append(" (").append(mTopologyObject.getUniqueId()).append("); ");
        s.append("property=").append(mObservationProperty.getPropertyID()).append(" (").append(mObservationProperty.getName()).append("); ");
        s.append("value=").append(mValue);

        return s.toString();
    }
}
