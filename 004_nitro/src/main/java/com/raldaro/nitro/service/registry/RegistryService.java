package com.raldaro.nitro.service.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListenerAdapter;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.ObjectCloner;
import com.raldaro.nitro.service.util.SynchronousSavingHelper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * service manages registry variables
 */
public class RegistryService extends AbstractNitrogenService
        implements
            RegistryServiceMBean,
            NotificationListener,
            DeploymentSupport,
            NitrogenBroadcastingService
{

    private static final LogCategory CAT = LogCategory.getInstance(RegistryService.class);

    /**
     * The running instance of this service, set while the service is started
     */
    static RegistryService sSingleton = null;

    /**
     * the map contains the registry variables
     */
    private ConcurrentMap<String, RegistryVariable> mRegistryVariableMap = null;

    //Dependency injection
    private SessionFactory mSessionFactory;
    
    //Dependency injection
    private HAMembershipServiceMBean mHAMembershipService;

    private ScriptingServiceMBean mScriptingService;

    private HAMembershipUpdateListener mHaEventHandler = new HAMembershipEventHandler();

    /**
     * used for circular reference checking
     */
    private Lock mCircularRefLock = new ReentrantLock();

    /**
     * time out for updating reference graph;
     */
    private long mReferenceGraphUpdateTimeout;
    
    /** @return RegistryServiceMBean in the implementation class. This means that the real
      * implementation can be separated from the MBean. */
    public RegistryServiceMBean getInstance()
    {
        return this;
    }

    public RegistryFactory getRegistryFactory()
    {
        return new RegistryFactoryImp();
    }

    @Override
    protected void startService() throws Exception
    {
        super.startService();
        CAT.debug("Resolving hibernate SessionFactory");
        mHAMembershipService.addHAMembershipChangeListener(mHaEventHandler);
        // The cache is loaded after the HA listener is registered, so a database reconnect that
        // happens during startup still triggers a reload.
        mRegistryVariableMap = reloadRegistryVariables();
        addNotificationListener(this, null, null);

        // Only one instance may be started at a time; sSingleton is cleared again in stopService.
        assert sSingleton == null;
        sSingleton = this;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#resyncWithDatabase()
     */
    public void resyncWithDatabase()
    {
        // Discards any internal caching and reloads from DB.
        mRegistryVariableMap = reloadRegistryVariables();
    }

    private ConcurrentMap<String, RegistryVariable> reloadRegistryVariables()
    {
        CAT.debug("Loading persistent RegistryVariable");
        ConcurrentMap<String, RegistryVariable> newMap = new ConcurrentHashMap<String, RegistryVariable>(4);
        Session session = null;
        Session newSession = null;
        try {
            // The session bound to the enclosing transaction is used when there is one. Otherwise
            // a new session is opened here, and only that session is closed in the finally block.
            session = mSessionFactory.getCurrentSession();
        }
        catch (HibernateException e) {
            CAT.ignoreException("No enclosing JTA transaction.", e);
            newSession = mSessionFactory.openSession();
            session = newSession;
        }
        try {
            // Only rows that belong to the current version are loaded, so there is one entry per
            // name. A name that appears twice keeps the last row read.
            List variables = session.createQuery("from " + RegistryVariable.class.getName() + " as registry "
                + "where exists (from CurrentVersion as version "
                + "where version.VersionID = registry.mVersionID)").list();
            Iterator it = variables.iterator();
            while (it.hasNext()) {
                RegistryVariable variable = (RegistryVariable)it.next();
                variable.setManaged();
                newMap.put(variable.getName(), variable);
            }
            return newMap;
        }
        finally {
            if (newSession != null) {
                newSession.close();
            }
        }
    }

    @Override
    protected void stopService() throws Exception
    {
        // Removing the subscription; 
        removeNotificationListener(this);
        mHAMembershipService.removeHAMembershipChangeListener(mHaEventHandler);
        mRegistryVariableMap = null;
        assert sSingleton != null;
        sSingleton = null;
        super.stopService();
    }


    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#get(java.lang.String)
     */
    public RegistryVariable get(String variableName)
    {
        // This reads straight from the database rather than the cache. The deep copy keeps callers
        // from altering the loaded instance.
        RegistryVariable var = loadRegistryVariable(variableName);

        //Return a copy
        return var != null ? (RegistryVariable)ObjectCloner.deepCopy(var) : null;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#getAll()
     */
    public Collection<RegistryVariable> getAll()
    {
        return new ArrayList<RegistryVariable>(mRegistryVariableMap.values());
    }

    private RegistryVariable loadRegistryVariable(String name)
    {
        Session session = mSessionFactory.openSession();
        try {
            // todo should we be using sql instead of HQL?
            Query query = session.createQuery("from "
                + RegistryVariable.class.getName()
                + " as registry where registry.mName=? and "
                + "exists (from CurrentVersion as version "
                + "where version.VersionID = registry.mVersionID)");
            query.setParameter(0, name);
            // Throws if more than one current row matches the name.
            RegistryVariable var = (RegistryVariable)query.uniqueResult();
            return var;
        }
        finally {
            session.close();
        }
    }

    public RegistryVariable getVersion(String versionId) throws RegistryVariableNotFoundException
    {
        assert versionId != null;
        Session session = mSessionFactory.openSession();
        RegistryVariable rVariable = null;
        try {
            // todo should we be using sql instead of HQL?
            Query query = session.createQuery("from "
                + RegistryVariable.class.getName()
                + " as registry where "
                + " registry.mVersionID=:versionId");
            query.setParameter("versionId", versionId);
            rVariable = (RegistryVariable)query.uniqueResult();
        }
        finally {
            session.close();
        }

        if (rVariable == null) {
            throw new RegistryVariableNotFoundException("Can not find registry variable with version "+versionId);
        }
        else {
            return rVariable;
        }
    }
    
    public RegistryVariable get(String variableName, Date specificTime) throws RegistryVariableNotFoundException
    {
        assert variableName != null;
        assert specificTime != null;
        Session session = null;
        RegistryVariable rVariable = null;
        try {
            session = mSessionFactory.openSession();
            //ISSUE-TODO: this will not pull back results if there are multiple versions
            //with same timestamps
            Query query = session.createQuery(
                    "from "+RegistryVariable.class.getName()+" as registry where registry.mName=:name and "
                        +"registry.mCreatedTimestamp = "
                            + " (select max(r.mCreatedTimestamp) from "+RegistryVariable.class.getName()+" as r "
                            +"where r.mName=:name and r.mCreatedTimestamp <= :specificTime)"
            );
            query.setParameter("name", variableName);
            query.setParameter("specificTime", specificTime);
            
            rVariable = (RegistryVariable)query.uniqueResult();
        }
        finally {
            if (session != null) {
                session.close();
            }
        }

        if (rVariable == null) {
            throw new RegistryVariableNotFoundException("Can not find registry variable with name " + variableName +" for time "+specificTime.toString());
        }
        else {
            return rVariable;
        }
    }
    
    public List<RegistryVariable> getVersionChanges(String variableName, Date startTime, Date endTime)
    {
        assert variableName != null;    
        assert startTime != null;
        assert endTime != null;
        Session session = null;
        List<RegistryVariable> returnlist = new ArrayList<RegistryVariable>();
        try {
            session = mSessionFactory.openSession();
            // The time window is half-open, including startTime and excluding endTime, and results
            // are ordered oldest first.
            Query query = session.createQuery(
                    "from "+RegistryVariable.class.getName()+" as registry where registry.mName=:name and registry.mCreatedTimestamp < :endTime and"
                    +" registry.mCreatedTimestamp >= :startTime order by registry.mCreatedTimestamp"
            );
            query.setParameter("name", variableName);
            query.setParameter("startTime", startTime);
            query.setParameter("endTime", endTime);
            
            Iterator it = query.list().iterator();
            if (it != null) {
                while (it.hasNext()) {
                    returnlist.add((RegistryVariable)it.next());
                }
            }
        }
        finally {
            if (session != null) {
                session.close();
            }
        }

        return returnlist;
    }

    public  Collection<String>  getRegistryVariableNames()
    {
        return new ArrayList<String>(reloadRegistryVariables().keySet());
    }

    
    public Collection<String> getRegistryVariableNamesByTopologyType(TopologyType type)
    {
        Collection<String> names = new ArrayList<String>();
        // The values are copied first so that concurrent notification updates do not affect the
        // iteration.
        Collection<RegistryVariable> variables = new ArrayList<RegistryVariable>(mRegistryVariableMap.values());

        for (RegistryVariable variable : variables) {
            if(variable.getValueScopedByType(type) != null) {
                names.add(variable.getName());
            }
        }

        return names;
    }

    public Collection<String> getRegistryVariableNamesByTopologyObject(TopologyObject object)
    {
        Collection<String> names = new ArrayList<String>();
        Collection<RegistryVariable> variables = new ArrayList<RegistryVariable>(mRegistryVariableMap.values());

        for (RegistryVariable variable : variables) {
            if(variable.getValueScopedByObject(object) != null) {
                names.add(variable.getName());
            }
        }

        return names;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#save(com.raldaro.nitro.service.registry.RegistryVariable)
     */
    public synchronized RegistryVariable save(RegistryVariable registryVariable) throws RegistryException
    {

        validate(registryVariable);

        // Determine which registry values are user-created by copying these from the old version (if there were changes).
        RegistryVariable oldVariable = get(registryVariable.getName());
        updateUserCreatedValueTag(registryVariable, oldVariable);
        // A variable rebuilt from its service-layer bean has no id: it is a new version of the
        // current one, so it takes that one's id (and so replaces it as the current version).
        if (registryVariable.getId() == null && oldVariable != null) {
            registryVariable.setId(oldVariable.getId());
        }
        RegistryVariable persistedVariable = persist(registryVariable, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, false);
        persistedVariable.setManaged();
        return persistedVariable;
    }

    
    RegistryVariable unsafeSaveForTestOnly(RegistryVariable registryVariable, long timeout)
        throws RegistryException, TimeoutException
    {

        // Determine which registry values are user-created by copying these from the old version (if there were changes).
        RegistryVariable oldVariable = get(registryVariable.getName());
        updateUserCreatedValueTag(registryVariable, oldVariable);
        RegistryVariable persistedVariable = persist(registryVariable, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, false);
        persistedVariable.setManaged();
        SynchronousSavingHelper.getInstance().waitOn(persistedVariable, timeout);
        return persistedVariable;    
    }

    private void validate(RegistryVariable registryVariable) throws RegistryException
    {
        // check the circular reference, if given registry variable has references to other variables
        Lock circularRefLock = null;
        try {
            Set<String> referencedVars = registryVariable.getReferencedVariables();
            // The lock is taken only when the variable refers to others, and it is held while the
            // referrers are computed, so two concurrent validations cannot each pass on a graph
            // the other is about to close into a cycle. A variable that refers to itself is also
            // rejected, because findReferrers always includes the name it was given.
            if (!referencedVars.isEmpty()) {
                mCircularRefLock.lock();
                circularRefLock = mCircularRefLock;
                Collection<String> referrers = findReferrers(registryVariable.getName());
                for (String referrer : referrers) {
                    if (referencedVars.contains(referrer)) {
                        throw new RegistryCircularReferenceException("Circular references between registry variable: '"
                            + registryVariable.getName() + "' and '" + referrer + "'");
                    }
                }
            }
            // The value class is resolved whether or not there are references, so a variable whose
            // class cannot be loaded is never persisted.
            try{
                registryVariable.resolveClass();
            }
            catch (ClassNotFoundException cnfe) {
                throw new RegistryException(cnfe.getMessage(), cnfe);
            }
        }
        finally {
            // The lock is released only when it was taken; the local holds it only after lock()
            // has succeeded.
            if (circularRefLock != null) {
                circularRefLock.unlock();
            }
        }
    }

    public synchronized RegistryVariable saveAndWait(RegistryVariable registryVariable, long timeout)
        throws RegistryException, TimeoutException
    {
        RegistryVariable rv = save(registryVariable);
        SynchronousSavingHelper.getInstance().waitOn(rv, timeout);
        return rv;
    }

    private void updateUserCreatedValueTag(RegistryVariable registryVariable, RegistryVariable oldVariable)
    {
        Set<RegistryValue> values = registryVariable.getRegistryValues();
        for (RegistryValue value : values) {
            // With no previous version, every value counts as user-created.
            if (oldVariable == null) {
                value.setIsUserCreated(true);
                continue;
            }

            RegistryValue oldValue = oldVariable.getMatchingValue(value);
            if (oldValue != null && oldValue.valueEquals(value)) {
                // Keep the same value of the tag if there was no change.
                value.setIsUserCreated(oldValue.isUserCreated());
            }
            else {
                // This state can be reached from either new instances (with possibly modified values), or values that have actually been 
                // overwritten by the user.
                value.setIsUserCreated(true);
            }
        }
    }

    /**
     * import the registry variable. It is mainly used by deployment service
     * @param registryVariable
     * @throws RegistryException
     */
    public synchronized RegistryVariable importRegistryVariable(RegistryVariable registryVariable) throws RegistryException
    {
        validate(registryVariable);
        RegistryVariable persistedVariable = persist(registryVariable, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, true);
        persistedVariable.setManaged();
        return persistedVariable;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#delete(java.lang.String)
     */
    public synchronized void delete(String variableName) throws RegistryException
    {
        assert variableName != null;
        RegistryVariable variable = get(variableName);
        if(variable != null) {
            HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, variable, this, true , Service.REGISTRY);
        }
        else {
            throw new RegistryVariableNotFoundException(variableName);
        }
    }

    public synchronized Set<String> findReferrers(String variableName) throws RegistryException
    {
        Map<String, Set<String>> varReferences = new HashMap<String, Set<String>>(4);
        // This reads from the database rather than the in-memory map, so the graph includes saves
        // that have not yet been confirmed by notification.
        for (RegistryVariable variable : reloadRegistryVariables().values()) {
            Set<String> refs = variable.getReferencedVariables();
            if (!refs.isEmpty()) varReferences.put(variable.getName(), refs);
        }

        List<String> referrers = new ArrayList<String>();
        referrers.add(variableName);
        // This is a breadth-first walk over the reverse reference graph, which starts at
        // variableName and grows the list while it is being iterated. Every entry is removed once
        // it has matched, so each variable is added at most once and the loop ends even when the
        // references form a cycle. For example, if B refers to A and C refers to B,
        // findReferrers("A") returns {A, B, C}.
        for (int i = 0; i < referrers.size(); i++) {
            String name = referrers.get(i);
            for (Iterator<Map.Entry<String, Set<String>>> entries = varReferences.entrySet().iterator(); entries.hasNext();) {
                Map.Entry<String, Set<String>> entry = entries.next();
                if (entry.getValue().contains(name)) {
                    referrers.add(entry.getKey());
                    entries.remove();
                }
            }
        }
        return new HashSet<String>(referrers);
    }

    public synchronized void deleteAndWait(String variableName, long timeout) throws RegistryException, TimeoutException
    {
        assert variableName != null;
        RegistryVariable variable = get(variableName);
        if(variable != null) {
            HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, variable, this, true , Service.REGISTRY);
            SynchronousSavingHelper.getInstance().waitOn(variable, timeout);
        }
        else {
            throw new RegistryVariableNotFoundException(variableName);
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#removeAllRegistryVariables()
     */
    public synchronized void removeAllRegistryVariables() throws RegistryException
    {
        Collection<RegistryVariable> allVariables = new ArrayList<RegistryVariable>(mRegistryVariableMap.values());
        for (RegistryVariable registryVariable : allVariables) {
            HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, registryVariable, this , true, Service.REGISTRY);
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#lookupDefault(java.lang.String)
     */
    public Object lookupDefault(String variableName) throws RegistryException
    {
        assert variableName != null;
        return lookupDefault(variableName, System.currentTimeMillis());
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#lookupDefault(java.lang.String, long)
     */
    public Object lookupDefault(String variableName, long time) throws RegistryException
    {
        assert variableName != null;
        // Lookups use the cache, so a save is not visible here until its notification has been
        // handled.
        RegistryVariable variable = mRegistryVariableMap.get(variableName);
        if(variable != null) {
            RegistryValue value = variable.getDefaultValue();
            if(value != null) {
                //the default should not have the mapping value.
                return value.lookupValue(null, time);
            }            
        }
        else {
            CAT.debug("The given variable is not defined: "+variableName);
            throw new RegistryVariableNotFoundException(variableName);
        }
        return null;
    }

    /**
     * get the registry of value of the given topology type and its parent type
     * @param to
     * @param type
     * @param variable
     * @param time
     * @return the registry value. null is return if there is no registry value defined explictly on topology type and its parent type
     * @throws RegistryException
     */
    private Object getValueByType(TopologyObject to, TopologyType type, RegistryVariable variable, long time)
            throws RegistryException
    {
        Object result = null;
        RegistryValue value = null;
        // go down the chain of parents
        while (type != null && result == null) {
            value = variable.getValueForType(type.getName());
            if (value != null) {
                result = value.lookupValue(to, time);
            }
            type = (TopologyType) type.getSuperType();
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#lookup(com.raldaro.nitro.model.topology.TopologyObject, java.lang.String)
     */
    public Object lookup(TopologyObject topologyObject, String variableName) throws RegistryException
    {
        assert variableName != null;
        assert topologyObject != null;
        return lookup(topologyObject, variableName, System.currentTimeMillis());
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.registry.RegistryServiceMBean#lookup(com.raldaro.nitro.model.topology.TopologyObject, java.lang.String, long)
     */
    public Object lookup(TopologyObject topologyObject, String variableName, long time) throws RegistryException
    {
        Object result = null;

        assert variableName != null;

        // Do a define find if no topology is given.
        if (topologyObject == null) {
            return lookupDefault(variableName, time);
        }

        RegistryVariable variable = mRegistryVariableMap.get(variableName);
        if (variable != null) {
            // Check if there is an explicit reference for the actual object
            RegistryValue value = variable.getValueForObject(topologyObject.getUniqueId());
            if (value != null) {
                result = value.lookupValue(topologyObject, time);
            }

            // Was no direct object reference finding the value for the specified time. So try by type.
            if (result == null) {
                TopologyType type = topologyObject.getType();
                result = getValueByType(topologyObject, type, variable, time);
            }
            
            if (result == null) {
                CAT.debug("No definition can be found for topology object '" + topologyObject.getUniqueId()
                    + "' + on variable: " + variableName);
            } else if (!variable.isValueCompatible(result)) {
                throw new RegistryValueTypeException("Registry value: " + result + " is incompatible with the registry variable " + variableName +  "(" + variable.getValueClassName() + ")");
            }
        }
        else {
            CAT.debug("The given variable is not defined: "+variableName);
            throw new RegistryVariableNotFoundException(variableName);
        }
        // If we have nothing then return null
        return result;
    }


    /**
     * This is a lookup that will not try to go up the chain of topology objects/types to see if a value has 
     * been set at a parent level.  Instead this method examines only values set at the given topology and 
     * returns the value only if one has been explicitly set.
     * <p>
     * Similar in concept to each object being able to override it's parents values.
     * @param topologyObject
     * @param variableName
     * @return
     * @throws RegistryException
     */
    public Object strictLookup(TopologyObject topologyObject, String variableName) throws RegistryException
    {    
        return strictLookup(topologyObject, variableName, System.currentTimeMillis());
    }


    /**
     * This is a lookup that will not try to go up the chain of topology objects/types to see if a value has 
     * been set at a parent level.  Instead this method examines only values set at the given topology and 
     * returns the value only if one has been explicitly set.
     * <p>
     * Similar in concept to each object being able to override it's parents values.
     * @param topologyObject
     * @param variableName
     * @param time
     * @return
     * @throws RegistryException
     */
    public Object strictLookup(TopologyObject topologyObject, String variableName, long time) throws RegistryException
    {
        Object result = null;

        assert variableName != null;

        // Nothing to look up if no topology is given.
        if (topologyObject == null) {
            return null;
        }

        RegistryVariable variable = mRegistryVariableMap.get(variableName);
        if (variable != null) {
            // Check if there is an explicit reference for the actual object
            RegistryValue value = variable.getValueForObject(topologyObject.getUniqueId());
            if (value != null) {
                // The value is looked up with the topology object, as in lookup.
                result = value.lookupValue(topologyObject, time);
            }            

            if (result == null) {
                CAT.debug("No definition can be found for topology object '" + topologyObject.getUniqueId()
                    + "' + on variable: " + variableName);
            }
        }
        else {
            CAT.debug("The given variable is not defined: "+variableName);
            throw new RegistryVariableNotFoundException(variableName);
        }
        // If we have nothing then return null
        return result;
    }


    /**
     * This is a lookup against the RegistryService that will return a value set on the given type 
     * but will not look for a value in a parent/superclass.
     * <p>
     * If no value is found then null is returned.
     * 
     * @param type The topology type in question.
     * @param variableName The name of the RegistryVariable.
     * @return The Registry value.
     * @throws RegistryException
     */
    public Object strictLookupByType(TopologyType type, String variableName) throws RegistryException
    {    
        return strictLookupByType(type, variableName, System.currentTimeMillis());
    }


    /**
     * This is a lookup against the RegistryService that will return a value set on the given type 
     * but will not look for a value in a parent/superclass.
     * <p>
     * If no value is found then null is returned.
     * 
     * @param type The topology type in question.
     * @param variableName The name of the RegistryVariable.
     * @param time The time we want to lookup the value for.
     * @return The Registry value.
     * @throws RegistryException
     */
    public Object strictLookupByType(TopologyType type, String variableName, long time) throws RegistryException
    {
        Object result = null;

        assert variableName != null;

        // Nothing to look up if no type is given.
        if (type == null) {
            return null;
        }

        RegistryVariable variable = mRegistryVariableMap.get(variableName);
        if (variable != null) {
            // Check if there is an explicit reference for the actual type
            RegistryValue value = variable.getValueForType(type.getName());
            if (value != null) {
                result = value.lookupValue(null, time);
            }            

            if (result == null) {
                CAT.debug("No definition can be found for topology type '" + type.getName()
                    + "' + on variable: " + variableName);
            }
        }
        else {
            CAT.debug("The given variable is not defined: "+variableName);
            throw new RegistryVariableNotFoundException(variableName);
        }
        // If we have nothing then return null
        return result;
    }


    /**
     * 
     * Find the RegistryValues for the DateRanged time of the variable of the given topology
     * @param the topology object
     * @param the variable name
     * @param the start time linked to this topology object for the given variable
     * @param the end time linked to this topology object for the given variable
     * 
     * @return The DateRanged RegistryValue.
     * @throws RegistryException
     */
    public List<DateRangedValue> lookup(TopologyObject topologyObject, String variableName,long startTime, long endTime) throws RegistryException
    {
        assert variableName != null;
        assert topologyObject != null;

        RegistryVariable variable = mRegistryVariableMap.get(variableName);
        List<DateRangedValue> results=new ArrayList<DateRangedValue>();

        if (variable != null) {            
            // Each pass covers one contiguous range and the next pass starts where it ended, so
            // the result is a list of back-to-back ranges from startTime up to endTime. For
            // example, a start of 0, an end of 100, and a value that changes at 40 give two
            // ranges, 0 to 40 and 40 to 100. If a range ever ends at or before time, the loop does
            // not advance.
            for(long time=startTime;time<endTime;){
                DateRangedValue range=new DateRangedValue();
                RegistryValue value = variable.getValueForObject(topologyObject.getUniqueId());
                if (value != null) {
                    value.lookupRangedValue(time,range);
                }

                // Was no direct object reference finding the value for the specified time. So try by type.
                if (range.getValue() == null) {
                    TopologyType type = topologyObject.getType();
                    while (type != null){
                        if(range.getValue() != null){
                            break;
                        }
                        // The end of the range found so far is kept before probing the type, so a
                        // type value cannot stretch the range past an earlier boundary. If the end
                        // were allowed to move beyond it, a later, object-level change inside that
                        // span would be skipped.
                        long excludedTime=range.getEndTime();
                        value = variable.getValueForType(type.getName());
                        if(value!=null){
                            value.lookupRangedValue(time,range);
                            //the end time of the range should not be moved backward, 
                            //as it could cause unbounded while loop here 
                            if(range.getEndTime()>excludedTime){
                                range.setEndTime(excludedTime);
                            }
                        }

                        // go down the chain of parents
                        type = (TopologyType) type.getSuperType();
                    }
                }

                Object rangeValue = range.getValue();
                if (rangeValue == null) {
                    CAT.debug("No definition can be found for topology object '" + topologyObject.getUniqueId()
                        + "' + on variable: " + variableName +" for the time period between " + 
                        new Date(range.getStartTime()) + " and" + new Date(range.getEndTime()));
                }
                
                // The last range is clipped to the requested end, so it never reaches past
                // endTime. This also makes the loop end once time reaches endTime.
                if(range.getEndTime()>endTime){
                    range.setEndTime(endTime);
                }

                // An indirect value is expanded into the ranges it evaluates to over this span, so
                // the list can hold more entries than there are passes of the loop.
                if (rangeValue instanceof IndirectValue) {
                    results.addAll(((IndirectValue)rangeValue).evaluate(this, topologyObject, range.getStartTime(), range.getEndTime()));
                }
                else {
                    results.add(range);    
                }
                time=range.getEndTime();
            }
            
            return results;
        }
        else {
            CAT.debug("The given variable is not defined: "+variableName);
            throw new RegistryVariableNotFoundException(variableName);
        }
    }


    /**
     * 
     * Find the RegistryValues for the DateRanged time of the variable of the given topology
     * @param the topology object
     * @param the variable name
     * @param the start time linked to this topology object for the given variable
     * @param the end time linked to this topology object for the given variable
     * 
     * @return The DateRanged RegistryValue with Lookup Path.
     * @throws RegistryException
     */
    public List<DateRangedLookupPath> lookupForPath(TopologyObject topologyObject, String variableName,long startTime, long endTime) throws RegistryException
    {
        assert variableName != null;
        assert topologyObject != null;

        RegistryVariable variable = mRegistryVariableMap.get(variableName);
        List<DateRangedLookupPath> results = new ArrayList<DateRangedLookupPath>();

        if (variable != null) {            
            // This follows the same range walk as the ranged lookup above, but each range also
            // records every object and type it visited, whether or not a value was found there.
            // Indirect values are not expanded here.
            for(long time=startTime;time<endTime;){
                DateRangedLookupPath range=new DateRangedLookupPath();
                RegistryValue value = variable.getValueForObject(topologyObject.getUniqueId());
                if (value != null) {
                    PerformanceCalendar calendar = value.lookupRangedValue(time,range);
                    range.addLookupNode(topologyObject, value, calendar);
                } else {
                    range.addLookupNode(topologyObject);
                }

                // Was no direct object reference finding the value for the specified time. So try by type.
                if (range.getValue() == null) {
                    TopologyType type = topologyObject.getType();
                    while (type != null){
                        if(range.getValue() != null){
                            break;
                        }
                        long excludedTime=range.getEndTime();
                        value = variable.getValueForType(type.getName());
                        if(value!=null){
                            PerformanceCalendar calendar = value.lookupRangedValue(time,range);
                            range.addLookupNode(type, value, calendar);
                            //the end time of the range should not be moved backward, 
                            //as it could cause unbounded while loop here 
                            if(range.getEndTime()>excludedTime){
                                range.setEndTime(excludedTime);
                            }
                        } else {
                            range.addLookupNode(type);
                        }

                        // go down the chain of parents
                        type = (TopologyType) type.getSuperType();
                    }
                }

                Object rangeValue = range.getValue();
                if (rangeValue == null) {
                    CAT.debug("No definition can be found for topology object '" + topologyObject.getUniqueId()
                        + "' + on variable: " + variableName +" for the time period between " + 
                        new Date(range.getStartTime()) + " and" + new Date(range.getEndTime()));
                }
                
                if(range.getEndTime()>endTime){
                    range.setEndTime(endTime);
                }

                results.add(range);
                time=range.getEndTime();
            }
            
            return results;
        }
        else {
            CAT.debug("The given variable is not defined: "+variableName);
            throw new RegistryVariableNotFoundException(variableName);
        }
    }

    private RegistryVariable persist(RegistryVariable registryVariable, HibernateHelper.OperationVersionable operation, boolean isUserCreated,  boolean mergeCartInfo)
    {
        //RegistryVariable created at authoring time does not have 
        //cartridge name/version information. In order for refresh cartridge
        //to work, this information is needed. So we grab them from previous value
        //if applicable.
        if(mergeCartInfo && registryVariable.getCartridgeName() == null){
            RegistryVariable old = get(registryVariable.getName());
            if(old != null){
                registryVariable.setCartridgeName(old.getCartridgeName());
                registryVariable.setCartridgeVersion(old.getCartridgeVersion());
            }
        }
        
        // HibernateHelper.persist returns the instance that was stored, and callers must use that
        // return value rather than the argument. The operation decides whether the row is saved as
        // a new current version or the current version is deleted.
        registryVariable = (RegistryVariable) HibernateHelper.
        persist(operation, mSessionFactory, registryVariable, this, isUserCreated, Service.REGISTRY);

        registryVariable.setManaged();
        return registryVariable;
    }


    /************************************************************************************
     * NotificationListener                                            *
     ************************************************************************************/
    public void handleNotification(Notification notification, Object handback)
    {
        // The wrapper is unwrapped first, so a notification delivered locally is handled the same
        // way as a direct one.
        if(notification instanceof LocalWrapperNotification){
            notification=((LocalWrapperNotification)notification).getWrapNotification();
        }
        // Only change notifications from this service update the cache. Save and delete write to
        // the database and rely on this echo to refresh mRegistryVariableMap.
        if (notification instanceof ConfigChangeNotification &&
            notification.getSource().equals(getServiceName())) {
            assert notification.getUserData() instanceof RegistryVariable;
            RegistryVariable variable = (RegistryVariable) notification.getUserData();
            if (notification.getType().equals("config.object.modified")) {

                updateRuntimeRegistryVariable(variable);
            }
            else if (notification.getType().equals("config.object.deleted")) {
                deleteRuntimeRegistryVariable(variable.getName());
            }

            // Waiters in saveAndWait, deleteAndWait and unsafeSaveForTestOnly are released only
            // here, after the cache has been updated. Without this notification they wait until
            // their timeout.
            SynchronousSavingHelper.getInstance().notifyAll(variable);
        }
    }

    private void updateRuntimeRegistryVariable(RegistryVariable registryVariable)
    {
        registryVariable.setManaged();
        mRegistryVariableMap.put(registryVariable.getName(), registryVariable);
    }

    private void deleteRuntimeRegistryVariable(String name)
    {            
        mRegistryVariableMap.remove(name);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.DeploymentSupport#deployObject(java.lang.Object, java.lang.String, java.lang.String, java.lang.String)
     */
    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        RegistryVariable registryVariable = (RegistryVariable)object;
        RegistryVariable oldVariable = get(registryVariable.getName());
        try {
            // A missing old version or a changed value class is treated as a fresh add, with no
            // merge, because old values may not fit the new class.
            if (oldVariable == null || !registryVariable.getValueClass().equals(oldVariable.getValueClass())) {
                // Added or changed class-related attributes.
                // We treat a class change as if the variable has been deleted and then added again (this is to sidestep problems with actual class change).
                validate(registryVariable);
                persist(registryVariable, HibernateHelper.OperationVersionable.SAVE_MAKE_CURRENT, false, true);
            }
            else {
                // Properties changed.  We need to treat the user created values here.
                registryVariable = mergeValues(registryVariable, oldVariable, false);
                validate(registryVariable);
                persist(registryVariable, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, oldVariable.getIsUserCreated(), true);
            }
        }
        catch (ClassNotFoundException e) {
            throw new DeploymentSupportException("Cannot deploy registry variable: "+registryVariable.getName()+". reason: "+e.getMessage(), e);
        }
        catch(RegistryException e) {
            throw new DeploymentSupportException("Cannot deploy registry variable: "+registryVariable.getName()+". reason: "+e.getMessage(), e);
        }
    }

    /**
     * Merge the given and old variable values, making sure that user-created values 
     * are not overwritten by the cartridge.
     * 
     */
    private RegistryVariable mergeValues(RegistryVariable registryVariable, RegistryVariable oldVariable,
            boolean isUserCreated)
    {
        // There are for cases to take into account here:
        // a) new value and old value as exactly the same (without user modification) - new value should be used
        // b) new value and old value as exactly the same (with user modification) - old value should be used and stay user-created
        // c) new value and old value are different (without user modification) - new value should be used
        // d) new value and old value are different (with user modification) - old value should be used and stay user-created
        
        if (oldVariable.getIsUserCreated()) {
            // In this case we want to retain the value from the user even if the cartridge has changed it, as this 
            // actually is a part of the variable which shouldn't be affected by the variable refresh.
            
            Set<RegistryValue> values = registryVariable.getRegistryValues();
            for (RegistryValue newValue: values) {
                try {
                    RegistryValue value = oldVariable.getMatchingValue(newValue); 

                    if (value != null && value.isUserCreated()) {
                        // Don't want to overwrite existing user-modified value. This covers case b) and d).
                        CAT.debug("User-created registry value: " + value + " is not overwritten by cartridge version.");
                    } else {
                        // We keep the user-created tag so we will not get issues with switching values of tag on after an update.
                        newValue.setIsUserCreated(isUserCreated);
                        oldVariable.putValue(newValue);
                    }
                }
                catch(RegistryValueTypeException e) {
                    CAT.errorUnexpected("Cannot put back user updated value to registry variable"+registryVariable.getName()+", class="+registryVariable.getValueClassName(), e);
                }
            }
            
            return oldVariable;
        } else {
            // In this case we need to add back the values that are defined by the user but not defined by
            // the cartridge.
            Set<RegistryValue> oldValues = oldVariable.getRegistryValues();
            for (RegistryValue oldValue : oldValues) {
                try {
                    RegistryValue value = registryVariable.getMatchingValue(oldValue);
                    // A matching cartridge value replaces the old one unless the old one was
                    // user-created and isUserCreated is false. Otherwise the old value is put
                    // back, so user values and values with no match survive a redeploy.
                    if (value != null && (isUserCreated || !oldValue.isUserCreated())) {
                        // Apply the given user-created tag.
                        value.setIsUserCreated(isUserCreated);
                    } else {
                        // We treat user-created values here, but also previous values that has not been assigned to a group/type/object,
                        // to be sure that no information is lost during upgrade.
                        registryVariable.putValue(oldValue);
                    }
                    
                }
                catch(RegistryValueTypeException e) {
                    CAT.errorUnexpected("Cannot put back user updated value to registry variable"+registryVariable.getName()+", class="+registryVariable.getValueClassName(), e);
                }
            }
            
            return registryVariable;
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.DeploymentSupport#undeployObject(java.lang.Object, java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username, boolean isForUpgrade)
            throws DeploymentSupportException
    {
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.DeploymentSupport#undeployObjectClean(java.lang.Object, java.lang.String, java.lang.String, java.lang.String)
     */
    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        persist((RegistryVariable)object, HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, false, false);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.DeploymentSupport#importObject(java.lang.Object, java.lang.String)
     */
    public void importObject(Object object, String username) throws DeploymentSupportException
    {
        try {
            importRegistryVariable((RegistryVariable)object);
        }
        catch(RegistryException e) {
            throw new DeploymentSupportException("Cannot import registry variable: "+((RegistryVariable)object).getName()+". reason: "+e.getMessage(), e);
        }
    }

    @Override
    public void diagnosticSnapshot(PrintStream os)
    {
        super.diagnosticSnapshot(os);
        os.println(String.valueOf(mRegistryVariableMap.size()) + " registry variables in memory: ");

        for (RegistryVariable var : mRegistryVariableMap.values()) {
            os.println(var);
        }
        os.println("----");
        // Printing the database copy next to the cached one shows whether the two have drifted
        // apart.
        Map<String, RegistryVariable> variables = reloadRegistryVariables();
        os.println(String.valueOf(variables.size()) + " registry variables in database: ");

        for (RegistryVariable var : variables.values()) {
            os.println(var);
            
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.DeploymentSupport#forceDeployObject(java.lang.Object, java.lang.String, java.lang.String, java.lang.String)
     */
    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        RegistryVariable registryVariable = (RegistryVariable)object;
        persist(registryVariable, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false, true);
    }
    
    public String getVariableIdFromName(String name) {
        return RegistryVariable.nameToId(name);
    }
    
    public String getVariableNameFromId(String id) {
        return RegistryVariable.idToName(id);
    }

    public ScriptingServiceMBean getScriptingServiceMBean() {
        return mScriptingService;
    }

    public long getReferenceGraphUpdateTimeout()
    {
        return mReferenceGraphUpdateTimeout;
    }

    public void setReferenceGraphUpdateTimeout(long referenceGraphUpdateTimeout)
    {
        mReferenceGraphUpdateTimeout = referenceGraphUpdateTimeout;
    }

    /** Dependency injection */
    public void setSessionFactory(SessionFactory sessionFactory)
    {
        mSessionFactory = sessionFactory;
    }
    
    /** Dependency injection */
    public void setHaMembershipService(HAMembershipServiceMBean membershipService)
    {
        mHAMembershipService = membershipService;
    }

    /** Dependency injection */
    public void setScriptingService(ScriptingServiceMBean scriptingService) {
        mScriptingService = scriptingService;
    }

    private class HAMembershipEventHandler extends HAMembershipUpdateListenerAdapter
    {
        @Override
        public void databaseConnectionRestored()
        {
            // Reloads after a reconnect because change notifications may have been missed while
            // the database was unreachable.
            mRegistryVariableMap = reloadRegistryVariables();
        }
    }
}
