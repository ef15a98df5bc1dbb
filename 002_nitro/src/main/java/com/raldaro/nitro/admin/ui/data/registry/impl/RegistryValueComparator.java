/*
 * Orders registry values for sorting. The main key is the topology type, read from type-level or
 * object-level values and compared through the inherited compareImpl. When that ties and both
 * values are non-null, a type-level value ranks after an object-level one, and two object-level
 * values fall back to their displayable names. Null values, and values of any other subtype, reach
 * compareImpl with a null string.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyObjectRegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyTypeRegistryValueInterface;

import java.util.Comparator;

public class RegistryValueComparator extends StringBaseComparator implements
        Comparator<RegistryValueInterface> {

    private static final long serialVersionUID = 66681947883681001L;

    
    /**
     * Example: a type-level value and an object-level value that share one topology type give 1
     * when the type-level value comes first, so a sorted set lists the object-level entry ahead of
     * it.
     */
    public int compare(RegistryValueInterface info1, RegistryValueInterface info2) {
        String info1String = null;
        String info2String = null;
        if (info1 != null) {
            if (info1 instanceof TopologyTypeRegistryValueInterface) {
                info1String = ((TopologyTypeRegistryValueInterface)info1).getTopologyType();
            } else if (info1 instanceof TopologyObjectRegistryValueInterface) {
                info1String = ((TopologyObjectRegistryValueInterface)info1).getTopologyType();
            }
        }
        if (info2 != null) {
            if (info2 instanceof TopologyTypeRegistryValueInterface) {
                info2String = ((TopologyTypeRegistryValueInterface)info2).getTopologyType();
            } else if (info2 instanceof TopologyObjectRegistryValueInterface) {
                info2String = ((TopologyObjectRegistryValueInterface)info2).getTopologyType();
            }
        }

        int returnval = compareImpl(info1, info1String, info2, info2String);
        
        // A result of 0 makes a TreeSet treat two values as one element. This tie-break keeps
        // type-level and object-level values of the same topology type apart.
        if (returnval == 0) {
            if ((info1 != null) && (info2 != null)){
                if ((info1 instanceof TopologyTypeRegistryValueInterface) 
                        && (info2 instanceof TopologyObjectRegistryValueInterface)) {
                    returnval = 1;
                } else if ((info2 instanceof TopologyTypeRegistryValueInterface)
                        && (info1 instanceof TopologyObjectRegistryValueInterface)) {
                    returnval = -1;
                } else if ((info2 instanceof TopologyObjectRegistryValueInterface)
                        && (info1 instanceof TopologyObjectRegistryValueInterface)) {
                    // Only the pair of two object-level values reaches a second comparison. Two
                    // type-level values with equal topology types stay at 0.
                    info1String = ((TopologyObjectRegistryValueInterface)info1).getDisplayableName();
                    info2String = ((TopologyObjectRegistryValueInterface)info2).getDisplayableName();
                    returnval = compareImpl(info1, info1String, info2, info2String);
                }
            }
        }
        
        return returnval;
    }

}
