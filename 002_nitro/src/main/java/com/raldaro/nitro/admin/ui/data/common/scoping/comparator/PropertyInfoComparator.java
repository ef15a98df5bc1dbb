package com.raldaro.nitro.admin.ui.data.common.scoping.comparator;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;
import com.raldaro.nitro.admin.ui.data.common.scoping.PropertyInfo;

import java.util.Comparator;

/**
 * PropertyInfoComparator compares property info
 */
public class PropertyInfoComparator extends StringBaseComparator implements Comparator<PropertyInfo>
{
    private static final long serialVersionUID = -521446631353352144L;

    /**
     * Constructor for PropertyInfoComparator
     */
    public PropertyInfoComparator()
    {
        super();
    }

    /**
     * Compares its two property infos for order. Returns a negative integer, zero, or a positive integer as the first argument is less than,
     * equal to, or greater than the second.
     * 
     * @param info1 - first property info
     * @param info2 - second property info
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second
     */
    @Override
    public int compare(PropertyInfo info1, PropertyInfo info2)
    {
        // Unlike ObjectInfoComparator, this does not guard against null arguments, so a null
        // PropertyInfo throws a NullPointerException. Equal names compare as equal, and a TreeSet
        // then drops the later entry.
        String info1String = info1.getName();
        String info2String = info2.getName();
        int result = compareImpl(info1, info1String, info2, info2String);

        return result;
    }
}
