/*
 * Resolves the properties of a data object on demand from the TopologyObject it wraps. It
 * remembers, per property name, the time range each property was last resolved for, so repeated
 * evaluations are skipped. evaluate may first reload the object when its effective end date falls
 * within the requested range, then picks a path by property type. Referenced topology objects are
 * resolved through the shared TopologyGraph, alarms are copied, other data-object values are
 * processed or evaluated by the UI query service, and plain values are read directly. Data-object
 * results are included in the graph so their handlers share it. The class also serves
 * DataObjectImpl as its date factory and container handler.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopologyObjectHandler
        implements Handler<DataObject, TopologyProperty>, TopologyGraph.Client, DataObjectImpl.DateFactory,
                   DataObjectImpl.ContainerHandler, CoreSchemaConstants
{
    private static final LogCategory CAT = LogCategory.getInstance(TopologyObjectHandler.class);

    /**
     * Range used when evaluate receives a null time range. It spans BEGINNING_OF_TIME to
     * END_OF_TIME, and the cache check compares it by identity.
     */
    private static final SpecificTimeRange NULL_TIME_RANGE =
        new SpecificTimeRange(TopologyType.BEGINNING_OF_TIME, TopologyType.END_OF_TIME, -1L, 0);

    private TopologyObject mObject;
    private UIQueryServiceMBean mQueryService;
    private Object mQueryContext;
    private TopologyGraph mGraph;
    /**
     * Maps each property name to the range it was last resolved for. The map is cleared whenever
     * the wrapped object is reloaded.
     */
    private Map<String, SpecificTimeRange> mResolvedProperties;

    public TopologyObjectHandler(TopologyObject obj, UIQueryServiceMBean queryService,
                                 Object queryContext, TopologyGraph graph)
    {
        mObject = obj;
        mQueryService = queryService;
        mQueryContext = queryContext;
        mGraph = graph;
        mResolvedProperties = new HashMap<String, SpecificTimeRange>(4);
    }

    public void setGraph(TopologyGraph graph) {
        mGraph = graph;
    }

    /**
     * Returns the property name unchanged; the data object and range play no part.
     */
    @Override
    public String getResolvedName(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange) {
        return property.getName();
    }

    @Override
    public void evaluate(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange) {
        // A null effective end date counts as END_OF_TIME, so an open-ended object reloads only
        // when the requested end is at or past END_OF_TIME.
        long effectiveDateLong = TopologyType.END_OF_TIME.getTime();
        if (mObject.getEffectiveEndDate() != null) {
            effectiveDateLong = mObject.getEffectiveEndDate().getTime();
        }

        // Reload the object when its effective end date does not reach past the requested range
        if (specificTimeRange != null && effectiveDateLong <= specificTimeRange.getEnd().getTime()) {
            // Example: an object ending at time 100, asked for a range ending at 150, satisfies
            // 100 <= 150 and is reloaded. Clearing the cache then forces every property to be read
            // again from the new object. A null lookup keeps both the old object and its cache.
            TopologyObject obj = mQueryService.lookupTopologyObject(mObject.getUniqueId(), -1L);
            if (obj != null) {
                mObject = obj;
                mResolvedProperties.clear();
            }
        }

        SpecificTimeRange timeRange = (specificTimeRange != null) ? specificTimeRange : NULL_TIME_RANGE;
        boolean isResolved = false;

        TopologyProperty prop = property;

        if (prop.isTimeRangeSensitive() || prop.isDerived()) {
            SpecificTimeRange evaluatedTimeRange = mResolvedProperties.get(property.getName());
            // A cached result counts only if start, end and granularity all equal the recorded
            // range, or if the request had no range at all. For example, resolving for [0,10] and
            // then asking for [0,10] with the same granularity is skipped, but asking for [0,20]
            // evaluates again.
            isResolved = evaluatedTimeRange != null &&
                         (timeRange.getStart().getTime() == evaluatedTimeRange.getStart().getTime() &&
                          timeRange.getEnd().getTime() == evaluatedTimeRange.getEnd().getTime() &&
                          timeRange.getGranularity() == evaluatedTimeRange.getGranularity() ||
                          timeRange == NULL_TIME_RANGE);
        } else {
            // Properties that are neither time-sensitive nor derived are resolved once, whatever
            // range is asked for later.
            isResolved = mResolvedProperties.containsKey(property.getName());
        }

        if (isResolved) {
            return;
        }

        TopologyType propType = (TopologyType) property.getType();
        Object value = null;

        // The original range is passed here and may be null; NULL_TIME_RANGE is used only for the
        // cache.
        if (mObject.isSet(property, specificTimeRange)) {
            value = mObject.get(property, specificTimeRange);

            if (TopologyObject.class.isAssignableFrom(propType.getInstanceClass())) {
                if (!property.isMany()) {
                    try {
                        // Non-containment references search the graph first so that objects are
                        // shared, while containment references are always reloaded. A referenced
                        // object that cannot be found leaves the property unset.
                        value = getTopologyObject((TopologyObject) value, !property.isContainment());
                    } catch (TopologyObjectNotFoundException tonfe) {
                        CAT.ignoreException("Referenced object not found", tonfe);
                        value = null;
                    }
                } else {
                    @SuppressWarnings("unchecked")
                    List<TopologyObject> objs = (List<TopologyObject>) value;

                    // Resolve the objects
                    List<TopologyObject> results = new ArrayList<TopologyObject>(objs.size());

                    for(TopologyObject obj : objs) {
                        try {
                            // References that cannot be found are dropped, so the list may be
                            // shorter than the stored one.
                            results.add(getTopologyObject(obj, !property.isContainment()));
                        } catch (TopologyObjectNotFoundException tonfe) {
                            CAT.ignoreException("Referenced object not found", tonfe);
                        }
                    }

                    value = results;
                }
            } else if ("Alarm".equals(propType.getName())) {
                // Use copies of the alarms for the query
                if (value != null) {
                    if (property.isMany()) {
                        value = mQueryService.copyObjects(mQueryContext, (List<DataObject>) value);
                    } else {
                        value = mQueryService.copyObject(mQueryContext, (DataObject) value);
                    }
                }
                // Registers the alarm values with the graph when the Alarm type's instance class
                // is a DataObject.
                processResult(property, value);
            } else if (DataObject.class.isAssignableFrom(propType.getInstanceClass())) {
                // The graph is passed to the service, and this handler does not include the result
                // itself.
                value = mQueryService.processPropertyValue(mQueryContext, mGraph, value, specificTimeRange);
            }
        } else if (DataObject.class.isAssignableFrom(propType.getInstanceClass())) {
            // An unset data-object property is computed by the service from the object's unique id
            // and the property name, and the result joins the graph.
            value = mQueryService.evaluateProperty(mQueryContext, mObject.getUniqueId(), property.getName(), specificTimeRange);
            processResult(property, value);
        } else {
            value = mObject.get(property, specificTimeRange);
        }

        if (value != null) {
            try {
                // A rejected value is logged, yet the property is still recorded as resolved
                // below, so the same range is not retried.
                dataObject.set(property, value, specificTimeRange);
            } catch (IllegalArgumentException iae) {
                CAT.errorUnexpected("Unable to set object property", iae);
            }
        } else {
            dataObject.unset(property);
        }

        // Recorded even when the value was null, so an unset property is not looked up again for
        // the same range.
        mResolvedProperties.put(property.getName(), timeRange);
    }

    /**
     * A null reference yields null. If the object is not found, a non-reloadable type falls back
     * to the reference as given, while a reloadable type rethrows so callers drop the reference.
     */
    private TopologyObject getTopologyObject(TopologyObject topObj, boolean searchGraph) {
        if (topObj != null) {
            try {
                return mGraph.getObject(topObj.getUniqueId(), searchGraph);
            } catch(TopologyObjectNotFoundException tonfe) {
                if (!topObj.getTopologyType().isReloadable()) {
                    return topObj;
                } else {
                    throw tonfe;
                }
            }
        }
        return null;
    }

    private void processResult(Property property, Object result) {
        // Results of non-DataObject property types are never added to the graph.
        if (!DataObject.class.isAssignableFrom(property.getType().getInstanceClass())) {
            return;
        }

        if (result instanceof List) {
            mGraph.include((Collection<DataObject>) result);
        } else if (result != null) {
            mGraph.include((DataObject) result);
        }
    }

    @Override
    public Date getEarliestDate() {
        return mQueryService.getEarliestDate(mObject.getUniqueId(), null);
    }

    @Override
    public void setContainer(DataObject child) {
        // The container's properties are searched for the one holding this object: a containment
        // property whose type accepts this object's type, checked by list membership or equality.
        // The first match wins. If none matches, the child still gets the container with a null
        // property. A null container leaves the child untouched.
        TopologyObject container = mQueryService.getContainer(mObject);
        TopologyProperty containmentProperty = null;
        if (container != null) {
            // Search container for reference to child
            for(Property property : container.getType().getProperties()) {
                if (property.isContainment() && ((TopologyType) property.getType()).isAssignableFrom(mObject.getType())) {
                    if (property.isMany()) {
                        List vals = container.getList(property);
                        if (vals.contains(mObject)) {
                            containmentProperty = (TopologyProperty) property;
                            break;
                        }
                    } else {
                        Object val = container.get(property);
                        if (mObject.equals(val)) {
                            containmentProperty = (TopologyProperty) property;
                            break;
                        }
                    }
                }
            }

            // Prefers the graph's cached copy of the container. For a reloadable container that
            // cannot be found, the exception propagates out of setContainer.
            container = getTopologyObject(container, true);
            ((DataObjectImpl) child).setContainer(container, containmentProperty);
        }
    }
}
