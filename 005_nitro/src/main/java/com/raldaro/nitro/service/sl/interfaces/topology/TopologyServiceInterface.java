package com.raldaro.nitro.service.sl.interfaces.topology;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This interface represents the API to the topology service in the stateless layer.
 * The topology service is responsible for managing, updating, and retrieving topology types and objects.
 * The topology service maybe accessed remotely via network or locally via JVM calls, depending on the
 * implementing topology endpoint.
 */
public interface TopologyServiceInterface {

	/**
	 * Get a list of all the names of the types currently in the hierarchy
	 * @return The list of topology type names
	 */
	public Set<String> getTypeNames();

	/**
	 * Returns a copy of the named topology type from the topology service
	 * This method returns <code>null</code> if the specified name
	 * does not correspond to a TopologyType.
	 *
	 * @param name the type name
	 * @return TopologyType if the specified name corresponds to a TopologyType;
	 * <code>null</code> otherwise
	 * @throws TopologyTypeNotFoundException if the type name parameter is invalid
	 */
	public TopologyType getType(String name) throws TopologyTypeNotFoundException;

	/**
	 * Creates a new topology type, but does not actually persist the data until endUpdate is called
	 *
	 * @param name the name of type
	 * @return TopologyType the new type from the topology service
	 */
	public TopologyType createType(String name);

	/**
	 * Remove existing local object from any exiting changeset on the topology service to begin a new round of updates
	 * to the object
	 *
	 * @param type the Topology type to clean up updates with
	 * @return TopologyType the updated Topology type
	 */
	public TopologyType beginUpdate(TopologyType type);

	/**
	 * Update the type and store object-instantiation data to objects in memory
	 *
	 * @param type the TopologyType that has been edited in memory and is ready to save
	 * @return the saved TopologyType with its unique id set from the server
	 */
	public TopologyType endUpdate(TopologyType type);

	/**
	 * Store the <code>types</code> into the server
	 *
	 * @param type the TopologyTypes that has been edited (new and old is ok) and is ready to save
	 * @return the saved TopologyTypes with its unique id set from the server
	 */
	public Collection<TopologyType> endUpdate(Collection<TopologyType> type);

	/**
	 * Add a new property to a TopologyType
	 *
	 * @param type         the type in which the properties are added
	 * @param name         the Name of the property(accepts only alpha-numeric names without whitespace)
	 * @param displayName  the Name of the property
	 * @param description  The description of the property
	 * @param readOnly     To determine whether property is read-only
	 * @param required     Specifies if this property is required to create a new object of this type
	 * @param visible      Specifies if this property will be visible or hidden
	 * @param defaultValue is the default value that will be associated with this property. It can be null
	 * @return the added property
	 * @throws IllegalArgumentException if name is null,  does not match the pattern by PROPERTY_NAME_REGEX,
	 *                                  equals ID_PROPERTY_NAME, or there is an inherited or existing property with the same name.
	 */
	public TopologyProperty addProperty(TopologyType type, String name, String displayName, String description, boolean readOnly, boolean required, boolean visible, String defaultValue);

	/**
	 * Add a new observation property to a TopologyType
	 *
	 * @param type         the type in which the properties are added
	 * @param name        the Name of the observation property(accepts only alpha-numeric names without whitespace)
	 * @param displayName the Name of the observation property
	 * @param description The description of the observation property
	 * @return the added observation property
	 */
	public TopologyProperty addObservationProperty(TopologyType type, String name, String displayName, String description);

	/**
	 * Returns a copy of the descendent types in a set which have the specified type as their ancestor type or null if
	 * the specified type cannot be found on the server.
	 *
	 * @param type the type from which to get descendants
	 * @return the set of all descendant types
	 */
	public Set<TopologyType> getDescendentTypes(TopologyType type);

	/**
	 * Returns a copy of all the descendent types of the specified type
	 * which have no children.  All the types returned in the set are guaranteed to be non-abstract.
	 *
	 * @param type the type from which to get descendants
	 * @return the set of descendent concrete types found on the server; may only contain a copy of this type
	 */
	public Set<TopologyType> getConcreteDescendentTypes(TopologyType type);

	/**
	 * Returns a copy of the named topology object from the topology service
	 * @param uniqueId the unique id to look for
	 * @return TopologyObject if the unique Id is correct and exists in the topology service
	 * @throws TopologyObjectNotFoundException if the unique Id was not found
	 */
	public TopologyObject getObject(String uniqueId) throws TopologyObjectNotFoundException;
	
	/**
	 * Get the object by the unique id at the given time.
	 * @param uniqueId The unique id of the topology object to get
	 * @param time The time at which to get the object
	 * @return The topology object
	 */
	public TopologyObject getObject(String uniqueId, Timestamp time);
	
	/**
	 * Get the object at a specified version.
	 * @param uniqueId The unique id of the topology object to get
	 * @param version The version of the object to get
	 * @return The topology object at the specified version
	 * @throws TopologyObjectNotFoundException if the unique Id was not found
	 */
	public TopologyObject getObject(String uniqueId, int version) throws TopologyObjectNotFoundException;

	/**
	 * Creates a new <code>TopologyObject</code> of the specified type
	 * @param type the TopologyType which specifies the type of the new object instance
	 * @return TopologyObject the new TopologyObject
	 */
	public TopologyObject createObject(TopologyType type);

	/**
	 * Update the specified object in memory
	 * @param object the TopologyObject that has been updated
	 * @return the object stored in memory
	 */
	public TopologyObject beginUpdate(TopologyObject object);

	/**
	 * Persists topology object-instantiation data to the server
	 * @param object the TopologyObject that has been updated in memory and is ready to save
	 * @return the persisted topology object from the server
	 * @throws OptimisticLockException if this object’s revision number differs from the last retrieved revision number. (e.g. another user is editing the same object)
	 * @throws DuplicateIdentityException if the persistence layer prevents the object from being created because an other object exists with the same identity properties.
	 * @throws TopologyObjectTimeoutException if the persistence layer fails to commit the change to the data store in a timely manner
	 */
	public TopologyObject endUpdate(TopologyObject object) throws OptimisticLockException, DuplicateIdentityException, TopologyObjectTimeoutException;

	/**
	 * Create an empty topology object shell with all the base property values set of the given type
	 * using the most derived concrete topology type.
	 * @param type the TopologyType to create the object
	 * @return The created <code>TopologyObject</code>
	 */
	public TopologyObject getObjectShell(TopologyType type);

	/**
	 * Removes any property value set on the given topology object
	 * @param topologyObject the topology object to reset
	 * @return the reset object
	 */
	public TopologyObject getObjectShell(TopologyObject topologyObject);

	/**
	 * Update the object by applying all the updates
	 * @param object the TopologyObject to be updated
	 * @return the fully updated TopologyObject
	 */
	public TopologyObject mergeData(TopologyObject object);

	/**
	 * Update all the supplied objects by applying the updates
	 * @param objects the list of TopologyObjects to be updated
	 * @return the list of updated TopologyObjects
	 */
	public List<TopologyObject> mergeData(List<TopologyObject> objects);

	/**
	 * Delete the specified object from the topology service
	 * @param object the object to delete it
	 */
	public void deleteObject(TopologyObject object);

	/**
	 * Delete all the specific objects in the input list of objects from the topology service
	 * @param objects the set of objects to delete from the service
	 */
	public void deleteObjects(Set<TopologyObject> objects);

	/**
	 * Get the displayable name of the specified topology object
	 * @param includeTypeName true to include the type name in the display name
	 * @param object the topology object to get the name
	 * @return the name of the object
	 */
	public String getDisplayableName(TopologyObject object, boolean includeTypeName);

	/**
	 * Change the specified objects to a new specified topology type
	 * @param objects the TopologyObjects to be changed
	 * @param newTopologyType the TopologyType to change the objects to
	 * @return the list of deleted objects from the object set being removed due
	 * to inheritance conflicts
	 */
	public Set<TopologyObject> changeObjectType(Set<TopologyObject> objects, TopologyType newTopologyType, boolean ignoreObsoleteObjects);

	/**
	 * Get the list of all the objects of the given type from the topology
	 * @param topologyType the TopologyType to base the list off of
	 * @return a Set of TopologyObjects in the specified list
	 */
	public Set<TopologyObject> getObjectsOfType(TopologyType topologyType);

	/**
	 * Gets the Parent topology object for the specified input topology object
	 * @param topologyObject a TopologyObject to get the parent from
	 * @return the parent TopologyObject in the topology
	 */
	public TopologyObject getParent(TopologyObject topologyObject);

	/**
	 * Gets all the parent topology objects for the specified input topology object
	 * @param topologyObject a TopologyObject to get the parents from
	 * @return the set of parent TopologyObjects in the topology
	 */
	public Set<TopologyObject> getAllParents(TopologyObject topologyObject);

	/**
	 * Given the object, get the controller from the Topology
	 * @param topologyObject the TopologyObject to get the controller from
	 * @return the controller of the specified object
	 */
	public TopologyObject getController(TopologyObject topologyObject);

	/**
	 * Given the object, get the objects controlled by it
	 * @param topologyObject -The object to evaluate and get the controlled objects for
	 * @return The list of controlled objects for the specified topologyObject
	 */
	public Set<TopologyObject> getObjectsControlled(TopologyObject topologyObject);

	/**
	 * Creates a DataObject for the specified type. This is a convenience method
	 * to get a starting point for working with creation of objects. Its basically
	 * equivalent to ctor'ing a DataObject but with all the properties bound and
	 * mutable and ready for use in methods like endUpdate. The object is initialized
	 * with values for the 'name' and 'folder' properties (if they have not been
	 * overridden). Note that this object is in a transient state until one of the
	 * endUpdate() methods are called.
	 *
	 * @param typeName the type for which to obtain a new DataObject
	 * @return an "empty" DataObject that can be updated and then saved
	 */
	public DataObject createDataObject(TopologyType typeName);

	/**
	 * Creates an anonymous DataObject for the specified type. This is a convenience method
	 * to get a starting point for working with creation of objects. Its basically
	 * equivalent to ctor'ing a DataObject but with all the properties bound and
	 * mutable and ready for use in methods like endUpdate. The object is NOT
	 * initialized with values for the 'name' and 'folder' properties. Note that this
	 * object is in a transient state until one of the endUpdate() methods are called.
	 * Note that the DataObject returned from this method will NOT have an id property.
	 *
	 * @param type the type for which to obtain a new DataObject
	 * @return an "empty" DataObject that can be updated and then saved
	 */
	public DataObject createAnonymousDataObject(TopologyType type);

	/**
	 * Returns a DataObject that is not persisted but can be utilized for managing values.
	 *
	 * @param type the type for which to obtain a new DataObject
	 * @param adapter the DataObjectAdapter that can be used to retrieve the values
	 * @return a DataObject that is similar to those created with createDataObject()
	 * but which is not persisted.
	 */
	public DataObject createTransientDataObject(TopologyType type, DataObjectAdapter adapter);

	/**
	 * Retrieves the topology types of a cartridge from the server.
	 *
	 * @param cartridgeKey the cartridge to receive the types
	 * @return its cartridge's topology types as a set
	 */
	public Set<TopologyType> getTopologyTypesForCartridge(String cartridgeKey);

	/**
	 * Access the set of types which are associated with no cartridges.
	 * @return the set of topology types with no cartridge associations
	 */
	public Set<TopologyType> getTopologyTypesAssociatedWithNoCartridges();

	/**
	 * Returns a set of the concrete type names.
	 *
	 * @return set of concrete type names
	 */
	public Set<String> getConcreteDescendentTypes();

	/**
	 * Returns the set of observation names to be added to a topology type.
	 *
	 * @param tType Specifies the topology type in which the property will be added
	 * @param namePrefix Specifies the prefix the names should have
	 * @return set of observation names
	 */
	public Set<String> getObservationsByTopologyType(TopologyType tType, String namePrefix);

	/**
	 * Load the types from the given xml document
	 * @param xml The XML document
	 * @return The list of types loaded from the xml.
	 */
	@Deprecated
	public Collection<TopologyType> loadTypesFromXML(String xml);

	/**
	 * Load the types from the given xml provider
	 * @param topologyTypeXmlProvider The XML document provider
	 * @return The list of types loaded from the xml.
	 */
	public Collection<TopologyType> loadTypesFromXML(TopologyTypesXmlProvider topologyTypeXmlProvider);

	/**
	 * Load the types from the given path.
	 * @param path The path of the file to load.
	 * @return The list of types loaded from the xml.
	 */
	public Collection<TopologyType> loadTypes(String path);
	/**
	 * Remove the provided <code>types</code> from the topology
	 * @param types the Sets of types to remove from the topology
	 * @return The actual set of topology objects deleted from the removed types.
	 */
	public Set<TopologyObject> removeTypes(Set<TopologyType> types);

	/**
	 * Performs the specified action on the <code>object</code>
	 * @param object the object to modify
	 * @param action the action to perform on the object
	 * @return the updated TopologyObject
	 */
	public TopologyObject performAction(TopologyObject object, UpdateAction<TopologyObject> action);

	/**
	 * Performs the specified action on the <code>type</code>
	 * @param type the type to modify
	 * @param action the action to perform on the type
	 * @return updated TopologyType
	 */
	public TopologyType performAction(TopologyType type, UpdateAction<TopologyType> action);

	/**
	 * This method will return the active objects within a given range of the original set
	 * @param objectsToTest the set of topology objects to test
	 * @param start the start time for testing, in milliseconds from 1970
	 * @param end the end time for testing, in milliseconds from 1970
	 * @return the set of objects which have been changed in the given range
	 */
	public Collection<TopologyObject> findActiveObjects(Collection<TopologyObject> objectsToTest, long start, long end);

	/**
	 * Find objects which have changed properties more than a certain number of times
	 * @param qualifyingRegEx the regular expression for the acceptable property names to qualify
	 * @param minChanges the minimum number of changes that the property must have to qualify
	 * @return The change report string
	 */
	public String findFrequentChanges(String qualifyingRegEx, long minChanges);
}
