package com.raldaro.nitro.admin.ui.data.common;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

/**
 * <code>Comparator</code> that compares display names of <code>TopologyName</code> objects.
 * 
 */
public class TopologyNameComparator implements Comparator<TopologyName>, Serializable {
	
	private static final long serialVersionUID = 91496790113792710L;
	
	private Locale mLocale;
	
	/**
	 * Default constructor.  <code>Compares</code> will be done in a non case sensitive manner.
	 * 
	 * @param locale The locale used for ordering.
	 */
	public TopologyNameComparator(Locale locale) {
		mLocale = locale;
	}
	
    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(TopologyName name1, TopologyName name2) {
        
    	// A null name or display name sorts before a non-null one, and two nulls compare as equal.
    	if (((name1 == null) || (name1.getDisplayName() == null)) 
    			&& ((name2 != null) && (name2.getDisplayName() != null))
    			) {
    		
    		return -1;
    		
    	} else if (((name1 != null) && (name1.getDisplayName() != null)) 
    			&& ((name2 == null) || name2.getDisplayName() == null)
    			) {
    		
    		return 1;
    		
    	} else if (((name1 == null) || (name1.getDisplayName() == null)) 
    			&& ((name2 == null) || (name2.getDisplayName() == null))
    			) {
    		
            return 0;
            
    	} else {
        	
        	// Comparison is by the lower-cased form in the given locale, so names equal apart from
        	// case compare as 0.
        	return name1.getDisplayName().toLowerCase(mLocale).compareTo(name2.getDisplayName().toLowerCase(mLocale));
    	}
    }
}
