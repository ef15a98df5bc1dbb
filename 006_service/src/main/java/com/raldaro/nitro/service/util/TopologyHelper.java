/*
 * Static helpers over topology types and objects. They turn observation names into property
 * identifiers, look up annotations through supertype chains, and build per-property change
 * summaries from an object's version history. They also write debug dumps and walk containment and
 * control graphs through a Visitor. The history and control methods read the static service
 * references, which must be set through the setters before use. getChangeSummary and
 * getChangeCount screen the time window, then getDifferences compares adjacent versions through
 * addDifferences, which either records summary objects or only counts when no list is given.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.VersionTimeRange;
import com.raldaro.nitro.service.uiquery.UIQueryService;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CoreSchemaConstants so its constants can be used here without qualification.
 */
public class TopologyHelper implements CoreSchemaConstants {
	private static final LogCategory CAT = LogCategory.getInstance(TopologyHelper.class);
	/**
	 * Maps single characters to replacement words for formObservationPropertyName; it is loaded
	 * during class initialization, so a missing bundle makes the class itself fail to initialize.
	 */
	private static final ResourceBundle sIdentifierSubstitutions =
			ResourceBundle.getBundle(TopologyHelper.class.getPackage().getName() + ".identifier-substitutions");
	/**
	 * Holds the display text for the change-type keys below, looked up when a summary entry is
	 * built.
	 */
	private static final ResourceBundle I18N = ResourceBundle.getBundle(TopologyHelper.class.getPackage().getName() + ".strings");

	/**
	 * First segment of each generated summary uniqueId, as in
	 * "/changeSummary/<objectId>/<startMillis>/<endMillis>/<n>".
	 */
	public static final String ROOT_PATH_CHANGE_SUMMARY = "changeSummary";
	private static final String CHANGE_VALUE_CHANGE = "changeSummaryType.valueChange";
	private static final String CHANGE_VALUE_ADDED = "changeSummaryType.valueAdded";
	private static final String CHANGE_VALUE_REMOVED = "changeSummaryType.valueRemoved";

	/**
	 * Read once at class load; Boolean.getBoolean is true only when the system property equals
	 * "true", ignoring case, and then history walks stop after MAX_HISTORY_RECORDS steps.
	 */
	public static final boolean IS_CARTRIDGE_DEVELOPER_MODE = Boolean.getBoolean("foglight.cartridge.developer.mode");
	private static final int MAX_HISTORY_RECORDS = 100;

	/**
	 * Memoizes getConvertedPropertyName; a concurrent map lets several threads read and fill it,
	 * and a race only recomputes the same deterministic result.
	 */
	private static final Map<String, String> sConvertedNames = new ConcurrentHashMap<>(4);
	private static TopologyServiceMBean sTopologyService;
	private static UIQueryService sQueryService;

	public static TopologyServiceMBean getTopologyService() {
		return sTopologyService;
	}

	public static void setTopologyService(TopologyServiceMBean topologyService) {
		// Only a call made while no service is held takes effect, so later calls cannot replace an
		// installed service.
		if (sTopologyService == null) {
			sTopologyService = topologyService;
		}
	}

	public static UIQueryService getUIQueryService() {
		return sQueryService;
	}

	public static void setUIQueryService(UIQueryService queryService) {
		// Unlike setTopologyService, this overwrites any earlier value on every call.
		sQueryService = queryService;
	}

	/**
	 * Checks that the name is a single Java identifier: null or empty gives false, "cpuLoad"
	 * passes, while "9x" and "a-b" fail.
	 */
	public static boolean isValidPropertyName(final String name) {
		if ((name == null) || (name.length() == 0) || !Character.isJavaIdentifierStart(name.charAt(0))) {
			return false;
		}

		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds a lower-camel-case identifier: whitespace is dropped and starts a new word, runs of
	 * capitals are lowered except the one that begins the next word, and other characters become a
	 * bundle word or '_'. Example: "CPU Load" gives "cpuLoad", and "HTTPServer" gives
	 * "httpServer". An empty string throws StringIndexOutOfBoundsException at charAt(0).
	 */
	public static String formObservationPropertyName(final String observationName) {
		StringBuilder buf = new StringBuilder(observationName);
		boolean isLeadingChar = false;
		boolean wasUpperCase = false;
		int index = 0;

		// A leading digit cannot start an identifier, so an underscore is prepended: "5xx" becomes
		// "_5xx".
		if (Character.isDigit(buf.charAt(0))) {
			buf.insert(0, "_");
			index = 1;
		}

		while (index < buf.length()) {
			char ch = buf.charAt(index);

			// Deleting leaves index on the next character, so continue re-reads the same position
			// without advancing.
			if (Character.isWhitespace(ch)) {
				buf.deleteCharAt(index);
				isLeadingChar = true;
				continue;
			} else if (Character.isJavaIdentifierPart(ch)) {
				boolean isLowerCase = Character.isLowerCase(ch);

				// A character is capitalized when it starts a word, or when it is not lower case
				// and follows a non-capital; a capital after a capital is lowered.
				if (isLeadingChar || (!wasUpperCase && !isLowerCase)) {
					ch = Character.toUpperCase(ch);
				} else {
					ch = Character.toLowerCase(ch);

					// A lower-case letter right after a capital run means the previous capital
					// began a new word, so that letter is raised again, which turns "Https" into
					// "HttpS" at the 's' of "Server".
					if (isLowerCase && wasUpperCase) {
						buf.setCharAt(index - 1, Character.toUpperCase(buf.charAt(index - 1)));
					}
				}

				buf.setCharAt(index++, ch);
				isLeadingChar = false;
				// Digits and '_' are not lower case, so they count as capitals here and make a
				// following capital lower case.
				wasUpperCase = !isLowerCase;
				continue;
			}

			try {
				// Any character that is neither whitespace nor an identifier part is looked up as
				// a one-character key.
				String replacement = sIdentifierSubstitutions.getString(buf.substring(index, index + 1));
				replacement = replacement.toLowerCase(Locale.getDefault());
				buf.replace(index, index + 1, replacement);
				// The replacement is lowered and then its first letter raised, so it reads as one
				// capitalized word; index skips past it so the inserted text is not scanned again.
				buf.setCharAt(index, Character.toUpperCase(buf.charAt(index)));
				index += replacement.length();
			} catch (MissingResourceException mre) {
				CAT.ignoreException("No replacement configured for token", mre);
				// Without a configured word the character becomes '_', and isLeadingChar below
				// still capitalizes the next character.
				buf.setCharAt(index++, '_');
			}

			isLeadingChar = true;
		}

		// Input made only of whitespace, such as "   ", ends up empty here and is rejected.
		if (buf.length() == 0) {
			throw new RuntimeException("Failed to construct property name for '" + observationName + "'");
		}

		buf.setCharAt(0, Character.toLowerCase(buf.charAt(0)));

		return buf.toString();
	}

	/**
	 * Returns the cached conversion, computing and storing it on first use; a null name makes
	 * ConcurrentHashMap.get throw NullPointerException.
	 */
	public static String getConvertedPropertyName(String name) {
		String convertedName = sConvertedNames.get(name);

		if (convertedName == null) {
			convertedName = TopologyHelper.formObservationPropertyName(name);
			sConvertedNames.put(name, convertedName);
		}

		return convertedName;
	}

	/**
	 * A name counts as valid only if it is non-empty and Unit.getUnit returns something for it.
	 */
	public static boolean isValidUnitName(final String name) {
		return ((name != null) && (name.length() != 0)) && (Unit.getUnit(name) != null);
	}

	/**
	 * Compares names along the chain starting with the type itself, so a type counts as its own
	 * supertype.
	 */
	public static boolean hasSuperType(final TopologyType type, final String superType) {
		for (TopologyType t = type; t != null; t = (TopologyType) t.getSuperType()) {
			if (t.getName().equals(superType)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks only the annotations declared on this property; nothing is inherited.
	 */
	public static boolean hasAnnotation(final TopologyProperty prop, final String annotation) {
		Set<? extends TopologyType> annotations = prop.getAnnotations();

		if (annotations.isEmpty()) {
			return false;
		}

		for (TopologyType annot : annotations) {
			if (annot.getName().equals(annotation)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isTopologyObjectType(final TopologyType type) {
		return TopologyObject.class.isAssignableFrom(type.getInstanceClass());
	}

	/**
	 * A property is editable unless it is derived, or it is one of the core attributes declared
	 * directly on the type named "TopologyObject". addDifferences compares only editable
	 * properties.
	 */
	public static boolean isEditable(final TopologyProperty property) {
		return (!(((Type) property.getContainingType()).getName().equals("TopologyObject") &&
				TopologyObject.CORE_ATTRIBUTES.contains(property.getName()))) &&
				!property.isDerived();
	}

	/**
	 * @deprecated Please use TopologyProperty.isDerived()
	 */
	@Deprecated
	public static boolean isDerived(final TopologyProperty property) {
		return property.isDerived();
	}

	/**
	 * When the type carries the annotation, any value other than Boolean.FALSE, including null or
	 * a non-Boolean, counts as true. Otherwise the supertype chain is searched only if
	 * checkSuperTypes is set.
	 */
	public static boolean getBooleanAnnotation(final TopologyType annotation, final TopologyType type, final boolean checkSuperTypes) {
		if (type.getAnnotations().contains(annotation)) {
			return !Boolean.FALSE.equals(type.getAnnotationValue(annotation));
		} else if (checkSuperTypes) {
			TopologyType superType = (TopologyType) type.getSuperType();
			return ((superType == null) ? false : getBooleanAnnotation(annotation, superType, true));
		} else {
			return false;
		}
	}

	/**
	 * Instance-level entry point that forwards to the static overload below.
	 */
	public List<DataObject> getTopologyChangeSummary(final TopologyServiceInterface topologyService, final TopologyObject topObj,
													 final Timestamp startTime, final Timestamp endTime) {
		return getChangeSummary(topologyService, topObj, startTime, endTime);
	}

	public static List<DataObject> getChangeSummary(final TopologyServiceInterface topologyService, final TopologyObject topObj,
													final Timestamp startTime, final Timestamp endTime) {
		// The service argument is not passed on; the four-argument overload gets its service from
		// ServiceLocatorFactory, and Integer.MAX_VALUE means no version limit.
		return getChangeSummary(topObj, startTime, endTime, Integer.MAX_VALUE);
	}

	/**
	 * Gets the changes made to the specified object between two points in time.
	 *
	 * @param topObj the target object.
	 * @param startTime the point in time to start considering changes.
	 * @param endTime the point in time to stop considering changes.
	 * @param maxVersions the maximum number of versions to consider.
	 *
	 * @return the changes made to the specified object between two points in time. An empty list is returned if no
	 * changes are detected.
	 * @see com.raldaro.nitro.model.topology.DataObject
	 */
	public static List<DataObject> getChangeSummary(final TopologyObject topObj, final Timestamp startTime, final Timestamp endTime,
													final int maxVersions) {
		// The version held ends after endTime and either began before startTime or is the first
		// version, so it alone covers the window. Example: window 10 to 20, version effective 5 to
		// 30, and an empty list is returned without reading history.
		if (topObj.getEffectiveEndDate().after(endTime) &&
				(topObj.getEffectiveStartDate().before(startTime) || (topObj.getVersion() == 1))) {
			return Collections.emptyList();
		}

		List<DataObject> diffs = new ArrayList<>();
		TopologyHelper.getDifferences(diffs, ServiceLocatorFactory.getLocator().getTopologyService(), topObj, startTime, endTime, maxVersions);

		return diffs;
	}

	/**
	 * Counting form of getChangeSummary using the same early exit; the null list lets
	 * getDifferences use stored per-version counts instead of loading versions.
	 */
	public static int getChangeCount(final TopologyServiceInterface topologyService, final TopologyObject topObj,
									 final Timestamp startTime, final Timestamp endTime) {
		if (topObj.getEffectiveEndDate().after(endTime) &&
				(topObj.getEffectiveStartDate().before(startTime) || (topObj.getVersion() == 1))) {
			return 0;
		}

		return TopologyHelper.getDifferences(null, topologyService, topObj, startTime, endTime, Integer.MAX_VALUE);
	}

	/**
	 * Walks the history from the version spanning endTime toward earlier entries, treating lower
	 * indices as earlier versions, and compares each version with the one before it. The walk
	 * stops once a version starts before startTime or a step cap is reached. It returns the number
	 * of differences and fills diffs when that list is non-null.
	 */
	private static int getDifferences(final List<DataObject> diffs, final TopologyServiceInterface topologyService,
									  final TopologyObject topologyObject, Timestamp startTime,
									  Timestamp endTime, final int maxVersions) {
		int changeCount = 0;
		TopologyServiceMBean topSvc = TopologyHelper.sTopologyService;
		List<VersionTimeRange> history = topSvc.getObjectHistory(topologyObject.getUniqueId()).getHistory();
		int lastIdx = -1;

		for (int idx = (history.size() - 1); idx >= 0; idx--) {
			VersionTimeRange timeRange = history.get(idx);
			// Searches from the newest end for the version that was current at endTime.
			if (timeRange.spans(endTime.getTime())) {
				lastIdx = idx;
				break;
			}
		}

		// Returns 0 if no version spans endTime, or only index 0 does, since there is then no
		// earlier version to compare against.
		if (lastIdx < 1) {
			return changeCount;
		}

		int idx = lastIdx;
		VersionTimeRange timeRange = history.get(idx);
		String uniqueId = topologyObject.getUniqueId();
		long effectiveStartDate = timeRange.getStartTime();
		TopologyObject oldVer, topObj = null;

		while ((effectiveStartDate >= startTime.getTime()) && (idx > 0)) {
			oldVer = null;

			int numChanges = -1;

			// In count-only mode a stored change count of 0 or more is used directly; -1 marks it
			// as unknown, and the two versions are then loaded and compared.
			if (diffs == null) {
				numChanges = timeRange.getNumChanges();

				if (numChanges >= 0) {
					changeCount += numChanges;
				}
			}

			if ((diffs != null) || (numChanges == -1)) {
				// The previous iteration's older version becomes this iteration's newer side, so
				// each version is loaded only once along a chain of comparisons.
				if (topObj == null) {
					topObj = (TopologyObject) topSvc.getObject(uniqueId, timeRange.getVersion());
				}

				oldVer = (TopologyObject) topSvc.getObject(uniqueId, history.get(idx - 1).getVersion());
				changeCount += addDifferences(topologyService, diffs, oldVer, topObj, startTime, endTime);
			}

			// After a stored count oldVer is still null, so the next iteration loads its newer
			// version afresh.
			topObj = oldVer;

			if (idx-- > 0) {
				timeRange = history.get(idx);
				effectiveStartDate = timeRange.getStartTime();
			}

			// In developer mode the walk stops after MAX_HISTORY_RECORDS steps and logs that once.
			// Otherwise it stops when the steps exceed maxVersions: with lastIdx 10 and
			// maxVersions 2, it breaks at idx 7, after comparing three adjacent pairs.
			if (IS_CARTRIDGE_DEVELOPER_MODE && ((lastIdx - idx) > MAX_HISTORY_RECORDS)) {
				String type = topologyService.getDisplayableName(topologyObject, true);
				Object[] params =
						new Object[] {
								Integer.valueOf(MAX_HISTORY_RECORDS),
								type
				};

				CAT.logOnce("developerModeLimit", params);
				break;
			} else if ((lastIdx - idx) > maxVersions) {
				break;
			}
		}

		return changeCount;
	}


	/**
	 * Compares every editable property of the newer version's type. A value going to or from null
	 * gives one valueChange entry. Single values are compared by uniqueId for topology objects and
	 * by equals otherwise. Multi-valued properties become key sets whose differences give one
	 * removed or added entry per key. It returns the number of entries counted.
	 */
	private static int addDifferences(final TopologyServiceInterface topologyService, final List<DataObject> diffs, final TopologyObject oldVer,
									  final TopologyObject newVer, final Timestamp startTime, final Timestamp endTime) {
		int changeCount = 0;

		for (Property property : newVer.getType().getProperties()) {
			TopologyProperty prop = (TopologyProperty) property;

			if (!TopologyHelper.isEditable(prop)) {
				continue;
			}

			Object oldValue;

			// The property comes from the newer type, so an older type version may not define it;
			// that is treated as an old value of null.
			try {
				oldValue = oldVer.get(prop);
			} catch (IllegalArgumentException iae) {
				CAT.ignoreException("property not defined on old type version", iae);
				oldValue = null;
			}

			Object newValue = newVer.get(prop);

			if ((oldValue == null) && (newValue == null)) {
				continue;
			} else if (((oldValue == null) && (newValue != null)) || ((oldValue != null) && (newValue == null))) {
				changeCount =
						addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_CHANGE, newVer.getEffectiveStartDate(), oldValue, newValue,
								startTime, endTime);
				continue;
			}

			Map<Object, Object> oldValues, newValues;
			boolean isTopologyObject = TopologyHelper.isTopologyObjectType(prop.getTopologyType());

			if (!prop.isMany()) {
				if (isTopologyObject) {
					if (!((TopologyObject) oldValue).getUniqueId().equals(((TopologyObject) newValue).getUniqueId())) {
						changeCount =
								addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_CHANGE, newVer.getEffectiveStartDate(), oldValue,
										newValue, startTime, endTime);
					}
				} else if (!oldValue.equals(newValue)) {
					changeCount =
							addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_CHANGE, newVer.getEffectiveStartDate(), oldValue,
									newValue, startTime, endTime);
				}

				continue;
			}

			// Keys are uniqueIds for topology objects and the values themselves otherwise, so
			// duplicate list entries collapse and count once.
			oldValues = TopologyHelper.convertToMap((List<?>) oldValue, isTopologyObject);
			newValues = TopologyHelper.convertToMap((List<?>) newValue, isTopologyObject);

			HashSet<Object> intersection = new HashSet<>(oldValues.keySet());
			intersection.retainAll(newValues.keySet());

			HashSet<Object> deletedVals = new HashSet<>(oldValues.keySet());
			deletedVals.removeAll(intersection);

			HashSet<Object> addedVals = new HashSet<>(newValues.keySet());
			addedVals.removeAll(intersection);

			for (Object object : deletedVals) {
				if (isTopologyObject) {
					try {
						// Removed and added keys are uniqueIds, so the object is fetched again
						// through the service; if it can no longer be found, that entry is skipped
						// and not counted.
						object = topologyService.getObject((String) object);
					} catch (TopologyObjectNotFoundException e) {
						CAT.ignoreException("Object not found", e);
						continue;
					}
				}

				changeCount =
						addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_REMOVED, newVer.getEffectiveStartDate(), object, null,
								startTime, endTime);
			}

			for (Object object : addedVals) {
				if (isTopologyObject) {
					try {
						object = topologyService.getObject((String) object);
					} catch (TopologyObjectNotFoundException e) {
						CAT.ignoreException("Object not found", e);
						continue;
					}
				}

				changeCount =
						addDifference(diffs, changeCount, topologyService, newVer, prop, CHANGE_VALUE_ADDED, newVer.getEffectiveStartDate(), null, object,
								startTime, endTime);
			}
		}

		return changeCount;
	}

	/**
	 * Builds a map keyed by identity as used by addDifferences. Null topology objects are skipped,
	 * while plain null values become a null key, which HashMap allows.
	 */
	private static Map<Object,Object> convertToMap(final List<?> vals, final boolean isTopologyObject) {
		Map<Object, Object> values = new HashMap<>(4);

		for (Object obj : vals) {
			if (isTopologyObject) {
				if (obj != null) {
					values.put(((TopologyObject) obj).getUniqueId(), obj);
				}
			} else {
				values.put(obj, obj);
			}
		}

		return values;
	}

	/**
	 * Every call counts one change and returns changeCount + 1; a summary entry is built only when
	 * diffs is non-null.
	 */
	private static int addDifference(final List<DataObject> diffs, int changeCount, final TopologyServiceInterface topologyService,
									 final TopologyObject obj, final TopologyProperty property, final String changeType, final Timestamp time,
									 final Object oldVal, final Object newVal, final Timestamp startTime, final Timestamp endTime) {
		if (diffs != null) {
			addChangeSummary(diffs, topologyService, obj, property, changeType, time, oldVal, newVal, startTime, endTime);
		}

		return ++changeCount;
	}


	/**
	 * Creates one TopologyChangeSummary data object. Its uniqueId ends with the list's current
	 * size, so entries in one list differ, for example "/changeSummary/abc/1000/2000/0" and then
	 * ".../1". oldValue and newValue are set only when non-null, so an added entry has no
	 * oldValue.
	 */
	private static void addChangeSummary(final List<DataObject> diffs, final TopologyServiceInterface topologyService, final TopologyObject obj,
										 final TopologyProperty property, final String changeType, final Timestamp time, final Object oldVal,
										 final Object newVal, final Timestamp startTime, final Timestamp endTime) {
		TopologyType type = topologyService.getType("TopologyChangeSummary");
		DataObject summary = topologyService.createDataObject(type);
		summary.set("uniqueId", "/" + ROOT_PATH_CHANGE_SUMMARY + "/" + obj.getUniqueId() + "/" + startTime.getTime() + "/" + endTime.getTime() + "/" +
				diffs.size());
		summary.set("timestamp", time);
		summary.set("property", property.getName());
		summary.set("changeType", I18N.getString(changeType));

		if (oldVal != null) {
			summary.set("oldValue", convertToString(topologyService, property, oldVal));
		}

		if (newVal != null) {
			summary.set("newValue", convertToString(topologyService, property, newVal));
		}

		diffs.add(summary);
	}


	/**
	 * A topology object is shown by its "name" value. If the type has no such property or the
	 * value is null, the object's identity property values are joined with single spaces,
	 * recursing into nested objects. Example: "host1" and "8080" give "host1 8080". Other values
	 * use String.valueOf.
	 */
	private static String convertToString(final TopologyServiceInterface topologyService, final TopologyProperty property, final Object value) {
		if (value instanceof TopologyObject) {
			TopologyObject obj = (TopologyObject) value;
			TopologyType valueType = obj.getTopologyType();
			String name = null;

			try {
				TopologyProperty nameProperty = (TopologyProperty) valueType.getProperty("name");
				Object nameValue = obj.get(nameProperty);

				if (nameValue != null) {
					name = String.valueOf(nameValue);
				}
			} catch (IllegalArgumentException iae) {
				CAT.ignoreException("No name property on type", iae);
			}

			if (name == null) {
				StringBuffer buf = new StringBuffer();

				for (Property p : valueType.getProperties()) {
					TopologyProperty prop = (TopologyProperty) p;
					if (prop.isIdentity()) {
						buf.append(TopologyHelper.convertToString(topologyService, prop, obj.get(prop)));
						buf.append(" ");
					}
				}

				if (buf.length() > 0) {
					// Removes the trailing space; with no identity properties the result is the
					// empty string.
					buf.setLength(buf.length() - 1);
				}

				name = buf.toString();
			}

			return name;
		}

		return String.valueOf(value);
	}

	/**
	 * Calculates the aggregate change count by traversing the containment tree of the given object.
	 */
	public static int getAggregateChangeCount(final TopologyServiceInterface topologyService, final TopologyObject topObj,
											  final Timestamp startTime, final Timestamp endTime) {
		// Each object reached by the containment walk adds its own getChangeCount; an object
		// reached through two parents is counted once per parent.
		AggregateChangeCountVisitor visitor = new AggregateChangeCountVisitor(topologyService, startTime, endTime);
		TopologyHelper.traverseContainment(topObj, visitor);

		return visitor.getAggregateChangeCount();
	}

	/**
	 * Callback used by the traverse methods: leaveObject is called for every object passed to
	 * visit, after its neighbours are handled, even when visit returned false.
	 */
	public static interface Visitor {
		/**
		 * @return false means traversal should NOT continue on adjacent nodes from the current one
		 */
		boolean visit(TopologyObject object);

		/**
		 * Needed for differentiation between .visit and .leaveObject.  When this
		 * method is invoked, it is equivalent to the matching closing tag in a
		 * recursive structure.
		 */
		void leaveObject(TopologyObject object);
	}

	/**
	 * Sums per-object change counts; visit always returns true so the whole containment tree is
	 * walked.
	 */
	private static final class AggregateChangeCountVisitor implements Visitor {
		final TopologyServiceInterface mTopologyService;
		final Timestamp mStartTime;
		final Timestamp mEndTime;

		/**
		 * Accumulated across visits and read once the traversal returns.
		 */
		int mAggregateChangeCount;

		public AggregateChangeCountVisitor(final TopologyServiceInterface topSvc, final Timestamp startTime, final Timestamp endTime) {
			this.mTopologyService = topSvc;
			this.mStartTime = startTime;
			this.mEndTime = endTime;
		}

		public int getAggregateChangeCount() {
			return mAggregateChangeCount;
		}

		public boolean visit(final TopologyObject topObj) {
			mAggregateChangeCount += TopologyHelper.getChangeCount(mTopologyService, topObj, mStartTime, mEndTime);
			return true;
		}

		public void leaveObject(final TopologyObject topObj) {
		}
	}

	/**
	 * Renders a data object as indented XML-like text, logs it at debug level and returns it. The
	 * identity map records objects already written, so a shared or cyclic reference is printed
	 * once.
	 */
	public static String dumpDataObject(final DataObject obj) {
		StringBuilder xml = new StringBuilder();
		addObjectXML(xml, obj, "    ", new IdentityHashMap<>(4));
		String result = xml.toString();
		CAT.debug(result);
		return result;
	}

	private static void addObjectXML(final StringBuilder xml, final DataObject object, final String indent, final Map<DataObject, Boolean> objs) {
		// A repeated object gets a one-line marker with no indent or newline instead of being
		// encoded again.
		if (objs.containsKey(object)) {
			xml.append("*** Object (").append(object.getUniqueId()).append(") already encoded. ***");
			return;
		}

		objs.put(object, Boolean.TRUE);

		xml.append(indent).append("<object type='").append(object.getType().getName()).append("' uniqueId='").append((Object) object.get("uniqueId")).append(
				"'>\n");

		String propertyIndent = indent + "    ";
		String valueIndent = propertyIndent + "    ";

		for (Property prop : object.getType().getProperties()) {
			TopologyProperty property = (TopologyProperty) prop;

			// Only properties set on the object are written.
			if (object.isSet(property)) {
				xml.append(propertyIndent).append("<property name='").append(property.getName());
				xml.append("' type='").append(((Type) property.getValueType()).getName());

				// The reference attribute is written only for references whose value type is a
				// topology object.
				if (property.isReference() && TopologyObject.class.isAssignableFrom(((Type) property.getValueType()).getInstanceClass())) {
					xml.append("' reference='true");
				}

				if (property.isMany()) {
					List<Object> values = object.getList(property);
					xml.append("' isMany='").append("true'>\n");

					for (Object obj : values) {
						addPropertyValueXML(xml, property, obj, valueIndent, objs);
					}
				} else {
					xml.append("' isMany='false'>\n");
					addPropertyValueXML(xml, property, object.get(property), valueIndent, objs);
				}

				xml.append(propertyIndent).append("</property>\n");
			}
		}

		xml.append(indent).append("</object>\n");
	}

	private static void addPropertyValueXML(final StringBuilder xml, final TopologyProperty property, final Object value, final String indent,
											final Map<DataObject, Boolean> objs) {
		xml.append(indent).append("<value>");

		// Non-reference values are encoded inline as nested objects, references to data objects as
		// their uniqueId, and any other value through append(Object).
		if (!property.isReference()) {
			xml.append("\n");
			addObjectXML(xml, (DataObject) value, indent + "    ", objs);
			xml.append(indent);
		} else if (DataObject.class.isAssignableFrom(((Type) property.getValueType()).getInstanceClass())) {
			xml.append(((DataObject) value).getUniqueId());
		} else {
			xml.append(value);
		}

		xml.append("</value>\n");
	}


	/**
	 * Finds the annotation by name on the type or, failing that, its supertypes. A present
	 * annotation with a null value counts as true, and a non-Boolean value throws
	 * ClassCastException. The result is false if no type in the chain has it.
	 */
	public static boolean getBooleanAnnotationValue(final TopologyType type, final String annotation) {
		for (TopologyType annot : type.getAnnotations()) {
			if (annot.getName().equals(annotation)) {
				Boolean value = (Boolean) type.getAnnotationValue(annot);
				return ((value == null) || value);
			}
		}

		TopologyType superType = (TopologyType) type.getSuperType();

		if (superType != null) {
			return TopologyHelper.getBooleanAnnotationValue(superType, annotation);
		} else {
			return false;
		}
	}

	/**
	 * Same rule as the type form, but only the property's own annotations are checked.
	 */
	public static boolean getBooleanAnnotationValue(final TopologyProperty property, final String annotation) {
		for (TopologyType annot : property.getAnnotations()) {
			if (annot.getName().equals(annotation)) {
				Boolean value = (Boolean) property.getAnnotationValue(annot);
				return ((value == null) || value);
			}
		}

		return false;
	}

	/**
	 * The typed getters cast the found value, so a value of another type throws
	 * ClassCastException.
	 */
	public static Number getNumericAnnotationValue(final TopologyType type, final String annotation) {
		return (Number) getAnnotationValue(type, annotation);
	}

	public static String getStringAnnotationValue(final TopologyType type, final String annotation) {
		return (String) getAnnotationValue(type, annotation);
	}

	/**
	 * Returns the value from the nearest type in the chain that carries the annotation. A present
	 * annotation with a null value returns null without looking further up.
	 */
	public static Object getAnnotationValue(final TopologyType type, final String annotation) {
		for (TopologyType annot : type.getAnnotations()) {
			if (annot.getName().equals(annotation)) {
				return type.getAnnotationValue(annot);
			}
		}

		TopologyType superType = (TopologyType) type.getSuperType();

		if (superType != null) {
			return getAnnotationValue(superType, annotation);
		} else {
			return null;
		}
	}


	/**
	 * The observation's type has a "current" property; if its value type is named "MetricValue"
	 * the "average" property is returned, otherwise "value".
	 */
	public static TopologyProperty getObservationValueProperty(final TopologyProperty observationProperty) {
		TopologyType observedValType = (TopologyType) ((Property) observationProperty.getTopologyType().getProperty("current")).getValueType();
		String valueProperty;

		if ("MetricValue".equals(observedValType.getName())) {
			valueProperty = "average";
		} else {
			valueProperty = "value";
		}

		return (TopologyProperty) observedValType.getProperty(valueProperty);
	}

	/**
	 * Unions the annotation's values over all types; list values are added element by element and
	 * types without a value add nothing.
	 */
	public static Set<Object> getAnnotationValues(final Set<TopologyType> types, final TopologyType annotation) {
		Set<Object> annotValues = CollectionFactory.getSet();

		for (TopologyType type : types) {
			Object annotVal = type.getAnnotationValue(annotation);

			if (annotVal instanceof List<?>) {
				annotValues.addAll((List<?>) annotVal);
			} else if (annotVal != null) {
				annotValues.add(annotVal);
			}
		}

		return annotValues;
	}

	/**
	 * Keeps types whose annotation value equals the given value, or is a list containing it.
	 */
	public static Set<TopologyType> filterTypes(final Set<TopologyType> types, final TopologyType annotation, final Object value) {
		Set<TopologyType> filteredTypes = CollectionFactory.getSet();

		for (TopologyType type : types) {
			Object annotVal = type.getAnnotationValue(annotation);

			if ((annotVal != null) && (annotVal.equals(value) || ((annotVal instanceof List<?>) && ((List<?>) annotVal).contains(value)))) {
				filteredTypes.add(type);
			}
		}

		return filteredTypes;
	}

	/**
	 * Cartridge names must match, with null matching only null; a null version accepts every
	 * version.
	 */
	public static Set<TopologyType> filterTypesByCartridge(final Set<TopologyType> types, final String cartridgeName, final String cartridgeVersion) {
		Set<TopologyType> filteredTypes = CollectionFactory.getSet();

		for (TopologyType type : types) {
			if (((cartridgeName != null) && cartridgeName.equals(type.getCartridgeName())) || ((cartridgeName == null) && (type.getCartridgeName() == null))) {
				if ((cartridgeVersion == null) || cartridgeVersion.equals(type.getCartridgeVersion())) {
					filteredTypes.add(type);
				}
			}
		}

		return filteredTypes;
	}

	/**
	 * Collects direct children held in non-reference topology-object properties whose type is
	 * assignable to objectType. The LinkedHashSet keeps property order and drops repeats.
	 */
	public static Set<TopologyObject> getContainedObjects(final TopologyObject obj, final TopologyType objectType) {
		Set<TopologyObject> containedObjects = new LinkedHashSet<>(4);

		for (Property prop : obj.getType().getProperties()) {
			TopologyProperty property = (TopologyProperty) prop;
			Object value;

			if (!property.isReference() && TopologyHelper.isTopologyObjectType(property.getTopologyType())) {
				value = obj.get(property);

				if (value == null) {
					continue;
				}

				if (property.isMany()) {
					for (TopologyObject listVal : (Collection<TopologyObject>) value) {
						if ((listVal != null) && objectType.isAssignableFrom(listVal.getType())) {
							containedObjects.add(listVal);
						}
					}
				} else {
					if (objectType.isAssignableFrom(((TopologyObject) value).getType())) {
						containedObjects.add((TopologyObject) value);
					}
				}
			}
		}

		return containedObjects;
	}

	/**
	 * Starts the containment walk with an empty ancestor path.
	 */
	public static void traverseContainment(final TopologyObject root, final Visitor visitor) {
		traverseContainment(root, root, visitor, new ArrayList<TopologyObject>());
	}

	/**
	 * Depth-first over the objects the topology service reports as controlled by each node;
	 * returning false from visit prunes that subtree, and a null object is skipped.
	 */
	public static void traverseObjectsControlled(final TopologyObject object, final Visitor visitor) {
		if (object == null) {
			return;
		}

		boolean visitControlledNodes = visitor.visit(object);

		if (visitControlledNodes) {
			List<TopologyObject> controlledObjects = sTopologyService.getObjectsControlled(object);

			for (TopologyObject controlled : controlledObjects) {
				traverseObjectsControlled(controlled, visitor);
			}
		}

		visitor.leaveObject(object);
	}

	/**
	 * Same walk as traverseObjectsControlled, but over the default control relation.
	 */
	public static void traverseObjectsControlledByDefault(final TopologyObject object, final Visitor visitor) {
		if (object == null) {
			return;
		}

		boolean visitControlledNodes = visitor.visit(object);

		if (visitControlledNodes) {
			List<TopologyObject> controlledObjects = sTopologyService.getObjectsControlledByDefault(object);

			for (TopologyObject controlled : controlledObjects) {
				traverseObjectsControlledByDefault(controlled, visitor);
			}
		}

		visitor.leaveObject(object);
	}

	/**
	 * Climbs from the object through its successive controllers until there is no controller or
	 * visit returns false; leaveObject calls then run back down, top of the chain first.
	 */
	public static void traverseControllers(final TopologyObject object, final Visitor visitor) {
		if (object == null) {
			return;
		}

		boolean continuePath = visitor.visit(object);

		if (continuePath) {
			TopologyObject controller = sTopologyService.getController(object);

			traverseControllers(controller, visitor);
		}

		visitor.leaveObject(object);
	}

	/**
	 * path holds the current chain of ancestors; meeting an object already on it is a containment
	 * cycle. The cycle is logged once, for example "A (a) -> B (b) -> A (a)", and not descended
	 * again.
	 */
	private static void traverseContainment(final TopologyObject root, final TopologyObject object, final Visitor visitor,
											final List<TopologyObject> path) {
		if (object == null) {
			return;
		} else if (path.contains(object)) {
			StringBuilder msg = new StringBuilder();
			TopologyObject previousObject;

			for (int i = path.indexOf(object); i < path.size(); i++) {
				previousObject = path.get(i);
				msg.append(previousObject.getType().getName()).append(" (").append(previousObject.getUniqueId()).append(") -> ");
			}

			msg.append(object.getType().getName()).append(" (").append(object.getUniqueId()).append(")");

			CAT.logOnce("containmentCycle", msg.toString());
			return;
		}

		boolean visitContainedNodes = visitor.visit(object);

		if (visitContainedNodes) {
			// The object is on the path only while its children are walked, and it is removed
			// below, so siblings reached by other routes are not mistaken for cycles.
			path.add(object);

			for (Property property : object.getTopologyType().getProperties()) {
				if (!property.isReference() && TopologyObject.class.isAssignableFrom(((Type) property.getValueType()).getInstanceClass())) {
					if (property.isMany()) {
						List<TopologyObject> children = object.getList(property);

						for (TopologyObject child : children) {
							traverseContainment(root, child, visitor, path);
						}
					} else {
						TopologyObject child = (TopologyObject) object.get(property);

						if (child != null) {
							traverseContainment(root, child, visitor, path);
						}
					}
				}
			}

			path.remove(path.size() - 1);
		}

		visitor.leaveObject(object);
	}

	/**
	 * Gets the topology domain name for the given object.
	 * @param obj The topology object
	 * @return value of the topologyDomainName property if available.
	 */
	public static String getObjectDomainName(TopologyObject obj) {
		// Returns the topologyDomainName property cast to String.
		return (String)obj.get("topologyDomainName");
	}

	/**
	 * Retrieves a set of search candidate types.  They are all flagged as a DomainRoot.
	 * @return a Set of candidate {@link com.raldaro.nitro.model.topology.TopologyType}
	 */
	public static Set<TopologyType> getSearchCandidateTypes(){
		// Collects TopologyObject and all its descendant types and keeps those flagged as domain
		// roots; adding to a fresh set leaves the set returned by the service untouched.
		TopologyType topObjType = sTopologyService.getType("TopologyObject");
		Set<TopologyType> topObjDescTypes = sTopologyService.getDescendentTypes(topObjType);
		Set<TopologyType> allTopologyTypes = new HashSet<>(topObjDescTypes);
		allTopologyTypes.add(topObjType);

		Set<TopologyType> candidateTypes = new HashSet<>(allTopologyTypes.size());
		for (TopologyType t : allTopologyTypes) {
			if (t.isDomainRoot()){
				candidateTypes.add(t);
			}
		}
		return candidateTypes;
	}
}
