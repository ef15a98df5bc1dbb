package com.raldaro.common.unit;

import com.raldaro.common.util.CompareUtil;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.ParamChecker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.SortedSet;

/**
 * <p>
 * A class for defining and using units in a dimensional analysis environment like science. A unit can also be a simple count or the base for
 * an arbitrary unit.
 * </p>
 * <p>
 * Note: Derived units use the <code>*</code> and <code>/</code> characters to denote units created from units. For example, an area unit derived
 * from a length unit would be <code>{length unit}*{length unit}</code>, and a flow rate unit '<code>gallons per minute</code>' would be
 * <code>{volume unit}/{time unit}</code>.
 * </p>
 * <p>
 * Creation of derived units must be done from factory methods in the units created. Subclassing is unnecessary. For example, to create a unit
 * for piggies/sec, do this:
 * 
 * <pre>
 * <code>
 * Unit piggie = Unit.getUnit("piggie");
 * Unit piggieRate = piggie.per(Unit.SECOND);
 * </code>
 * </pre>
 * 
 * </p>
 */
public abstract class Unit implements Serializable {
	private static final long serialVersionUID = 1228452322486296695L;

	/**
	 * Loaded when the class initializes, before TIMES and PER are translated further down, so a
	 * missing bundle or key fails class loading and every unit constant with it.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.raldaro.common.unit.UnitResources");

	/**
	 * The unit for counting any units defined in the factory, like a count of piggies.
	 */
	public final static CountUnit COUNT = UnitFactory.getInstance().defineCountUnit();

	/**
	 * Each scaled count unit is a power of ten of COUNT, so TRILLIONTH has scale 1e-12 and
	 * THOUSAND has scale 1e3. Name tokens must be unique, since a second registration of the same
	 * token throws.
	 */
	public static final ScaledCountUnit TRILLIONTH = UnitFactory.getInstance().defineScaledCountUnit(-12, "trillionth");
	public final static ScaledCountUnit BILLIONTH = UnitFactory.getInstance().defineScaledCountUnit(-9, "billionth");
	public final static ScaledCountUnit MILLIONTH = UnitFactory.getInstance().defineScaledCountUnit(-6, "millionth");
	public final static ScaledCountUnit THOUSANDTH = UnitFactory.getInstance().defineScaledCountUnit(-3, "thousandth");
	public final static ScaledCountUnit THOUSAND = UnitFactory.getInstance().defineScaledCountUnit(3, "thousand");
	public final static ScaledCountUnit MILLION = UnitFactory.getInstance().defineScaledCountUnit(6, "million");
	public final static ScaledCountUnit BILLION = UnitFactory.getInstance().defineScaledCountUnit(9, "billion");
	public final static ScaledCountUnit TRILLION = UnitFactory.getInstance().defineScaledCountUnit(12, "trillion");

	public final static BasicUnit PERCENT = UnitFactory.getInstance().defineBasicUnit("percent");
	
	public final static BasicUnit SECOND = UnitFactory.getInstance().defineBasicUnit("second");
	/**
	 * Scaled units need their base already registered, so SECOND must come first. The order of
	 * these static fields is the order they are registered.
	 */
	public final static ScaledUnit NANOSECOND = UnitFactory.getInstance().defineScaledUnit(SECOND, 1.0e-9, "nanosecond");
	public final static ScaledUnit MICROSECOND = UnitFactory.getInstance().defineScaledUnit(SECOND, 1.0e-6, "microsecond");
	public final static ScaledUnit MILLISECOND = UnitFactory.getInstance().defineScaledUnit(SECOND, 1.0e-3, "millisecond");
	public final static ScaledUnit MINUTE = UnitFactory.getInstance().defineScaledUnit(SECOND, 60, "minute");
	/**
	 * Scales chain through the unit passed in, so HOUR is 60 minutes of 60 seconds. With the base
	 * unit taken as scale 1, HOUR has scale 3600 and DAY has scale 86400.
	 */
	public final static ScaledUnit HOUR = UnitFactory.getInstance().defineScaledUnit(MINUTE, 60, "hour");
	public final static ScaledUnit DAY = UnitFactory.getInstance().defineScaledUnit(HOUR, 24, "day");
	/**
	 * The year uses the fractional day count 365.24219, so MONTH, one twelfth of it, comes to
	 * about 30.44 days rather than a whole number.
	 */
	public final static ScaledUnit YEAR = UnitFactory.getInstance().defineScaledUnit(DAY, 365.24219, "year");
	public final static ScaledUnit MONTH = UnitFactory.getInstance().defineScaledUnit(YEAR, 1.0 / 12.0, "month");

	public final static BasicUnit BYTE = UnitFactory.getInstance().defineBasicUnit("byte");
	public final static ScaledUnit BIT = UnitFactory.getInstance().defineScaledUnit(BYTE, 1.0 / 8.0, "bit");
	/**
	 * Byte multiples here are binary: each step is 1024 times the one before, so MEGABYTE has
	 * scale 1048576 bytes. BIT has scale 0.125.
	 */
	public final static ScaledUnit KILOBYTE = UnitFactory.getInstance().defineScaledUnit(BYTE, 1024.0, "kilobyte");
	public final static ScaledUnit MEGABYTE = UnitFactory.getInstance().defineScaledUnit(KILOBYTE, 1024.0, "megabyte");
	public final static ScaledUnit GIGABYTE = UnitFactory.getInstance().defineScaledUnit(MEGABYTE, 1024.0, "gigabyte");
	public final static ScaledUnit TERABYTE = UnitFactory.getInstance().defineScaledUnit(GIGABYTE, 1024.0, "terabyte");
	public final static ScaledUnit PETABYTE = UnitFactory.getInstance().defineScaledUnit(TERABYTE, 1024.0, "petabyte");
	public final static ScaledUnit EXABYTE = UnitFactory.getInstance().defineScaledUnit(PETABYTE, 1024.0, "exabyte");

	public final static BasicUnit CELSIUS = UnitFactory.getInstance().defineBasicUnit("celsius");

	public final static BasicUnit REVOLUTIONS = UnitFactory.getInstance().defineBasicUnit("revolutions");

	/**
	 * These indexes select the strings in getIndexedString. They must stay distinct, or the switch
	 * there will not compile.
	 */
	protected final static int INDEX_NAME_TOKEN = 0;
	protected final static int INDEX_NAME_SINGULAR = 1;
	protected final static int INDEX_NAME_PLURAL = 2;
	protected final static int INDEX_NAME_ABBREVIATION = 3;

	/** A token describing a character for multiplying units together: "*" */
	static final String TOKEN_TIMES = "*";
	/** A token describing a character for dividing units: "/" */
	static final String TOKEN_PER = "/";

	/** The translation for the word "times". */
	static final String TIMES = translate("times");
	/** The translation for the word "per". */
	static final String PER = translate("per");

	//
	// Easter Egg section.
	//

	/** Flag for 'easter egg' units */
	private static boolean sEasterEggDefined = false;

	/**
	 * Defines the following units:
	 * <ul>
	 * <li><code>fortnight</code> (DAY * 14)</li>
	 * <li><code>gross-nibble</code> (BYTE * 72)</li>
	 * </ul>
	 */
	public static synchronized void defineEasterEggUnits() {
		// synchronized together with the flag makes this method idempotent. Calling it a second
		// time would otherwise try to register "fortnight" again and throw.
		UnitFactory factory;

		// Only do if not already done.
		if (!sEasterEggDefined) {
			factory = UnitFactory.getInstance();

			// 2 weeks.
			factory.defineScaledUnit(DAY, 14, "fortnight");

			// A gross (144) of nibbles.
			factory.defineScaledUnit(BYTE, 72, "gross-nibble");

			// The flag is set only after both definitions have succeeded. If the first call throws
			// partway through, a later call retries and then throws on the token that was already
			// registered.
			sEasterEggDefined = true;
		}
	}

	/**
	 * Returns the unit created by name token from defined units in the unit factory.
	 * 
	 * @param nameToken
	 *            The name of the unit
	 * @return The unit object for the name token
	 * @throws IllegalArgumentException
	 *             if the name token's unit was not found
	 */
	public static Unit getUnit(String nameToken) {
		return UnitFactory.getInstance().getUnit(nameToken);
	}

	//
	// Instance method section.
	//

	/**
	 * @return The base unit of any unit
	 */
	public abstract Unit getBaseUnit();

	/**
	 * Returns the scale to the base unit
	 * 
	 * @return The scale to the base unit
	 */
	public abstract double getScale();

	/**
	 * The internal token for the unit. Ideally the form of nameToken()+s=pluralName().
	 * 
	 * @return The name token
	 */
	public abstract String getNameToken();

	/**
	 *
	 * @return The singular name for the unit
	 */
	public abstract String getSingularName();

	/**
	 * 
	 * @return The plural name for the unit
	 */
	public abstract String getPluralName();

	/**
	 * @return The abbreviation for the unit
	 */
	public abstract String getAbbreviation();

	/**
	 * Gets one of the four strings for the unit, based on index:
	 * 
	 * <pre>
	 *         INDEX_NAME_TOKEN == <code>getNameToken()</code>,
	 *         INDEX_NAME_SINGULAR == <code>getSingularName()</code>,
	 *         INDEX_NAME_PLURAL == <code>getPluralName()</code>,
	 *         INDEX_NAME_ABBREVIATION == <code>getAbbreviation()</code>
	 * </pre>
	 * 
	 * @param indexType
	 *            The type of index to request.
	 * @return The indexed string
	 */
	protected final String getIndexedString(int indexType) {
		// Any index outside the four INDEX_NAME_* values falls through the switch to the exception
		// below.
		switch (indexType) {
		case INDEX_NAME_TOKEN:
			return getNameToken();
		case INDEX_NAME_SINGULAR:
			return getSingularName();
		case INDEX_NAME_PLURAL:
			return getPluralName();
		case INDEX_NAME_ABBREVIATION:
			return getAbbreviation();
		}

		throw new IllegalArgumentException("Invalid index: " + indexType);
	}

	/**
	 * 
	 * @return A sorted set of all scaled units that are based on this unit as a basetype.
	 */
	public abstract SortedSet getScaledUnits();

	/**
	 * Returns true if this unit is compatible with the passed in unit.
	 * 
	 * @param pUnit
	 *            The unit to check for compatibility
	 * @return <code>true</code> if this unit and <code>pUnit</code> share the same base unit
	 */
	public boolean canConvertTo(Unit pUnit) {
		// Two units are compatible only when they share the same base unit. Scales play no part in
		// this test.
		return getBaseUnit().equals(pUnit.getBaseUnit());
	}

	/**
	 * Gets the scale for this unit to the destination unit. pDestination unit must be compatible. For example, an arbitrary unit cannot be
	 * converted to a rather unrelated arbitrary unit.
	 * 
	 * @param pDestination
	 *            The destination to get scale of
	 * @return The scale for converting values in <code>this Unit</code> to <code>pDestination</code>
	 * 
	 * @throws IllegalArgumentException
	 *             in debug mode, if this unit cannot be converted in scale to <code>pDestination</code>
	 */
	public double getScaleToUnit(Unit pDestination) {
		// The compatibility check runs only in debug builds. Otherwise incompatible units still
		// get a number back, the ratio of two unrelated scales.
		if (Debug.DEBUG) {
			ParamChecker.isTrue(canConvertTo(pDestination), "Cannot convert '" + this + "' to '" + pDestination + "'");
		}

		// Both scales are relative to the shared base. For example, HOUR to MINUTE gives 3600 / 60
		// = 60.
		return getScale() / pDestination.getScale();
	}

	/**
	 * Equivalent to suggestScaledUnitByLargestValue(double[] values).
	 * 
	 * @param values
	 *            The values to use to suggest a unit
	 * @return The suggested scaled unit
	 */
	public Unit suggestScaledUnit(double[] values) {
		return suggestScaledUnitByLargestValue(values);
	}

	/**
	 * Suggests a scaled unit based on the values that have the closest logn to the average.
	 * 
	 * @param values
	 *            The values to compute average of logs
	 * @return The suggested scaled unit
	 */
	public Unit suggestScaledUnitClosestToAverageValue(double[] values) {
		// Sum the logs. We'll average them at the end.
		double sumOfLogs = 0;
		// Zero, infinite and NaN entries are skipped so that log stays finite. Negative values
		// count by their magnitude.
		int count = 0;

		// Accumulate.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != 0 && !Double.isInfinite(values[i]) && !Double.isNaN(values[i])) {
				// The value is multiplied by this unit's scale so the log is measured in base-unit
				// terms, the same terms the candidate scales are compared in.
				sumOfLogs += Math.log(Math.abs(values[i]) * getScale());
				count++;
			}
		}

		// If all values are 0, this is not possible to suggest a unit.
		if (count == 0) {
			// With no usable values there is no average, so the base unit is returned instead.
			return getBaseUnit();
		}

		// Divide to get an average log. Note that this is a log
		// of the absolute values multiplied by the base scale.
		double optimalLn = sumOfLogs / count;

		return findScaledUnitByClosestLogn(optimalLn);
	}

	/**
	 * Suggests a scaled unit that has that will place in use the largest value more efficiently
	 * 
	 * @param values
	 *            The values to pick max one from
	 * @return The suggested unit
	 */
	public Unit suggestScaledUnitByLargestValue(double[] values) {
		// Starting at negative infinity means an empty array, or one holding only NaN or infinite
		// values, is caught by the check below.
		double maxValue = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < values.length; i++) {
			double value = values[i];
			// This takes the largest signed value, not the largest magnitude. If all values are
			// negative, the one closest to zero wins and its absolute value is used.
			if (!Double.isInfinite(value) && !Double.isNaN(value) && value > maxValue) {
				maxValue = value;
			}
		}

		// If all values are invalid or 0, this is not possible to suggest a unit.
		if (maxValue == 0 || maxValue == Double.NEGATIVE_INFINITY) {
			return getBaseUnit();
		}

		// The highest value will become our key. Our closest logn scaleunit will be found that
		// will place "maxValue" as the highest sig figs value
		double optimalLn = Math.log(Math.abs(maxValue) * getScale());

		return findScaledUnitByClosestLogn(optimalLn);
	}

	/**
	 * Suggests a scaled unit based on a single value
	 * 
	 * @param pValue
	 *            The value to suggest scaled unit for
	 * @return The suggested scaled unit
	 */
	public Unit suggestScaledUnit(double pValue) {
		// Unlike the array versions, this does not filter out NaN or infinity. They pass through
		// into the log and end up in findScaledUnitByClosestLogn.
		double optimalLn = 0;

		// If the value is 0, it's not possible to suggest a unit.
		if (pValue == 0) {
			return getBaseUnit();
		}

		// Find the num closest to pValue.
		optimalLn = Math.log(Math.abs(pValue) * getScale());

		return findScaledUnitByClosestLogn(optimalLn);
	}

	/**
	 * Finds the closest BaseUnit scaled unit to the optimal ln. A pretty eye-friendly scale, you might say.
	 * 
	 * @param optimalLn
	 *            The optimal ln is value of the log of the magnitude of the key value * The scale for this units
	 * @return The closest scaled unit to the logn to start for
	 */
	private Unit findScaledUnitByClosestLogn(double optimalLn) {
		// Sort the units so we guarantee the round-up to the lowest
		// log will be that that is smallest scale. This biases the bias
		// toward the smaller.
		List sortedUnits = new ArrayList(getScaledUnits());
		// The sort is ascending by scale, with name token breaking ties, so that scanning from the
		// top finds the largest scale not exceeding the target.
		Collections.sort(sortedUnits, new UnitScaleComparator());

		// Search by difference of natural logs, high to low. The first unit to be closest
		// in that the logn(abs(value) * scale ) closest to the optimal value will
		// be the winner.
		for (int i = sortedUnits.size() - 1; i >= 0; i--) {
			Unit checkUnit = (Unit) sortedUnits.get(i);

			// The largest scale whose log is at or below the target wins. For example, 5000
			// seconds gives ln 5000, which falls between ln 3600 and ln 86400, so HOUR is chosen.
			// A NaN target never matches here and drops through to the smallest unit.
			if (optimalLn >= Math.log(checkUnit.getScale())) {
				return checkUnit;
			}
		}

		// If we get here, the value is probably something like 1.0E-200, and we just take
		// the smallest
		// scaled unit available.
		return (Unit) sortedUnits.get(0);
	}

	/**
	 * Convenience class for sorting units for matching the most appropriate scale. Tokens are sorted if scales are the same.
	 */
	protected static class UnitScaleComparator implements Comparator, Serializable {
		@Override
		public int compare(Object o1, Object o2) {
			Unit u1 = (Unit) o1;
			Unit u2 = (Unit) o2;

			// Primary obviously is base scale compare.
			int result = CompareUtil.compare(u1.getScale(), u2.getScale());

			// Secondary is token name.
			if (result == 0) {
				// Name tokens break ties between equal scales. This keeps a TreeSet built with
				// this comparator from dropping a distinct unit that happens to share a scale.
				result = CompareUtil.compare(u1.getNameToken(), u2.getNameToken());
			}

			return result;
		}
	}

	/**
	 * Creates a compound unit of this / pUnit. This or pUnit may not be compound units themselves.
	 * 
	 * @param pUnit
	 *            The unit to put under division line
	 * @return <code>this / pUnit</code>
	 * @throws IllegalArgumentException
	 *             If this or pUnit are compound units
	 */
	public final Unit per(Unit pUnit) {
		// Division is built as multiplication by the inverse, so a compound unit as the argument
		// is handled by times.
		return times(pUnit.getInverse());
	}

	/**
	 * Multiplies two units together.
	 * 
	 * @return The product of this and other
	 */
	public final Unit times(Unit other) {
		List list = new ArrayList();

		// Add both lists. Could throw IAE if numerator and denominator are involved.
		double arbitraryScale = addToCompoundList(list);
		arbitraryScale *= other.addToCompoundList(list);

		Unit result = UnitFactory.getInstance().createCompoundUnitFromList(list);

		// If the scale isn't 1, then use the arbitrary unit version. Else, the compound created will be scaleless.
		if (arbitraryScale == 1.0) {
			return result;
		} else {
			return new ArbitraryUnit(result, arbitraryScale);
		}

	}

	/**
	 * Tests if this unit is "evenly dividable" by <code>factor</code> unit, that is, if every component unit of <code>factor</code> is also a
	 * component unit of this unit.
	 * 
	 * @param factor
	 *            The factor to check by.
	 * @return Is this unit factorable by the factor.
	 */
	public final boolean isFactorableBy(Unit factor) {
		ArrayList ourFactors = new ArrayList();
		// Factors are matched as a multiset. Each one removed from the copy can satisfy only one
		// occurrence, so METER*METER is not factorable by METER*METER*METER.
		addToCompoundList(ourFactors);

		ArrayList testFactors = new ArrayList();
		factor.addToCompoundList(testFactors);

		for (int i = 0; i < testFactors.size(); i++) {
			if (!ourFactors.remove(testFactors.get(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Adds each component unit of this unit to the list.
	 * 
	 * @param list
	 *            The list to add the component units to.
	 * @return The scaled versions of each unit in the composite, if composite is scaled and/or arbitrary as well.
	 */
	protected abstract double addToCompoundList(List list);

	/**
	 * Return the inverse of this unit. For example, <code>SECOND.getInverse()</code> would eq SECOND^-1.
	 * 
	 * @return The inverse of the units in this object
	 */
	public abstract Unit getInverse();

	/**
	 * Removes and units from a list that have the number that is the inverse of themselves. For example, if the list contains <b>MILES</b> and
	 * <b>1</b> * the inverse of <b>MILES</b>, both are removed as an identity. S^-1 * S * M * M^-1 * S^-1 results in S^-1
	 * 
	 * @param v
	 *            The list to simplify.
	 */
	public static void simplifyList(List v) {
		for (int i = 0; i < v.size(); i++) {
			AbstractCompoundableUnit u = (AbstractCompoundableUnit) v.get(i);
			// If the list holds something other than an AbstractCompoundableUnit, this cast throws
			// ClassCastException.
			Unit uInv = u.getInverse();

			// If it's not just a number...
			if (!u.equals(COUNT)) {
				// rip through rest of the list. remove i if match exists
				for (int j = i + 1; j < v.size(); j++) {
					AbstractCompoundableUnit u2 = (AbstractCompoundableUnit) v.get(j);

					// If the another item in the list is the inverse, then
					// we've found identity. Each of those are no longer
					// needed. 5 * METER * METER^-1 is really 5.
					if (uInv.equals(u2)) {
						// Remove j and i from list
						v.remove(j);
						// Removing j first, while j > i, leaves index i still valid. Decrementing
						// i then offsets the loop's increment, so the element that shifted into
						// slot i is checked next.
						v.remove(i--); // decrement i by 1 because of the remove back up one to do use value at i
						break;
					}
				}
			} else {
				// It's only 1; no reason to keep in list for computations. Remove
				// and back up.
				v.remove(i--);
			}
		}

	}

	/**
	 * @return A pretty string representation of the unit by getting pluralName()
	 */
	public String toString() {
		return getPluralName();
	}

	/**
	 * Gets the value in the unit bundle.
	 * 
	 * @param key
	 *            The key for the pluralized unit name
	 * @return The translated string based on key
	 */
	protected static String translate(String key) {
		// getString throws MissingResourceException for an absent key, so a failure shows up there
		// before the null check runs.
		String t = BUNDLE.getString(key);
		ParamChecker.notNull(t);
		return t;
	}
}
