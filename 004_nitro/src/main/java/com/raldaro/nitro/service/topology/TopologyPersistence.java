package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Specifies the operations that the topology persistence layer needs to provide.
 */
public interface TopologyPersistence
{

    // Methods for managing TopologyTypes

    /**
     * Loads the IDs of all {@link TopologyType}s from the given topology snapshot.
     *
     * @param snapshotTime The snapshot time to load the types from, or null for the current snapshot
     * @return A map whose keys are type names and whose values are the type IDs corresponding to those names.
     */
    Map<String, Long> loadTypeIds(Timestamp snapshotTime);


    /**
     * Loads all property names and their ID's.
     *
     * @return a map, keyed by property name, whose values are the property ID corresponding to the property names.
     */
    Map<String, Integer> loadPropertyIds();

    /**
     * Loads all {@link TopologyType} data as of the given snapshot time.
     *
     * @param service      The topology service for which data should be loaded.
     * @param snapshotTime The effective snapshot time the
     *                     {@link TopologyType}'s should be loaded for, or null to load the current version of each
     *                     {@link TopologyType}.
     * @return A {@link Collection} of {@link TopologyType}, and associated data.
     */
    Collection<TopologyType> loadTypes(TopologyServiceMBean service, Timestamp snapshotTime);

    /**
     * Retrieves the Topology Type ID for a given type.
     *
     * @param typeName The unique name corresponding to the type to retrieve the ID for.
     * @return The type ID corresponding to the requested type.
     */
    long getTypeID(String typeName);

    /**
     * Inserts a new type.
     *
     * @param typeName     The unique name of the type
     * @param superTypedId The Type ID of the super type
     * @return The generated Type ID for the {@link TopologyType}
     */
    long insertType(String typeName, long superTypedId);

    /**
     * Inserts a new type history record.
     *
     * @param team The TopologyServiceMBean to use to retrieve TopologyTypes.
     * @param type The TopologyType to insert.
     * @return The generated key of the history record.
     */
    long insertTypeHistory(TopologyServiceMBean team, TopologyType type);

    /**
     * Returns the {@link TopologyType}, (and associated data), corresponding to the given type, version, and effective
     * date.
     *
     * @param team          The TopologyServiceMBean to use to retrieve TopologyTypes.
     * @param typeName      The unique name of the type to load.
     * @param version       The type version to load.
     * @param snapshotTime The effective snapshot time to load the {@link TopologyType} for, or null to load the
     *                      current version.
     * @return A {@link Collection} of {@link TopologyType}, and associated data.
     */
    Collection<TopologyType> loadType(TopologyServiceMBean team, String typeName, int version, Timestamp snapshotTime);

    /**
     * Returns the complete history of the {@link TopologyType} with the given unique name.
     *
     * @param uniqueName The unique name of the type whose history should be returned.
     * @return A list of the complete history of the {@link TopologyType}.
     */
    List<VersionTimeRange> getTypeHistory(String uniqueName);

    /**
     * Gets all active types and their versions as of an effective date.
     *
     * @param effectiveDate The historical effective date to retrieve.
     * @return a map, keyed by type name, containing the type version corresponding to the effective date as-of effectiveDate.
     */
    Map<String, Integer> getEffectiveTypeVersions(Timestamp effectiveDate);

    /**
     * Marks the given {@link TopologyType} as having been expired as of the given expiration date.
     *
     * @param type           The type to expire.
     * @param expirationDate The expiration date to mark the type with.
     */
    void expireType(TopologyType type, Timestamp expirationDate);


    // Methods for managing TopologyObjects

    /**
     * Returns the {@link TopologyObject}, (and associated data), corresponding to the given object and version.
     *
     * @param team           The TopologyServiceMBean to use to retrieve topology objects.
     * @param uniqueId       The unique name of the object to load.
     * @param version        The object version to load.
     * @param propertyValues The property values of the object.
     * @return A {@link TopologyObject}.
     */
    TopologyObject loadObject(TopologyServiceMBean team, String uniqueId, int version, Map<TopologyProperty, Object> propertyValues);

    /**
     * Returns the {@link TopologyObject}'s, (and associated data), of the given type.
     *
     * @param team   The TopologyServiceMBean to use to retrieve topology objects.
     * @param typeId The type ID whose {@link TopologyObject}'s should be returned.
     * @return A {@link Map} of {@link TopologyObject} mapped to their property
     *         values.
     */
    Map<TopologyObject, Map<TopologyProperty, Object>> loadObjects(TopologyServiceMBean team, long typeId);

    /**
     * Returns the complete history of the {@link TopologyObject} with the given unique id.
     *
     * @param uniqueId The unique name of the object whose history should be returned.
     * @return A list of the complete history of the {@link TopologyObject}.
     */
    List<VersionTimeRange> getObjectHistory(String uniqueId);

    /**
     * Inserts a history record for the given {@link TopologyObject}.
     *
     * @param team              The TopologyServiceMBean to use to retrieve
     *                          topology objects.
     * @param obj               The {@link TopologyObject} whose history is recorded.
     * @param sourceIdentityKey The identity of the caller.
     * @param changes           The property changes of the object.
     */
    void insertObjectHistory(TopologyServiceMBean team, TopologyObject obj, String sourceIdentityKey, Map<TopologyProperty, PropertyValueChange> changes);

    /**
     * Marks the given {@link TopologyObject}'s as having been expired as of the given expiration date.
     *
     * @param objects        The set of objects to expire.
     * @param expirationDate The expiration date to mark the objects with.
     */
    void expireObjects(Set<TopologyObject> objects, Timestamp expirationDate);

    /**
     * Changes the type of the given objects to the specified type.
     *
     * @param newTypeNames A map whose keys are the objects to have thier type changed, and whose values are the unique names corresponding to their new types.
     * @param newType      The new type of the objects.
     */
    void changeObjectType(Map<TopologyObject, String> newTypeNames, TopologyType newType);


    // Utility methods

    /**
     * Returns a {@link List} of {@link TopologyObject} unique IDs of the same type as, and identified by the same identity values as, the
     * given {@link TopologyObject}.
     *
     * @param service       The TopologyService to use to retrieve TopologyObject's from.
     * @param exampleObject The object to search for.
     * @param snapshotTime  The effective snapshot time to load the {@link TopologyObject} for, or null to load the
     *                      when the latest object comes into effect.
     * @return A list of object unique ids.
     */
    Collection<String> findObjectsByExample(TopologyServiceMBean service, TopologyObject exampleObject, Timestamp snapshotTime);

    /**
     * Returns a {@link Map} whose keys are the entity names in the given set of candidate entity names that match a name of
     * a topology object, and whose values are the unique IDs of those topology objects.
     * <p>
     * Any candidate name which does not match the name of an existing topology object will not be in the map.
     * </p><p>
     * If a single candidate name matches the names of multiple topology objects, only one of those topology objects will be
     * included in the map.  Which one is arbitrary.
     * </p>
     *
     * @param service        The TopologyService to use to retrieve TopologyObject's from.
     * @param nameCandidates A set of candidate names to try to match against existing TopologyObjects.
     * @return A map of TopologyObject names to unique ids.
     */
    Map<String, String> findNamedObjects(TopologyServiceMBean service, Set<String> nameCandidates);

    /**
     * Returns a {@link Set} of {@link TopologyObject} unique IDs of every instance of the given {@link TopologyType}, or any
     * of its subtypes.
     *
     * @param types        The types for which instances should be found.
     * @param snapshotTime The effective snapshot time to load the {@link TopologyObject} for, or null to load the
     *                     when the latest object comes into effect.
     * @return A set of object unique ids.
     */
    Set<String> findAllInstances(Set<TopologyType> types, Timestamp snapshotTime);

    /**
     * Returns a {@link java.util.Set} of {@link TopologyObject} unique IDs for objects which have properties that are of the given type.
     *
     * @param types        The types to search for.
     * @param snapshotTime The effective snapshot time to load the {@link TopologyObject} for, or null to load the
     *                     when the latest object comes into effect.
     * @return A set of object unique ids.
     */
    Set<String> findReferencingObjects(Set<TopologyType> types, Timestamp snapshotTime);

    /**
     * Retrieves the ID's of the objects contained by the given container objects.
     *
     * @param containerObjects The container objects for which contained objects should be retrieved
     * @param snapshotTime     The effective snapshot time to load the {@link TopologyObject} for, or null to load the
     *                         when the latest object comes into effect.
     * @return A set of the unique identifiers of the contained {@link com.raldaro.nitro.model.topology.TopologyObject}'s.
     */
    Set<String> findReferences(Set<TopologyObject> containerObjects, Timestamp snapshotTime);

    /**
     * Purges the data for the given types.  This completely removes all record of a type.  To be used with caution!
     *
     * @param types The types to remove.
     */
    void purgeTypes(Set<TopologyType> types);

    /**
     * Updates the last-updated dates for the given types.
     *
     * @param typeIds  The type ids mapped to their update dates.
     * @param typeDate The date/time for the update.
     */
    void setLastUpdated(Map<Long, Timestamp> typeIds, long typeDate);

    /**
     * Persists the new name of the given <code>{@link TopologyObject}</code>-s
     *
     * @param newNames A map of the new names, indexed by each object.
     * @param objects  The objects to update.
     * @return The number of objects updated.
     */
    int updateObjectNames(Map<TopologyObject, String> newNames, Set<TopologyObject> objects);

    /**
     * Retrieves the instance IDs of the given {@link TopologyType}.
     *
     * @param topologyType The topology type.
     * @return The TopologyObject IDs of the requested <code>TopologyType</code>.
     */
    long[] getInstanceIds(TopologyType topologyType);

    /**
     * Retrieves the keys of pending operations.
     *
     * @return a set of pending operation keys.
     */
    Set<String> loadPendingOperations();

    /**
     * Removes the given pending operation key.
     *
     * @param identityKey The pending operation to remove.
     */
    void removePendingOperation(String identityKey);

    /**
     * Writes current types and objects in the topology to the given print stream.
     *
     * @param out The stream to write the report to.
     */
    void produceTopologyReport(PrintStream out);
}
