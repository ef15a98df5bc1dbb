/*
 * Holds a time-ranged value together with the ordered chain of lookup nodes that produced it, each
 * node pairing a topology object or type target with an optional registry value and calendar. The
 * addLookupNode overloads append nodes in call order; getNodes exposes a read-only view and
 * getPathNodes an array copy. explodeIndirectValue evaluates an IndirectValue held as this path's
 * value over the path's own start and end times, then builds one new path per resulting ranged
 * value, each starting with this path's nodes.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.registry.LookupPathNode;
import com.raldaro.nitro.service.sl.interfaces.registry.TimeRangedLookupPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DateRangedLookupPath<T> extends DateRangedValue<T> implements TimeRangedLookupPath<T> {
    private static final long serialVersionUID = -1429462199750090078L;
    /**
     * Insertion order is the lookup order; nothing removes entries, so the list only grows.
     */
    private final ArrayList<RegistryLookupNode> mNodes = new ArrayList<RegistryLookupNode>();

    public DateRangedLookupPath() {
    }

    public DateRangedLookupPath(long startTime, long endTime, Object value) {
        super(startTime, endTime, value);
    }

    @Override
    public void addLookupNode(TopologyObject target) {
        mNodes.add(new RegistryLookupNode(target, null, null));
    }

    @Override
    public void addLookupNode(TopologyType target) {
        mNodes.add(new RegistryLookupNode(target, null, null));
    }

    @Override
    public void addLookupNode(TopologyObject target, RegistryValue regValue, PerformanceCalendar calendar) {
        mNodes.add(new RegistryLookupNode(target, regValue, calendar));
    }

    @Override
    public void addLookupNode(TopologyType target, RegistryValue regValue, PerformanceCalendar calendar) {
        mNodes.add(new RegistryLookupNode(target, regValue, calendar));
    }

    /**
     * The view is live: nodes added later through addLookupNode show up in it, but callers cannot
     * modify the list through it.
     */
    public List<RegistryLookupNode> getNodes() {
        return Collections.unmodifiableList(mNodes);
    }

    @SuppressWarnings({"unchecked"})
    protected List<DateRangedLookupPath> explodeIndirectValue(RegistryService registryService, RegistryVariable variable,
            TopologyObject topologyObject, int maxPeriod) throws RegistryException {
        // Assertions only run with -ea; otherwise a value of another type fails at the cast below
        // with ClassCastException.
        assert getValue() instanceof IndirectValue;
        List<? extends DateRangedValue> results = ((IndirectValue) getValue()).evaluate(registryService, variable,
                topologyObject, getStartTime(), getEndTime(), maxPeriod);
        List<DateRangedLookupPath> paths = new ArrayList<DateRangedLookupPath>(results.size());
        for (DateRangedValue value : results) {
            DateRangedLookupPath path = new DateRangedLookupPath(value.getStartTime(), value.getEndTime(), value.getValue());
            // Each exploded path gets its own list holding the same node objects, so nodes added
            // to this path afterwards do not reach the exploded paths.
            path.mNodes.addAll(mNodes);
            paths.add(path);
        }
        return paths;
    }

    @SuppressWarnings({"unchecked"})
    public LookupPathNode<T>[] getPathNodes() {
        // toArray fills a new array of exactly the list's size, so callers can change the array
        // without touching mNodes.
        return (LookupPathNode<T>[]) mNodes.toArray(new LookupPathNode[mNodes.size()]);
    }
}
