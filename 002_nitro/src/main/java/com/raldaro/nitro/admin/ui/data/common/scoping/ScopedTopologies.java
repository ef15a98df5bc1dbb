/*
 * Builds the scoping view for one topology type by running an object query for each relevant type
 * and wrapping the results in a TopologyInfo. The types fall into three groups: the scoped type
 * itself, its descendant types (children) and the remaining types of the same cartridge
 * (otherTopologies). When no cartridge name is known, the remaining types are all descendants of
 * "TopologyObject". Every wrapper is also indexed by type name in allTopologies for
 * getTopologyInfo. All queries run inside the constructor, and a QueryException from any of them
 * aborts construction.
 */
package com.raldaro.nitro.admin.ui.data.common.scoping;

import com.raldaro.nitro.admin.ui.data.common.scoping.comparator.TopologyInfoComparator;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the scoped topology, its descendant topologies and the other topologies of the same cartridge.
 */
public class ScopedTopologies
{
    private TopologyInfo scopedTopology;
    private Set<TopologyInfo> children;
    private Set<TopologyInfo> otherTopologies;
    /**
     * Maps type name to wrapper; a later put under the same name replaces the earlier entry.
     */
    private HashMap<String, TopologyInfo> allTopologies = new HashMap<String, TopologyInfo>(4);

    /**
     * Default constructor.
     */
    public ScopedTopologies()
    {
        // Leaves allTopologies empty, so getTopologyInfo returns null for every name on an
        // instance built this way.
        scopedTopology = new TopologyInfo();
        children = new TreeSet<TopologyInfo>(new TopologyInfoComparator());
        otherTopologies = new TreeSet<TopologyInfo>(new TopologyInfoComparator());
    }

    public ScopedTopologies(TopologyType currentTopology, TopologyServiceInterface topologyService, IQueryService queryService)
        throws QueryException
    {
        super();
        if (currentTopology != null)
        {
            IQueryStatement stmt = queryService.createStatement(currentTopology.getName());
            stmt.setQueryTopologyObjects(true);
            IQueryResult result = queryService.executeStatement(stmt);
            Set<TopologyObject> tObjects = CollectionFactory.getSet();
            tObjects.addAll(result.getTopologyObjects());
            this.scopedTopology = new TopologyInfo(currentTopology, tObjects, topologyService);
        }
        else
        {
            // With no type, the wrapper has no name, so its getName returns "" and the scoped
            // entry is later stored under "".
            this.scopedTopology = new TopologyInfo(null, null, topologyService);
        }

        this.children = new TreeSet<TopologyInfo>(new TopologyInfoComparator());
        if (currentTopology != null)
        {
            for (TopologyType child : topologyService.getDescendentTypes(currentTopology))
            {
                // Skips descendants without a name and any descendant whose name matches the
                // scoped type, so the scoped type is not listed among its own children.
                if (child.getName() != null && !child.getName().equals(this.scopedTopology.getName()))
                {
                    IQueryStatement stmt = queryService.createStatement(child.getName());
                    stmt.setQueryTopologyObjects(true);
                    IQueryResult result = queryService.executeStatement(stmt);
                    Set<TopologyObject> tObjects = CollectionFactory.getSet();
                    tObjects.addAll(result.getTopologyObjects());
                    TopologyInfo tInfo = new TopologyInfo(child, tObjects, topologyService);
                    // The set is ordered by type name, and a child that compares equal to one
                    // already added is not stored in the set, although it still goes into
                    // allTopologies.
                    this.children.add(tInfo);
                    allTopologies.put(child.getName(), tInfo);
                }
            }
        }

        this.otherTopologies = new TreeSet<TopologyInfo>(new TopologyInfoComparator());
        String cartridgeName = null;
        if (currentTopology != null)
        {
            cartridgeName = currentTopology.getCartridgeName();
        }
        Set<TopologyType> allTopologiesForCartridge = CollectionFactory.getSet();

        TopologyType objType = topologyService.getType("TopologyObject");
        if (cartridgeName == null)
        {
            // Without a cartridge name, every descendant of "TopologyObject" is a candidate for
            // the other group.
            allTopologiesForCartridge = topologyService.getDescendentTypes(objType);
        }
        else
        {
            for (TopologyType tType : topologyService.getDescendentTypes(objType))
            {
                // Only types with a non-null cartridge name equal to the scoped type's cartridge
                // are kept.
                if (tType.getCartridgeName() != null && tType.getCartridgeName().equals(cartridgeName))
                {
                    allTopologiesForCartridge.add(tType);
                }
            }
        }

        // Guards against the descendant lookup above returning null.
        if (allTopologiesForCartridge != null)
        {
            if (this.children.size() > 0)
            {
                for (TopologyInfo child : this.children)
                {
                    // Removes the children's types so they are not listed again among the other
                    // topologies. This relies on TopologyType equality between the returned types
                    // and the stored originals.
                    allTopologiesForCartridge.remove(child.getOriginal());
                }
            }

            for (TopologyType otherType : allTopologiesForCartridge)
            {
                // Excludes nameless types and the scoped type itself, matched by name. For
                // example, with scoped type "Host" in cartridge X and child "WinHost", the other
                // group is X's types minus "Host" and "WinHost".
                if (otherType.getName() != null
                        && !(this.scopedTopology != null && otherType.getName().equals(this.scopedTopology.getName())))
                {
                    IQueryStatement stmt = queryService.createStatement(otherType.getName());
                    stmt.setQueryTopologyObjects(true);
                    IQueryResult result = queryService.executeStatement(stmt);
                    Set<TopologyObject> tObjects = CollectionFactory.getSet();
                    tObjects.addAll(result.getTopologyObjects());

                    TopologyInfo tInfo = new TopologyInfo(otherType, tObjects, topologyService);
                    this.otherTopologies.add(tInfo);
                    allTopologies.put(otherType.getName(), tInfo);
                }
            }
        }

        // Stored last, so the scoped wrapper wins over a child or other entry that has the same
        // name.
        allTopologies.put(this.scopedTopology.getName(), this.scopedTopology);
    }

    /**
     * Method to populate the "hasChildren" property.
     * 
     * @return true if getChildren().size() > 0.
     */
    public boolean getHasChildren()
    {
        // True only when at least one child was collected.
        if (this.children == null || this.children.size() == 0)
        {
            return false;
        }
        return true;
    }

    public Set<TopologyInfo> getChildren()
    {
        if (this.children == null)
        {
            return new TreeSet<TopologyInfo>();
        }
        return this.children;
    }

    /**
     * Method to populate the "hasOther" property.
     * 
     * @return true if getOtherTopologies().size() > 0.
     */
    public boolean getHasOther()
    {
        // True only when at least one other topology was collected.
        if (otherTopologies == null || otherTopologies.size() == 0)
        {
            return false;
        }
        return true;
    }

    public Set<TopologyInfo> getOtherTopologies()
    {
        if (this.otherTopologies == null)
        {
            return new TreeSet<TopologyInfo>();
        }
        return this.otherTopologies;
    }

    public TopologyInfo getScopedTopology()
    {
        return scopedTopology;
    }

    public TopologyInfo getTopologyInfo(String topologyName)
    {
        // Returns null for a name that was not indexed during construction.
        return allTopologies.get(topologyName);
    }
}
