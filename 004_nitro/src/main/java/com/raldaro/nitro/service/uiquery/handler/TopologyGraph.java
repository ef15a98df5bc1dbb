/*
 * Caches topology objects by unique id for one query, and points the handlers of the objects
 * reached during that query at this graph. getObject can look in the cache first. Otherwise it
 * loads the object through the UI query service, caches it, and hands the graph to the object's
 * handler if that handler is a Client. include does the same wiring for data objects that were
 * already loaded, checking the handler first and then the adapter of an AdaptedDataObject.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.topology.provider.wcfsdo.AdaptedDataObject;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.wcf.datasource.wcfdo.DataObjectImpl;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.util.Collection;
import java.util.HashMap;

/**
 * This class represents a topology graph for a single data provider query. Hence when the query is complete,it should be
 * flushed or dereferenced.
 *
 */
public final class TopologyGraph
{
    private UIQueryServiceMBean mQueryService;
    private Object mQueryContext;
    private HashMap<String, TopologyObject> mResources;

    public TopologyGraph(UIQueryServiceMBean uiQueryService, Object context) {
        mQueryService = uiQueryService;
        mQueryContext = context;
        mResources = new HashMap<String, TopologyObject>(4);
    }

    /**
     * An object with the same unique id replaces the earlier entry.
     */
    public void addObject(TopologyObject obj) {
        mResources.put(obj.getUniqueId(), obj);
    }

    public TopologyObject findObject(String uniqueId) {
        return mResources.get(uniqueId);
    }

    /**
     * With searchGraph false the cache is skipped, and the freshly loaded object overwrites any
     * cached entry with the same id.
     */
    public TopologyObject getObject(String uniqueId, boolean searchGraph) {
        TopologyObject topObj = null;
        if (searchGraph) {
            topObj = mResources.get(uniqueId);
        }

        if (topObj == null) {
            topObj = mQueryService.getTopologyObject(mQueryContext, uniqueId);
            addObject(topObj);

            // The cast assumes the service returns a DataObjectImpl. Any other TopologyObject
            // would make it throw a ClassCastException.
            Handler handler = ((DataObjectImpl) topObj).getHandler();
            if (handler instanceof Client) {
                ((Client) handler).setGraph(this);
            }
        }

        return topObj;
    }

    public void include(DataObject obj) {
        // The handler takes precedence, so an object whose handler and adapter are both Clients
        // gets the graph only through its handler.
        if (((DataObjectImpl) obj).getHandler() instanceof Client) {
            ((Client) ((DataObjectImpl) obj).getHandler()).setGraph(this);
        } else if (obj instanceof AdaptedDataObject && ((AdaptedDataObject) obj).getAdapter() instanceof Client) {
            ((Client) ((AdaptedDataObject) obj).getAdapter()).setGraph(this);
        }
    }

    public void include(Collection<DataObject> results) {
        for(DataObject obj : results) {
            include(obj);
        }
    }

    public interface Client
    {
        void setGraph(TopologyGraph graph);
    }
}
