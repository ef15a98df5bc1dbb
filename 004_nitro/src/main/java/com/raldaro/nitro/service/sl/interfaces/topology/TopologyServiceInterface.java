/*
 * Declares the topology service. It manages types and objects, loads types from XML or by
 * cartridge id, and creates data objects. Changes to types and objects follow a begin/end pairing:
 * beginUpdate returns an instance to change, and an endUpdate overload commits it. For objects,
 * the commit may throw OptimisticLockException or DuplicateIdentityException. Objects can be read
 * as current, as of a timestamp, or at an integer version.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface TopologyServiceInterface
{

    Set<String> getTypeNames();

    TopologyType getType(String qualifiedName) throws TopologyTypeNotFoundException;

    TopologyType createType(String asName);

    /**
     * Pair each call with an endUpdate call that receives the returned type.
     */
    TopologyType beginUpdate(TopologyType mutableAuthorizationRole);

    TopologyType endUpdate(TopologyType topologyType);

    Collection<TopologyType> endUpdate(Collection<TopologyType> updatedTypes);

    TopologyProperty addProperty(TopologyType topologyType, String name, String value, String asTypeName, boolean asKey, boolean asDisplayValue, boolean asRequired, String asString);

    TopologyProperty addObservationProperty(TopologyType topologyTypeImpl, String name, String value, String asTypeName);

    Set<TopologyType> getDescendentTypes(TopologyType authTypeVal);

    Set<TopologyType> getConcreteDescendentTypes(TopologyType authTypeImpl);

    TopologyObject getObject(String uniqueId) throws TopologyObjectNotFoundException;

    /**
     * Unlike the other two getObject overloads, the timestamp form declares no
     * TopologyObjectNotFoundException.
     */
    TopologyObject getObject(String uniqueId, Timestamp onDate);

    TopologyObject getObject(String uniqueId, int version) throws TopologyObjectNotFoundException;

    TopologyObject createObject(TopologyType toCreate);

    TopologyObject beginUpdate(TopologyObject readOnly);

    TopologyObject endUpdate(TopologyObject mutable) throws OptimisticLockException, DuplicateIdentityException;

    TopologyObject getObjectShell(TopologyType type);

    TopologyObject mergeData(TopologyObject toMerge);

    List<TopologyObject> mergeData(List<TopologyObject> toMerge);

    void deleteObject(TopologyObject obj);

    void deleteObjects(Set<TopologyObject> objects);

    String getDisplayableName(TopologyObject topologyObjectImpl, boolean includeTypeName);

    Set<TopologyObject> changeObjectType(Set<TopologyObject> objects, TopologyType newType, boolean force);

    Set<TopologyObject> getObjectsOfType(TopologyType type);

    TopologyObject getParent(TopologyObject readOnly);

    Set<TopologyObject> getAllParents(TopologyObject o);

    DataObject createDataObject(TopologyType type);

    DataObject createAnonymousDataObject(TopologyType type);

    DataObject createTransientDataObject(TopologyType topologyType, DataObjectAdapter adapter);

    Set<TopologyType> getTopologyTypesForCartridge(String cartridgeId);

    Set<TopologyType> getTopologyTypesAssociatedWithNoCartridges();

    /**
     * This no-argument overload returns type names as strings, while the overload that takes a
     * TopologyType returns types.
     */
    Set<String> getConcreteDescendentTypes();

    Set<String> getObservationsByTopologyType(TopologyType topologyType, String observationType);

    Collection<TopologyType> loadTypesFromXML(String xml);

    Collection<TopologyType> loadTypes(String cartridgeID);

    Set<TopologyObject> removeTypes(Set<TopologyType> typesToRemove);

    /**
     * The performAction overloads apply an UpdateAction to an object or a type and return a value
     * of that same kind.
     */
    TopologyObject performAction(TopologyObject obj, UpdateAction<TopologyObject> action);

    TopologyType performAction(TopologyType type, UpdateAction<TopologyType> action);
}
