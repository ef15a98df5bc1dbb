package com.raldaro.nitro.service.sl.interfaces.data;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Collection;

/**
 * Used to configure the query to return the top N objects with the highest (or lowest) metric values
 */
public interface TopNQuery {
    /**
     * How each object's values over the time period are reduced to the one number used for
     * ranking.
     */
    enum ValueType {min, max, sum, average}
    enum SortOrder {ascending, descending}

    /**
     * Descending puts the highest values first, so by default the query returns the top N rather
     * than the bottom N.
     */
    public static final SortOrder DEFAULT_SORT = SortOrder.descending;
    /**
     * With max as the default, objects are ranked by their peak value unless another reduction is
     * set.
     */
    public static final ValueType DEFAULT_VALUE_TYPE = ValueType.max;

    /**
     * Start and end are plain long values; the unit and whether the bounds are inclusive are not
     * fixed here.
     */
    public void setTimePeriod(long start, long end);
    public void setNumberOfValues(int numberOfValues);	        // number of objects to return
    public void setSortOrder(SortOrder sortOrder);
    public void setValueType(ValueType valueType);

    /**
     * Specify which objects to eval.
     * @param inputNodes
     */
    public void setIncludedObjects(Collection<? extends TopologyObject> inputNodes, String attribute);
	
}
