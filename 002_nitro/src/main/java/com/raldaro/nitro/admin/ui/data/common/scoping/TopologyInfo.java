/*
 * Summarises one topology type for display, giving its name, its metric observation names and one
 * ObjectInfo per object. Metrics and display names come from the topology service. Instances are
 * ordered by ObjectInfoComparator, by display name and then by unique id, so two objects equal in
 * both collapse into one entry.
 */
package com.raldaro.nitro.admin.ui.data.common.scoping;

import com.raldaro.nitro.admin.ui.data.common.scoping.comparator.ObjectInfoComparator;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.Set;
import java.util.TreeSet;

/**
 * TopologyInfo is a wrapper class for topology information to be displayed
 */
public class TopologyInfo
{
    /**
     * Stays null when the type or the object set is null, and getName then returns "".
     */
    private String name;
    private Set<ObjectInfo> instances;
    private Set<String> metrics;
    private TopologyType original;

    public TopologyInfo()
    {
        this.name = "";
        this.instances = new TreeSet<ObjectInfo>(new ObjectInfoComparator());
        this.metrics = new TreeSet<String>();
    }

    public TopologyInfo(TopologyType type, Set<TopologyObject> objects, TopologyServiceInterface topologyService)
    {
        this.original = type;
        this.metrics = new TreeSet<String>();
        if (type != null)
        {
            // Metrics are fetched whenever a type is given, even when the object set is null.
            this.metrics.addAll(topologyService.getObservationsByTopologyType(type, "Metric"));
        }
        instances = new TreeSet<ObjectInfo>(new ObjectInfoComparator());
        // A non-null type with a null object set yields metrics but no instances and no name.
        if (type != null && objects != null)
        {
            for (TopologyObject obj : objects)
            {
                // The display name is requested from the service per object with the flag false,
                // and each wrapper copies the type's property names.
                instances.add(new ObjectInfo(type, obj, topologyService.getDisplayableName(obj, false)));
            }
            this.name = type.getName();
        }
    }

    /**
     * @return the instances
     */
    public Set<ObjectInfo> getInstances()
    {
        // Returns the live sorted set, not a copy.
        return this.instances;
    }

    /**
     * @return the metrics
     */
    public Set<String> getMetrics()
    {
        return this.metrics;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        if (this.name == null)
        {
            return "";
        }
        return this.name;
    }

    public TopologyType getOriginal()
    {
        return this.original;
    }
}
