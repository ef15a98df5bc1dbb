package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link TopologyHelper} provides static helper methods for working with topology
 * objects.
 */
@SuppressWarnings("deprecation")
public class TopologyHelper implements CoreSchemaConstants
{
    private static final LogCategory CAT = LogCategory.getInstance(TopologyHelper.class);

    private static final ResourceBundle sIdentifierSubstitutions = ResourceBundle.getBundle(TopologyHelper.class
            .getPackage().getName()
                    + ".identifier-substitutions");
    private static final ResourceBundle I18N = ResourceBundle.getBundle(TopologyHelper.class.getPackage().getName()
            + ".strings");

    /**
     * Root path name for change summary data objects.
     */
    public static final String ROOT_PATH_CHANGE_SUMMARY = "changeSummary";

    /** Message name for a value change. */
    private static final String CHANGE_VALUE_CHANGE = "changeSummaryType.valueChange";

    /** Message name for a value added. */
    private static final String CHANGE_VALUE_ADDED = "changeSummaryType.valueAdded";

    /** Message name for a value removed. */
    private static final String CHANGE_VALUE_REMOVED = "changeSummaryType.valueRemoved";

    /** Whether we are in cartridge development mode, or normal mode. */
    public static final boolean IS_CARTRIDGE_DEVELOPER_MODE = Boolean.getBoolean("foglight.cartridge.developer.mode");

    /**
     * If have this many history records of one object, then don't retrieve any more.
     * Only applied to cartridge development mode.
     */
    private static final int MAX_HISTORY_RECORDS = 100;

    /**
     * @param name name to be tested.
     * @return true if the given name is a valid property name
     */
    public static boolean isValidPropertyName(final String name)
    {
        if (name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
        {
            return false;
        }
        for (int i = 1; i < name.length(); i++)
        {
            if (!Character.isJavaIdentifierPart(name.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a valid property name for the given observation name. Characters are
     * upper-cased as needed.
     * 
     * @param observationName
     *            observation name
     * 
     * @return a property name for the given observation name.
     */
    public static String formObservationPropertyName(final String observationName)
    {
        // Assumes a non-empty name: an empty string throws StringIndexOutOfBoundsException on the
        // digit check before the empty-result check below is reached.
        final StringBuilder buf = new StringBuilder(observationName);
        // Set after a removed space or a substituted character so the next identifier character
        // starts a new capitalised word, e.g. "cpu load" becomes "cpuLoad".
        boolean isLeadingChar = false;
        // Tracks whether the previous kept character was not lower case, so runs of capitals fold
        // to lower case and "CPUUsage" becomes "cpuUsage".
        boolean wasUpperCase = false;
        int index = 0;

        // are we starting with a digit?
        if (Character.isDigit(buf.charAt(index)))
        {
            // prefix with an underscore;
            buf.insert(index, "_");
            // The inserted underscore is already a valid identifier part, so scanning resumes
            // after it.
            index = 1;
        }

        while (index < buf.length())
        {
            char ch = buf.charAt(index);
            if (Character.isWhitespace(ch))
            {
                // The index is not advanced because deletion shifts the next character into this
                // position.
                buf.deleteCharAt(index);
                isLeadingChar = true;
                continue;
            }

            if (Character.isJavaIdentifierPart(ch))
            {
                final boolean isLowerCase = Character.isLowerCase(ch);
                // Upper-cases the start of a word, and also digits and other caseless characters
                // that follow a lower-case letter.
                if (isLeadingChar || !(wasUpperCase || isLowerCase))
                {
                    ch = Character.toUpperCase(ch);
                }
                else
                {
                    ch = Character.toLowerCase(ch);
                    if (isLowerCase && wasUpperCase)
                    {
                        // When a lower-case letter follows an upper-case run, the last character
                        // of that run starts a new word, so "HTTPServer" yields "httpServer".
                        buf.setCharAt(index - 1, Character.toUpperCase(buf.charAt(index - 1)));
                    }
                }
                buf.setCharAt(index++, ch);
                isLeadingChar = false;
                // Caseless characters such as digits and underscores count as upper case here.
                wasUpperCase = !isLowerCase;
                continue;
            }

            // Substitute an invalid character
            try
            {
                // Looks up a replacement word for the single invalid character in the
                // identifier-substitutions bundle; a missing key throws MissingResourceException.
                String replacement = sIdentifierSubstitutions.getString(buf.substring(index, index + 1));
                replacement = replacement.toLowerCase(Locale.getDefault());
                buf.replace(index, index + 1, replacement);
                // Only the first character of the replacement is capitalised, so it reads as a
                // separate word in camel case.
                buf.setCharAt(index, Character.toUpperCase(buf.charAt(index)));
                // Skips past the inserted text, so replacement characters are never rescanned or
                // re-cased.
                index += replacement.length();
            }
            catch (MissingResourceException mre)
            {
                CAT.ignoreException("No replacement configured for token", mre);
                // Without a configured substitution the character becomes an underscore.
                buf.setCharAt(index++, '_');
            }

            // Whatever follows a substitution or an underscore starts a new word.
            isLeadingChar = true;
        }

        // Reached when the input held only whitespace.
        if (buf.length() == 0)
        {
            throw new RuntimeException("Failed to construct property name for '" + observationName + "'");
        }

        // lowercase the first character
        buf.setCharAt(0, Character.toLowerCase(buf.charAt(0)));

        return buf.toString();
    }

    /** Convertd names for observation names. */
    private static final Map<String, String> sConvertedNames = new ConcurrentHashMap<String, String>(4);

    /**
     * @param name
     *            name of the observation
     * @return An appropriate property name for the observation name.
     */
    public static String getConvertedPropertyName(final String name)
    {
        // The cache grows without bound, one entry per distinct name. Two threads may both compute
        // the same entry; this is harmless because the conversion is deterministic.
        String convertedName = sConvertedNames.get(name);
        if (convertedName == null)
        {
            convertedName = formObservationPropertyName(name);
            sConvertedNames.put(name, convertedName);
        }
        return convertedName;
    }

    /**
     * @param name a name to be tested
     * @return true if the given name is a vlid unit name;
     */
    public static boolean isValidUnitName(final String name)
    {
        if (name == null || name.length() == 0)
        {
            return false;
        }
        return Unit.getUnit(name) != null;
    }

    /**
     * @param type type to test.
     * @param superType super-type name to test for.
     * @return true if the given super type is assignable from the type, that is,
     *         superType == (type.getSuperType() | type.getSuperType().getSuperType() |
     *         ...)
     */
    public static boolean hasSuperType(TopologyType type, final String superType)
    {
        while (type != null)
        {
            if (type.getName().equals(superType))
            {
                return true;
            }
            // Walks up the supertype chain until the root, whose supertype is null; a null type
            // returns false.
            type = (TopologyType) type.getSuperType();
        }
        return false;
    }

    /**
     * @param prop property to be tested.
     * @param annotation annotation name to look for.
     * @return true if the given type property has the given annotation
     */
    public static boolean hasAnnotation(final TopologyProperty prop, final String annotation)
    {
        final Set<? extends TopologyType> annotations = prop.getAnnotations();
        if (annotations.isEmpty())
        {
            return false;
        }
        for (final TopologyType annot : annotations)
        {
            if (annot.getName().equals(annotation))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param type type to test.
     * @return true if the given type represents a TopologyObject
     */
    public static boolean isTopologyObjectType(final TopologyType type)
    {
        return TopologyObject.class.isAssignableFrom(type.getInstanceClass());
    }

    /**
     * @param property to test
     * @return true if the given property is editable
     */
    public static boolean isEditable(final TopologyProperty property)
    {
        // Core attributes declared on TopologyObject itself are never reported as editable, even
        // when they are not derived.
        if (((Type) property.getContainingType()).getName().equals("TopologyObject") && //$NON-NLS-1$
                TopologyObject.CORE_ATTRIBUTES.contains(property.getName()))
        {
            return false;
        }
        if (isDerived(property))
        {
            return false;
        }
        return true;
    }

    /**
     * @param property to test
     * @return true if the given property is derived.
     */
    public static boolean isDerived(final TopologyProperty property)
    {
        return property.isDerived();
    }

    /**
     * @param annotation the boolean annotation to search for
     * @param type the type to search
     * @param checkSuperTypes if true, then check super-types
     * @return the boolean value of the annotation (which must be 'Boolean'_
     */
    public static boolean getBooleanAnnotation(final TopologyType annotation, final TopologyType type,
            final boolean checkSuperTypes)
    {
        if (type.getAnnotations().contains(annotation))
        {
            // An annotation present with no value, or any value other than Boolean.FALSE, counts
            // as true.
            return !Boolean.FALSE.equals(type.getAnnotationValue(annotation));
        }
        if (checkSuperTypes)
        {
            final TopologyType superType = (TopologyType) type.getSuperType();
            if (superType != null)
            {
                return getBooleanAnnotation(annotation, superType, true);
            }
        }
        return false;
    }

    /**
     * Get a list of all changes made to the object during the given
     * time range. The summaries will be in descending order.
     * 
     * @param topologyService the TopologyService to use.
     * @param topObj object to get the change summary for
     * @param startTime
     *            time to return changes after.
     * @param endTime
     *            time to return changes before.
     * @return a list of all changes to the given object, in
     *         descending order.
     */
    public List<DataObject> getTopologyChangeSummary(final TopologyServiceInterface topologyService, final TopologyObject topObj,
            final Timestamp startTime, final Timestamp endTime)
    {
        return getChangeSummary(topologyService, topObj, startTime, endTime);
    }

    /**
     * Get a list of all changes made to the object during the given
     * time range. The summaries will be in descending order.
     * 
     * @param topologyService the TopologyService to use.
     * @param topObj
     *            object to get the change summary for
     * @param startTime
     *            time to return changes after.
     * @param endTime
     *            time to return changes before.
     * @return a list of all changes to the given object, in
     *         descending order.
     */
    public static List<DataObject> getChangeSummary(final TopologyServiceInterface topologyService, final TopologyObject topObj,
            final Timestamp startTime, final Timestamp endTime)
    {

        // A quick exit when the current version is still valid after the range and either began
        // before the range or has never been revised, so nothing could have changed inside the
        // range.
        if (topObj.getEffectiveEndDate().after(endTime)
                && (topObj.getEffectiveStartDate().before(startTime) || topObj.getVersion() == 1))
        {
            return Collections.emptyList();
        }

        final List<DataObject> diffs = new ArrayList<DataObject>();

        getDifferences(diffs, topologyService, topObj, startTime, endTime);

        return diffs;
    }

    /**
     * Get the number of changes made to the object during the given
     * time range.
     * 
     * @param topologyService the TopologyService to use.
     * @param topObj
     *            object to get the change summary for
     * @param startTime
     *            time to return changes after.
     * @param endTime
     *            time to return changes before.
     * @return the number of changes to the given object.
     */
    public static int getChangeCount(final TopologyServiceInterface topologyService,
            final TopologyObject topObj, final Timestamp startTime, final Timestamp endTime)
    {
        if (topObj.getEffectiveEndDate().after(endTime)
                && (topObj.getEffectiveStartDate().before(startTime) || topObj.getVersion() == 1))
        {
            return 0;
        }

        // Passing a null list counts differences without building summary objects.
        return getDifferences(null, topologyService, topObj, startTime, endTime);

    }

    private static int getDifferences(final List<DataObject> diffs, final TopologyServiceInterface topologyService, TopologyObject topObj,
            final Timestamp startTime, final Timestamp endTime)
    {
        int changeCount = 0;
        // Re-reads the object as of endTime, so counting starts from the version that was current
        // at the end of the range, not from the version that was passed in.
        topObj = topologyService.getObject(topObj.getUniqueId(), endTime);
        if (topObj == null || topObj.getVersion() == 1)
        {
            return changeCount;
        }

        // In cartridge developer mode, stop after MAX_HISTORY_RECORDS older
        // versions of one object and log this once.
        final int initialVersion = topObj.getVersion();
        while (true)
        {
            // Stops at the first version that became effective before startTime, or at version 1,
            // because there is no older version to compare against.
            if (topObj.getEffectiveStartDate().before(startTime) || topObj.getVersion() <= 1)
            {
                break;
            }
            // Compares each version with its direct predecessor, so summaries are produced newest
            // first.
            final TopologyObject oldVer = topologyService.getObject(topObj.getUniqueId(), topObj.getVersion() - 1);
            changeCount += addDifferences(topologyService, diffs, oldVer, topObj, startTime, endTime);
            topObj = oldVer;
            if (IS_CARTRIDGE_DEVELOPER_MODE
                    && initialVersion - (topObj.getVersion()) > MAX_HISTORY_RECORDS)
            {
                CAT.logOnce("developerModeLimit", new Object[] { MAX_HISTORY_RECORDS,
                        topologyService.getDisplayableName(topObj, true) });
                break;
            }
        }
        return changeCount;
    }

    private static int addDifferences(final TopologyServiceInterface topologyService, final List<DataObject> diffs,
            final TopologyObject oldVer, final TopologyObject newVer, final Timestamp startTime,
            final Timestamp endTime)
    {

        int changeCount = 0;
        final Iterator iter = newVer.getType().getProperties().iterator();
        while (iter.hasNext())
        {
            final TopologyProperty prop = (TopologyProperty) iter.next();
            // Only editable properties are compared, so core attributes and derived properties
            // never produce changes.
            if (!isEditable(prop))
            {
                continue;
            }

            Object oldValue;
            try
            {
                oldValue = oldVer.get(prop);
            }
            catch (IllegalArgumentException iae)
            {
                // When the older version's type lacks the property, it is treated as having no
                // value, and a value in the newer version counts as a change.
                CAT.ignoreException("property not defined on old type version", iae);
                oldValue = null;
            }

            final Object newValue = newVer.get(prop);
            if (oldValue == null && newValue == null)
            {
                continue;
            }

            // A value going to or from null is reported as a single value change, even for
            // many-valued properties.
            if (oldValue == null && newValue != null || oldValue != null && newValue == null)
            {
                changeCount = addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_CHANGE,
                        newVer.getEffectiveStartDate(), oldValue, newValue, startTime, endTime);
                continue;
            }

            final boolean isTopologyObject = isTopologyObjectType(prop.getTopologyType());
            if (!prop.isMany())
            {
                if (isTopologyObject)
                {
                    // Single references are compared by unique id rather than by object equality,
                    // so different versions of the same referenced object are not counted as a
                    // change.
                    if (!((TopologyObject) oldValue).getUniqueId().equals(((TopologyObject) newValue).getUniqueId()))
                    {
                        changeCount = addDifference(diffs, changeCount, topologyService, newVer, prop,
                                CHANGE_VALUE_CHANGE, newVer.getEffectiveStartDate(), oldValue, newValue, startTime,
                                endTime);
                    }
                    continue;
                }

                if (!oldValue.equals(newValue))
                {
                    changeCount = addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_CHANGE,
                            newVer.getEffectiveStartDate(), oldValue, newValue, startTime, endTime);
                }
                continue;
            }

            // Many-valued properties are compared as sets keyed by identity. Reordering or
            // duplicate entries produce no change; only added and removed members are reported.
            final Map<Object, Object> oldValues = convertToMap((List<Object>) oldValue, isTopologyObject);
            final Map<Object, Object> newValues = convertToMap((List<Object>) newValue, isTopologyObject);

            final HashSet<Object> intersection = new HashSet<Object>(oldValues.keySet());
            intersection.retainAll(newValues.keySet());
            final HashSet<Object> deletedVals = new HashSet<Object>(oldValues.keySet());
            deletedVals.removeAll(intersection);
            final HashSet<Object> addedVals = new HashSet<Object>(newValues.keySet());
            addedVals.removeAll(intersection);

            for (Object object : deletedVals)
            {
                if (isTopologyObject)
                {
                    try
                    {
                        // The stored key is a unique id. It is resolved to the object so the
                        // summary can show the object's name, and members that no longer resolve
                        // are skipped without being counted.
                        object = topologyService.getObject((String) object);
                    }
                    catch (TopologyObjectNotFoundException e)
                    {
                        CAT.ignoreException("Object not found", e);
                        continue;
                    }
                }
                changeCount = addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_REMOVED,
                        newVer.getEffectiveStartDate(), object, null, startTime, endTime);
            }

            for (Object object : addedVals)
            {
                if (isTopologyObject)
                {
                    try
                    {
                        object = topologyService.getObject((String) object);
                    }
                    catch (TopologyObjectNotFoundException e)
                    {
                        CAT.ignoreException("Object not found", e);
                        continue;
                    }
                }
                changeCount = addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_ADDED,
                        newVer.getEffectiveStartDate(), null, object, startTime, endTime);
            }
        }

        return changeCount;
    }

    private static Map<Object, Object> convertToMap(final List<Object> vals, final boolean isTopologyObject)
    {
        final Map<Object, Object> values = new HashMap<Object, Object>(4);
        for (final Object obj : vals)
        {
            if (isTopologyObject)
            {
                // Null references are dropped. For plain values a null is kept as a key.
                if (obj != null)
                {
                    values.put(((TopologyObject) obj).getUniqueId(), obj);
                }
            }
            else
            {
                values.put(obj, obj);
            }
        }

        return values;
    }

    private static int addDifference(final List<DataObject> diffs, final int changeCount, final TopologyServiceInterface topologyService, final TopologyObject obj,
            final TopologyProperty property, final String changeType, final Timestamp time, final Object oldVal,
            final Object newVal, final Timestamp startTime, final Timestamp endTime)
    {
        if (diffs != null)
        {
            addChangeSummary(diffs, topologyService, obj, property, changeType, time, oldVal, newVal, startTime, endTime);
        }
        return changeCount + 1;
    }

    private static void addChangeSummary(final List<DataObject> diffs, final TopologyServiceInterface topologyService,
            final TopologyObject obj, final TopologyProperty property, final String changeType,
            final Timestamp time, final Object oldVal, final Object newVal, final Timestamp startTime,
            final Timestamp endTime)
    {

        final TopologyType type = topologyService.getType("TopologyChangeSummary");
        final DataObject summary = topologyService.createDataObject(type);

        // The id combines the object, the time range and the list position, so it stays unique
        // within one result list. Counting mode never reaches here.
        summary.set("uniqueId", "/changeSummary/" + obj.getUniqueId() + "/" + startTime.getTime() + "/"
                + endTime.getTime() + "/" + diffs.size());
        summary.set("timestamp", time);
        summary.set("property", property.getName());
        summary.set("changeType", I18N.getString(changeType));
        if (oldVal != null)
        {
            summary.set("oldValue", convertToString(topologyService, property, oldVal));
        }
        if (newVal != null)
        {
            summary.set("newValue", convertToString(topologyService, property, newVal));
        }
        diffs.add(summary);
    }

    private static String convertToString(final TopologyServiceInterface topologyService, final TopologyProperty property,
            final Object value)
    {
        if (value instanceof TopologyObject)
        {

            final TopologyObject obj = (TopologyObject) value;

            final TopologyType valueType = obj.getTopologyType();

            String name = null;
            try
            {
                final TopologyProperty nameProperty = (TopologyProperty) valueType.getProperty("name");
                final Object nameValue = obj.get(nameProperty);
                // A name property that exists but is unset becomes the text "null", not null, so
                // the identity fallback below runs only when the type has no name property.
                name = String.valueOf(nameValue);
            }
            catch (final IllegalArgumentException iae)
            {
                CAT.ignoreException("No name property on type", iae);
            }

            if (name == null)
            {
                final StringBuffer buf = new StringBuffer();
                for (final Property p : valueType.getProperties())
                {
                    final TopologyProperty prop = (TopologyProperty) p;
                    if (prop.isIdentity())
                    {
                        // Identity properties that are themselves topology objects are named
                        // recursively, and the parts are joined with single spaces.
                        buf.append(convertToString(topologyService, prop, obj.get(prop)));
                        buf.append(' ');
                    }
                }
                if (buf.length() > 0)
                {
                    // Removes the trailing space after the last identity value.
                    buf.setLength(buf.length() - 1);
                }
                name = buf.toString();
            }

            return name;
        }

        return String.valueOf(value);
    }

    /**
     * @param topologyService the TopologyService to use.
     * @param topObj the TopologyObject
     * @param startTime start time for the change counts
     * @param endTime end time for the change count
     * @return The total number of changes within the given time range for the
     *         TopologyObject and all its contained children.
     */
    public static int getAggregateChangeCount(final TopologyServiceInterface topologyService, final TopologyObject topObj,
            final Timestamp startTime, final Timestamp endTime)
    {

        final AggregateChangeCountVisitor visitor = new AggregateChangeCountVisitor(topologyService, startTime, endTime);

        traverseContainment(topObj, visitor);

        return visitor.getAggregateChangeCount();
    }

    /**
     * Visitor for use with {@link TopologyHelper#traverseContainment(TopologyObject, Visitor)}.
     */
    public static interface Visitor
    {
        /**
         * Visit a topology object.
         * 
         * @param topObj the topology object to be visited.
         * @return true if child objects should be visited.
         */
        boolean visit(final TopologyObject topObj);

        /**
         * Notify the visitor that the current object has been left, and all child
         * objects have been visited. This method will always be called after each
         * call to visit().
         * 
         * @param topObj the object being left
         */
        void leaveObject(final TopologyObject topObj);
    }

    /**
     * Visitor that clculates the total number of changes for an object
     * and all objects it contains.
     */
    private static final class AggregateChangeCountVisitor implements Visitor
    {
        final TopologyServiceInterface mTopologyService;
        final Timestamp mStartTime;
        final Timestamp mEndTime;
        int mAggregateChangeCount;

        public AggregateChangeCountVisitor(final TopologyServiceInterface topSvc, final Timestamp startTime,
                final Timestamp endTime)
        {
            mTopologyService = topSvc;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        public int getAggregateChangeCount()
        {
            return mAggregateChangeCount;
        }

        public boolean visit(final TopologyObject topObj)
        {
            mAggregateChangeCount += getChangeCount(mTopologyService, topObj, mStartTime, mEndTime);
            return true;
        }

        public void leaveObject(final TopologyObject topObj)
        {
            // nothing to do.
        }
    }

    /**
     * @param obj The DataObject to transform into an XML representation.
     * @return an XML representation of the DataObject. 
     */
    public static String dumpDataObject(final DataObject obj)
    {
        final StringBuilder xml = new StringBuilder();
        // The identity map records objects already written, so shared or cyclic containment is
        // printed once and then marked as already encoded, instead of recursing forever.
        addObjectXML(xml, obj, "    ", new IdentityHashMap<DataObject, Boolean>(4));
        final String result = xml.toString();
        CAT.debug(result);
        return result;
    }

    // Helper method for the dumpDataObject method. 
    private static void addObjectXML(final StringBuilder xml, final DataObject object, final String indent,
            final Map<DataObject, Boolean> objs)
    {
        if (objs.containsKey(object))
        {
            xml.append("*** Object (").append(object.getUniqueId()).append(") already encoded. ***");
            return;
        }
        objs.put(object, Boolean.TRUE);
        xml.append(indent).append("<object type='").append(object.getType().getName()).append("' uniqueId='")
                .append(object.get("uniqueId")).append("'>\n");
        final String propertyIndent = indent + "    ";
        final String valueIndent = propertyIndent + "    ";
        final Iterator iter = object.getType().getProperties().iterator();
        while (iter.hasNext())
        {
            final TopologyProperty property = (TopologyProperty) iter.next();
            if (!object.isSet(property))
            {
                continue;
            }
            xml.append(propertyIndent).append("<property name='").append(property.getName());
            xml.append("' type='").append(property.getType().getName());
            // Non-containment properties whose values are topology objects are written as
            // references, by unique id, rather than expanded in place.
            if (!property.isContainment()
                    && TopologyObject.class.isAssignableFrom(property.getType().getInstanceClass()))
            {
                xml.append("' reference='").append("true");
            }
            if (property.isMany())
            {
                final List<Object> values = object.getList(property);
                xml.append("' isMany='").append("true'>\n");
                for (final Object obj : values)
                {
                    addPropertyValueXML(xml, property, obj, valueIndent, objs);
                }
            }
            else
            {
                xml.append("' isMany='false'>\n");
                addPropertyValueXML(xml, property, object.get(property), valueIndent, objs);
            }
            xml.append(propertyIndent).append("</property>\n");
        }
        xml.append(indent).append("</object>\n");
    }

    // Helper method for the dumpDataObject method. 
    private static void addPropertyValueXML(final StringBuilder xml, final TopologyProperty property, final Object value,
            final String indent, final Map<DataObject, Boolean> objs)
    {
        xml.append(indent).append("<value>");
        if (property.isContainment())
        {
            xml.append("\n");
            addObjectXML(xml, (DataObject) value, indent + "    ", objs);
            xml.append(indent);
        }
        else if (DataObject.class.isAssignableFrom(property.getType().getInstanceClass()))
        {
            xml.append(((DataObject) value).getUniqueId());
        }
        else
        {
            xml.append(value);
        }
        xml.append("</value>\n");
    }

    /**
     * Retrieve a topology type annotation that results in a boolean value.
     * The annotation can be declared on either the TopologyType itself,
     * or any of its super-types. The value of the nearest declaration is used;
     * a declaration without a value counts as true.
     * 
     * @param type the TopologyType
     * @param annotation the annotation to look for.
     * @return the value of the nearest declaration of the given annotation,
     *         or false if the annotation could not be found.
     */
    public static boolean getBooleanAnnotationValue(final TopologyType type, final String annotation)
    {
        for (final TopologyType annot : type.getAnnotations())
        {
            if (annot.getName().equals(annotation))
            {
                final Boolean value = (Boolean) type.getAnnotationValue(annot);
                // The nearest declaration wins, even if it is false. A declaration with no value
                // counts as true.
                return value == null || value.booleanValue();
            }
        }
        final TopologyType superType = (TopologyType) type.getSuperType();
        if (superType != null)
        {
            return getBooleanAnnotationValue(superType, annotation);
        }
        return false;
    }

    /**
     * Retrieve a topology type annotation that results in a number value.
     * The annotation can be declared on either the TopologyType itself,
     * or any of its super-types. The value of the first declaration found is returned.
     * 
     * @param type the TopologyType
     * @param annotation the annotation to look for.
     * @return the value of the annotation, or null if the annotation
     *         could not be found.
     */
    public static Number getNumericAnnotationValue(final TopologyType type, final String annotation)
    {
        return (Number) getAnnotationValue(type, annotation);
    }

    /**
     * Retrieve a topology type annotation that results in a string value.
     * The annotation can be declared on either the TopologyType itself,
     * or any of its super-types. The value of the first declaration found is returned.
     * 
     * @param type the TopologyType
     * @param annotation the annotation to look for.
     * @return the value of the annotation, or null if the annotation
     *         could not be found.
     */
    public static String getStringAnnotationValue(final TopologyType type, final String annotation)
    {
        return (String) getAnnotationValue(type, annotation);
    }

    /**
     * Retrieve a topology type annotation value.
     * The annotation can be declared on either the TopologyType itself,
     * or any of its super-types. The value of the first declaration found is returned.
     * 
     * @param type the TopologyType
     * @param annotation the annotation to look for.
     * @return the value of the annotation, or null if the annotation
     *         could not be found.
     */
    public static Object getAnnotationValue(final TopologyType type, final String annotation)
    {

        for (final TopologyType annot : type.getAnnotations())
        {
            if (annot.getName().equals(annotation))
            {
                return type.getAnnotationValue(annot);
            }
        }
        final TopologyType superType = (TopologyType) type.getSuperType();
        if (superType != null)
        {
            return getAnnotationValue(superType, annotation);
        }
        return null;
    }

    /**
     * Get the correct property from the value of a given ObservationProperty. For instance if
     * the passed property refers to a MetricObservation, then the 'average' property will be returned.
     * @param observationProperty the property to find the value property for.
     * @return The correct TopologyProperty for retrieving the observed value for an ObservationProperty.
     */
    public static TopologyProperty getObservationValueProperty(final TopologyProperty observationProperty)
    {
        // The value type is read from the "current" property of the observation type; MetricValue
        // exposes its value as "average", and other types expose it as "value".
        final TopologyType observedValType = (TopologyType) ((Property) observationProperty.getTopologyType()
                .getProperty("current")).getType();
        String valueProperty;
        if ("MetricValue".equals(observedValType.getName()))
        {
            valueProperty = "average";
        }
        else
        {
            valueProperty = "value";
        }
        return (TopologyProperty) observedValType.getProperty(valueProperty);
    }

    /**
     * Collects the values of the given annotation on a Set of TopologyTypes.
     * 
     * @param types the TopologyTypes to inspect.
     * @param annotation the annotation type to look for.
     * @return A Set&ltObject&gt containing all the annotation values for the 
     * given annotation type on the given TopologyTypes. List values are
     * added element by element.
     */
    public static Set<Object> getAnnotationValues(final Set<TopologyType> types, final TopologyType annotation)
    {
        final Set<Object> annotValues = new HashSet<Object>(4);
        for (final TopologyType type : types)
        {
            final Object annotVal = type.getAnnotationValue(annotation);
            if (annotVal instanceof List)
            {
                annotValues.addAll((List) annotVal);
            }
            else if (annotVal != null)
            {
                annotValues.add(annotVal);
            }
        }
        return annotValues;
    }

    /**
     * Inspects the type annotation on the supplied type set, and returns a new types set
     * containing only types that statisfy the annotation type and value requirements.
     * @param types the Set of TopologyTypes to be filtered.
     * @param annotation the Annotation type to search for
     * @param value the value of the passed annotation to filter on.
     * @return A Set containing only TopologyTypes that satisfy the filtering criteria.
     */
    public static Set<TopologyType> filterTypes(final Set<TopologyType> types, final TopologyType annotation, final Object value)
    {
        final Set<TopologyType> filteredTypes = new HashSet<TopologyType>(4);
        for (final TopologyType type : types)
        {
            final Object annotVal = type.getAnnotationValue(annotation);
            if (annotVal != null)
            {
                // Matches either an exact annotation value or a list value that contains the given
                // value; types without the annotation are excluded.
                if (annotVal.equals(value) || (annotVal instanceof List && ((List) annotVal).contains(value)))
                {
                    filteredTypes.add(type);
                }
            }
        }
        return filteredTypes;
    }

    /**
     * Reduces the supplied TopologyTypes Set, only include Types with cartridge name and version matching
     * the supplied values.
     * @param types the Set of TopologyTypes to be filtered.
     * @param cartridgeName The cartridge name to filter on
     * @param cartridgeVersion the cartridge version to filter on.
     * @return A Set containing only TopologyTypes that satisfy the filtering criteria.
     */
    public static Set<TopologyType> filterTypesByCartridge(final Set<TopologyType> types, final String cartridgeName,
            final String cartridgeVersion)
    {
        final Set<TopologyType> filteredTypes = new HashSet<TopologyType>(4);
        for (final TopologyType type : types)
        {
            // A null cartridge name matches only types with no cartridge name, while a null
            // version matches any version.
            if (((cartridgeName != null && cartridgeName.equals(type.getCartridgeName())) || (cartridgeName == null && type
                    .getCartridgeName() == null))
                    && (cartridgeVersion == null || cartridgeVersion
                            .equals(type.getCartridgeVersion())))
            {

                filteredTypes.add(type);
            }
        }
        return filteredTypes;
    }

    /**
     * @param obj
     *            object to get the contained objects for.
     * @param objectType
     *            type the contained objects must be assignable to.
     * @return the resolved contained objects of the given object.
     */
    public static Set<TopologyObject> getContainedObjects(final TopologyObject obj, final TopologyType objectType)
    {
        final Set<TopologyObject> containedObjects = new LinkedHashSet<TopologyObject>(4);
        final Iterator iter = obj.getType().getProperties().iterator();
        while (iter.hasNext())
        {
            final TopologyProperty property = (TopologyProperty) iter.next();
            if (!property.isContainment())
            {
                continue;
            }
            if (!isTopologyObjectType(property.getTopologyType()))
            {
                continue;
            }

            final Object value = obj.get(property);
            if (value == null)
            {
                continue;
            }

            if (property.isMany())
            {
                for (final TopologyObject listVal : (Collection<TopologyObject>) value)
                {
                    // Null entries and objects not assignable to objectType are skipped; the
                    // LinkedHashSet keeps the order in which properties are visited and drops
                    // duplicates.
                    if (listVal != null && objectType.isAssignableFrom(listVal.getType()))
                    {
                        containedObjects.add(listVal);
                    }
                }
            }
            else if (objectType.isAssignableFrom(((TopologyObject) value).getType()))
            {
                containedObjects.add((TopologyObject) value);
            }
        }

        return containedObjects;
    }

    /**
     * Utility method to call {@link Visitor#visit(TopologyObject)} for all objects
     * that are contained by the given object (wherein DataObjects are contained by
     * if they are the value of a containment property).
     * 
     * @param root object to start the visiting.
     * @param visitor visitor to be called.
     */
    public static void traverseContainment(final TopologyObject root, final Visitor visitor)
    {
        traverseContainment(root, root, visitor, new ArrayList<TopologyObject>());
    }

    private static void traverseContainment(final TopologyObject root, final TopologyObject object, final Visitor visitor,
            final List<TopologyObject> path)
    {
        
        if (object == null)
        {
            return;
        }

        // Guards against cycles in containment. The path holds only ancestors on the current
        // branch, so an object reached through two branches is still visited twice.
        if (path.contains(object))
        {
            // This shouldn't be happening!
            CAT.debug("Encountered cycle in the containment hierarchy: " + path);
            return;
        }

        // leaveObject is called even when visit returns false, so every visit is paired with
        // exactly one leave, after all children.
        final boolean visitContainedNodes = visitor.visit(object);
        if (visitContainedNodes)
        {
            path.add(object);

            for (final Property property : object.getTopologyType().getProperties())
            {
                if (!property.isContainment())
                {
                    continue;
                }
                if (!TopologyObject.class.isAssignableFrom(property.getType().getInstanceClass()))
                {
                    continue;
                }
                if (property.isMany())
                {
                    // Null list entries are passed on and skipped by the null check at the top of
                    // the recursive call.
                    final List<TopologyObject> children = (List<TopologyObject>) (List<?>) object.getList(property);
                    for (final TopologyObject child : children)
                    {
                        traverseContainment(root, child, visitor, path);
                    }
                }
                else
                {
                    final TopologyObject child = (TopologyObject) object.get(property);
                    if (child != null)
                    {
                        traverseContainment(root, child, visitor, path);
                    }
                }
            }

            // Pops this object after its children so siblings are not mistaken for cycles.
            path.remove(path.size() - 1);
        }

        visitor.leaveObject(object);
    }
}
