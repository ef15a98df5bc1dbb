/*
 * Stores threshold definitions through Hibernate as versioned rows, keeps an in-memory index of
 * the current thresholds, and computes the time-ranged bound values of a threshold for a topology
 * object. startService registers a database-membership listener, loads every current threshold
 * into two maps (one by ID, one by topology type name plus observation property name), creates the
 * state-object cache and hands this service to the topology provider. Writes go through
 * persistThreshold to HibernateHelper.persist, which is given this service. sendNotification
 * updates both in-memory maps from configuration-change notifications before forwarding them.
 * Lookups by type walk up supertypes, and getThresholdValues picks a retriever for each bound by
 * its kind.
 */
package com.raldaro.nitro.service.threshold;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.baseline.data.ThresholdDataHolder;
import com.raldaro.nitro.extension.baseline.engine.BaselineThresholdAccessor;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.baseline.BaselineAccessorWrapper;
import com.raldaro.nitro.service.baseline.BaselineManager;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListenerAdapter;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryService;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.threshold.BaselineThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBoundValue;
import com.raldaro.nitro.service.threshold.impl.BaselineThresholdBoundImpl;
import com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl;
import com.raldaro.nitro.service.threshold.impl.MetricThresholdBoundImpl;
import com.raldaro.nitro.service.threshold.impl.RegistryVariableThresholdBoundImpl;
import com.raldaro.nitro.service.threshold.impl.ThresholdBoundValueImpl;
import com.raldaro.nitro.service.threshold.impl.ThresholdImpl;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyProviderImpl;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.HibernateHelper.OperationVersionable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.management.Notification;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Central Service for the persistence and retrieval of data for Thresholds,
 * including dynamic thresholds.
 */
@SuppressWarnings("unchecked")
public class ThresholdService extends AbstractNitrogenService implements NitrogenBroadcastingService,
        ThresholdServiceMBean, IThresholdService
{
    private static final LogCategory CAT = LogCategory.getInstance(ThresholdService.class);

    /**
     * Supplies the values of registry-variable bounds over a time range.
     */
    private RegistryService mRegistryService;

    /**
     * Used only to load the topology objects of a threshold's enum type for state lookups.
     */
    private QueryService mQueryService;

    /**
     * Supplies the observed metric series that metric bounds are computed from.
     */
    private DataService mDataService;

    /**
     * Resolves the "Metric" type, descendant types and enum type names.
     */
    private TopologyService mTopologyService;

    private HAMembershipServiceMBean mHAMembershipService;

    /**
     * Provides the baseline accessors that baseline bounds read from.
     */
    private BaselineManager mBaselineManager;

    /**
     * Held in a final field so that the same instance registered in startService is the one
     * removed in stopService.
     */
    private final HAMembershipUpdateListener mHaEventHandler = new HAMembershipEventHandler();

    /**
     * Session Factory for Hibernate Connectivity
     */
    private SessionFactory mSessionFactory;

    /**
     * Holds all current Thresholds mapped by threshold ID.
     */
    private ConcurrentMap<String, Threshold> mAllThresholds;

    /**
     * Holds all CURRENT Thresholds mapped by topology type and observation
     * property.
     */
    private ConcurrentMap<ThresholdKey, Threshold> mThresholds;

    /**
     * Maps an enum type name to a map of each enum object's "value" string to that object. It is
     * created in startService and filled lazily by getStateObject.
     */
    private Map<String, Map<String, TopologyObject>> mStateObjects;

    private TopologyProviderImpl mTopologyProviderService;

    /**
     * These setters wire the collaborators. Each one must be set before startService, which uses
     * several of them without null checks.
     */
    public void setRegistryService(RegistryService registryService)
    {
        mRegistryService = registryService;
    }

    public void setQueryService(QueryService queryService)
    {
        this.mQueryService = queryService;
    }

    public void setDataService(DataService dataService)
    {
        mDataService = dataService;
    }
    
    public void setTopologyProviderService(TopologyProviderImpl service)
    {
        mTopologyProviderService = service;
    }
    
    public void setTopologyService(TopologyService topologyService)
    {
        mTopologyService = topologyService;
    }

    public void setBaselineManager(BaselineManager baselineManager)
    {
        mBaselineManager = baselineManager;
    }

    public void setHaMembershipService(HAMembershipServiceMBean haMembershipService)
    {
        mHAMembershipService = haMembershipService;
    }

    /**
     * The order matters: the listener is registered, the thresholds are loaded, the state cache is
     * created, and only then is this service handed to the topology provider, so the provider
     * never sees a service with empty maps.
     */
    @Override
    protected void startService() throws Exception
    {
        super.startService();

        mHAMembershipService.addHAMembershipChangeListener(mHaEventHandler);

        reloadThresholds();

        mStateObjects = new ConcurrentHashMap<String, Map<String, TopologyObject>>(4);

        //Set the threshold service on the Topology Provider
        mTopologyProviderService.setThresholdService(this);
        
    }

    /**
     * Builds both maps in fresh local objects and only then assigns the fields, so readers keep
     * the old maps until loading has finished. If getAllThresholds throws, the old maps stay in
     * place. When two current thresholds share a type and property, both go into the by-ID map,
     * but the later one in the list replaces the earlier one in the keyed map.
     */
    private void reloadThresholds()
    {
        ConcurrentMap<String, Threshold> thresholdsById = new ConcurrentHashMap<String, Threshold>(4);
        ConcurrentMap<ThresholdKey, Threshold> thresholds = new ConcurrentHashMap<ThresholdKey, Threshold>(4);

        Collection<Threshold> allThresholds = getAllThresholds();
        for (Threshold threshold : allThresholds)
        {
            thresholdsById.put(threshold.getID(), threshold);
            addThreshold(thresholds, threshold);
        }

        mAllThresholds = thresholdsById;
        mThresholds = thresholds;
    }

    /**
     * Only unregisters the listener. The in-memory maps and the state cache keep their contents.
     */
    @Override
    protected void stopService() throws Exception
    {
        mHAMembershipService.removeHAMembershipChangeListener(mHaEventHandler);
    }

    /**
     * put replaces any threshold already stored under the same type and property key, so the last
     * one added wins.
     */
    private static void addThreshold(Map<ThresholdKey, Threshold> thresholds, Threshold threshold)
    {
        ThresholdKey key = new ThresholdKey(threshold.getTopologyType(), threshold.getObservationProperty());
        thresholds.put(key, threshold);
    }

    /**
     * Removes the keyed entry only if it still holds a threshold with the same ID, so removing an
     * old version cannot evict a different threshold that now owns that key. The two-argument
     * remove also leaves the entry alone if another thread replaced it after the get.
     */
    private void removeThreshold(Threshold threshold)
    {
        ThresholdKey key = new ThresholdKey(threshold.getTopologyType(), threshold.getObservationProperty());
        Threshold currentValue = mThresholds.get(key);
        if (currentValue != null)
        {
            // if the current value is the same ID then remove it
            if (currentValue.getID().equals(threshold.getID()))
            {
                mThresholds.remove(key, currentValue);
            }
        }
    }

    /**
     * These factory methods return new, unsaved objects. A threshold has no ID until
     * persistThreshold gives it a random UUID.
     */
    public Threshold createThreshold()
    {
        return new ThresholdImpl();
    }

    public ConstantThresholdBound createConstantThresholdBound()
    {
        return new ConstantThresholdBoundImpl();
    }

    public RegistryVariableThresholdBound createRegistryVariableThresholdBound()
    {
        return new RegistryVariableThresholdBoundImpl();
    }

    public MetricThresholdBound createMetricThresholdBound()
    {
        return new MetricThresholdBoundImpl();
    }

    public BaselineThresholdBound createBaselineThresholdBound()
    {
        return new BaselineThresholdBoundImpl();
    }

    /**
     * Saves the threshold, forcing the new version to become current, and marks it as created by a
     * user. importThreshold does exactly the same.
     */
    public Threshold saveThreshold(Threshold threshold)
    {
        return persistThreshold(threshold, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    /**
     * Loads the current version and marks it unmanaged. Because of that flag, sendNotification
     * swaps it for a fresh database copy after a save. Returns null when the ID has no current
     * version.
     */
    public Threshold editThreshold(String id)
    {
        ThresholdImpl threshold = (ThresholdImpl) getThreshold(id);
        if (threshold != null)
        {
            threshold.setManaged(false);
        }
        return threshold;
    }

    public Threshold importThreshold(Threshold threshold)
    {
        return persistThreshold(threshold, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    public void deleteThreshold(Threshold threshold)
    {
        persistThreshold(threshold, OperationVersionable.DELETE_CURRENT_FORCE, true);
    }

    /**
     * The ID must have a current version. Otherwise editThreshold returns null, and
     * persistThreshold calls getID on its argument.
     */
    public void deleteThreshold(String id)
    {
        deleteThreshold(editThreshold(id));
    }

    /**
     * The "currentVersion" filter limits the query to current versions. Each result is flagged as
     * managed, and the session is closed before returning, so the entities are handed back
     * detached.
     */
    public Collection<Threshold> getAllThresholds()
    {
        Session session = mSessionFactory.openSession();

        try
        {
            session.enableFilter("currentVersion");
            List<ThresholdImpl> thresholds = session.createQuery("from ThresholdImpl").list();

            final List<Threshold> results = new ArrayList<Threshold>();
            for (ThresholdImpl threshold : thresholds)
            {
                threshold.setManaged(true);
                results.add(threshold);
            }
            return results;
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Uses the same current-version filter, so at most one row per ID is expected. Hibernate's
     * uniqueResult throws if the query matches more than one row.
     */
    public Threshold getThreshold(String id)
    {
        Session session = mSessionFactory.openSession();

        try
        {
            session.enableFilter("currentVersion");

            ThresholdImpl threshold = (ThresholdImpl) session.createQuery("from ThresholdImpl where mID = ?")
                    .setString(0, id).uniqueResult();

            if (threshold != null)
            {
                threshold.setManaged(true);
            }
            return threshold;
        }
        finally
        {
            session.close();
        }
    }

    /**
     * No version filter is enabled here, so any stored version can be fetched by its version ID,
     * current or not. Returns null if no version matches.
     */
    public Threshold getThresholdVersion(String versionId)
    {
        assert versionId != null;
        Session session = mSessionFactory.openSession();
        ThresholdImpl threshold = null;

        try
        {
            Query query = session.createQuery("from ThresholdImpl where mVersionID = :versionId");
            query.setParameter("versionId", versionId);

            threshold = (ThresholdImpl) query.uniqueResult();

            if (threshold != null)
            {
                threshold.setManaged(true);
            }
        }
        finally
        {
            session.close();
        }

        return threshold;
    }

    /**
     * Returns the version that was in effect at the given time: the one with the latest creation
     * timestamp not after that time. For example, with versions created at 10:00 and 12:00, a
     * request for 11:00 gives the 10:00 version. A time before the first version makes the
     * subquery empty, so the result is null.
     */
    public Threshold getThreshold(String id, Date specificTime)
    {
        assert id != null;
        assert specificTime != null;
        Session session = null;
        ThresholdImpl threshold = null;

        // A time later than now on this machine cannot match a newer version than the current one,
        // so the current version is returned directly.
        if (specificTime.after(Calendar.getInstance().getTime()))
        {
            CAT.debug("SpecificTime is future (" + specificTime.toString() + "). Returning current for ID: " + id);
            return this.getThreshold(id);
        }

        try
        {
            session = mSessionFactory.openSession();

            Query query = session
                    .createQuery("from ThresholdImpl as threshold "
                            + "where threshold.mID =:thresholdId "
                            + " and threshold.mCreatedTimestamp = (select max(t.mCreatedTimestamp) from "
                            + " ThresholdImpl  as t where t.mID = :thresholdId "
                            + " and t.mCreatedTimestamp <= :specificTime)");

            query.setParameter("thresholdId", id);
            query.setParameter("specificTime", specificTime);

            threshold = (ThresholdImpl) query.uniqueResult();

            if (threshold != null)
            {
                threshold.setManaged(true);
            }
        }
        finally
        {
            if (session != null)
            {
                session.close();
            }
        }

        return threshold;

    }

    /**
     * Lists the versions created in the half-open range from startTime inclusive to endTime
     * exclusive, oldest first. For example, with versions at 09:00, 10:00 and 11:00, a range of
     * 10:00 to 11:00 returns only the 10:00 version. Returns an empty list when nothing matches.
     */
    public List<Threshold> getVersionChanges(String id, Date startTime, Date endTime)
    {
        assert id != null;
        assert startTime != null;
        assert endTime != null;
        Session session = null;
        List<Threshold> returnList = new ArrayList<Threshold>();

        try
        {
            session = mSessionFactory.openSession();

            Query query = session
                    .createQuery("from ThresholdImpl as threshold "
                            + "where threshold.mID =:thresholdId "
                            + " and threshold.mCreatedTimestamp >= :startTime and threshold.mCreatedTimestamp < :endTime "
                            + "order by threshold.mCreatedTimestamp");

            query.setParameter("thresholdId", id);
            query.setParameter("startTime", startTime);
            query.setParameter("endTime", endTime);

            Iterator it = query.list().iterator();

            if (it != null)
            {
                while (it.hasNext())
                {
                    ThresholdImpl threshold = (ThresholdImpl) it.next();
                    threshold.setManaged(true);
                    returnList.add(threshold);
                }
            }
        }
        finally
        {
            if (session != null)
            {
                session.close();
            }
        }

        return returnList;
    }

    /**
     * The cast means that only a ThresholdImpl can arrive here without an ID. The operation
     * decides versioning behaviour, and isUserCreated separates user and import saves from
     * cartridge deployment.
     */
    protected Threshold persistThreshold(Threshold thresh, OperationVersionable operation, boolean isUserCreated)
    {
        if (thresh.getID() == null)
        {
            ((ThresholdImpl) thresh).setId(UUID.randomUUID().toString());
        }

        return (Threshold)
                HibernateHelper.persist(operation, mSessionFactory, thresh, this, isUserCreated, Service.THRESHOLD);
    }

    /**
     * Unwraps a local wrapper to reach the real notification but forwards the original object. A
     * threshold changed through editThreshold is replaced by its current database copy; if none
     * exists, the object from the notification is kept.
     */
    @Override
    public void sendNotification(Notification notify)
    {
        Notification notification;

        if (notify instanceof LocalWrapperNotification)
        {
            notification = ((LocalWrapperNotification) notify).getWrapNotification();
        }
        else
        {
            notification = notify;
        }

        // If the user data is a ThresholdImpl replace it with the current in
        // DB
        Object obj = notification.getUserData();
        if (obj instanceof ThresholdImpl)
        {
            ThresholdImpl threshold = (ThresholdImpl) obj;
            String id = threshold.getId();
            if (!threshold.isManaged())
            {
                //Get the current from the DB
                Object newObj = this.getThreshold(id);
                if (newObj != null)
                {
                    notification.setUserData(newObj);
                    threshold = (ThresholdImpl) newObj;
                }
            }

            // The old entry for the ID is always dropped first, under its own type and property
            // key. A threshold moved from type A to type B therefore leaves the key for A and is
            // added under B. Any notification type other than "config.object.modified" leaves the
            // threshold out of both maps.
            if (notification instanceof ConfigChangeNotification)
            {
                Threshold oldVersion = mAllThresholds.get(id);
                if (oldVersion != null)
                {
                    removeThreshold(oldVersion);
                    mAllThresholds.remove(id, oldVersion);
                }

                if (notification.getType().equals("config.object.modified"))
                {
                    addThreshold(mThresholds, threshold);
                    mAllThresholds.put(id, threshold);
                }
            }
        }

        super.sendNotification(notify);
    }

    /**
     * Deployment uses the non-forcing save and is not marked as created by a user.
     * forceDeployObject differs only in using the forcing save.
     */
    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        persistThreshold((Threshold) object, OperationVersionable.SAVE_MAKE_CURRENT, false);
    }

    /**
     * Calls HibernateHelper directly, so the object must already have its ID. undeployObjectClean
     * differs only in forcing the delete.
     */
    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username,
            boolean isForUpgrade) throws DeploymentSupportException
    {
        HibernateHelper.persist(OperationVersionable.DELETE_CURRENT, mSessionFactory, object, this, false,
                Service.THRESHOLD);
    }

    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        HibernateHelper.persist(OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, object, this, false,
                Service.THRESHOLD);
    }

    /**
     * Same operation and user flag as importThreshold.
     */
    public void importObject(Object object, String username) throws DeploymentSupportException
    {
        persistThreshold((Threshold) object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        persistThreshold((Threshold) object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false);
    }

    /**
     * Resolves the observation name on the object's type. getProperty throws
     * IllegalArgumentException for an unknown name, and that case returns null after logging.
     * Otherwise the search starts at the object's own type and walks up through its supertypes.
     */
    public Threshold getThreshold(TopologyObject obj, String observation)
    {
        TopologyProperty observationProperty;
        try
        {
            observationProperty = (TopologyProperty) obj.getTopologyType().getProperty(observation);
        }
        catch (IllegalArgumentException iae)
        {
            CAT.ignoreException("Observation '" + observation + "' not defined on" + " type '"
                    + obj.getType().getName() + "'.", iae);
            return null;
        }

        return getInheritedThreshold(obj.getTopologyType(), observationProperty);
    }

    /**
     * Looks only at the type that declares the property, with no inheritance.
     */
    public Threshold getThreshold(TopologyProperty observationProperty)
    {
        return getThreshold((TopologyType) observationProperty.getContainingType(), observationProperty);
    }

    public Collection<Threshold> getThresholds(TopologyType type)
    {
        return getThresholds(type, false);
    }

    public Collection<Threshold> getAllThresholds(TopologyType type)
    {
        return getThresholds(type, true);
    }

    /**
     * Looks at each property whose type is "Metric" and keeps the ones that have a threshold. With
     * includeInherited, a subtype with no threshold of its own reports the nearest supertype's
     * threshold instead. The order follows the iteration order of the property set.
     */
    public Collection<Threshold> getThresholds(TopologyType type, boolean includeInherited)
    {
        Set<TopologyProperty> properties =
                type.getPropertiesOfType(mTopologyService.getType("Metric"));

        Collection<Threshold> thresholds = new ArrayList<Threshold>();
        for (TopologyProperty property : properties)
        {
            Threshold threshold;
            if (includeInherited)
            {
                threshold = getInheritedThreshold(type, property);
            }
            else
            {
                threshold = getThreshold(type, property);
            }
            if (threshold != null)
            {
                thresholds.add(threshold);
            }
        }

        return thresholds;
    }

    /**
     * Returns the first threshold from the current type or any <b>direct</b>
     * ancestor type. (Note: threshold ancestry is currently a single-inheritance
     * model).
     * 
     * @param type
     *            The current type to use.
     * @param property
     *            The observation property to find a threshold for.
     * @return The corresponding threshold or null if none found.
     */
    private Threshold getInheritedThreshold(TopologyType type, TopologyProperty property)
    {
        // For example, with C extending B extending A and the property declared on A, this checks
        // C, then B, then A, and returns null after A. The starting type must be the containing
        // type or one of its subtypes, because the walk stops only when it reaches the containing
        // type.
        while (true)
        {
            Threshold threshold = getThreshold(type, property);
            if (threshold != null)
            {
                return threshold;
            }

            // Do not walk outside the property's containing type.
            if (type.equals(property.getContainingType()))
            {
                return null;
            }

            type = (TopologyType)type.getSuperType();
        }
    }

    /**
     * An exact match on both names, with no inheritance.
     */
    private Threshold getThreshold(TopologyType type, TopologyProperty property)
    {
        return mThresholds.get(new ThresholdKey(type.getName(), property.getName()));
    }

    /**
     * Builds one value entry per bound. Metric series and baseline results are cached only for the
     * length of this call: two bounds on the same metric fetch it once, and two baseline bounds
     * sharing a config trigger one baseline retrieval.
     */
    public List<ThresholdBoundValue> getThresholdValues(Threshold threshold, TopologyObject obj, Date startTime,
            Date endTime, long granularity)
    {
        List<ThresholdBoundValue> results = new ArrayList<ThresholdBoundValue>();

        // Map of metric name to observation values for metric cached bounds
        Map<String, List<ObservedValue>> metrics = null;

        // Holder of baseline bound values per baseline config
        BaselineThresholdDataHolder baselineDataHolder = null;

        for (ThresholdBound bound : threshold.getBounds())
        {
            List<DateRangedValue> values = null;

            if (bound instanceof ConstantThresholdBound)
            {
                values = retrieveValues((ConstantThresholdBound) bound, startTime, endTime);
            }
            else if (bound instanceof RegistryVariableThresholdBound)
            {
                values = retrieveValues((RegistryVariableThresholdBound) bound, obj, startTime, endTime);
            }
            else if (bound instanceof MetricThresholdBound)
            {
                if (metrics == null)
                {
                    metrics = new HashMap<String, List<ObservedValue>>(4);
                }

                values = retrieveValues((MetricThresholdBound) bound, obj, startTime, endTime, granularity, metrics);
            }
            else if (bound instanceof BaselineThresholdBound)
            {
                if (baselineDataHolder == null)
                {
                    baselineDataHolder =
                            new BaselineThresholdDataHolder(obj, threshold.getObservationProperty(), startTime, endTime);
                }

                values = baselineDataHolder.retrieveValues((BaselineThresholdBound) bound);
            }
            else
            {
                // With assertions disabled, values stays null and is still wrapped with the state
                // object.
                assert false : "Unknown bound type: " + bound.getClass().getName();
            }

            // Each bound's values are paired with the enum object for its state, or null when
            // there is no enum or state, and passed to ThresholdUtil.addValue together with the
            // bound.
            ThresholdBoundValueImpl boundValue =
                    new ThresholdBoundValueImpl(getStateObject(threshold, bound), values);
            ThresholdUtil.addValue(results, boundValue, bound);
        }

        return results;
    }

    /**
     * A RegistryException is rethrown unchecked, so a failed lookup ends the whole
     * getThresholdValues call.
     */
    private List<DateRangedValue> retrieveValues(RegistryVariableThresholdBound bound, TopologyObject obj,
            Date startTime, Date endTime)
    {
        try
        {
            String registryVariable = bound.getVariable();
            return mRegistryService.lookup(obj, registryVariable, startTime.getTime(), endTime.getTime());
        }
        catch (RegistryException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * A constant bound becomes a single value spanning the whole range. For example, a value of 90
     * from 10:00 to 11:00 gives one entry of 90 covering that hour.
     */
    private List<DateRangedValue> retrieveValues(ConstantThresholdBound bound, Date startTime, Date endTime)
    {
        DateRangedValue value = new DateRangedValue(startTime.getTime(), endTime.getTime(),
                Double.valueOf(bound.getValue()));
        List<DateRangedValue> values = new ArrayList<DateRangedValue>();
        values.add(value);
        return values;
    }

    /**
     * The metric series is fetched once per metric name and stored in the caller's map. An empty
     * series gives a single zero value over the whole range. Each period is shifted 1 ms later at
     * both ends.
     */
    private List<DateRangedValue> retrieveValues(MetricThresholdBound bound, TopologyObject obj, Date startTime,
            Date endTime, long granularity, Map<String, List<ObservedValue>> metrics)
    {
        List<ObservedValue> metricVals = metrics.get(bound.getMetric());

        if (metricVals == null)
        {
            metricVals =
                    mDataService.retrieve(obj, bound.getMetric(), new Timestamp(startTime.getTime()), new Timestamp(
                            endTime.getTime()), granularity);
            metrics.put(bound.getMetric(), metricVals);
        }

        List<DateRangedValue> values = new ArrayList<DateRangedValue>();

        if (metricVals.isEmpty())
        {
            values.add(new DateRangedValue(startTime.getTime(), endTime.getTime(), Double.valueOf(0)));
        }

        for (int i = 0; i < metricVals.size(); i++)
        {
            // Example: periods [0, 60000] and [30000, 90000] become [1, 60001] and then a start of
            // 30001. That start is earlier than the previous end of 60001, so it is raised to
            // 60001, giving [60001, 90001] with no overlap. Periods that merely touch stay
            // unchanged.
            long metricStartTime = metricVals.get(i).getPeriodStart() + 1;
            // If we are after the first value
            if (values.size() > 0)
            {
                long lastPeriodEndTime = values.get(values.size() - 1).getEndTime();
                if (metricStartTime < lastPeriodEndTime)
                {
                    // If the period start time is earlier than the last value
                    // end time, then skip back to the right place.
                    metricStartTime = lastPeriodEndTime;
                }
            }
            values.add(new DateRangedValue(metricStartTime, metricVals.get(i).getPeriodEnd() + 1,
                    Double.valueOf(calculateBoundValue(bound, metricVals.get(i)))));
        }
        return values;
    }

    /**
     * The value is the average plus the number of standard deviations times the standard
     * deviation. For example, an average of 50, a deviation of 5 and 2 deviations give 60, while
     * -2 gives 40. The observed value must hold a MetricSummary.
     */
    private static double calculateBoundValue(MetricThresholdBound bound, ObservedValue val)
    {
        final MetricSummary metricValue = (MetricSummary) val.getValue();
        double value = metricValue.getAvg() + bound.getNumStdDeviations() * metricValue.getStdDev();
        return value;
    }

    /**
     * Returns null unless both the threshold has an enum type and the bound has a state. The enum
     * type name is passed as the query to the query service. Results are keyed by their "value"
     * string, and with duplicate values the later object wins.
     */
    private TopologyObject getStateObject(Threshold threshold, ThresholdBound bound)
    {
        if (threshold.getEnumType() == null || bound.getState() == null)
        {
            return null;
        }

        Map<String, TopologyObject> objs = mStateObjects.get(threshold.getEnumType());

        if (objs == null)
        {
            try
            {
                Set<TopologyObject> results = mQueryService.queryTopologyObjects(threshold.getEnumType());
                objs = new HashMap<String, TopologyObject>(4);

                for (TopologyObject obj : results)
                {
                    String enumValue = obj.getString("value");
                    objs.put(enumValue, obj);
                }
                mStateObjects.put(threshold.getEnumType(), objs);
            }
            catch (QueryVerificationException e)
            {
                // Nothing is cached on failure, so the next call for this enum type queries again.
                CAT.errorUnexpected(e.getMessage(), e);
                return null;
            }
        }

        return objs.get(bound.getState());
    }

    /**
     * First tries the threshold on the property's declaring type. If there is none, it takes the
     * first threshold found on any descendant type, in the iteration order of the descendant set.
     * The threshold's enum type name is then resolved to a type; the result is null if no
     * threshold or enum type name is found.
     */
    public TopologyType getEnumType(TopologyProperty property)
    {
        // Find a threshold using the property
        Threshold threshold = getThreshold(property);

        // If a thresholds never exists that directly references the property,
        // check to see if there is one on any of the types that are subtypes of
        // the property's containing type.
        if (threshold == null)
        {
        	Set<TopologyType> types = mTopologyService.getDescendentTypes((TopologyType) property.getContainingType());
            for (@SuppressWarnings("rawtypes")
            Iterator typeIterator = types.iterator(); typeIterator.hasNext();)
            {
                TopologyType type = (TopologyType) typeIterator.next();
                threshold = getThreshold(type, property);
                if (threshold != null)
                {
                    break;
                }
            }
        }

        // If the threshold is found and has an enum, get and return the type
        // corresponding to the enum based on the enum property of the threshold.
        if (threshold != null)
        {
            String enumTypeName = threshold.getEnumType();
            if (enumTypeName != null)
            {
                return mTopologyService.getType(enumTypeName);
            }
        }

        return null;
    }

    /**
     * Returns the current version for the ID, or null if there is none.
     */
    public EntityInfo getByID(String id) throws ServiceLayerException
    {
        return getThreshold(id);
    }

    /**
     * A value key made of a type name and a property name. The assertions require both to be
     * non-null, because hashCode and equals dereference them.
     */
    private static class ThresholdKey
    {
        private final String mTypeName;

        private final String mPropertyName;

        public ThresholdKey(String typeName, String propertyName)
        {
            assert typeName != null;
            assert propertyName != null;

            mTypeName = typeName;
            mPropertyName = propertyName;
        }

        @Override
        public int hashCode()
        {
            // Uses the same two fields as equals, so equal keys always hash alike.
            return 31 * mPropertyName.hashCode() + mTypeName.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null || getClass() != obj.getClass())
            {
                return false;
            }

            ThresholdKey other = (ThresholdKey) obj;
            return mPropertyName.equals(other.mPropertyName) && mTypeName.equals(other.mTypeName);
        }
    }

    /**
     * When the database connection comes back, both threshold maps are rebuilt from the current
     * database versions.
     */
    private class HAMembershipEventHandler extends HAMembershipUpdateListenerAdapter
    {
        @Override
        public void databaseConnectionRestored()
        {
            reloadThresholds();
        }
    }

    /**
     * Holds retrieved baseline values for each baseline config so that
     * specified bounds can have a list of their values returned.
     */
    private final class BaselineThresholdDataHolder
    {
        /**
         * The four fields below fix one object, observation and time range for the holder's
         * lifetime. The holder lives only as long as one getThresholdValues call.
         */
        private final TopologyObject mTopologyObject;

        private final String mObservationName;

        private final Date mStartTime;

        private final Date mEndTime;

        // Map of baseline config ids to map of bound ids to list of bound
        // records.
        private final Map<String, Map<String, List<DateRangedValue>>> mValues =
                new HashMap<String, Map<String, List<DateRangedValue>>>(1);

        private BaselineThresholdDataHolder(TopologyObject topologyObject, String observationName, Date startTime,
                Date endTime)
        {
            mTopologyObject = topologyObject;
            mObservationName = observationName;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        /**
         * Retrieves each baseline config at most once, then returns the list for this bound's ID.
         * An unknown bound ID gives an immutable empty list.
         */
        private List<DateRangedValue> retrieveValues(BaselineThresholdBound bound)
        {
            String baselineConfigId = bound.getBaselineConfigId();

            Map<String, List<DateRangedValue>> cfgMap = mValues.get(baselineConfigId);

            if (cfgMap == null)
            {
                cfgMap = retrieve(baselineConfigId);
                mValues.put(baselineConfigId, cfgMap);
            }

            List<DateRangedValue> list = cfgMap.get(bound.getBoundId());

            if (list == null)
            {
                list = Collections.emptyList();
            }

            return list;
        }

        /**
         * With no accessor, an empty immutable map is returned and cached by the caller, so later
         * bounds with the same config get empty lists without asking again.
         */
        private Map<String, List<DateRangedValue>> retrieve(String baselineConfigId)
        {
            BaselineAccessorWrapper<BaselineThresholdAccessor> accessor =
                    mBaselineManager.getBaselineThresholdAccessor(mTopologyObject, mObservationName,
                            baselineConfigId);

            if (accessor == null)
            {
                return Collections.emptyMap();
            }

            final Map<String, List<DateRangedValue>> map = new HashMap<String, List<DateRangedValue>>(4);

            ThresholdDataHolder holder = new ThresholdDataHolder()
            {
                // Groups each reported period under its bound ID, in the order the accessor
                // reports them.
                @Override
                public void setBaselineBound(long periodStartMillis, long periodEndMillis, String boundId, double value)
                {
                    List<DateRangedValue> list = map.get(boundId);

                    if (list == null)
                    {
                        list = new ArrayList<DateRangedValue>();
                        map.put(boundId, list);
                    }

                    list.add(new DateRangedValue(periodStartMillis, periodEndMillis, Double.valueOf(value)));
                }
            };

            // The map is filled only through the callback, so it is complete only once
            // retrieveBounds has returned.
            accessor.getAccessor().retrieveBounds(mStartTime.getTime(), mEndTime.getTime(), holder);

            return map;
        }
    }

    public SessionFactory getSessionFactory()
    {
        return this.mSessionFactory;
    }

    /**
     * Must be set before startService, because loading the thresholds opens a session from it.
     */
    public void setSessionFactory(SessionFactory sessionFactory)
    {
        this.mSessionFactory = sessionFactory;
    }

}
