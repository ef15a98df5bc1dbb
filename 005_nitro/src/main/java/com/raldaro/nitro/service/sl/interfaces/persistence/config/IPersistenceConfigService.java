package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Interface for interacting with core persistence configuration objects, including policies and rollup/purge logistics.
 */
public interface IPersistenceConfigService extends EntityLookupSupport {

    /**
     * Factory methods return new unsaved objects; they are persisted only through the matching
     * save method.
     */
    Schema createSchema();

    Table createTable();

    Column createColumn();

    Lifecycle createLifecycle();

    LifecyclePeriod createLifecyclePeriod();

    RetentionPolicy createRetentionPolicy();

    GroupingPolicy createGroupingPolicy();

    ColumnMapping createColumnMapping();

    /**
     * Building a new observation lifecycle needs the persisted defaults, so any of these lookup
     * failures may be thrown here.
     */
    ObservationLifecycle createObservationLifecycle() throws DefaultRetentionPolicyDeletedException,
            DefaultLifecycleNotFoundException, DefaultRetentionPolicyNotFoundException,
            StorageConfigurationNotFoundException;

    /*
     * Find a persisted schema directly based on the URI.  This method should be used when it is certain that
     * the caller has exclusive access to the database transaction.
     */
    Schema editSchema(String schemaID);

    /**
     * Used both to create and to update a schema, and returns the persisted instance to be used
     * from then on.
     */
    Schema saveSchema(Schema schema);

    void deleteSchema(Schema schema);

    void deleteSchema(String schemaID);

    Collection<Schema> getAllSchemas();

    Schema getSchema(String schemaID);

    /*
     * Find a persisted lifecycle directly based on the URI.  This method should be used when it is certain that
     * the caller has exclusive access to the database transaction.
     */
    Lifecycle editLifecycle(String lifecycleID);

    /**
     * Returns the saved lifecycle, which callers should keep in place of the argument.
     */
    Lifecycle saveLifecycle(Lifecycle lifecycle);

    void deleteLifecycle(Lifecycle lifecycle);

    void deleteLifecycle(String lifecycleID);

    Collection<Lifecycle> getAllLifecycles();

    /*
     * Use this method when browsing and manipulating lifecycle objects, NOT for creating schedulables, since the
     * lifecycle tree can be very large.
     */
    Lifecycle getLifecycle(String lifecycleID);

    /**
     * Throws LifecycleNotFoundException when the ID has no persisted lifecycle.
     */
    Lifecycle getLifecycleVersion(String lifecycleID) throws LifecycleNotFoundException;

    /**
     * Returns the lifecycle as it stood at the given date, and throws when none exists for it.
     */
    Lifecycle getLifecycle(String lifecycleID, Date date) throws LifecycleNotFoundException;

    /**
     * Returns the versions of the lifecycle that changed between startTime and endTime.
     */
    List<Lifecycle> getVersionChanges(String lifecycleID, Date startTime, Date endTime);

    RetentionPolicy editRetentionPolicy(String retentionPolicyID);

    RetentionPolicy saveRetentionPolicy(RetentionPolicy retentionPolicy);

    void deleteRetentionPolicy(RetentionPolicy retentionPolicy);

    void deleteRetentionPolicy(String retentionPolicyID);

    Collection<RetentionPolicy> getAllRetentionPolicies();

    /*
     * Use this method or getAllRetentionPolicies() when browsing and manipulating retention policy objects, NOT for
     * creating schedulables, since the lifecycle tree can be very large.
     */
    Collection<RetentionPolicy> getAllRetentionPolicies(final boolean includesystem);

    RetentionPolicy getRetentionPolicy(String retentionPolicyID);

    /**
     * Finds retention policies by type and property; fuzzy widens the match beyond exact equality.
     */
    Collection<RetentionPolicy> findRetentionPolicies(TopologyType tt, TopologyProperty tp,
                                                      boolean fuzzy);

    /**
     * Deprecated; the type and property lookup above is the supported one.
     */
    @Deprecated
    public Collection<RetentionPolicy> findRetentionPolicies(TopologyObject topologyObject,
                                                             boolean includeChildren);

    /**
     * Throws StorageConfigurationNotFoundException when the storage configuration is missing.
     */
    ObservationLifecycle getObservationLifecycle(String observationLifecycleID)
            throws StorageConfigurationNotFoundException;

    /**
     * Find a persisted observation lifecycle directly based on the URI.  This method should be used when it is certain
     * that the caller has exclusive access to the database transaction.
     *
     * @param observationLifecycleID the unique URI of the observation lifecycle to find.
     * @return a persisted ObservationLifecycle.
     */
    ObservationLifecycle editObservationLifecycle(String observationLifecycleID);

    /**
     * Throws LifecycleUpdatedByOtherException when another user changed the lifecycle since it was
     * loaded; the caller's changes are then lost.
     */
    ObservationLifecycle saveObservationLifecycle(ObservationLifecycle observationLifecycle) throws
            LifecycleNotFoundException, LifecycleUpdatedByOtherException;

    Collection<ObservationLifecycle> getCoreObservationLifecycles();

    Collection<ObservationLifecycle> getPublicObservationLifecycles();

    /**
     * Any of these is thrown when the persisted default lifecycle or retention policy is missing
     * or was deleted, for example after an import that did not include them.
     */
    ObservationLifecycle getDefaultLifecycle() throws DefaultRetentionPolicyDeletedException,
            DefaultLifecycleNotFoundException, DefaultRetentionPolicyNotFoundException,
            StorageConfigurationNotFoundException;

    /**
     * Replacing the default lifecycle depends on the default retention policy, so its lookup
     * failures can be thrown here.
     */
    void setDefaultLifecycle(ObservationLifecycle observationLifecycle) throws DefaultRetentionPolicyDeletedException,
            DefaultRetentionPolicyNotFoundException;

    GroupingPolicy editGroupingPolicy(String groupingPolicyID);

    /**
     * Returns the persisted grouping policy for both new and existing policies.
     */
    GroupingPolicy saveGroupingPolicy(GroupingPolicy grouppolicy);

    void deleteGroupingPolicy(GroupingPolicy groupingPolicy);

    void deleteGroupingPolicy(String groupingPolicyID);

    Collection<GroupingPolicy> getAllGroupingPolicies();

    /*
     * Use this method or getAllGroupingPolicies() when browsing and manipulating grouping policy objects, NOT for
     * creating schedulables, since the column mapping tree can be very large.
     */
    GroupingPolicy getGroupingPolicy(String groupingPolicyID);

}
