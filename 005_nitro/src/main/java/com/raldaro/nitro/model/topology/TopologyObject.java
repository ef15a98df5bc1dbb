package com.raldaro.nitro.model.topology;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A topology object is a versioned data object. It is identified using a
 * primary key and all property changes are recorded for the lifetime of an
 * object. Only topology types that derive (directly or indirectly) from the
 * TopologyObject type can be versioned.
 *
 */
public interface TopologyObject extends DataObject
{
    /**
     * Type name, which equals TopologyType.TYPE_TOPOLOGY_OBJECT.
     */
    static final String TYPE_NAME = "TopologyObject";

    /**
     * Property names for the identity, version and effective-date fields. PROP_ID is the
     * per-version id, while PROP_OBJECT_ID stays the same across versions.
     */
    static final String PROP_ID = "topologyObjectVersionId";
    static final String PROP_OBJECT_ID = "topologyObjectId";
    static final String PROP_UNIQUE_ID = "uniqueId";
    static final String PROP_VERSION = "topologyObjectVersion";
    static final String PROP_EFF_START_DATE = "effectiveStartDate";
    static final String PROP_EFF_END_DATE = "effectiveEndDate";
    static final String PROP_LAST_UPDATED = "lastUpdated";
    static final String PROP_LONG_NAME = "longName";
    static final String PROP_SCHEDULE_IDS = "scheduleIds";
    static final String PROP_IS_BLACKED_OUT = "isBlackedOut";

    /**
     * Property names for alarm and local-state data on a topology object.
     */
    static final String PROP_ALARMS = "alarms";
    static final String PROP_LOCAL_STATE = "localState";

    /**
     * Identity property names of the TopologyObject type: version ID,
     * object ID and unique ID, in that order.
     */
    static final List<String> CORE_UNIQUE_IDENTITY_ATTRIBUTES = 
        Collections.unmodifiableList(Arrays.asList(new String[] {
        		PROP_ID,
                PROP_OBJECT_ID,
                PROP_UNIQUE_ID
            }));

    /**
     * The core identity, version and effective-date properties. This is a HashSet, so iteration
     * order is unspecified; use CORE_UNIQUE_IDENTITY_ATTRIBUTES when order matters. Both
     * collections are unmodifiable, so changing them at runtime throws
     * UnsupportedOperationException.
     */
    static final Set<String> CORE_ATTRIBUTES = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList(new String[]{
                    PROP_ID,
                    PROP_OBJECT_ID,
                    PROP_UNIQUE_ID,
                    PROP_VERSION,
                    PROP_EFF_START_DATE,
                    PROP_EFF_END_DATE,
            })));

    /**
     * Indicates the physical id for this version.
     * @return a <code>long</code> value representing the physical id.
     */
    long getId();

    /**
     * Indicates the unique identifier for this topology object.
     *
     * @return a <code>long</code> value representing the unique id.
     */
    long getObjectID();

    /**
     * Returns the persistent identity of the object.
     * 
     * @return a <code>String</code> that represents the persistent uniqueId
     */
    String getUniqueId();

    /**
     * Returns the version number for this topology object version.
     *
     * @return a <code>int</code> value representing the version of this object.
     */
    int getVersion();

    /**
     * The effective start date for this object.
     *
     * @return a <code>{@link Timestamp}</code> value representing the start
     *         date.
     */
    Timestamp getEffectiveStartDate();

    /**
     * The effective end date for this object.
     *
     * @return a <code>{@link Timestamp}</code> value representing the end
     *         date.
     */
    Timestamp getEffectiveEndDate();

    /**
     * The last date this object was updated.
     *
     * @return a <code>{@link Timestamp}</code> value representing the last
     *         updated date.
     */
    Timestamp getLastUpdated();

    /**
     * Returns the scheduleIds that this Topology Object is part of.
     * @return the list of schedule IDs
     */
    List<String> getScheduleIds();

    /**
     * Retrieves the {@code TopologyType} instance describing properties, e.g. observations,
     * for this instance
     *
     * @return {@code TopologyType} instance containing this instance.
     */
    TopologyType getTopologyType();

    /**
     * Adds the specified property to the list of overriding properties 
     * of non-base type TopologyObject derived of the 
     * {@code TopologyObject} type.
     * 
     * @param myProperty "overriding" property (will inherit all the attributes of the
     *            base type property).
     */
    void markOverridingProperty(TopologyProperty myProperty);

    /**
     * Adds the specified property to the list of overriding properties 
     * of non-base type TopologyObject derived of the 
     * {@code TopologyObject} type.
     * 
     * @param myPropertyName name of the "overriding" property
     */
    void markOverridingProperty(String myPropertyName);

    /**
     * Verifies if the property in question is overriding property 
     * of non-base type TopologyObject derived of the {@code TopologyObject} type.
     * 
     * @param myProperty property verified
     * @return true if this is overriding property (so will inherit all the attributes of the
     *            base type property).
     */
    boolean isOverridingProperty(TopologyProperty myProperty);
}
