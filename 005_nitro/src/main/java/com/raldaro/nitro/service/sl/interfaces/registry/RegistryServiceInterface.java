package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.registry.DateRangedLookupPath;
import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Entry point for defining registry variables, attaching values to topology types or objects, and
 * resolving them at a given time.
 */
public interface RegistryServiceInterface extends EntityLookupSupport, RegistryLookup {

	/**
	 * System variables are told apart by name only, so renaming one changes this check.
	 */
	boolean isSystemVariable(String name);

	/**
	 * Creates a new {@link RegistryVariableInterface} of the given type and name.
	 * 
	 * @param <T>
	 *            The type to use
	 * @param name
	 *            The name of the variable
	 * @param valueClass
	 *            The class used as the type
	 * @return a new {@link RegistryVariableInterface}
	 */
	@Deprecated
	<T> RegistryVariableInterface<T> createRegistryVariable(final String name, final Class<T> valueClass) throws RegistryCreateException;
	
	/**
	 * Creates a new {@link RegistryVariableInterface} of the given type and name.
	 * @param name The name of the variable
	 * @param variableType the type of the variable
	 * @return a new {@link RegistryVariableInterface}
	 */
	RegistryVariableInterface<?> createRegistryVariable(final String name, final RegistryVariableType variableType) throws RegistryCreateException;

	/**
	 * Deletion is by name, so the name must be resolved first; an unknown name is reported as a
	 * delete exception.
	 */
	void deleteRegistryVariable(String name) throws RegistryDeleteException;

	/**
	 * Deletes all RegistryVariableInfo entities in the collection from their repository.
	 * 
	 * @param variables
	 *            Infos returned from concrete service getAllRegistryVariables().
	 */
	void deleteRegistryVariables(Collection<RegistryVariableInfo<?>> variables) throws RegistryDeleteException;

	void saveRegistryVariable(RegistryVariableInterface<?> rv) throws RegistrySaveException;

	Collection<String> getAllRegistryVariableNames();

	Collection<String> getRegistryVariableNamesByTopologyType(final String topologyTypeId);

	Collection<String> getRegistryVariableNamesByTopologyObject(final String topologyObjectId);

	/**
	 * Names the registry entries that refer to registryId; an empty set means nothing refers to it
	 * and it can be removed.
	 */
	Set<String> findReferrers(String registryId) throws RegistryServiceException;

	Collection<RegistryVariableInfo<?>> getAllRegistryVariableInfo() throws RegistryServiceException;

	/**
	 * Gets all RegistryVariableInterface instances. Collection may be large such that the method {@link #getAllRegistryVariableInfo()} should be
	 * used instead.
	 * 
	 * @return
	 */
	Collection<RegistryVariableInterface<?>> getAllRegistryVariables() throws RegistryServiceException;

	/**
	 * Get the current version of the registry variable.
	 * @param name
	 * @return
	 * @throws RegistryNotFoundException
	 */
	<T> RegistryVariableInterface<T> getRegistryVariable(String name) throws RegistryNotFoundException;
	
	/**
	 * Get the version of the registry variable as of the given date.
	 * @param name
	 * @param versionAsOf
	 * @return
	 * @throws RegistryNotFoundException
	 */
	<T> RegistryVariableInterface<T> getRegistryVariable(String name, Date versionAsOf) throws RegistryNotFoundException;

	/**
	 * Get but do not mark editing.
	 * @param name
	 * @return
	 * @throws RegistryNotFoundException
	 */
	<T> RegistryVariableInterface<T> getRegistryVariableVersion(String name) throws RegistryNotFoundException;

	/**
	 * Each element is the version in effect at one change between changesFrom and changesTo.
	 */
	List<RegistryVariableInterface<?>> getVersionChanges(String name, Date changesFrom, Date changesTo);

	/**
	 * All future changes until a save is done will be confined to the original RegistryVariableInterface instance.
	 * @param name
	 * @return
	 * @throws RegistryNotFoundException
	 */
	<T> RegistryVariableInterface<T> editRegistryVariable(String name) throws RegistryNotFoundException;

	Collection<RegistryVariableInfo<?>> queryInfoByTopologyType(final String topologyTypeId);

	Collection<RegistryVariableInfo<?>> queryInfoByTopologyObject(final String topologyObjectId);

	/**
	 * The lookup and create-value methods take variable ids, not names; this call converts between
	 * the two.
	 */
	String getVariableIdFromName(final String name);

	String getVariableNameFromId(final String variableId);

	@Deprecated
	List<DateRangedValue> lookup(TopologyObject topologyObject, String variableName, long lookupTime, long tolerance) throws RegistryServiceException;

	@Deprecated
	List<DateRangedLookupPath> lookupForPath(TopologyObject topologyObject, String variableName, long lookupTime, long tolerance)
			throws RegistryServiceException;

	<T> PerformanceCalendarInterface<T> createPerformanceCalendar(final String scheduleId, final T value);

	TopologyObjectRegistryValueInterface<?>[] getRegistryValues(TopologyObject topologyObject);

	<T> TopologyObjectRegistryValueInterface<T> getRegistryValue(String variableId, TopologyObject target) throws RegistryNotFoundException;

	<T> TopologyTypeRegistryValueInterface<T> getRegistryValue(String variableId, TopologyType softwareSignature) throws RegistryNotFoundException;

	<T> TopologyObjectRegistryValueInterface<T> createRegistryValue(String variableId, TopologyObject target, T value) throws RegistryNotFoundException;

	<T> TopologyTypeRegistryValueInterface<T> createRegistryValue(String variableId, TopologyType softwareSignature, T value) throws RegistryNotFoundException;

	<T> RegistryVariableInterface<T> saveRegistryValue(RegistryValueInterface<T> registryValue) throws RegistryServiceException;

	/**
	 * Removes a registry value from its owner RegistryVariable.
	 * @param registryValue
	 * @return Owning variable after deletion.
	 * @throws RegistryServiceException
	 */
	<T> RegistryVariableInterface<T> deleteRegistryValue(RegistryValueInterface<T> registryValue) throws RegistryServiceException;

	@Deprecated
	<T> T lookupDefault(String variableId) throws RegistryNotFoundException;

	@Deprecated
	<T> T lookupDefault(String variableId, long context) throws RegistryServiceException;

	@Deprecated
	<T> T strictLookup(TopologyObject topologyObject, String variableId) throws RegistryServiceException;

	@Deprecated
	<T> T strictLookup(TopologyObject topologyObject, String variableId, long context) throws RegistryServiceException;

	@Deprecated
	<T> T strictLookupByType(TopologyType topologyType, String variableId) throws RegistryServiceException;

	@Deprecated
	<T> T strictLookupByType(TopologyType topologyType, String variableId, long context) throws RegistryServiceException;

	/**
	 * @param object
	 * @param variable
	 * @param lookupDate
	 * @return The value of the given registry variable for the given object at the given lookup time.
	 * @throws RegistryServiceException
	 *             if no variable exists with the given name.
	 */
	@Deprecated
	<T> T lookup(TopologyObject object, String variable, long lookupDate) throws RegistryServiceException;

	<T> RegistryLookupRequest<T> newLookupRequest(final String variable);

}
