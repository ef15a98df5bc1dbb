/*
 * Defines the registry service over named variables, each with a value class, a global default and
 * values scoped by topology type or object, each value carrying performance calendars. Callers
 * obtain an editable variable through createRegistryVariable or editRegistryVariable, change it
 * through RegistryVariableInterface, then pass it to saveRegistryVariable. Deletion and saving
 * need write access and run in transactions. Lookups resolve a variable by name for a topology
 * object, a topology type or the default alone, with no time, one time or a start and end time in
 * milliseconds. Many read methods carry RequiresConsistentState.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.registry.DateRangedLookupPath;
import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.sl.aop.RequiresConsistentState;
import com.raldaro.nitro.service.sl.aop.SecureInstance;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public interface RegistryServiceInterface extends EntityLookupSupport
{
    /**
     * Returns the editable variable type that saveRegistryVariable accepts; RegistryExistException
     * is a subtype of the declared RegistryCreateException.
     */
    public RegistryVariableInterface createRegistryVariable(String name, Class varClass) throws RegistryCreateException;

    /**
     * Needs write access. A RegistrySaveException or a RegistryDeleteException
     * rolls back the whole transaction.
     */
    @SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)
    @Transactional(rollbackForClassName = {"com.raldaro.nitro.service.sl.interfaces.registry.RegistrySaveException", "com.raldaro.nitro.service.sl.interfaces.registry.RegistryDeleteException"})
    public void deleteRegistryVariables(Collection<RegistryVariableInfo> registryVariables) throws RegistryDeleteException;

    /**
     * The rollback rules here and on deleteRegistryVariables name the exceptions as fully
     * qualified strings, so moving or renaming those classes must update the strings too or
     * rollback stops matching.
     */
    @SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)
    @Transactional(rollbackForClassName = {"com.raldaro.nitro.service.sl.interfaces.registry.RegistrySaveException"})
    public void saveRegistryVariable(RegistryVariableInterface registryVariable) throws RegistrySaveException;

    @RequiresConsistentState
    public Collection<String> getAllRegistryVariableNames();
    
    @RequiresConsistentState
    public Collection<String> getRegistryVariableNamesByTopologyType(String type);
    
    @RequiresConsistentState
    public Collection<String> getRegistryVariableNamesByTopologyObject(String topologyObjectID);

    /**
     * Takes a variable id rather than a name and returns the referrers as a Set, so each appears
     * once.
     */
    @RequiresConsistentState
    public Set<String> findReferrers(String registryVariableID) throws RegistryServiceException;
    
    @RequiresConsistentState
    public Collection<RegistryVariableInfo> getAllRegistryVariableInfo() throws RegistryServiceException;
    
    @RequiresConsistentState
    public Collection<RegistryVariableInterface> getAllRegistryVariables() throws RegistryServiceException;

    public RegistryVariableInterface getRegistryVariable(String name) throws RegistryNotFoundException;
    public RegistryVariableInterface getRegistryVariableVersion(String name) throws RegistryNotFoundException;
    /**
     * Fetches the named variable as of the given date; getVersionChanges takes a start and end
     * date instead.
     */
    public RegistryVariableInterface getRegistryVariable(String name, Date versionDate) throws RegistryNotFoundException;
    public List<RegistryVariableInterface> getVersionChanges(String name, Date startDate, Date endDate);
    /**
     * Returns the editable RegistryVariableInterface that saveRegistryVariable takes, unlike the
     * read-only info views.
     */
    public RegistryVariableInterface editRegistryVariable(String name) throws RegistryNotFoundException;

    /**
     * Returns read-only info views without setters, unlike getAllRegistryVariables, which returns
     * editable variables.
     */
    @RequiresConsistentState
    public Collection<RegistryVariableInfo> queryInfoByTopologyType(String topologyType);

    @RequiresConsistentState
    public Collection<RegistryVariableInfo> queryInfoByTopologyObject(String topologyObjectID);
    
    /**
     * Converts between a variable's name and its id; most methods here take the name, while
     * findReferrers takes an id.
     */
    public String getVariableIdFromName(String variableName);
    public String getVariableNameFromId(String variableId);
    
    /**
     * Reads only the variable's default, with no topology object; this form declares
     * RegistryNotFoundException, the timed form RegistryServiceException.
     */
    public Object lookupDefault(String variableName) throws RegistryNotFoundException;
    public Object lookupDefault(String variableName, long time) throws RegistryServiceException;
    /**
     * Resolves the named variable for a topology object; overloads add a single time, or a start
     * and end time in milliseconds that returns DateRangedValue entries.
     */
    public Object lookup(TopologyObject sourceObject, String variableName) throws RegistryServiceException;
    public Object lookup(TopologyObject sourceObject, String variableName, long time) throws RegistryServiceException;
    public List<DateRangedValue> lookup(TopologyObject sourceObject, String variableName, long startTimeInMillis, long endTimeInMillis) throws RegistryServiceException;
    /**
     * Takes the same object, name and time range as the range lookup but returns
     * DateRangedLookupPath entries.
     */
    public List<DateRangedLookupPath> lookupForPath(TopologyObject sourceObject, String variableName, long startTimeInMillis, long endTimeInMillis) throws RegistryServiceException;
    public Object strictLookup(TopologyObject sourceObject, String variableName) throws RegistryServiceException;
    public Object strictLookup(TopologyObject sourceObject, String variableName, long time) throws RegistryServiceException;
    
    /**
     * Looks up from a TopologyType rather than a TopologyObject, with an optional time in
     * milliseconds.
     */
    public Object strictLookupByType(TopologyType type, String valueName) throws RegistryServiceException;
    public Object strictLookupByType(TopologyType type, String valueName, long time) throws RegistryServiceException;
}
