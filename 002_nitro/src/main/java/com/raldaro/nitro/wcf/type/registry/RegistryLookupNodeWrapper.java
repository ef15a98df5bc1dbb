/*
 * Pairs a registry lookup node with a display path and an optional value string. The target,
 * calendar and registry value are read from the wrapped node on each call.
 */
package com.raldaro.nitro.wcf.type.registry;

import com.raldaro.nitro.service.registry.RegistryLookupNode;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;

public class RegistryLookupNodeWrapper
{
    private RegistryLookupNode original;
    private String path;
    /**
     * Set only for the last node of a path. Other nodes get null.
     */
    private String value;
    private String uniqueId;
    
    public RegistryLookupNodeWrapper(RegistryLookupNode original, String path, String value)
    {
        this.original = original;
        this.path = path;
        this.value = value;
        
        // Concatenates the node's hash with the path, for example hash 42 and path "Server" give
        // "42Server". A null path becomes the text "null".
        uniqueId = String.valueOf(original.hashCode()) + String.valueOf(path);
    }

    public String getUniqueId()
    {
        return uniqueId;
    }
    
    public String getValueString()
    {
        return value;
    }
    
    public String getPath()
    {
        return path;
    }

    public Object getTarget()
    {
        return original.getTarget();
    }

    public PerformanceCalendarInfo getCalendar()
    {
        return original.getCalendar();
    }

    public RegistryValueInfo getRegValue()
    {
        return original.getRegValue();
    }

}
