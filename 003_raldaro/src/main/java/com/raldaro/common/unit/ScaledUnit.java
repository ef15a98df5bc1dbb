/*
 * Defines a named simple unit as a multiple of a basic unit, flattening any chain of scaled units
 * onto the basic type at construction.
 */
package com.raldaro.common.unit;

import com.raldaro.common.util.HashUtil;
import com.raldaro.common.util.ParamChecker;

import java.util.SortedSet;

public class ScaledUnit extends AbstractSimpleUnit {
    private static final long serialVersionUID = -3704097148200516895L;

    /**
     * Transient; deserialized instances are replaced through readResolve by the factory unit with
     * the same name token.
     */
    private final transient BasicUnit mUnitType;
    private final transient double mScale;

    // package scope only
    ScaledUnit(AbstractSimpleUnit basedOnUnit, double scale, String nameToken) {
        super(nameToken);
        
        ParamChecker.notNull(basedOnUnit);
        ParamChecker.greaterThan(scale, 0.0);

        // our scale will alway be on the base type
        mUnitType = basedOnUnit.getBasicUnitType();

        // Scaling a unit of scale 1000 by 2 stores 2000 against the basic type.
        mScale = basedOnUnit.getScale() * scale;
    }

    protected BasicUnit getBasicUnitType() {
        return mUnitType;
    }

    public double getScale() {
        return mScale;
    }

    public SortedSet getScaledUnits() {
        // if we're a scaled unit ourselves, simply return the scaled units for our base
        return getBaseUnit().getScaledUnits();
    }

    public int hashCode() {
        return super.hashCode() ^ mUnitType.hashCode() ^ HashUtil.hashDouble(mScale);
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ScaledUnit)) return false;

        ScaledUnit s = (ScaledUnit) obj;

        // Scales count as equal when their ratio is within 1e-7 of one.
        return super.equals(obj)
                && mUnitType.equals(s.mUnitType)
                && Math.abs((mScale / s.mScale) - 1) < 1e-07;
    }
}
