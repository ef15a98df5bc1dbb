package com.raldaro.nitro.admin.ui.data.common;

import java.io.Serializable;
import java.util.Locale;

/**
 * Base class for comparators of <code>String</code> and other objects.
 *
 */
public class StringBaseComparator implements Serializable {
    private static final long serialVersionUID = -4797197779172866986L;

    public StringBaseComparator() {
        super();
    }

    /**
     * Order to be applied on comparison result.
     */
    public enum Order {
        /** Regular order: may be any meaning, such as ascending */
        Normal,
        /** Reverse order: may be any meaning, such as descending */
        Reverse
    }

    /**
     * The order is shared mutable state, so reversing it affects every sort that uses this
     * comparator instance.
     */
    protected Order order = Order.Normal;

    /**
     * Change order from normal to reverse or vice versa.
     */
    public void reverseOrder() {
        if (order == Order.Normal) {
            order = Order.Reverse;
        } else {
            order = Order.Normal;
        }
    }

    /**
     * Checks if the current order is the normal one.
     *
     * @return true iff current order is <code>Order.Normal</code>
     */
    public boolean isNormalOrder() {
        if (order == Order.Normal) {
            return true;
        }
        return false;
    }

    /**
     * Reset current order to normal.
     */
    public void resetOrder() {
        order = Order.Normal;
    }

    /**
     * Returns current order.
     *
     * @return current order
     */
    public Order getOrder() {
        return order;
    }

    /**
     * Internal implementation of comparison method that ignores case of string contents and
     * applies order (normal vs. reverse).
     *
     * @param info1 The first object to compare.
     * @param info1String String representation of <code>info1</code> to compare.
     * @param info2 The second object to compare.
     * @param info2String String representation of <code>info2</code> to compare.
     */
    protected int compareImpl(Object info1, String info1String,
            Object info2, String info2String) {
        // A null object or a null string sorts before any non-null value in normal order, and
        // after it in reverse order.
        if ( (info1 == null) || (info1String == null) ) {
            if ( (info2 == null) || (info2String == null) ) {
                // Both are null, they're equal
                return 0;
            }
            // info1String is null but info2String isn't
            // info1String is smaller in normal order
            // info1String is bigger in reverse order
            if (order == Order.Normal) {
                return -1;
            } else {
                return 1;
            }
        }
        // info1String is non null
        if ( (info2 == null) || (info2String == null) ) {
            // info2String is null but info1String isn't
            // info1String is bigger in normal order
            // info1String is smaller in reverse order
            if (order == Order.Normal) {
                return 1;
            } else {
                return -1;
            }
        }
        int returnval = 0;
        if (order == Order.Normal) {
            // Comparison uses the default locale's lowercase. A case-sensitive compare breaks
            // ties, so "a" and "A" are never equal, which keeps the order total for sorted sets.
            returnval = info1String.toLowerCase(Locale.getDefault()).compareTo(
                    info2String.toLowerCase(Locale.getDefault()));
            if (returnval == 0) {
                returnval = info1String.compareTo(info2String);
            }
        } else {
            // Reverse order swaps the operands rather than negating the result.
            returnval = info2String.toLowerCase(Locale.getDefault()).compareTo(
                    info1String.toLowerCase(Locale.getDefault()));
            if (returnval == 0) {
                returnval = info2String.compareTo(info1String);
            }
        }
        return returnval;
    }
}
