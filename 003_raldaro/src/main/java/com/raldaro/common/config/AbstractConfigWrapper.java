/*
 * Checks the entries of a wrapped Config and reports problems as InvalidValueException. Subclasses
 * call the protected type, list, map, range and prefix-subset checks, and most of these funnel
 * through validateValueType. On success, validateValueType records the entry name in a
 * case-insensitive set and registers the type with the Config. validateUnknownEntries, the default
 * body of validate, then logs every Config name missing from that set. It must therefore run after
 * the type checks, or valid entries are reported as unknown. Nested list and map checks build
 * names such as name.key, which are used only in error messages.
 */
package com.raldaro.common.config;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.ClassList;
import com.raldaro.common.util.MethodList;
import com.raldaro.common.util.StringUtil;
import com.raldaro.common.util.regexp.Regexp;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractConfigWrapper
{
    /**
     * Used only to log unknown entries, which are reported rather than thrown.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AbstractConfigWrapper.class);

    protected final Config mConfig;
    /**
     * Holds the names that passed validateValueType, compared case-insensitively, so a check on
     * "Timeout" also covers a config name "timeout".
     */
    private final Set mValidatedEntries;

    protected AbstractConfigWrapper(Config config) {
        mConfig = config;
        mValidatedEntries = new TreeSet(String.CASE_INSENSITIVE_ORDER);
    }

    public final Config getWrappedConfig() {
        return mConfig;
    }

    /**
     * This default only reports unrecorded names. An override that runs its own checks needs to
     * call this after them, since names validated later would already have been logged as unknown.
     */
    protected void validate() throws InvalidValueException {
        validateUnknownEntries();
    }

    /**
     * Fails with "wrongType" when the fetched value isn't an instance of type. Only on success is
     * the name recorded and the type registered, so an entry that fails stays unknown.
     */
    protected final void validateValueType(String name, Class type) throws InvalidValueException {
        Object value = mConfig.getObjectValue(name, type);
        if (!type.isInstance(value)) {
            String expected = type.getName();
            String actual = value.getClass().getName();
            expected = StringUtil.stripPackage(expected);
            actual = StringUtil.stripPackage(actual);
            throw new InvalidValueException("wrongType", new Object[] { name, expected, actual });
        }
        mConfig.addValidatedType(name, type);
        mValidatedEntries.add(name);
    }

    protected final void validateIsString(String name) throws InvalidValueException {
        validateValueType(name, String.class);
    }

    protected final void validateIsString(String name, String[] acceptableValues)
        throws InvalidValueException
    {
        validateValueType(name, String.class);
        // The String check runs first, so validateString always receives a String; matching is
        // exact and case-sensitive.
        validateString(name, mConfig.getStringValue(name), acceptableValues);
    }

    protected final void validateIsStringList(String name, String[] acceptableValues)
        throws InvalidValueException
    {
        validateIsList(name, String.class);
        // Each element is tested against the full acceptable set, and the first element outside it
        // ends the loop with "unacceptableValue".
        Iterator it = mConfig.getList(name).iterator();
        while (it.hasNext()) {
            validateString(name, (String) it.next(), acceptableValues);
        }
    }

    /**
     * Linear search with equals, so an empty acceptableValues array rejects every value. The
     * message lists the acceptable values joined by commas.
     */
    private void validateString(String name, String value, String[] acceptableValues)
        throws InvalidValueException
    {
        for (int i = 0; i < acceptableValues.length; i++) {
            String acceptableValue = acceptableValues[i];
            if (value.equals(acceptableValue)) {
                return;
            }
        }
        throw new InvalidValueException(
            "unacceptableValue",
            new Object[] { name, StringUtil.joinArray(acceptableValues, ","), value });
    }

    protected final void validateIsNumber(String name) throws InvalidValueException {
        validateValueType(name, Number.class);
    }

    protected final void validateIsBoolean(String name) throws InvalidValueException {
        validateValueType(name, Boolean.class);
    }

    protected final void validateIsClassList(String name) throws InvalidValueException {
        validateValueType(name, ClassList.class);
    }

    protected final void validateIsMethodList(String name) throws InvalidValueException {
        validateValueType(name, MethodList.class);
    }

    protected final void validateIsList(String name, Class valueType) throws InvalidValueException {
        validateIsList(name, new Class[] { valueType });
    }

    protected final void validateIsList(String name, Class[] valueTypes)
        throws InvalidValueException
    {
        // Only the list's own name is recorded; validateList checks the elements but adds nothing
        // to the validated set.
        validateValueType(name, List.class);
        validateList(name, mConfig.getList(name), valueTypes);
    }

    /**
     * Each element must be an instance of at least one of valueTypes. On the first match, the
     * labelled continue skips to the next element. An empty list always passes, while an empty
     * valueTypes array rejects every element.
     */
    protected final void validateList(String name, List list, Class[] valueTypes)
        throws InvalidValueException
    {
        Iterator it = list.iterator();
        outer : while (it.hasNext()) {
            Object value = it.next();
            for (int i = 0; i < valueTypes.length; i++) {
                Class valueType = valueTypes[i];
                if (valueType.isInstance(value)) {
                    continue outer;
                }
            }
            String expected = typesToString(valueTypes);
            String actual = value.getClass().getName();
            actual = StringUtil.stripPackage(actual);
            throw new InvalidValueException(
                "wrongListValueType",
                new Object[] { name, expected, actual });
        }
    }

    protected final void validateIsMap(String name, Class keyType, Class valueType)
        throws InvalidValueException
    {
        validateIsMap(name, new Class[] { keyType }, new Class[] { valueType });
    }

    protected final void validateIsMap(String name, Class[] keyTypes, Class[] valueTypes)
        throws InvalidValueException
    {
        // The entry name is recorded as a Map here; validateMap then checks keys and values
        // without recording them.
        validateValueType(name, Map.class);
        validateMap(name, mConfig.getMapValue(name), keyTypes, valueTypes);
    }

    protected final void validateIsMapOfLists(String name, Class[] keyTypes, Class[] valueTypes)
        throws InvalidValueException
    {
        // Works in two passes. First every key is checked and every value is required to be a
        // List, then each list's elements are checked under the name name.key. The List cast below
        // therefore only sees values already checked.
        validateValueType(name, Map.class);
        Map map = mConfig.getMapValue(name);
        validateMap(name, map, keyTypes, new Class[] { List.class });

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            validateList(
                name + "." + entry.getKey(),
                (List) entry.getValue(),
                valueTypes);
        }
    }

    protected final void validateIsMapOfStringLists(
            String name,
            Class[] keyTypes,
            String[] acceptableValues)
        throws InvalidValueException
    {
        // Same two passes as validateIsMapOfLists, then each element must also be one of
        // acceptableValues, reported under name.key.
        validateValueType(name, Map.class);
        Map map = mConfig.getMapValue(name);
        validateMap(name, map, keyTypes, new Class[] { List.class });

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String listName = name + "." + entry.getKey();
            List list = (List) entry.getValue();
            validateList(listName, list, new Class[] { String.class });
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                validateString(listName, (String) it2.next(), acceptableValues);
            }
        }
    }

    protected final void validateIsMapOfMaps(String name,
                                             Class[] firstKeyTypes,
                                             Class[] secondKeyTypes,
                                             Class[] valueTypes)
        throws InvalidValueException
    {
        validateValueType(name, Map.class);
        Map map = mConfig.getMapValue(name);

        // The outer values must be Maps before the casts below. Each inner map is then checked
        // under name.key against the second key types and the value types.
        validateMap(name, map, firstKeyTypes, new Class[] { Map.class });

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Map subMap = (Map) entry.getValue();
            validateMap(name + "." + entry.getKey(), subMap, secondKeyTypes, valueTypes);
        }
    }

    /**
     * Nested keys and values are checked without touching the validated set, so only the outer
     * name counts as known.
     */
    private void validateMap(String name, Map map, Class[] keyTypes, Class[] valueTypes)
        throws InvalidValueException
    {
        Set entries = map.entrySet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object value = entry.getValue();

            // The scan stops at the first matching type. On no match, keyType is left as the last
            // type tried, and the recheck below rejects it. Example: with keyTypes {String,
            // Integer}, a Long key ends on Integer and throws "wrongMapKeyType". keyType stays
            // null only for an empty keyTypes array, which accepts any key.
            Class keyType = null;
            for (int i = 0; i < keyTypes.length; i++) {
                keyType = keyTypes[i];
                if (keyType.isInstance(key)) {
                    break;
                }
            }
            if (keyType != null && !keyType.isInstance(key)) {
                String expected = typesToString(keyTypes);
                String actual = key.getClass().getName();
                expected = StringUtil.stripPackage(expected);
                actual = StringUtil.stripPackage(actual);
                throw new InvalidValueException(
                    "wrongMapKeyType",
                    new Object[] { name, key, expected, actual });
            }

            // Values are scanned the same way, except that a String met while Unit is the
            // candidate is replaced by Unit.getUnit before the recheck. The replacement is local,
            // so the map keeps the original string.
            Class valueType = null;
            for (int i = 0; i < valueTypes.length; i++) {
                valueType = valueTypes[i];
                if (valueType.isInstance(value)) {
                    break;
                } else if ((valueType == Unit.class) && (value instanceof String)) {
                    // string values are resolved to units before the type check
                    value = Unit.getUnit((String) value);
                    break;
                }
            }
            if ((valueType != null) && !valueType.isInstance(value)) {
                String expected = typesToString(valueTypes);
                String actual = value.getClass().getName();
                expected = StringUtil.stripPackage(expected);
                actual = StringUtil.stripPackage(actual);
                throw new InvalidValueException("wrongMapValueType", new Object[] { name, key, expected, actual });
            }
        }
    }

    protected final void validateIsRegexp(String name) throws InvalidValueException {
        validateValueType(name, Regexp.class);
    }

    /**
     * Requiring a non-empty string first also records the name. A string the Config can't turn
     * into a unit then fails with "unknownUnit", quoting the raw string.
     */
    protected final void validateIsUnit(String name) throws InvalidValueException {
        validateStringNotEmpty(name);
        Unit unit = mConfig.getUnitValue(name);
        if (unit == null) {
            throw new InvalidValueException("unknownUnit", new Object[] { name, mConfig.getStringValue(name) });
        }
    }

    /**
     * This and the other subset checks run the single-entry check on every name from
     * getNamesStartingWith. A prefix that matches no names passes without any check, and the first
     * failing name stops the loop.
     */
    protected final void validateSubsetAreUnits(String prefix) throws InvalidValueException {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateIsUnit(name);
        }
    }

    protected final void validateSubsetIntRange(String prefix, int lowest, int highest)
        throws InvalidValueException
    {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateIntRange(name, lowest, highest);
        }
    }

    protected final void validateSubsetLongRange(String prefix, long lowest, long highest)
        throws InvalidValueException
    {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateLongRange(name, lowest, highest);
        }
    }

    protected final void validateSubsetAreClassLists(String prefix)
        throws InvalidValueException
    {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateIsClassList(name);
        }
    }

    protected final void validateSubsetAreMethodLists(String prefix)
        throws InvalidValueException
    {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateIsMethodList(name);
        }
    }

    protected final void validateSubsetAreLists(String prefix, Class valueType)
        throws InvalidValueException
    {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateIsList(name, valueType);
        }
    }

    /**
     * Unlike the other subset checks, both map variants are not final, so subclasses may override
     * them.
     */
    protected void validateSubsetAreMaps(String prefix, Class keyType, Class valueType) throws InvalidValueException {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateIsMap(name, keyType, valueType);
        }
    }

    protected void validateSubsetAreMaps(
        String prefix,
        Class[] keyTypes,
        Class[] valueTypes)
        throws InvalidValueException
    {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateIsMap(name, keyTypes, valueTypes);
        }        
    }

    protected final void validateSubsetStringsNotEmpty(String prefix)
        throws InvalidValueException
    {
        Set names = mConfig.getNamesStartingWith(prefix);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            validateStringNotEmpty(name);
        }
    }

    /**
     * The type check comes first, so a non-string fails with "wrongType" before its length is
     * read.
     */
    protected final void validateStringNotEmpty(String name) throws InvalidValueException {
        validateIsString(name);
        String value = mConfig.getStringValue(name);
        if (value.length() == 0) {
            throw new InvalidValueException("emptyString", name);
        }
    }

    protected final void validateListNotEmpty(String name, Class valueType)
        throws InvalidValueException
    {
        // The list check records the name and checks the elements before emptiness is tested.
        validateIsList(name, valueType);
        List value = mConfig.getList(name);
        if (value.isEmpty()) {
            throw new InvalidValueException("emptyList", name);
        }
    }

    /**
     * Bounds are inclusive: with 1 and 10, both 1 and 10 pass and 11 fails with "outOfRange".
     * validateIsNumber runs first, so getIntValue is reached only for Number entries.
     */
    protected final void validateIntRange(String name, int lowest, int highest)
        throws InvalidValueException
    {
        validateIsNumber(name);
        int value = mConfig.getIntValue(name);
        if (value < lowest || value > highest) {
            throw new InvalidValueException(
                "outOfRange",
                new Object[] { name, new Integer(lowest), new Integer(highest) });
        }
    }

    /**
     * Same inclusive check as validateIntRange, on the value read as a long.
     */
    protected final void validateLongRange(String name, long lowest, long highest)
        throws InvalidValueException
    {
        validateIsNumber(name);
        long value = mConfig.getLongValue(name);
        if (value < lowest || value > highest) {
            throw new InvalidValueException(
                "outOfRange",
                new Object[] { name, new Long(lowest), new Long(highest) });
        }
    }

    /**
     * Same inclusive check on a double; the message carries the bounds, not the value.
     */
    protected final void validateDoubleRange(String name, double lowest, double highest)
        throws InvalidValueException
    {
        validateIsNumber(name);
        double value = mConfig.getDoubleValue(name);
        if (value < lowest || value > highest) {
            throw new InvalidValueException(
                "outOfRange",
                new Object[] { name, new Double(lowest), new Double(highest) });
        }
    }

    /**
     * Copies all Config names into a case-insensitive set and removes the recorded ones. Any names
     * left are joined with ", " and logged with the config name under "unknownEntries". Because
     * this only logs and never throws, unknown entries don't stop validation.
     */
    protected final void validateUnknownEntries() {
        Set names = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        names.addAll(mConfig.getNames());
        names.removeAll(mValidatedEntries);
        if (!names.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (Iterator it = names.iterator(); it.hasNext();) {
                String name = (String) it.next();
                sb.append(name);
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            CAT.log("unknownEntries", new Object[] { mConfig.getName(), sb.toString() });
        }
    }

    /**
     * Checks a caller-supplied map, such as one nested entry's contents. Like the other map-entry
     * checks, it records nothing in the validated set.
     */
    protected final void validateMapHasNonEmptyString(Map map, String name)
        throws InvalidValueException
    {
        String value = (String) validateMapHasValue(map, name, String.class);
        if (value.length() == 0) {
            throw new InvalidValueException("emptyString", name);
        }
    }

    protected final void validateMapHasIntInRange(Map map, String name, int lowest, int highest)
        throws InvalidValueException
    {
        // Any Number is narrowed with intValue before the inclusive check, so a Double 7.9 is
        // tested as 7.
        int value = ((Number) validateMapHasValue(map, name, Number.class)).intValue();
        if (value < lowest || value > highest) {
            throw new InvalidValueException(
                    "outOfRange",
                    new Object[] {name, new Integer(lowest), new Integer(highest)});
        }
    }

    protected final void validateMapHasLongInRange(Map map, String name, long lowest, long highest)
        throws InvalidValueException
    {
        // Narrowed with longValue, so fractional parts are dropped before the inclusive
        // comparison.
        long value = ((Number) validateMapHasValue(map, name, Number.class)).longValue();
        if (value < lowest || value > highest) {
            throw new InvalidValueException(
                    "outOfRange",
                    new Object[] {name, new Long(lowest), new Long(highest)});
        }
    }

    /**
     * A missing key and a key mapped to null both raise ValueNotFoundException naming this config.
     * Otherwise the value is returned as Object once its type is confirmed, leaving the cast to
     * the caller.
     */
    protected final Object validateMapHasValue(Map map, String name, Class type)
        throws InvalidValueException
    {
        Object value = map.get(name);
        if (value == null) {
            throw new ValueNotFoundException(mConfig.getName(), name);
        }

        if (!type.isInstance(value)) {
            String expected = type.getName();
            String actual = value.getClass().getName();
            expected = StringUtil.stripPackage(expected);
            actual = StringUtil.stripPackage(actual);
            throw new InvalidValueException("wrongType", new Object[] { name, expected, actual });
        }

        return value;
    }

    /**
     * Joins the package-stripped class names with ", " and no trailing separator, for messages
     * that name several acceptable types.
     */
    private static String typesToString(Class[] types) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < types.length; i++) {
            Class valueType = types[i];
            String className = valueType.getName();
            className = StringUtil.stripPackage(className);
            sb.append(className);
            if (i < types.length - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
