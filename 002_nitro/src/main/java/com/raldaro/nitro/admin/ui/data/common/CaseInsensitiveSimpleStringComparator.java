/*
 * Compares strings case-insensitively, breaking ties case-sensitively, with the order switchable
 * through the base class.
 */
package com.raldaro.nitro.admin.ui.data.common;

import java.util.Comparator;

/**
 *
 * Base comparator to case insensitively compare <code>String</code> objects.
 *
 */
public class CaseInsensitiveSimpleStringComparator extends StringBaseComparator implements Comparator<String> {
    private static final long serialVersionUID = -4663141224500323978L;

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(String info1, String info2) {
        // Each string is passed as its own representation, so a null string sorts first in normal
        // order.
        return compareImpl(info1, info1, info2, info2);
    }
}
