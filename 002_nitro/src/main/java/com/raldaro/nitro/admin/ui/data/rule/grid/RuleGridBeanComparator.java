package com.raldaro.nitro.admin.ui.data.rule.grid;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.Finder.SortOrder;
import com.raldaro.nitro.util.CollectionFactory;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

/**
 * Orders rule grid rows by name, cartridge name or scoping query, then by name, then by id, so
 * only rows with the same id compare as equal.
 */
public class RuleGridBeanComparator implements Comparator<GridDataRow>, Serializable {
    // //////////////////////////////////////
    // Constants
    private static final long serialVersionUID = 1003990489639583465L;
    
    /**
     * Sort model type.
     */
    private String type = "Name";
    /**
     * Comparison order.
     */
    private SortOrder order = SortOrder.ASC;

    /**
     * Set of valid sorting keys.
     */
    private static Set<String> validSortingKeys = CollectionFactory.getSet();

    static {
        // Only these keys are accepted; setField ignores any other name and keeps the current key.
        validSortingKeys.add("Name");
	validSortingKeys.add("Cartridge");
	validSortingKeys.add("Scope");

    }

    /**
     * Creates a comparator ordering rows ascending by name
     */
    public RuleGridBeanComparator() {
       
    }

    /**
     * Creates a comparator ordering rows ascending by <code>fieldName</code>
     * 
     * @param fieldName
     */
    public RuleGridBeanComparator(String fieldName) {
        this(fieldName, null);
    }

    /**
     * Creates a comparator ordering rows according to a field name and
     * direction
     * 
     * @param fieldName
     * @param sortOrder
     */
    public RuleGridBeanComparator(String fieldName, SortOrder sortOrder) {
        setField(fieldName, sortOrder);
    }

    /**
     * Sets the field name in the row on which the comparison should be made.
     * 
     * @param fieldName
     * @param sortOrder
     */
    public void setField(String fieldName, SortOrder sortOrder) {
        // A null or unknown field name leaves the key unchanged, and a null order leaves the
        // direction unchanged, so the one-argument constructor keeps ascending order.
        if (fieldName != null && validSortingKeys.contains(fieldName)) {
            type = fieldName;
        }

        if (sortOrder != null) {
            order = sortOrder;
        }

    }

    /**
     * Sets the field name in the row on which the comparison should be made.
     * Keeps the current field if the parameter is not a valid name.
     * 
     * 
     * @param fieldName
     */
    public void setField(String fieldName) {
        setField(fieldName, null);
    }

    /**
     * Get the <code>type</code> of data to sort on.
     * 
     * @return the <code>type</code>.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the order in which the comparison is made.
     * 
     * @return the order field.
     */
    public SortOrder getOrder() {
        return order;
    }
    
    /**
     * Returns whether comparison should be made in normal (ascending) order.
     * 
     * @return true if normal (string) order is to be used, false otherwise
     */
    public boolean isNormalOrder() {
        if(order == SortOrder.ASC) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Reset the way the comparison is made.
     * 
     */
    public void resetOrder() {
        order = SortOrder.ASC;
    }
    
    /**
     * Reverses the comparison order.
     * 
     */
    public void reverseOrder() {
        if(order == SortOrder.ASC) {
            order = SortOrder.DESC;
        } else {
            order = SortOrder.ASC;
        }
    }
    
    /**
     * Compares two <code>Object</code> with their corresponding <code>String</code> descriptions and returns an int.
     * 
     * @param info1 <code>Object</code>
     * @param info1String <code>String</code>
     * @param info2 <code>Object</code>
     * @param info2String <code>String</code>
     * 
     * @return Returns the order or a -1 or a 0 based on the order in which the two info are compared.
     */
    protected int compareImpl(Object info1, String info1String, Object info2, String info2String) {
        // A null value sorts first in ascending order and last in descending order; two nulls
        // compare equal.
        if (info1 == null || info1String == null) {
            if (info2 == null || info2String == null) {
                return 0;
            } else if (order == SortOrder.ASC) {
                return -1;
            } else {
                return 1;
            }
        } else if (info2 == null || info2String == null) {
            if (order == SortOrder.ASC) {
                return 1;
            } else {
                return -1;
            }
        } else {
            int returnval = 0;
            if (order == SortOrder.ASC) {
                // Case-insensitive first, with a case-sensitive tie-break so "abc" and "ABC" still
                // get a fixed order. Descending swaps the operands instead of negating the result.
                returnval = info1String.toLowerCase(Locale.getDefault()).compareTo(info2String.toLowerCase(Locale.getDefault()));
                if (returnval == 0) {
                    returnval = info1String.compareTo(info2String);
                }
            } else {
                returnval = info2String.toLowerCase(Locale.getDefault()).compareTo(info1String.toLowerCase(Locale.getDefault()));
                if (returnval == 0) {
                    returnval = info2String.compareTo(info1String);
                }
            }
            return returnval;
        }

    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(final GridDataRow o1, final GridDataRow o2) {
        // Rows that are not RuleGridBean are treated like null and sorted to the ends.
        RuleGridBean info1 = (o1 instanceof RuleGridBean) ? (RuleGridBean)o1 : null;
        RuleGridBean info2 = (o2 instanceof RuleGridBean) ? (RuleGridBean)o2 : null;
        String info1String = (info1 != null) ? info1.getName() : null;
        String info2String = (info2 != null) ? info2.getName() : null;
        
        if (type.equals("Cartridge")) {
            if (info1 != null) {
                info1String = info1.getCartridgeName();
            }
            if (info2 != null) {
                info2String = info2.getCartridgeName();
            }

        } else if (type.equals("Scope")) {
            if (info1 != null) {
                info1String = info1.getDomainQuery();
            }
            if (info2 != null) {
                info2String = info2.getDomainQuery();
            }
        }

        int returnval = compareImpl(info1, info1String, info2, info2String);
        
        /*
         * If they compare equal on the selected key, fall back to ordering by name.
         */
        if (returnval == 0 && !type.equals("Name") && info1 != null && info2 != null) {
            info1String = info1.getName();
            info2String = info2.getName();
            returnval = compareImpl(info1, info1String, info2, info2String);
        }
        /*
         * If everything else is the same, compare by ID so that distinct rows are not treated as equal.
         */
        if (returnval == 0 && info1 != null && info2 != null) {
            info1String = info1.getId();
            info2String = info2.getId();
            returnval = compareImpl(info1, info1String, info2, info2String);
        }
        return returnval;
    }
}
