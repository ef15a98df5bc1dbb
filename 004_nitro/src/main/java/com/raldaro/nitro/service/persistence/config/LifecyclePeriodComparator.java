/*
 * Orders LifecyclePeriod objects by ascending age, so sorting a list with it puts the youngest
 * period first.
 */
package com.raldaro.nitro.service.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;

import java.util.Comparator;

public class LifecyclePeriodComparator implements Comparator<LifecyclePeriod> {
	  public LifecyclePeriodComparator() {
	  }

	  public int compare(LifecyclePeriod o1, LifecyclePeriod o2) {
	    long time = o1.getAge()- o2.getAge();
	    		
	    // The age difference is reduced to its sign: ages 5 and 3 give 2 and return 1, ages 3 and
	    // 5 give -2 and return -1, and equal ages return 0.
	    if (time == 0){
	    	return 0;
	    }
	    else{
	      if (time > 0)
	        return 1;
	      else
	        return -1;
	    }
	  }

}
