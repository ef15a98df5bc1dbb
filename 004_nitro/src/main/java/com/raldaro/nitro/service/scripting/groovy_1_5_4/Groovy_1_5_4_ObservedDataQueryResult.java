/*
 * An ObservedDataQueryResult that also has the GroovyObservedDataQueryResult type. It can be built
 * from another result or from the full field set, and both constructors pass straight to the
 * superclass.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.scripting.ObservedData;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;

import groovy.lang.GroovyObservedDataQueryResult;

import java.util.LinkedHashMap;
import java.util.List;

public class Groovy_1_5_4_ObservedDataQueryResult
        extends ObservedDataQueryResult
        implements GroovyObservedDataQueryResult {
    public Groovy_1_5_4_ObservedDataQueryResult(ObservedDataQueryResult other) {
        super(other);
    }

    /**
     * The values map is a LinkedHashMap, so its topology objects keep insertion order. Each object
     * maps to its list of observed data for the named property.
     */
    public Groovy_1_5_4_ObservedDataQueryResult(boolean resolvesToSet,
                                                boolean isOverTimePeriod,
                                                String queryString,
                                                String observedPropertyName,
                                                LinkedHashMap<TopologyObject, List<ObservedData>> topologyObject2ObservedValuesMap) {
        super(resolvesToSet, isOverTimePeriod, queryString, observedPropertyName, topologyObject2ObservedValuesMap);
    }
}
