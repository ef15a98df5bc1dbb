package com.raldaro.nitro.model.topology;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base interface for any node within a data set.  Nitrogen supports two
 * primary types of data objects:  topology objects and observations.  This
 * interface provides methods for evaluating and setting properties either
 * by name or by using a Property instance.  It also provides helper methods
 * for assessing the containment hierarchy (for topology objects).
 */
public interface TopologyObject extends DataObject {

	/** The type name for TopologyObject. */
	public static final String TYPE_NAME = "TopologyObject";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_ID = "topologyObjectVersionId";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_OBJECT_ID = "topologyObjectId";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_UNIQUE_ID = "uniqueId";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_VERSION = "topologyObjectVersion";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_EFF_START_DATE = "effectiveStartDate";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_EFF_END_DATE = "effectiveEndDate";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_LAST_UPDATED = "lastUpdated";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_LONG_NAME = "longName";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_SCHEDULE_IDS = "scheduleIds";
	
	/** The parent-defined property name for TopologyObject. */
	public static final String PROP_IS_BLACKED_OUT = "isBlackedOut";
	
	/** The property name of the storage property to the TopologyObject.  */
	public static final String PROP_ALARMS = "alarms";

	/**
	 * The property name under which the local state of a topology object is kept. Unlike the names
	 * above, it is not part of CORE_ATTRIBUTES, so it counts as a non-core attribute.
	 */
	public static final String PROP_LOCAL_STATE = "localState";

	/** A constant set of all the core attribute names.  These names will be excluded
	 * from the set of non-core attribute names.
	 */
	public static final Set<String> CORE_ATTRIBUTES = Collections.unmodifiableSet(
			new HashSet<String>(Arrays.asList(
					new String[] {
						PROP_ID, PROP_OBJECT_ID, PROP_UNIQUE_ID,
							PROP_VERSION, PROP_EFF_START_DATE, PROP_EFF_END_DATE}
			))
	);

	/** A constant set of all the core attribute names used in determining if
	 * data objects are equivalent.  These names will be excluded from the set of
	 * non-core identity attribute names.
	 */
	public static final List<String> CORE_UNIQUE_IDENTITY_ATTRIBUTES = Collections.unmodifiableList(Arrays.asList(
			new String[] { PROP_ID, PROP_OBJECT_ID, PROP_UNIQUE_ID }
	));
	
	/**
	 * Get the ID of this specific version of the topology object. This object id is a
	 * Nitrogen-assigned primary key that is always unique.
	 * @return the object id 
	 */
	public long getId();

	/**
	 * Get the topology object ID of this topology object. This object id is a
	 * source ID, i.e. assigned automatically from the DB table or by an outside 
	 * system (such as APM). The data object may be a specific version of that version. 
	 * 
	 * To uniquely identify a specific version of a topology object that is stored in
	 * Nitrogen, use {@link #getId()}. Alternatively, use {@link #getId()} along
	 * with {@link #getUniqueId()}.
	 * 
	 * @return the object id 
	 */
	public long getObjectID();
	
	/**
	 * Get the unique id for this data object. Distinguishes data objects of
	 * the same type with the same object ID. For instance if a container
	 * has two contained things with the same name (object rid "spoon")
	 * then they should be assigned unique ids ("spoon.1[container=spoon.2]"
	 * for one and "spoon.2[container=spoon.1]" for the other.
	 * @return the unique id
	 */
	public String getUniqueId();
	

	/**
	 * Get the version of this topology object instance. The version is an increasing
	 * index that reflects how many times this data object has been modified. Each
	 * version represents a unique instance of a topology object; however, two versions
	 * can represent overlapping time spans and may contain redundant data. This is by
	 * design, to present the data as it was entered. It is up to callers to perform
	 * data wrangling as necessary.
	 * 
	 * @return the object index. -1 if this is not a topology object.
	 */
	public int getVersion();
	
	/**
	 * Get the effective start date of this topology object. This date indicates when a 
	 * topology object was first valid and began to represent a specific/generic 
	 * device/application/dependency. 
	 * This {@link #getEffectiveStartDate()} starting time is included in the span for which this 
	 * data object is valid. 
	 * 
	 * @return the effective start date; null if this is not a topology object
	 */
	public Timestamp getEffectiveStartDate();
	
	/**
	 * Get the effective end date of this topology object. This date indicates when a 
	 * topology object was no longer valid and began no longer represent a 
	 * specific/generic device/application/dependency. This date may be NULL if the 
	 * {@link TopologyObject} instance is still valid. In other words, NULL means 'still valid forever'. 
	 * This {@link #getEffectiveEndDate()} end time is excluded from the span for which 
	 * this data object is valid.  
	 * 
	 * @return the effective end date; null if this is not a topology object
	 */
	public Timestamp getEffectiveEndDate();
	
	/**
	 * Get the last date/time that the RID value was updated.
	 * @return the last date/time content was updated; null if this is not a topology object
	 */
	public Timestamp getLastUpdated();

	/**
	 * Returns the IDs of the schedules this TopologyObject is associated with.
	 * @return a list containing the schedule IDs
	 */
	public List<String> getScheduleIds();

	/**
	 * Returns the type attributes of the topology object. Depending on the version of the 
	 * topology data the object was extracted from, dynamic instances of this TopologyObject 
	 * might not specify one or more non-core attributes and they would be inaccessible via 
	 * Nitrogen. If calling code wants to iterate over a TopologyObject's attributes, we need 
	 * to fetch the list of attributes from the topology type object.  
	 * 
	 * @return	The TopologyType object representing the type of this object.
	 */
	public TopologyType getTopologyType();

	/**
	 * Signals that an override is present for this property.
	 * 
	 * @param property The property that has been overridden.
	 */
	public void markOverridingProperty(TopologyProperty property);
	
	/**
	 * Checks if the property is overridden. Returns true if so, false otherwise.
	 * 
	 * @param property The property to check.
	 * @return true if the property is has an override, false otherwise.
	 */
	public boolean isOverridingProperty(TopologyProperty property);
}
