/*
 * Orders topology objects by their integer "index" property, ascending, with null objects placed
 * after non-null ones.
 */
package com.raldaro.nitro.admin.ui.data.threshold.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Comparator;

public class TopologyObjectComparator implements Comparator<TopologyObject> {
	private static final LogCategory CAT = LogCategory.getInstance(TopologyObjectComparator.class);
	private static final String PROP_INDEX = "index";
	
	@Override
	public int compare(TopologyObject obj1, TopologyObject obj2) {
		// A null first argument always compares as greater, so nulls sort to the end.
		if(obj1 == null){
			return 1;
		}
		if(obj2 == null){
			return -1;
		}
		// If either index cannot be read, the failure is logged at debug level and obj1 is treated
		// as smaller.
		try {
			return obj1.getInt(PROP_INDEX) - obj2.getInt(PROP_INDEX);
		} catch (Exception e) {
			CAT.debug("Exception in topology object comparator",e);
		} 
		
		
		return -1;
	}
	
}
