/*
 * Orders LifecyclePeriod objects for sorting. The parent comparator decides first, ties then fall
 * to granularity ascending, and then to ID. The class is Serializable, so a collection sorted with
 * it can be serialized.
 */
package com.raldaro.nitro.admin.ui.data.retention;

import com.raldaro.nitro.service.persistence.config.LifecyclePeriodComparator;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;

import java.io.Serializable;

public class LifecyclePeriodComparatorD extends LifecyclePeriodComparator
		implements Serializable {
	
	private static final long serialVersionUID = 4906503510927153864L;

	@Override
	public int compare(LifecyclePeriod p1, LifecyclePeriod p2) {
		if (super.compare(p1, p2) == 0) {
			if (p1.getGranularity() < p2.getGranularity())
				return -1;
			else if (p1.getGranularity() > p2.getGranularity())
				return 1;
			else {
				// A null ID on p1 yields -1 before p2's ID is checked, so p1 sorts first whenever
				// its ID is null.
				if(p1.getID()==null)
					return -1;
				else if(p2.getID()==null)
					return 1;
				else
					return p1.getID().compareTo(p2.getID());
			}
		} else
			return super.compare(p1, p2);
	}


}
