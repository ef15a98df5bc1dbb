/*
 * Adapts a date-ranged registry lookup path for display. The constructor does all the work: it
 * raises the start time to a caller-given lower bound, derives an id from start, end and value,
 * and builds the node wrapper list once. Later getters serve these stored results and otherwise
 * delegate to the wrapped path.
 */
package com.raldaro.nitro.wcf.type.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.registry.DateRangedLookupPath;
import com.raldaro.nitro.service.registry.RegistryLookupNode;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class DateRangedLookupPathWrapper
{
    private String mVariableName;
    private DateRangedLookupPath mOriginal;
    private String mUniqueId = null;
    
    /**
     * Lower bound for the reported start time; the wrapped path's own start is used when it is
     * later.
     */
    private long mStartTime;
    private List<RegistryLookupNodeWrapper> nodeWrapperList = null;
    
    public DateRangedLookupPathWrapper(DateRangedLookupPath org, String variableName, long startTime)
    {
        mOriginal = org;
        mVariableName = variableName;
        mStartTime = startTime;
        
        // Only the 32-bit hash of "start:end:value" is kept. Wrappers with the same effective
        // start, end and value therefore share an id, and different triples can share one too.
        String uIdString = String.valueOf(getStartTime()) + ":" + String.valueOf(getEndTime()) + ":" + String.valueOf(getValue());
        mUniqueId = String.valueOf(uIdString.hashCode());
        
        updateNodeStringAndPathList();
    }
    
    public String getVariableName()
    {
        return mVariableName;
    }
    
    public long getStartTime()
    {
        // Returns the later of the two. For example, an original start of 1000 with a bound of 500
        // gives 1000, and a bound of 2000 gives 2000.
        if (mOriginal.getStartTime() > mStartTime)
            return mOriginal.getStartTime();
        
        return mStartTime;
    }
    
    public long getEndTime()
    {
        return mOriginal.getEndTime();
    }
    
    public Object getValue()
    {
        return mOriginal.getValue();
    }
    
    public String getValueString()
    {
        Object cValue = getValue();
        if (cValue == null)
            return null;
        
        return cValue.toString();
    }
    
    public List<RegistryLookupNodeWrapper> getNodes()
    {
        return nodeWrapperList;
    }
    
    private void updateNodeStringAndPathList()
    {
        // First pass: drops nodes whose target is a type named "Object" or "DataObject", and keeps
        // every other node, including those with non-type targets.
        List<RegistryLookupNode> nodes = new ArrayList<RegistryLookupNode>();
        List<RegistryLookupNode> originalNodes = mOriginal.getNodes();
        for (RegistryLookupNode node : originalNodes)
        {
            Object o = node.getTarget();
            if (o instanceof TopologyType)
            {
                TopologyType t = (TopologyType)o;
                if (!t.getName().equals("Object") && !t.getName().equals("DataObject"))
                    nodes.add(node);
            }
            else
                nodes.add(node);
                
        }
        
        if (nodes != null)
        {
            nodeWrapperList = new ArrayList<RegistryLookupNodeWrapper>();
            TopologyServiceInterface topologyService = ServiceLocatorFactory.getLocator().getTopologyService();
            for (int i = 0 ; i < nodes.size(); i++)
            {
                RegistryLookupNode node = nodes.get(i);
                Object obj = node.getTarget();
                if (obj != null)
                {
                    // Targets that are neither a type nor a topology object keep an empty name,
                    // and nodes with a null target get no wrapper at all.
                    String pathName = "";
                    if (obj instanceof TopologyType)
                    {
                        pathName = ((TopologyType)obj).getName();
                    }
                    else if (obj instanceof TopologyObject)
                    {
                        pathName = topologyService.getDisplayableName((TopologyObject)obj, true);
                    }
                    
                    // The root "TopologyObject" type is shown using the localized global-default
                    // label instead of its type name.
                    if (pathName.equals("TopologyObject"))
                        pathName = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.registry.RegistryLabels").getString("variable_table_globaldefault");
                    
                    // A name whose only colon is the trailing one carries no object part
                    boolean doesPathHasObject = true;
                    // The name is trimmed before the check. "Server:" has no object part and is
                    // dropped unless it is the last node, while "Server:web01" is kept. An empty
                    // name does not end with ":", so it is kept.
                    if (pathName.trim().endsWith(":") && pathName.trim().indexOf(":") == pathName.trim().length() - 1)
                        doesPathHasObject = false;
                    
                    // The index counts the filtered list, so the value string goes to the last
                    // surviving node. If that node's target is null, no wrapper carries the value.
                    if (i == nodes.size() - 1)
                        nodeWrapperList.add(new RegistryLookupNodeWrapper(node, pathName, getValueString()));
                    else if (doesPathHasObject)
                        nodeWrapperList.add(new RegistryLookupNodeWrapper(node, pathName, null));
                }
            }
        }
    }
    
    public String getUniqueId()
    {
        return mUniqueId;
    }
}
