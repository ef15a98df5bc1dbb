/*
 * Evaluates the properties of a root data object by asking the UI query service for every instance
 * of the property's type, using the context object held since construction. Found instances are
 * passed to the TopologyGraph before being stored, so their handlers work against the same graph
 * as this query. The graph can be replaced through setGraph, which is how TopologyGraph attaches
 * itself to this handler as a Client.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.AbstractHandler;

import java.util.List;

public class RootHandler
        extends AbstractHandler<DataObject, TopologyProperty>
        implements TopologyGraph.Client
{
    private static final LogCategory CAT = LogCategory.getInstance(RootHandler.class);

    protected Object mContext;
    protected UIQueryServiceMBean mUIQueryService;
    protected TopologyGraph mGraph;

    public RootHandler(Object ctx, UIQueryServiceMBean uiQueryService, TopologyGraph graph) {
        mContext = ctx;
        mUIQueryService = uiQueryService;
        mGraph = graph;
    }

    public TopologyGraph getGraph() {
        return mGraph;
    }

    public void setGraph(TopologyGraph graph) {
        mGraph = graph;
    }

    @Override
    protected void performEvaluation(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange) {
        if (property.getName().equals("uniqueId")) {
            // The unique id is left unset
            return;
        }

        // The query is keyed by the property's type name, not its own name. For example, a
        // property whose type is named "Host" returns all Host instances in the requested range.
        List<DataObject> results = mUIQueryService.getTypeInstances(mContext, property.getType().getName(), specificTimeRange);
        if (results == null || results.isEmpty()) {
            dataObject.unset(property);
        } else {
            // Every result is included in the graph, even those dropped below for single-valued
            // properties.
            mGraph.include(results);
            try {
                // A multi-valued property receives the whole list. A single-valued one receives
                // only the first instance, so with three results the other two are discarded.
                dataObject.set(property, property.isMany() ? results : results.get(0));
            } catch (Exception e) {
                // A failure to set is logged and swallowed, so evaluation of other properties
                // carries on.
                CAT.errorUnexpected("Error setting root property.", e);
            }
        }
    }
}
