/*
 * Defines count units scaled by a power of ten, registered in UnitFactory as scaled forms of
 * Unit.COUNT, whose inverse is found by searching those registered units for the negated power.
 */
package com.raldaro.common.unit;

import com.raldaro.common.util.HashUtil;

import java.util.Iterator;
import java.util.SortedSet;

public final class ScaledCountUnit extends ScaledUnit {
    private static final long serialVersionUID = -7474306256012407992L;

    private final int mPower;
    private transient ScaledCountUnit mInverse;
    
    public ScaledCountUnit(int power, String nameToken) {
        // Power 3 gives scale 1000.0, since COUNT's scale is 1.0.
        super(Unit.COUNT, Math.pow(10, power), nameToken);
        mPower = power;
    }
    
    public int getPower() {
        return mPower;
    }

    public Unit getInverse() {
        // find the inverse of this, only lookup the first time
        if (mInverse == null) {
            // A null result is not cached, so the search repeats on each call until a unit with
            // that power is registered; the transient field is also empty again after
            // deserialization.
            mInverse = getRegisteredUnitForPower(-mPower);
        }

        return mInverse;
    }
    
    protected boolean canScaleInCompound() {
        return false;
    }
    
    public static ScaledCountUnit getRegisteredUnitForPower(int power) {
        SortedSet scaled = UnitFactory.getInstance().getScaledSimpleUnits(Unit.COUNT);
        Iterator it = scaled.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof ScaledCountUnit) {
                ScaledCountUnit unit = (ScaledCountUnit) o;
                if (unit.getPower() == power) {
                    return unit;
                }
            }
        }
        // No registered count unit has this power.
        return null;
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof ScaledCountUnit)) return false;
        return (super.equals(obj)) && mPower == ((ScaledCountUnit)obj).getPower();
    }

    public int hashCode() {
        return super.hashCode() ^ HashUtil.hashLong(mPower);
    }
}
