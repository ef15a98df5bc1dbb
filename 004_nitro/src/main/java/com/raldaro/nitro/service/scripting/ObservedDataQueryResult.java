/*
 * Query result holding observed data per topology object, built from an insertion-ordered map
 * whose keys also become the inherited topology object list. toString gives the bare default value
 * for a single-object, latest-value query and otherwise nests the default values per object in
 * braces; toVerboseString adds the query description and the raw values.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.query.IObservedDataQueryResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObservedDataQueryResult extends QueryResult implements IObservedDataQueryResult
{
    private boolean mIsOverTimePeriod;
    private String mObservationName;
    private Map<TopologyObject, List<ObservedData>> mTopologyObject2ObservedValue;


    public ObservedDataQueryResult(boolean resolvesToSet,
                                   boolean isOverTimePeriod,
                                   String queryString,
                                   String observationName,
                                   LinkedHashMap<TopologyObject, List<ObservedData>> topologyObject2ObservedValue)
    {
        super(resolvesToSet, queryString);
        this.mIsOverTimePeriod = isOverTimePeriod;
        this.mObservationName = observationName;
        this.mTopologyObject2ObservedValue = topologyObject2ObservedValue;
        // Built from the LinkedHashMap's key set, so the list follows insertion order and index 0
        // is the first key added.
        this.mTopologyObjects = new ArrayList(topologyObject2ObservedValue.keySet());
    }


    // Copy constructor
    public ObservedDataQueryResult(ObservedDataQueryResult source)
    {
        super(source.resolvesToSet(), source.getQueryString());

        this.mIsOverTimePeriod = source.mIsOverTimePeriod;
        this.mObservationName = source.mObservationName;
        // Shares the map and the topology list with the source, so a change to either is seen by
        // both.
        this.mTopologyObject2ObservedValue = source.mTopologyObject2ObservedValue;
        this.mTopologyObjects = source.mTopologyObjects;
    }


    public List values(Object sourceOfObservedData)
    {
        // Returns null when the object is not a key; the cast to List is unchecked.
        return (List) this.mTopologyObject2ObservedValue.get(sourceOfObservedData);
    }


    public boolean isOverTimePeriod()
    {
        return this.mIsOverTimePeriod;
    }


    public String getObservedDataName()
    {
        return this.mObservationName;
    }


    public String toVerboseString()
    {
        StringBuffer sb = new StringBuffer();

        // super.toString adds the query text and the topology object ids.
        sb.append("ObservedDataQueryResult: ").append(super.toString());

        sb.append(" is for ");
        if (!isOverTimePeriod())
        {
            sb.append("the latest ");
        }
        sb.append("ObservedData \"").append(getObservedDataName()).append('"');

        if (isOverTimePeriod())
        {
            sb.append(" over a period of time");
        }
        sb.append(" {");

        Iterator topObjIt = this.mTopologyObject2ObservedValue.entrySet().iterator();
        while (topObjIt.hasNext())
        {
            sb.append(" {");
            // Values are appended with no separator, e.g. values 1 and 2 give " {12 }".
            Iterator objsIt = ((List) ((Map.Entry) topObjIt.next()).getValue()).iterator();
            while (objsIt.hasNext())
            {
                ObservedData obsData = (ObservedData) objsIt.next();
                sb.append(obsData.getValue().toString());
            }
            sb.append(" }");
        }
        sb.append(" }");

        return sb.toString();
    }


    public String toString()
    {
        // Only a latest-value query on a single object reduces to one value.
        if ((!isOverTimePeriod()) && (!resolvesToSet()))
        {
            List obsData = null;
            // The emptiness check must come first so get(0) never runs on an empty list; obsData
            // is assigned inside the condition for the checks that follow.
            if ((this.mTopologyObjects.isEmpty())
                || ((obsData = (List) this.mTopologyObject2ObservedValue.get(this.mTopologyObjects.get(0)))
                    == null) || (obsData.isEmpty())) {
                return "[No ObservedData available]";
            }
            ObservedData result = (ObservedData) obsData.get(0);
            if (result != null) {
                // Uses the first observation of the first topology object, reduced through
                // getDefaultValue.
                return result.getDefaultValue().toString();
            }
            return "[No ObservedData available]";
        }
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        Iterator topObjIt = this.mTopologyObject2ObservedValue.entrySet().iterator();
        while (topObjIt.hasNext())
        {
            sb.append(" {");
            Iterator objsIt = ((List) ((Map.Entry) topObjIt.next()).getValue()).iterator();
            while (objsIt.hasNext())
            {
                ObservedData obsData = (ObservedData) objsIt.next();
                // Null defaults are skipped; e.g. lists [1.0, 2.0] and [3.0] give "{ { 1.0 2.0 } {
                // 3.0 } }".
                Object value = obsData.getDefaultValue();
                if (value != null) {
                    sb.append(' ').append(value.toString());
                }
            }
            sb.append(" }");
        }
        sb.append(" }");

        return sb.toString();
    }
}
