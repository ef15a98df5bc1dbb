package com.raldaro.common.unit;

import java.util.SortedSet;

/**
 * This class represents the simplest definable units: second, meter, kg, etc..  These extend AbstractSimpleUnit
 *
 */

public class BasicUnit extends AbstractSimpleUnit {
    private static final long serialVersionUID = -514821456467505381L;
    
    BasicUnit(String nameToken) {
        super(nameToken);
    }

    protected BasicUnit getBasicUnitType() {
        // A basic unit is its own base type with scale 1.
        return this;
    }

    public double getScale() {
        return 1.0;
    }

    public SortedSet getScaledUnits() {
        // Scaled variants are whatever the factory has registered against this unit.
        return UnitFactory.getInstance().getScaledSimpleUnits(this);
    }
}
