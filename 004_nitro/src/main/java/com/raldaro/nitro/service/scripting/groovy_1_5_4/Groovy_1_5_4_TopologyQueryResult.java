/*
 * Groovy 1.5.4 subtype of TopologyQueryResult, created from an existing result through the
 * superclass constructor.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.scripting.TopologyQueryResult;

public class Groovy_1_5_4_TopologyQueryResult extends TopologyQueryResult {

    public Groovy_1_5_4_TopologyQueryResult(TopologyQueryResult topologyQueryResult) {
        super(topologyQueryResult);
    }

}
