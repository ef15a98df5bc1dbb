/*
 * Wraps one topology object for display, holding a caller-supplied display name, the object's
 * unique id and one PropertyInfo per property of its type. Properties are kept in a TreeSet
 * ordered by PropertyInfoComparator, so iteration follows that comparator's order. A property that
 * the comparator reports as equal to one already present is dropped. The getters turn a null name
 * or id into an empty string.
 */
package com.raldaro.nitro.admin.ui.data.common.scoping;

import com.raldaro.nitro.admin.ui.data.common.scoping.comparator.PropertyInfoComparator;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.Set;
import java.util.TreeSet;

/**
 * ObjectInfo is a wrapper class for object information to be displayed
 */
public class ObjectInfo
{
    private String displayableName;
    private String uniqueId;

    private Set<PropertyInfo> propertyList = new TreeSet<PropertyInfo>(new PropertyInfoComparator());

    public ObjectInfo(TopologyType type, TopologyObject obj, String displayableName)
    {
        // The private constructor runs first and fills the properties and the id; only then is the
        // display name set.
        this(type, obj);
        setDisplayableName(displayableName);
    }

    private ObjectInfo(TopologyType type, TopologyObject obj)
    {
        for (Property prop : type.getProperties())
        {
            // Each Property returned by the type must be a TopologyProperty, or this cast throws
            // ClassCastException.
            propertyList.add(new PropertyInfo((TopologyProperty) prop));
        }
        this.uniqueId = obj.getUniqueId();
    }

    private void setDisplayableName(String displayableName)
    {
        this.displayableName = displayableName;
    }

    /**
     * @return the displayableName
     */
    public String getDisplayableName()
    {
        if (this.displayableName == null)
        {
            return "";
        }
        return this.displayableName;
    }

    /**
     * @return the propertyList
     */
    public Set<PropertyInfo> getPropertyList()
    {
        return this.propertyList;
    }

    /**
     * @return the uniqueId
     */
    public String getUniqueId()
    {
        if (this.uniqueId == null)
        {
            return "";
        }
        return this.uniqueId;
    }

}
