package com.raldaro.nitro.admin.ui.data.common.scoping.comparator;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;
import com.raldaro.nitro.admin.ui.data.common.scoping.TopologyInfo;

import java.util.Comparator;

/**
 * TopologyInfoComparator compares topology info
 */
public class TopologyInfoComparator extends StringBaseComparator implements Comparator<TopologyInfo>
{
    private static final long serialVersionUID = 7871132713798791117L;

    /**
     * Constructor for TopologyInfoComparator
     */
    public TopologyInfoComparator()
    {
        super();
    }

    /**
     * Compares its two topology infos for order. Returns a negative integer, zero, or a positive integer as the first argument is less than,
     * equal to, or greater than the second.
     * 
     * @param info1 - first topology info
     * @param info2 - second topology info
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second
     */
    @Override
    public int compare(TopologyInfo info1, TopologyInfo info2)
    {
        // There is no tie-breaker, so topologies with the same name compare as equal and a TreeSet
        // keeps only the first. A null argument throws a NullPointerException.
        String info1String = info1.getName();
        String info2String = info2.getName();
        int result = compareImpl(info1, info1String, info2, info2String);

        return result;
    }
}
