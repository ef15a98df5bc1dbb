package com.raldaro.common.unit;

import java.util.List;

/**
 * This represents the most basic unit of them all, the count.  You can have ScaledCountUnits, but
 * there is only one CountUnit.  You can access the CountUnit directly as Unit.COUNT.
 *
 */

public final class CountUnit extends BasicUnit {
    private static final long serialVersionUID = -5837565014830288365L;
    
    private static final String NAME_TOKEN = "count";

    // package scope: only the singleton 'count' unit should be created
    CountUnit() {
        // The count singleton is created only by this package constructor.
        super(NAME_TOKEN);
    }

    protected double addToCompoundList(List compoundList) {
        // you're special, you don't get added
        return 1.0;
    }

    public Unit getInverse() {
        // Count is its own inverse, since 1/count is still count.
        return this;
    }

    protected boolean canScaleInCompound() {
        return false;
    }

    /**
     * Needed to ensure that deserialization always returns the
     * standard instance from Unit.
     */
    protected Object readResolve() {
        // Resolving to Unit.COUNT keeps a single count instance after deserialization.
        return Unit.COUNT;
    }
}
