package com.raldaro.common.unit;

import com.raldaro.common.util.ParamChecker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * CompoundUnit encapsulates a CompoundUnit, which is caused by multiplication
 * and division of simple units.
 * 
 * 
 */

public final class CompoundUnit extends Unit {
	private static final long serialVersionUID = -1446912961524948391L;

	private final List mCompoundableUnits;
	/**
	 * Derived fields are transient and rebuilt by the constructor that readResolve calls.
	 */
	private final transient double mScale;

	private final transient String mNameToken;
	private final transient String mSingularName;
	private final transient String mPluralName;
	private final transient String mAbbreviation;

	private final transient int mHashCode;

	// Calculate this only if requested.
	private transient Unit mBaseUnit;

	CompoundUnit(List compoundableUnits) {
		// The idea is that the list passed to the constructor should be
		// disposable (or you should pass a copy of a list) and thus we allow it
		// to be added directly to our member list (though we wrap it in an
		// unmodifiableList).
		// Do not assume that the same list can be added elsewhere.
		ParamChecker.notNull(compoundableUnits);
		// At least two factors are required; fewer would be a simple unit, not a compound.
		ParamChecker.greaterThan(compoundableUnits.size(), 1);

		// We wish to order our units so equal units should have equivalent
		// unitLists
		Collections.sort(compoundableUnits, new UnitTokenComparator());

		mCompoundableUnits = Collections.unmodifiableList(compoundableUnits);

		// calculate certain fields
		int hashCode = 0;
		double scale = 1.0;

		// construct a list of numerators and denominators
		List numerator = new ArrayList();
		List denominator = new ArrayList();

		Iterator iter = mCompoundableUnits.iterator();

		while (iter.hasNext()) {
			AbstractCompoundableUnit compoundable = (AbstractCompoundableUnit) iter
					.next();

			// Overall scale is the product of factor scales, e.g. km (1000) times 1/h (1/3600)
			// gives about 0.2778.
			scale *= compoundable.getScale();

			// XOR makes the hash independent of order, matching list equality after sorting.
			hashCode ^= compoundable.hashCode();

			if (compoundable.isInverse()) {
				// we have to make sure we construct a special list that contains inverses for
				// the denominator to ensure that the nameTokens work.
				denominator.add(compoundable.getInverse());
			} else {
				numerator.add(compoundable);
			}
		}

		// Build the name token (0), singular (1), plural (2) and
		// abbreviation (3) forms from the numerator and denominator lists
		mNameToken = getCompoundString(numerator, denominator, "*", "/",
				0);
		mSingularName = getCompoundString(numerator, denominator, TIMES, PER,
				1);
		mPluralName = getCompoundString(numerator, denominator, TIMES, PER,
				2);
		mAbbreviation = getCompoundString(numerator, denominator, TIMES, PER,
				3);

		mScale = scale;
		mHashCode = hashCode;
	}

	/**
	 * This constructs a string in either name, singular, plural, or
	 * abbreviation form with the correct * and / symbols or words.
	 */
	private String getCompoundString(List numerator, List denominator,
			String times, String per, int stringIndex) {

		StringBuffer sb = new StringBuffer();

		if (numerator.isEmpty()) {
			// With only inverse factors the numerator reads as count, e.g. "count/s".
			sb.append(COUNT.getIndexedString(stringIndex));
		} else {
			buildCompoundStringPart(sb, numerator, times, stringIndex);
		}

		if (!denominator.isEmpty()) {
			sb.append(per);

			// ensure the denominator is in singular form
			if (stringIndex == 2) {
				stringIndex = 1;
			}

			buildCompoundStringPart(sb, denominator, times, stringIndex);
		}

		return sb.toString();
	}

	private void buildCompoundStringPart(StringBuffer sb, List list,
			String times, int stringIndex) {
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append(times);
			AbstractCompoundableUnit compoundable = (AbstractCompoundableUnit) list
					.get(i);
			sb.append(compoundable.getIndexedString(stringIndex));
		}
	}

	/**
	 * Synchronized because the base unit is computed lazily and cached on first request.
	 */
	public synchronized Unit getBaseUnit() {
		if (mBaseUnit == null) {
			List base = new ArrayList();
			Iterator iter = mCompoundableUnits.iterator();

			while (iter.hasNext()) {
				AbstractCompoundableUnit compoundable = (AbstractCompoundableUnit) iter
						.next();
				base.add(compoundable.getBaseUnit());
			}

			mBaseUnit = UnitFactory.getInstance().createCompoundUnitFromList(
					base);
		}

		return mBaseUnit;
	}

	public double getScale() {
		return mScale;
	}

	public String getNameToken() {
		return mNameToken;
	}

	public String getSingularName() {
		return mSingularName;
	}

	public String getPluralName() {
		return mPluralName;
	}

	public String getAbbreviation() {
		return mAbbreviation;
	}

	public int hashCode() {
		return mHashCode;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof CompoundUnit)) {
			return false;
		}

		CompoundUnit other = (CompoundUnit) o;

		return mCompoundableUnits.equals(other.mCompoundableUnits);
	}

	public SortedSet getScaledUnits() {
		// get a set of candidate units to scale on by getting the scaled units
		// for any base units on our compoundables
		SortedSet result = new TreeSet(new Unit.UnitScaleComparator());

		// this unit itself is always a candidate
		result.add(this);

		Set baseUnitsToScale = new HashSet();

		Iterator iter = mCompoundableUnits.iterator();

		while (iter.hasNext()) {
			AbstractCompoundableUnit compoundable = (AbstractCompoundableUnit) iter
					.next();

			if (compoundable.canScaleInCompound()) {
				baseUnitsToScale.add(compoundable.getBaseUnit());
			}
		}

		// if we have no units to scale, then we still want to be able to scale
		// on count
		if (baseUnitsToScale.isEmpty()) {
			SortedSet scaled = COUNT.getScaledUnits();
			iter = scaled.iterator();

			while (iter.hasNext()) {
				Unit scaledUnit = (Unit) iter.next();

				// Pure-count compounds can still be scaled by multiplying in each scaled count
				// unit.
				result.add(scaledUnit.times(this));
			}

		} else {
			// This is complicated, but the goal is to scale by one base unit at
			// a time.
			// Note that we can't just scale on the base unit and then divide
			// once by that base unit
			// constructing a compound unit, because we might get an odd factor
			// out of the compound unit.
			// We have to go ahead and do the entire construction of the unit
			// and see if it's valid.

			iter = baseUnitsToScale.iterator();

			while (iter.hasNext()) {
				Unit thisBase = (Unit) iter.next();

				// get the scaled units for this base
				Collection thisScaled = thisBase.getScaledUnits();

				// now for each scaled unit, create a new compound and associate
				// with the candidates.
				Iterator iter2 = thisScaled.iterator();

				while (iter2.hasNext()) {
					Unit nextScaled = (Unit) iter2.next();

					// create a copy of our existing units
					List newUnitList = new ArrayList(mCompoundableUnits);

					// replace any occurrences of thisBase with nextScaled
					for (int i = 0; i < newUnitList.size(); i++) {
						Unit test = (Unit) newUnitList.get(i);

						if (test.getBaseUnit().equals(thisBase)) {
							newUnitList.set(i, nextScaled);
						}
					}

					Unit scaled = UnitFactory.getInstance()
							.createCompoundUnitFromList(newUnitList);

					ParamChecker.isTrue(scaled.canConvertTo(this),
							"Cannot convert " + scaled + " to " + this);

					result.add(scaled);
				}
			}
		}

		return result;
	}

	protected double addToCompoundList(List compoundList) {
		// The factors are already flat, so nothing is left over and the factor is 1.
		compoundList.addAll(mCompoundableUnits);

		return 1;
	}

	public Unit getInverse() {
		List list = new ArrayList();

		for (int i = 0; i < mCompoundableUnits.size(); i++) {
			AbstractCompoundableUnit compoundable = (AbstractCompoundableUnit) mCompoundableUnits
					.get(i);

			// Each factor is inverted individually; the factory then reassembles and sorts them.
			list.add(compoundable.getInverse());
		}

		return UnitFactory.getInstance().createCompoundUnitFromList(list);
	}

	List getCompoundableUnits() {
		return mCompoundableUnits;
	}

	protected Object readResolve() {
		// Rebuilding through the constructor recomputes every transient field from the serialized
		// factor list.
		return new CompoundUnit(new ArrayList(mCompoundableUnits));
	}

	/**
	 * this class is used to order the units in a compound in a stable manner,
	 * by comparing their name tokens.
	 */
	private static class UnitTokenComparator implements Comparator,
			Serializable {

		public int compare(Object first, Object second) {
			Unit firstUnit = (Unit) first;
			Unit secondUnit = (Unit) second;

			return firstUnit.getNameToken().compareTo(secondUnit.getNameToken());
		}
	}
}
