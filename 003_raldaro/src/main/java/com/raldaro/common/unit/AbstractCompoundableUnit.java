package com.raldaro.common.unit;

import java.util.List;

/**
 * This is the base class for all simple units that can be compounded together.  This
 * is InverseUnits and what several different subclasses of AbstractSimpleUnit extend
 * from.
 *
 */
public abstract class AbstractCompoundableUnit extends Unit {
    private static final long serialVersionUID = 4679081086970761947L;
    
    /**
     * Tells CompoundUnit whether this part belongs in the denominator when building names; only
     * InverseUnit answers true here.
     */
    abstract boolean isInverse();
    
    /**
     * Appends this unit to the flattened factor list and returns the scale factor left over;
     * simple units contribute exactly themselves, so 1.0.
     */
    protected double addToCompoundList(List compoundList) {
        compoundList.add(this);
        return 1.0;
    }
    protected boolean canScaleInCompound() {
        return true;
    }

}
