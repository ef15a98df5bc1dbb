/*
 * Represents one over a simple unit and exists only as a denominator entry inside compound units.
 * Its scale is the reciprocal of the wrapped unit's scale, and its names are the count unit's
 * names over the wrapped unit. It reports itself as inverse, so CompoundUnit moves it into the
 * denominator.
 */
package com.raldaro.common.unit;

import com.raldaro.common.util.ParamChecker;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Inverse units can't exist by themselves, they can only be part of compound
 * units.
 * 
 *
 */

public final class InverseUnit extends AbstractCompoundableUnit {
	private static final long serialVersionUID = 5354956594758457914L;

	private final AbstractSimpleUnit mInvertedUnit;

	InverseUnit(AbstractSimpleUnit invertedUnit) {
		ParamChecker.notNull(invertedUnit);

		mInvertedUnit = invertedUnit;
	}

	public Unit getBaseUnit() {
		// The base is rebuilt around the wrapped unit's basic type, so the inverse of a scaled
		// unit reduces to the inverse of its basic unit.
		return new InverseUnit(mInvertedUnit.getBasicUnitType());
	}

	public double getScale() {
		// A wrapped unit with scale 1000 gives 0.001.
		return 1.0 / (mInvertedUnit.getScale());
	}

	protected boolean canScaleInCompound() {
		return false;
	}

	public String getNameToken() {
		return COUNT.getNameToken() + "/" + mInvertedUnit.getNameToken();
	}

	public String getSingularName() {
		return COUNT.getSingularName() + PER + mInvertedUnit.getSingularName();
	}

	public String getPluralName() {
		// Only the count part is plural; the denominator stays singular.
		return COUNT.getPluralName() + PER + mInvertedUnit.getSingularName();
	}

	public String getAbbreviation() {
		return COUNT.getAbbreviation() + PER + mInvertedUnit.getAbbreviation();
	}

	public SortedSet getScaledUnits() {
		SortedSet countList = COUNT.getScaledUnits();
		SortedSet result = new TreeSet(new Unit.UnitScaleComparator());

		Iterator iter = countList.iterator();

		while (iter.hasNext()) {
			Unit numerator = (Unit) iter.next();

			// Each scaled count unit becomes a numerator over the wrapped unit, giving one
			// candidate per count scale.
			Unit scaled = numerator.per(mInvertedUnit);

			// This should let an exception be thrown if the scaled unit's
			// base doesn't match ours
			ParamChecker.equals(scaled.getBaseUnit(), getBaseUnit());

			result.add(scaled);
		}

		return result;
	}

	public Unit getInverse() {
		return mInvertedUnit;
	}

	boolean isInverse() {
		return true;
	}

	public int hashCode() {
		// Mixing in the class hash keeps this from hashing like the wrapped unit itself.
		return mInvertedUnit.hashCode() ^ getClass().hashCode();
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof InverseUnit))
			return false;

		InverseUnit other = (InverseUnit) o;

		return mInvertedUnit.equals(other.mInvertedUnit);
	}
}
