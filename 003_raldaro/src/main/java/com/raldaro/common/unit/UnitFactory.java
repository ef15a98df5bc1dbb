package com.raldaro.common.unit;

import com.raldaro.common.util.ParamChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A unit factory class for producing units that are depended on for their definitions, as well as mapped to their short
 * name tokens.
 */
class UnitFactory {

	/** Contains references to each unit to ensure which are defined */
	private Map mRegisteredSimpleUnits = new HashMap();

	/**
	 * A map of all units containing all Basic Units as keys. Each set contains itself and all units scaled from it, sorted by scale.
	 */
	private Map mScaledSimpleUnits = new HashMap();

	/** Static singleton instance */
	private static class SingletonInstance {
		/**
		 * The holder-class idiom creates the factory lazily and safely on first access. Unit's
		 * static fields depend on it being ready at that point.
		 */
		public final static UnitFactory sInstance = new UnitFactory();
	}

	/**
	 * Gets the singleton UnitFactory instance.
	 * 
	 * @return The singleton factory instance
	 */
	static UnitFactory getInstance() {
		return SingletonInstance.sInstance;
	}

	/**
	 * Don't allow factory's object creation.
	 */
	private UnitFactory() {
	}

	/**
	 * Defines a new base unit.
	 * 
	 * @param nameToken
	 *            The singular name of the unit to create, which serves as the name token
	 * @return The created basic unit.
	 * @throws IllegalArgumentException
	 *             If a Unit has already registered with the nameToken
	 */
	BasicUnit defineBasicUnit(String nameToken) {
		// The basic unit is registered before its set exists. Registering a duplicate token throws
		// before the set map is touched, so the map is never left half-updated.
		BasicUnit unit = new BasicUnit(nameToken);

		// Define the unit
		defineSimpleUnitImpl(unit);

		// Also add a new list keyed by the unit
		SortedSet scaledList = new TreeSet(new Unit.UnitScaleComparator());
		scaledList.add(unit);

		mScaledSimpleUnits.put(unit, scaledList);

		// Return created unit for easy assignments
		// later.
		return unit;
	}

	/**
	 * Defines a scaled unit based on a simple unit.
	 * 
	 * @param basicUnit
	 *            The unit to base on
	 * @param scale
	 *            The scale to the based-on unit
	 * @param nameToken
	 *            The name token for the unit
	 * @return The defined unit
	 */
	ScaledUnit defineScaledUnit(AbstractSimpleUnit basicUnit, double scale, String nameToken) {
		// Ensure the basic unit that's passed in is valid. We can check passed
		// in basic units by checking the scaled simple units map for the base unit.
		// If it's not found the base was passed that has not been defined.
		ParamChecker.notNull(basicUnit);
		// The check is made against the base of basicUnit, so a scaled unit such as MINUTE is
		// accepted as the parent of HOUR.
		ParamChecker.isTrue(mScaledSimpleUnits.containsKey(basicUnit.getBaseUnit()), "'" + basicUnit.getBaseUnit() + "' base Unit is not " + "defined");

		// Create unit and register
		ScaledUnit unit = new ScaledUnit(basicUnit, scale, nameToken);
		defineSimpleUnitImpl(unit);

		// The list will always be available from the scaled map, clearing valid
		// baseUnit checking above
		((SortedSet) mScaledSimpleUnits.get(unit.getBaseUnit())).add(unit);

		return unit;
	}

	/**
	 * Defines the count base unit. Cannot have more than one instance of COUNT per JVM
	 * 
	 * @return The defined count unit
	 */
	CountUnit defineCountUnit() {
		CountUnit unit = new CountUnit();

		// Define for internal consistency; will throw if already defined
		defineSimpleUnitImpl(unit);

		// Also add a new list keyed by the unit
		SortedSet scaledList = new TreeSet(new Unit.UnitScaleComparator());
		scaledList.add(unit);

		mScaledSimpleUnits.put(unit, scaledList);
		return unit;
	}

	/**
	 * Defines a scaled Unit that is scaled over a power of 10.
	 * 
	 * @param powerOfTen
	 *            The power of 10 that the unit will be scaled
	 * @param nameToken
	 *            The name token for the unit
	 * @return The defined unit
	 */
	ScaledCountUnit defineScaledCountUnit(int powerOfTen, String nameToken) {
		ScaledCountUnit unit = new ScaledCountUnit(powerOfTen, nameToken);

		// Define the unit
		defineSimpleUnitImpl(unit);

		// The list will always be available from the scaled map
		((SortedSet) mScaledSimpleUnits.get(unit.getBaseUnit())).add(unit);

		return unit;
	}

	/**
	 * Defines the simple unit. The unit is registered in a map.
	 * 
	 * @param pUnit
	 *            The unit to define.
	 */
	private void defineSimpleUnitImpl(AbstractSimpleUnit pUnit) {
		String nameToken = pUnit.getNameToken();
		
		// Check args
		ParamChecker.notEmptyOrNull(nameToken);
		
		// Registration is keyed by name token only, so a basic unit and a scaled unit cannot share
		// a name.
		ParamChecker.isFalse(mRegisteredSimpleUnits.containsKey(nameToken), "Unit '" + nameToken + "' has already been registered");

		// Register.
		mRegisteredSimpleUnits.put(nameToken, pUnit);
	}

	/**
	 * Gets the unit for nameToken.
	 * 
	 * @param nameToken
	 *            The name of the unit
	 * @return The unit object associated with nameToken
	 * @throws IllegalArgumentException
	 *             If the unit cannot be retrieved by the nameToken; cannot be null or empty
	 */
	Unit getUnit(String nameToken) throws IllegalArgumentException {
		// Check args
		ParamChecker.notEmptyOrNull(nameToken);


		Unit unit = null;
		
		// Arbitrary unit name token
		if (ArbitraryUnit.isAribtraryUnitNameToken(nameToken)) {
			unit = ArbitraryUnit.createFromNameToken(nameToken);
		}
		// Compound name token
		else if (isCompoundUnitNameToken(nameToken)) {
			unit = createFromCompoundNameToken(nameToken);
		}
		// Anything else is a simple unit if found
		else {
			unit = getSimpleUnit(nameToken);
		}

		if ( unit == null ) {
			throw new IllegalArgumentException("Unit '" + nameToken + "' is not a valid or recognized unit");
		}

		return unit;
	}

	/**
	 * Returns true if pToken is in the format of a compound unit, such as <code>timteToRequest*kilobyte</code>.
	 * 
	 * @param pToken
	 *            The token to check
	 * @return <code>true</code> if the token contains a times or per token
	 */
	private boolean isCompoundUnitNameToken(String pToken) {
		return pToken.indexOf(Unit.TOKEN_TIMES) != -1 || pToken.indexOf(Unit.TOKEN_PER) != -1;
	}

	/**
	 * Gets a Unit from a compound name token. For example, "kilometer*amp/minute" would return a Unit Km*amp/minute.
	 * 
	 * @param pToken
	 *            The token to parse and compute
	 * @return The Unit for the compound name token
	 * @throws IllegalArgumentException
	 *             If a component of the token is not a recognized unit
	 */
	private Unit createFromCompoundNameToken(String pToken) {
		// First, the numerator as string to stringtoken,
		// while adding the units to the list.
		String numerator;
		String denominator;

		// Split the numerator/denominator at the first per token
		int slashIndex = pToken.indexOf(Unit.TOKEN_PER);

		if (slashIndex == -1) {
			numerator = pToken;
			denominator = "";
		} else {
			numerator = pToken.substring(0, slashIndex);
			denominator = pToken.substring(slashIndex + 1);
		}

		// Explode the list into a list for the base compound
		ArrayList units = new ArrayList();

		// Empty pieces are skipped by StringTokenizer, so "a**b" parses like "a*b", and a token
		// with nothing after the "/" gets no denominator.
		StringTokenizer tok = new StringTokenizer(numerator, Unit.TOKEN_TIMES);
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();

			// Get the unit for the token
			Unit unit = Unit.getUnit(token);
			unit.addToCompoundList(units);
		}

		// Do the same for the denominator, but inverse all of them so they're all
		// multiplying.
		tok = new StringTokenizer(denominator, Unit.TOKEN_TIMES);
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			Unit unit = Unit.getUnit(token).getInverse();
			unit.addToCompoundList(units);
		}

		// The scale factors returned by addToCompoundList are ignored here, so this path keeps
		// only the component units.
		return createCompoundUnitFromList(units);
	}

	/**
	 * Given a list of units, creates a compound unit or a single unit out of it.
	 * 
	 * @param v
	 *            the list of units
	 * @return the single unit or a compound unit.
	 */
	Unit createCompoundUnitFromList(List v) {
		// Which case below to hit, we need to simplify the list. Things like Count*Count will happen
		// and absorb into a Count and a units simplification absorbs SPEED*SPEED^-1 to count. After this,
		// the size might be 0, 1, or many.
		Unit.simplifyList(v);

		Unit result;

		// Simplification can cancel every unit. An empty list is therefore treated as a plain
		// count.
		switch (v.size()) {
		case 0:
			// No units in the list makes a count
			result = Unit.COUNT;
			break;
		case 1:
			// Makes the thing composed
			result = (Unit) v.get(0);
			break;
		default:
			result = new CompoundUnit(v);
			break;
		}

		return result;
	}

	/**
	 * Returns the simple unit with the associated nameToken. If <code>nameToken</code> cannot be found, then null is returned.
	 * 
	 * @param nameToken
	 *            The nameToken
	 * @return The unit that's defined by nameToken or null
	 */
	AbstractSimpleUnit getSimpleUnit(String nameToken) {
		return (AbstractSimpleUnit) mRegisteredSimpleUnits.get(nameToken);
	}

	/**
	 * Returns an immutable sorted set of units for a basic unit class that contains the basic unit and all units based on the basic unit.
	 * 
	 * @param baseUnit
	 *            The base unit to get a sorted set of scaled units based on the base unit
	 * @return The unmodifiable SortedSet of units based on baseUnit
	 */
	SortedSet getScaledSimpleUnits(BasicUnit baseUnit) {
		SortedSet units = (SortedSet) mScaledSimpleUnits.get(baseUnit);
		// A base unit that was never defined gives a null set here, and the unmodifiable wrapper
		// throws NullPointerException for it.
		return Collections.unmodifiableSortedSet(units);
	}

	/**
	 * The units that are base units.
	 * 
	 * @return An unmodifiable collection of base unit objects as Unit objects.
	 */
	Collection getDefinedBaseUnits() {
		return Collections.unmodifiableSet(mScaledSimpleUnits.keySet());
	}
}
