package com.raldaro.nitro.admin.ui.data.common.scoping.comparator;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;
import com.raldaro.nitro.admin.ui.data.common.scoping.ObjectInfo;

import java.util.Comparator;

/**
 * ObjectInfoComparator compares object info
 */
public class ObjectInfoComparator extends StringBaseComparator implements Comparator<ObjectInfo>
{
    private static final long serialVersionUID = 2935405446402188837L;

    /**
     * Constructor for ObjectInfoComparator
     */
    public ObjectInfoComparator()
    {
        super();
    }

    /**
     * Compares its two object infos for order. Returns a negative integer, zero, or a positive integer as the first argument is less than,
     * equal to, or greater than the second.
     * 
     * @param info1 - first object info
     * @param info2 - second object info
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second
     */
    @Override
    public int compare(ObjectInfo info1, ObjectInfo info2)
    {
        // Null arguments are handed to compareImpl along with a null string rather than being
        // rejected here.
        String info1String = null;
        if (info1 != null)
        {
            info1String = info1.getDisplayableName();
        }
        String info2String = null;
        if (info2 != null)
        {
            info2String = info2.getDisplayableName();
        }
        int result = compareImpl(info1, info1String, info2, info2String);

        // When displayable names tie, the unique id breaks the tie so that distinct objects are
        // not merged by the TreeSet. This is skipped if either argument is null.
        if (result == 0 && info1 != null && info2 != null)
        {
            info1String = info1.getUniqueId();
            info2String = info2.getUniqueId();
            result = compareImpl(info1, info1String, info2, info2String);
        }

        return result;
    }
}
