/*
 * Keeps a cache of persisted model associations and applies each one to the topology. Each
 * association has a source query that selects source objects and named property formulae that fill
 * properties on them. For every source object the target queries run, and their results are
 * written into the matching properties through the topology service. Each query registers a
 * QueryListener with the query service. A notification on it schedules a re-evaluation, which
 * compares old and new results and applies only the difference. Edits arrive as notifications
 * through sendNotification, which updates the cache and listeners. Associations that fail are kept
 * in a pending map and retried every ten minutes. Call the setters before startService, because it
 * uses every injected service.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryCacheListener;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.model.ConstantValue;
import com.raldaro.nitro.service.sl.interfaces.model.CriteriaQuery;
import com.raldaro.nitro.service.sl.interfaces.model.InstanceSpecificQuery;
import com.raldaro.nitro.service.sl.interfaces.model.InvalidConfigurationException;
import com.raldaro.nitro.service.sl.interfaces.model.ModelAssociation;
import com.raldaro.nitro.service.sl.interfaces.model.ModelQuery;
import com.raldaro.nitro.service.sl.interfaces.model.PropertyFormula;
import com.raldaro.nitro.service.sl.interfaces.model.QueryCriterion;
import com.raldaro.nitro.service.sl.interfaces.model.RuntimeQuery;
import com.raldaro.nitro.service.sl.interfaces.model.TopologyQuery;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.TopologyChangeNotification;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.hibernate.SessionFactory;

public class DynamicModelService extends AbstractNitrogenService
    implements DynamicModelServiceMBean, NotificationListener,NitrogenBroadcastingService
{
    /**
     * Logger for this service; logOnce keys such as invalidSourceQuery and runtimeQueryFailed
     * report a given problem once, not on every evaluation.
     */
    private static final LogCategory CAT =
        LogCategory.getInstance(DynamicModelService.class);

    /**
     * How often to check pending model associations.
     */
    private static final long PROCESS_PENDING_ASSOCS_PERIOD = 10L * 60L * 1000L;

    /**
     * Prefix of every one-shot re-evaluation job name, so stopService can unschedule them all by
     * prefix. A full name is prefix + association id + ':' + source object id + ':' + counter, for
     * example "dynamicModelService:a1:null:0" for a listener with no source object.
     */
    private static final String JOBNAME_PREFIX = "dynamicModelService:";

    /**
     * These collaborators are injected through the setters at the end of the class and are first
     * used in startService.
     */
    private TopologyServiceMBean mTopologyService;
    private QueryServiceMBean mQueryService;
    private HAMembershipServiceMBean mHAMembershipService;
    private QuartzSchedulerServiceMBean mScheduler;
    private SessionFactory mSessionFactory;

    /**
     * One handler instance is created up front so that stopService removes the same object that
     * startService added.
     */
    private HAMembershipUpdateListener mHaEventHandler =
            new HAMembershipEventHandler();

    /**
     * Used by scheduleReEvaluation when an association's own update delay is negative; 0 makes
     * re-evaluation run at once on the notifying thread.
     */
    private int mDefaultDelay;

    public int getDefaultDelay() {
        return mDefaultDelay;
    }

    public void setDefaultDelay(int defaultDelay) {
        mDefaultDelay = defaultDelay;
    }

    /**
     * Model associations indexed by association id.
     */
    private Map<String, ModelAssociation> mAssociations;

    /**
     * Model associations whose processing failed upon load or addition.
     */
    private Map<String, String> mPendingAssociations;

    /**
     * List of query listeners registered for a particular model association.
     */
    private ConcurrentMap<String,List<QueryListener>> mListeners;

    /**
     * An index of query listeners registered by topology object id.  This
     * is only used by runtime queries.
     */
    private ConcurrentMap<String,List<QueryListener>> mRuntimeQueries;

    /**
     * Counter appended to job names, so two re-evaluations for the same association and source
     * object never share a name.
     */
    private AtomicLong mJobCount = new AtomicLong(0);

    /**
     * Periodic retry job. It is held in a field so stopService can pass this same instance to
     * unschedule.
     */
    private Schedulable mCheckAssocJob = new Schedulable() {

        public void execute(long scheduledTime)
        {
            checkPendingAssociations();
        }
    };

    /**
     * Reads the cache filled by loadAllModelAssociations and kept current by sendNotification and
     * the HA handler.
     */
    public int getNumModelAssociations()
    {
        return mAssociations.size();
    }

    /**
     * An id stays here until checkPendingAssociations reprocesses it successfully, or until
     * stopModelAssociation runs for it.
     */
    public int getNumPendingModelAssociations()
    {
        return mPendingAssociations.size();
    }

    @Override
    protected void startService() throws Exception
    {
        // The base class starts first; everything below depends on the injected services being
        // ready.
        super.startService();

        // The maps are built on every start, so a restart begins with empty caches and no stale
        // listeners.
        mAssociations= new ConcurrentHashMap<String, ModelAssociation>(4);
        mPendingAssociations = new ConcurrentHashMap<String, String>(4);
        mListeners = new ConcurrentHashMap<String, List<QueryListener>>(4);
        mRuntimeQueries =
            new ConcurrentHashMap<String, List<QueryListener>>(4);

        // The HA handler is registered before the initial load so it can reload associations when
        // cluster membership changes.
        mHAMembershipService.addHAMembershipChangeListener(mHaEventHandler);

        // With a null filter and handback, every topology service notification reaches
        // handleNotification, which keeps only topology.change events.
        mTopologyService.addNotificationListener(this, null, null);

        // Only loads associations into the cache; running their queries is left to the startup job
        // below.
        loadAllModelAssociations();

        //
        // Run initial check at a schedulable period since the initial
        // load can be time consuming.
        //
        mScheduler.scheduleOnce("Dynamic Model Service Startup",
                                new Schedulable() {

            // Runs every association's queries and registers their listeners; failures go to the
            // pending map.
            public void execute(long scheduledTime)
            {
                processAllModelAssociations();
            }

        }, System.currentTimeMillis());

        // Period is 10 × 60 × 1000 = 600000 ms, so pending associations are retried every ten
        // minutes.
        mScheduler.schedule(mCheckAssocJob, PROCESS_PENDING_ASSOCS_PERIOD);
    }

    @Override
    protected void stopService() throws Exception
    {
        // Deregisters every listener of every cached association from the query service and clears
        // their pending entries.
        for (ModelAssociation assoc: mAssociations.values()) {
            stopModelAssociation(assoc);
        }

        // A scheduler failure is only logged, so the listeners below are still removed during
        // shutdown.
        try {
            mScheduler.unschedule(mCheckAssocJob);
            mScheduler.unscheduleJobsWithPrefix(JOBNAME_PREFIX);
        } catch (InternalSchedulerException e) {
            CAT.ignoreException("Could not unschedule jobs on shutdown", e);
        }

        // Listeners are removed in the reverse order of their registration in startService.
        mTopologyService.removeNotificationListener(this);

        mHAMembershipService.removeHAMembershipChangeListener(mHaEventHandler);
    }

    /**
     * Reacts to a changed topology object that runtime queries were built on. For each listener
     * indexed under the object's id, the query text is recomputed from the object. If it differs
     * from the text the listener runs, the listener is replaced and the property is updated.
     * Example: old text "q1", new text "q2" gives a rebuild; old "q1", new null also gives a
     * rebuild because "q1".equals(null) is false; old null, new null does nothing.
     */
    public void handleNotification(Notification notification, Object handback)
    {
        if ((notification instanceof TopologyChangeNotification) &&
            "topology.change".equals(
                    notification.getType())) {
            TopologyObject obj =
                ((TopologyChangeNotification)notification).getTopologyObject();
            // mRuntimeQueries is keyed by source object unique id and is filled only for
            // RuntimeQuery formulae that have a source object.
            List<QueryListener> listeners = mRuntimeQueries.get(obj.getUniqueId());
            if (listeners != null) {
                // The list is a CopyOnWriteArrayList, so handleRuntimeQueryChange can remove and
                // add listeners on it while this loop runs over the earlier snapshot.
                for (QueryListener listener: listeners) {
                    // Uses the cache first and falls back to the database.
                    ModelAssociation assoc = getModelAssociation(
                        listener.mModelAssocId);
                    PropertyFormula formula =
                        assoc.getPropertyFormulae().get(
                                listener.mProperty);
                    // Only a RuntimeQuery derives its text from the object; other formula kinds
                    // cannot change when the object changes.
                    if (formula instanceof RuntimeQuery) {
                        // Note: listener.mQueryText should not be null
                        //       if the runtime query has been evaluated.
                        String topologyQuery =
                            ((RuntimeQuery)formula).getTopologyQuery(obj);
                        // The text the listener was registered with, compared below against the
                        // text computed from the changed object.
                        String queryText = listener.mQueryText;
                        if (queryText == null && topologyQuery != null) {
                            handleRuntimeQueryChange(listener, assoc,
                                    listener.mProperty, (RuntimeQuery)formula, obj);
                        } else if (queryText != null && !queryText.equals(
                                topologyQuery)) {
                            //
                            // Remove the existing listener, run the new query and
                            // merge updated properties, and add a new listener.
                            //
                            handleRuntimeQueryChange(listener, assoc,
                                    listener.mProperty, (RuntimeQuery)formula, obj);
                        }
                    }
                }
            }
        }
    }

    /**
     * The factory methods return new, unsaved instances; an id is assigned on the first persist.
     */
    public ModelAssociation createModelAssociation()
    {
        return new ModelAssociationImpl();
    }

    public ConstantValue createConstantValue()
    {
        return new ConstantValueImpl();
    }

    public TopologyQuery createTopologyQuery()
    {
        return new TopologyQueryImpl();
    }

    public CriteriaQuery createCriteriaQuery()
    {
        return new CriteriaQueryImpl();
    }

    public InstanceSpecificQuery createInstanceSpecificQuery()
    {
        return new InstanceSpecificQueryImpl();
    }

    /**
     * Forces a save as the current version, marked as user-created. The cache is not updated here;
     * that happens in sendNotification when a config.object.modified notification for the
     * association arrives.
     */
    public ModelAssociation saveModelAssociation(ModelAssociation association)
    {
        return persistAssociation(association,
                HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT,
                true);
    }

    /**
     * Reads from the database, bypassing mAssociations, and clears the managed flag.
     * sendNotification checks that flag to decide whether to swap in a reloaded instance. Returns
     * null when no row has this id.
     */
    public ModelAssociation editModelAssociation(String id)
    {
        ModelAssociationImpl association = loadModelAssociation(id);
        if (association != null) {
            association.setManaged(false);
        }
        return association;
    }

    /**
     * Same operation and flags as saveModelAssociation.
     */
    public ModelAssociation importAssocation(ModelAssociation association)
    {
        return persistAssociation(association,
                HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    /**
     * Forced delete of the current version; deletion cleanup happens in sendNotification on
     * config.object.deleted.
     */
    public void deleteModelAssociation(ModelAssociation association)
    {
        persistAssociation(association,
                HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE,
                true);
    }

    /**
     * Loads the association from the database by id and then deletes it through the object
     * overload.
     */
    public void deleteModelAssociation(String id)
    {
        deleteModelAssociation(
            editModelAssociation(id));
    }

    /**
     * A live view of the concurrent map's values: it reflects later additions and removals, and
     * its iterators do not throw on concurrent change.
     */
    public Collection<ModelAssociation> getAllModelAssociations()
    {
        return mAssociations.values();
    }

    /**
     * Reads every association with the "currentVersion" argument and marks each one managed. The
     * full map is built first and then replaces the cache contents. This does not register
     * listeners; the HA handler also uses it to reload.
     */
    private void loadAllModelAssociations()
    {
        List<ModelAssociationImpl> associations =
            HibernateHelper.<ModelAssociationImpl>runQuery(
                mSessionFactory, "from ModelAssociationImpl",
                null, "currentVersion");
        Map<String, ModelAssociation> assocsById =
            new HashMap<String, ModelAssociation>(4);
        for (ModelAssociationImpl association: associations) {
            association.setManaged(true);
            assocsById.put(association.getID(), association);
        }
        mAssociations.clear();
        mAssociations.putAll(assocsById);
    }

    /**
     * Cache first, then the database. A database hit is returned but not added to the cache.
     * Returns null when neither has the id.
     */
    public ModelAssociation getModelAssociation(String id)
    {
        ModelAssociation association = mAssociations.get(id);
        if (association != null) {
            return association;
        }

        return loadModelAssociation(id);
    }

    /**
     * Queries by mId with the "currentVersion" argument and returns the first row, marked managed,
     * or null for no rows.
     */
    private ModelAssociationImpl loadModelAssociation(String id)
    {
        List<ModelAssociationImpl> associations =
            HibernateHelper.<ModelAssociationImpl>runQuery(
            mSessionFactory, "from ModelAssociationImpl where mId = :id",
            Collections.singletonMap("id", id), "currentVersion");
        if (associations != null && !associations.isEmpty()) {
            associations.get(0).setManaged(true);
            return associations.get(0);
        }

        return null;
    }

    /**
     * Gives the association a random UUID id if it has none, validates it, then hands it to
     * HibernateHelper with this service as broadcaster. Validation failures throw
     * InvalidConfigurationException before anything is persisted.
     */
    protected ModelAssociation persistAssociation(
        ModelAssociation association, HibernateHelper.OperationVersionable operation,
        boolean isUserCreated)
    {
        ModelAssociation persistedAssociation = null;

        // The cast expects the ModelAssociationImpl that createModelAssociation returns. The id is
        // set before validation, so it stays set even when validation fails.
        if (association.getID() == null) {
            ((ModelAssociationImpl)association).setID(UUID.randomUUID().toString());
        }

        // Runs before the persist, so an invalid association never reaches the database.
        validateModelAssociation(association);

        persistedAssociation = (ModelAssociation) HibernateHelper.persist(
            operation, mSessionFactory, association, this, isUserCreated,
            Service.DYNAMIC_MODEL);
        return persistedAssociation;
    }

    /**
     * The checks run in order and the first failure throws. For example, an empty name is reported
     * even when the source query is also missing.
     */
    private void validateModelAssociation(ModelAssociation association)
        throws InvalidConfigurationException
    {
        if (!validateMandatoryString(association.getName())) {
            throw new InvalidConfigurationException("No 'name' specified.");
        } else if (association.isCreateSource() &&
                   !(association.getSource() instanceof CriteriaQuery)) {
            // createSourceObject casts the source to CriteriaQuery and copies its criteria into a
            // new object, so source creation needs that query kind.
            throw new InvalidConfigurationException("The source query must be " +
                    "a CriteriaQuery if the source is to be created.");
        } else if (association.getSource() == null ||
                !validateMandatoryString(association.getSource().getTopologyQuery())) {
            // A null source or an empty query text both fail here.
            throw new InvalidConfigurationException("No source query specified.");
        } else if (association.getPropertyFormulae() == null ||
                   association.getPropertyFormulae().isEmpty()) {
            // A null or empty formula map fails, because without formulae there is nothing to
            // write to source objects.
            throw new InvalidConfigurationException("No property formulae specified.");
        }
    }

    /**
     * Accepts any non-null, non-empty string; whitespace such as " " passes.
     */
    private boolean validateMandatoryString(String value)
    {
        return value != null && value.length() > 0;
    }

    /**
     * This override is required to handle the model association Hibernate
     * notifications differently.
     */
    @Override
    public void sendNotification(Notification notify)
    {
        // A LocalWrapperNotification is unwrapped only to inspect its payload. The original notify
        // object is what gets forwarded to super.
        Notification notification = null;

        if(notify instanceof LocalWrapperNotification)
        {
            notification =
            	((LocalWrapperNotification)notify).getWrapNotification();
        }
        else
        {
            notification = notify;
        }

        // Notifications not carrying a ModelAssociationImpl pass through unchanged.
        if (!(notification.getUserData() instanceof ModelAssociationImpl)) {
            super.sendNotification(notify);
            return;
        }

        ModelAssociationImpl obj =
            (ModelAssociationImpl) notification.getUserData();
        String id = obj.getID();
        // An unmanaged instance, such as one from editModelAssociation, is replaced by a fresh
        // database copy when the version ids match. When they differ, the notified object is kept.
        if (!obj.isManaged()) {
            ModelAssociationImpl newObj = loadModelAssociation(id);
            if (newObj != null && ((Versionable)newObj).getVersionID().equals(
                    ((Versionable)obj).getVersionID())) {
                notification.setUserData(newObj);
                obj = newObj;
            }
        }

        // On modification, the old listeners are stopped and the new definition is processed
        // before the notification is forwarded.
        if (notification.getType().equals("config.object.modified")) {
            CAT.debug("Updated config cache with object: " + obj);
            handleModelAssociationChange(obj);
            mAssociations.put(obj.getID(), obj);
        }

        super.sendNotification(notify);

        // Deletion cleanup runs only after the notification has been forwarded.
        if (notification.getType().equals("config.object.deleted")) {
            handleModelAssociationDeletion(obj);
            mAssociations.remove(obj.getID());
            mPendingAssociations.remove(obj.getID());
            CAT.debug("Removed deleted object from cache: " + obj);
        }
    }

    /**
     * A non-forced save as current, not user-created. The same id assignment and validation as the
     * other save paths apply.
     */
    public void deployObject(Object object, String cartridgeName,
            String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        persistAssociation((ModelAssociation)object,
            HibernateHelper.OperationVersionable.SAVE_MAKE_CURRENT, false);
    }

    /**
     * Deletes directly, without id assignment or validation; isForUpgrade is not used.
     */
    public void undeployObject(Object object, String cartridgeName,
            String cartridgeVersion, String username, boolean isForUpgrade)
            throws DeploymentSupportException
    {
        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT, mSessionFactory,
                object, this, false, Service.DYNAMIC_MODEL);
    }

    /**
     * Forced delete of the current version, not user-created.
     */
    public void undeployObjectClean(Object object, String cartridgeName,
            String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE,
            mSessionFactory, object, this, false, Service.DYNAMIC_MODEL);
    }

    /**
     * Forced save as current, user-created, like importAssocation.
     */
    public void importObject(Object object, String username)
        throws DeploymentSupportException
    {
        persistAssociation((ModelAssociation)object,
            HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    /**
     * Forced save as current, but not user-created.
     */
    public void forceDeployObject(Object object, String cartridgeName,
                                  String cartridgeVersion, String username)
            throws DeploymentSupportException
    {
        persistAssociation((ModelAssociation)object,
                HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false);
    }

    /**
     * Cache, then database; may return null.
     */
    public EntityInfo getByID(String id) throws ServiceLayerException
    {
        return getModelAssociation(id);
    }

    /**
     * Class to handle the processing necessary with HA membership changes.
     */
    private class HAMembershipEventHandler
        extends HibernateHelper.HAEventAdapter
    {
        /**
         * Snapshot of the cached associations keyed by id, for the HA adapter to compare versions.
         */
        @Override
        protected Map< String, ? extends Versionable > getCurrentVersionables()
        {
            return getAllConfigObjs();
        }

        /**
         * Replaces the cache from the database, then returns a snapshot. Listeners are not rebuilt
         * here.
         */
        @Override
        protected Map< String, ? extends Versionable >
        reloadVersionablesFromDatabase()
        {
            loadAllModelAssociations();
            return getAllConfigObjs();
        }

        /**
         * Copies into a new map, so the adapter's result does not change with the live cache. Each
         * association is cast to Versionable.
         */
        private Map< String, ? extends Versionable > getAllConfigObjs()
        {
            Map< String, Versionable > configObjs =
                new HashMap< String, Versionable >(4);
            for (ModelAssociation association : getAllModelAssociations()) {
                configObjs.put(
                    association.getID(), (Versionable)association);
            }
            return configObjs;
        }

        /**
         * The outer service is the broadcaster the adapter uses.
         */
        @Override
        protected NitrogenBroadcastingService getMBean()
        {
            return DynamicModelService.this;
        }
    }

    /**
     * Each association is processed on its own. A failure stores String.valueOf(e), the exception
     * class name and message, in the pending map so checkPendingAssociations retries it.
     */
    private void processAllModelAssociations()
    {
        for (ModelAssociation assoc: mAssociations.values()) {
            try {
                processModelAssociation(assoc);
            } catch (Exception e) {
                CAT.ignoreException("Failed to process association", e);
                mPendingAssociations.put(assoc.getID(), String.valueOf(e));
            }
        }
    }

    /**
     * Applies every association to those of the given objects that its source query selects; a
     * failing association is logged and the others still run.
     */
    public void processTopologyObjects(Set<TopologyObject> toset)
    {
        // Runs each association's full source query and keeps only the objects also in toset.
        // Unlike processAllModelAssociations, a failure here is not recorded as pending.
        for (ModelAssociation assoc: mAssociations.values()) {
            try {
                Set<TopologyObject> sourceObjects =
                    runQuery(assoc, null, null, assoc.getSource().getTopologyQuery());
                // runQuery gives an empty set for a null query text; this check covers a null from
                // the query service.
                if (sourceObjects == null) {
                    continue;
                }
                // retainAll changes the set it is called on, so a copy keeps the query service's
                // result unchanged.
                Set<TopologyObject> matched = new HashSet<TopologyObject>(sourceObjects);
                matched.retainAll(toset);
                if (!matched.isEmpty()) {
                    processSourceObjects(assoc, matched);
                }
            } catch (Exception e) {
                CAT.ignoreException("Failed to process association", e);
            }
        }
    }

    /**
     * Runs the source query, registers a source listener when the association does not create its
     * source, then fills properties on every source object. When nothing matches and the
     * association creates its source, a source object is created only if a target query finds
     * something. Exceptions propagate to the caller, which records the association as pending.
     */
    private void processModelAssociation(ModelAssociation assoc)
        throws Exception
    {
        //
        // Process the source query and construct listeners (if necessary)
        // for the query results.
        //
        String sourceQuery = assoc.getSource().getTopologyQuery();
        // Null scope and property name make runQuery log a failure under invalidSourceQuery before
        // rethrowing.
        Set<TopologyObject> sourceObjects = runQuery(assoc, null, null, sourceQuery);
        // A source listener has a null source id and null property. reevaluateModelAssociation
        // treats a null property as the source query case.
        if (!assoc.isCreateSource()) {
            createQueryListener(assoc, null, null, sourceQuery, sourceObjects);
        }

        // A null or empty result with no source creation leaves only the source listener in place.
        if (sourceObjects != null && !sourceObjects.isEmpty()) {
            processSourceObjects(assoc, sourceObjects);
        } else if (assoc.isCreateSource()) {
            //
            // A target query of type ModelQuery needs to match in
            // order to facilitate a source object creation.  Without
            // this requirement there is no connection between source
            // and target objects.
            //
            TopologyObject sourceObj = null;
            try {
                // hasTargetObjects also registers listeners on the target queries it runs.
                if (hasTargetObjects(assoc)) {
                    // At least one target query has results
                    sourceObj = createSourceObject(assoc);
                }
            } catch (QueryVerificationException qve) {
                // There was an unsupported query, so go ahead and try and
                // create the source object to see if that works.
                CAT.ignoreException("Target query without source failed.  " +
                        "Creating source...", qve);
                // A creation failure here, such as an IllegalArgumentException from non-equality
                // criteria, propagates to the caller.
                sourceObj = createSourceObject(assoc);
            }
            // sourceObj stays null when no target query matched.
            if (sourceObj != null) {
                processSourceObjects(assoc, Collections.singleton(sourceObj));
            }
        }
    }

    /**
     * Checks ModelQuery formulae in map iteration order and registers a listener with no source
     * object for each one run. It returns at the first non-empty result, so later formulae get no
     * listener here. Such a listener's later re-evaluation passes a null object to
     * updateAssociation, which creates the source object.
     */
    private boolean hasTargetObjects(ModelAssociation assoc) throws Exception
    {
        //
        // When doing this check to see if the target is present, create a
        // listener for those objects.
        //
        for (Map.Entry<String, PropertyFormula> entry:
            assoc.getPropertyFormulae().entrySet()) {
            if (entry.getValue() instanceof ModelQuery) {
                String targetQuery =
                    ((ModelQuery)entry.getValue()).getTopologyQuery();
                try {
                    Set<TopologyObject> targetObjects =
                        mQueryService.queryTopologyObjects(targetQuery, null);

                    // Save result here, need to get the cache listener to
                    // receive notifications.
                    createQueryListener(
                   		assoc, null, entry.getKey(), targetQuery, targetObjects);
                    if (!targetObjects.isEmpty()) {
                        return true;
                    }
                } catch (IllegalArgumentException iae) {
                    // Only IllegalArgumentException is logged here before being rethrown; other
                    // exceptions propagate without logging.
                    CAT.logOnce("invalidTargetQuery",
                                new Object[] {assoc.getID(), assoc.getName(),
                                entry.getKey()}, iae);
                    throw iae;
                }
            }
        }

        // No target objects found
        return false;
    }

    /**
     * Runs a query scoped to the source object's unique id, or unscoped when scope is null. A null
     * query returns an immutable empty set. A failure is logged in one of three ways and always
     * rethrown.
     */
    private Set<TopologyObject> runQuery(ModelAssociation assoc,
        TopologyObject scope, String propertyName, String query) throws Exception
    {
        if (query == null) {
            return Collections.emptySet();
        }

        try {
            return mQueryService.queryTopologyObjects(query,
                scope != null ? scope.getUniqueId() : null);
        } catch (Exception e) {
            // Missing types only produce an ignored-exception log. Otherwise a null propertyName
            // means the source query failed, and a non-null one means a target query failed.
            if (isMissingTypeException(e)) {
                CAT.ignoreException("Missing topology type in query: " + query, e);
            } else if (propertyName == null) {
                CAT.logOnce("invalidSourceQuery",
                    new Object[] {assoc.getID(), assoc.getName(), e});
            } else {
                CAT.logOnce("invalidTargetQuery", new Object[] {assoc.getID(),
                    assoc.getName(), propertyName, e});
            }
            throw e;
        }
    }

    /**
     * Example: a wrapper caused by another exception, itself caused by
     * TopologyTypeNotFoundException, counts as a missing type.
     */
    private boolean isMissingTypeException(Exception e)
    {
        return findRootCause(e) instanceof TopologyTypeNotFoundException;
    }

    /**
     * Follows getCause until it is null or the throwable is its own cause, and returns the last
     * throwable reached.
     */
    private Throwable findRootCause(Throwable t)
    {
        do {
            Throwable cause = t.getCause();
            if (cause == null || cause == t) {
                return t;
            }
            t = cause;
        } while (true);
    }

    /**
     * For each source object, builds a property-to-delta map from the ModelQuery formulae, makes
     * sure a listener exists, then applies the map. A RuntimeException is logged once and
     * processing continues with the next object. Checked exceptions end the loop and reach the
     * caller.
     */
    private void processSourceObjects(ModelAssociation assoc,
            Set<TopologyObject> sourceObjects) throws Exception
    {
        for (TopologyObject sourceObj: sourceObjects) {
            Map<String, QueryResultDelta> updates =
                new HashMap<String, QueryResultDelta>(4);
            try {
                for (Map.Entry<String, PropertyFormula> entry:
                    assoc.getPropertyFormulae().entrySet()) {
                    String propertyName = entry.getKey();
                    PropertyFormula formula = entry.getValue();
                    // ConstantValue and other non-query formulae are skipped here; constants are
                    // applied only in createSourceObject.
                    if (formula instanceof ModelQuery) {
                        String targetQuery = null;
                        // A RuntimeQuery is also a ModelQuery here, but its text is computed from
                        // the source object, so it is checked first.
                        if (formula instanceof RuntimeQuery) {
                            targetQuery = ((RuntimeQuery) formula).getTopologyQuery(sourceObj);
                        } else {
                            targetQuery = ((ModelQuery) formula).getTopologyQuery();
                        }

                        Set<TopologyObject> targetObjects = null;
                        try {
                            // Target queries are scoped to the source object's unique id.
                            targetObjects = runQuery(assoc, sourceObj, propertyName, targetQuery);
                        } catch (QueryVerificationException qve) {
                            // A failing runtime query skips just this property: no update and no
                            // listener. Other formulae of the same object still run.
                            if ((formula instanceof RuntimeQuery)) {
                                // RuntimeQuery verification failed.  Log
                                // this once and don't create a listener for
                                // this query
                                CAT.ignoreException("Runtime query failed.", qve);
                                CAT.logOnce("runtimeQueryFailed",
                                    new Object[] {assoc.getName(), assoc.getID(),
                                    sourceObj.get("longName"),
                                    sourceObj.getUniqueId(), targetQuery});
                                continue;
                            } else {
                                // Rethrow for non-runtime queries
                                throw qve;
                            }
                        }
                        // Every result counts as added and nothing as removed. updateProperty
                        // removes nothing, so a many-valued property keeps its existing values and
                        // gains the results: current [X] with results {Y} becomes {X, Y}.
                        QueryResultDelta delta = new QueryResultDelta(
                                targetObjects, null);
                        updates.put(propertyName, delta);

                        // Matches on association, source object id and property, so reprocessing
                        // the same object reuses its listener.
                        QueryListener listener = getQueryListener(assoc,
                                sourceObj, propertyName);
                        if (listener == null) {
                            //
                            // Since a listener was not previously
                            // created (if this is a target query) we
                            // create a new one now.
                            //
                            createQueryListener(assoc, sourceObj.getUniqueId(),
                                    propertyName, targetQuery, targetObjects);
                        } else {
                            // Later deltas are computed against these fresh results.
                            listener.mQueryResults = targetObjects;
                        }
                    }
                }

                // An empty updates map leaves the object untouched.
                updateAssociation(assoc, sourceObj, updates);
            } catch (RuntimeException e) {
                // Log the exception and continue processing.
                CAT.logOnce("errorProcessingSourceObject", new Object[] {assoc.getName(),
                    assoc.getID(),
                    mTopologyService.getDisplayableName(sourceObj, true),
                    sourceObj.getUniqueId()}, e);
            }
        }
    }

    /**
     * Builds a listener seeded with the current results, registers it with the query service when
     * there is query text, and adds it to the association's list. A runtime formula with a source
     * object is also indexed by that object's id for handleNotification. Returns the new listener.
     */
    private QueryListener createQueryListener(ModelAssociation assoc,
        String sourceObjId, String property, String queryText,
        Set<TopologyObject> results)
    {
        QueryListener listener =
            new QueryListener(assoc.getID(), sourceObjId, property, queryText);
        listener.setQueryResults(results);
        // A listener with null text is still tracked in the lists but never receives cache
        // notifications.
        if (queryText != null) {
            mQueryService.registerQueryCacheListener(listener, queryText, sourceObjId);
        }

        List<QueryListener> listeners = mListeners.get(assoc.getID());
        // If putIfAbsent finds a list another thread already inserted, that list is used, so no
        // listener is lost to a replaced list.
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<QueryListener>();
            List<QueryListener> oldListeners = mListeners.putIfAbsent(
                    assoc.getID(), listeners);
            if (oldListeners != null) {
                listeners = oldListeners;
            }
        }
        listeners.add(listener);

        //
        // Associate runtime queries with the object they were instantiated on.
        //
        if (sourceObjId != null && assoc.getPropertyFormulae().get(property) instanceof RuntimeQuery) {
            listeners = mRuntimeQueries.get(sourceObjId);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<QueryListener>();
                List<QueryListener> oldListeners = mRuntimeQueries.putIfAbsent(
                        sourceObjId, listeners);
                if (oldListeners != null) {
                    listeners = oldListeners;
                }
            }
            listeners.add(listener);
        }

        return listener;
    }

    /**
     * Removes the listener from both indexes and deregisters it. Lists that become empty stay in
     * the maps.
     */
    private void removeQueryListener(QueryListener listener)
    {
        List<QueryListener> listeners = mListeners.get(listener.mModelAssocId);
        if (listeners != null) {
            listeners.remove(listener);
        }
        if (listener.mSourceObject != null) {
            listeners = mRuntimeQueries.get(listener.mSourceObject);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
        mQueryService.deregisterQueryCacheListener(listener);
    }

    /**
     * Both the source id and the property must match, null to null or equal strings. Example: a
     * null object and null property find the association's source listener. Returns the first
     * match, or null.
     */
    private QueryListener getQueryListener(ModelAssociation assoc,
        TopologyObject sourceObject, String propertyName)
    {
        List<QueryListener> listeners = mListeners.get(assoc.getID());
        String sourceId = sourceObject != null ? sourceObject.getUniqueId() : null;
        if (listeners != null) {
            for (QueryListener listener: listeners) {
                if (((sourceId == null && listener.mSourceObject == null) ||
                        (sourceId != null && sourceId.equals(listener.mSourceObject))) &&
                    ((propertyName == null && listener.mProperty == null) ||
                        (propertyName != null && propertyName.equals(listener.mProperty)))) {
                    return listener;
                }
            }
        }

        return null;
    }

    /**
     * Returns every listener of the association whose source id equals this object's, in list
     * order. The result is a new list and is never null.
     */
    private List<QueryListener> getQueryListener(ModelAssociation assoc,
        TopologyObject sourceObject)
    {
        assert(sourceObject != null);
        List<QueryListener> listeners = mListeners.get(assoc.getID());
        List<QueryListener> sourceListeners = new ArrayList<QueryListener>();
        String sourceId = sourceObject.getUniqueId();
        if (listeners != null) {
            for (QueryListener listener: listeners) {
                if (sourceId.equals(listener.mSourceObject)) {
                    sourceListeners.add(listener);
                }
            }
        }

        return sourceListeners;
    }

    /**
     * Create a topology object created from the criteria query modeled by
     * CriteriaQuery.
     */
    private TopologyObject createSourceObject(ModelAssociation assoc)
    {
        // Looks up the type named in the criteria query and creates an object shell of it. Each
        // criterion must be an Equals comparison and not an expression. For example, criterion
        // name Equals "x" sets "name" to "x". Any other criterion throws IllegalArgumentException.
        CriteriaQuery sourceQuery = (CriteriaQuery) assoc.getSource();
        TopologyType sourceType  =
            mTopologyService.getType(sourceQuery.getTopologyType());
        TopologyObject obj = mTopologyService.getObjectShell(sourceType);
        for (QueryCriterion criterion: sourceQuery.getCriteria()) {
            if (QueryCriterion.Comparator.Equals.equals(
                    criterion.getComparator()) && !criterion.isExpression()) {
                obj.set(criterion.getName(), criterion.getValue());
            } else {
                throw new IllegalArgumentException("Source object can only " +
                        "be created from a query with equality operators and no" +
                        "expressions.");
            }
        }

        // Constants are applied after the criteria, so a constant for the same property overwrites
        // the criterion's value.
        for (Map.Entry<String,PropertyFormula> entry:
                assoc.getPropertyFormulae().entrySet()) {
            if (entry.getValue() instanceof ConstantValue) {
                obj.set(entry.getKey(),
                        ((ConstantValue) entry.getValue()).getValue());
            }
        }

        // Returns the object produced by mergeData, not the shell.
        return mTopologyService.mergeData(obj);
    }

    /**
     * One registered query: association id, source object id (null for association-wide queries),
     * property (null for the source query), query text, last results and an invalidation flag. The
     * outer class reads and writes these fields directly.
     */
    private class QueryListener implements QueryCacheListener
    {
        String mModelAssocId;
        String mSourceObject;
        String mProperty;
        String mQueryText;
        Set<TopologyObject> mQueryResults;
        /**
         * Set by the first notification and cleared when re-evaluation begins, so a burst of
         * notifications yields one scheduled job.
         */
        AtomicBoolean mIsInvalidated = new AtomicBoolean(false);

        public QueryListener(String id, String sourceObject, String property,
            String queryText)
        {
            super();
            mModelAssocId = id;
            mSourceObject =  sourceObject;
            mProperty = property;
            mQueryText = queryText;
        }


        public Set<TopologyObject> getQueryResults()
        {
            return mQueryResults;
        }

        public void setQueryResults(Set<TopologyObject> queryResults)
        {
            mQueryResults = queryResults;
        }

        public boolean isInvalidated()
        {
            return mIsInvalidated.get();
        }

        public void setInvalidated(boolean isInvalidated)
        {
            mIsInvalidated.set(isInvalidated);
        }

        /**
         * getAndSet lets only the first notification since the last re-evaluation schedule one.
         * Notifications arriving while the flag is set are dropped, because the pending run will
         * query current data.
         */
        public void performNotify()
        {
            if (!mIsInvalidated.getAndSet(true)) {
                scheduleReEvaluation(this);
            }
        }
    }

    /**
     * Determine the appropriate interval in which to process the query
     * and execute the delayed processing.
     */
    private void scheduleReEvaluation(final QueryListener listener)
    {
        // A negative association delay falls back to the default. Example: delay -1 with default
        // 5000 runs the job 5000 ms from now.
        final ModelAssociation assoc = getModelAssociation(listener.mModelAssocId);
        long updateDelay = assoc.getUpdateDelay();
        if (updateDelay < 0) {
            updateDelay = mDefaultDelay;
        }

        // A failed re-evaluation marks the association pending, so the periodic check stops and
        // rebuilds it.
        Schedulable scheduledTask = new Schedulable() {
            public void execute(long scheduledTime)
            {
                try {
                    reevaluateModelAssociation(listener);
                } catch (Exception e) {
                    CAT.ignoreException("Reevaluation of association failed.",
                                        e);
                    mPendingAssociations.put(assoc.getID(), String.valueOf(e));
                }
            }
        };

        // A zero delay runs synchronously on the thread that delivered the notification.
        if (updateDelay == 0) {
            scheduledTask.execute(System.currentTimeMillis());
            return;
        }

        // The counter makes each name unique, so the already-scheduled exception is only logged.
        try {
        mScheduler.scheduleOnce(JOBNAME_PREFIX+listener.mModelAssocId+':'+
            listener.mSourceObject+':'+mJobCount.getAndIncrement(), scheduledTask,
            System.currentTimeMillis() + updateDelay);
        } catch (InternalSchedulerException e) {
            // This should not be an exception with the current jobname
            // scheme, but the call does throw it
            CAT.ignoreException("Task to evaluate association is already scheduled.", e);
        }
    }

    /**
     * Reruns the listener's query and applies the difference from its previous results. For the
     * source query, dropped source objects lose their filled values and new ones are processed
     * like at startup. For a target query, only the one property is updated. The new results are
     * stored last.
     */
    private void reevaluateModelAssociation(QueryListener listener)
        throws Exception
    {
        // Cleared before querying, so a change arriving during this run schedules another one.
        listener.setInvalidated(false);

        ModelAssociation assoc = getModelAssociation(listener.mModelAssocId);

        TopologyObject sourceObj = null;
        // Source listeners and those from hasTargetObjects have no source object.
        if (listener.mSourceObject != null) {
            sourceObj =
                mTopologyService.getObject(listener.mSourceObject);
        }

        Set<TopologyObject> newResults;
        try {
            newResults = mQueryService.queryTopologyObjects(listener.mQueryText,
               sourceObj != null ? sourceObj.getUniqueId() : null);
        } catch (Exception e) {
            // Log the failure and skip this reevaluation.
            CAT.log("queryReevaluationFailed",
                    new Object[] {assoc.getName(), assoc.getID(), listener.mQueryText}, e);
            // Returning here leaves mQueryResults unchanged, so the next run compares against the
            // older results.
            return;
        }

        // Example: old source results {A, B}, new {B, C}: A's properties are cleared and its
        // listeners removed, and C is processed.
        if (listener.mProperty == null) {
            //
            // This is the source query, find the delta and process
            // necessary creates and destroys.
            //
            QueryResultDelta delta = compareQueryResults(
                    listener.getQueryResults(), newResults);

            //
            // Potential source objects to destroy.
            //
            for (TopologyObject sourceObject: delta.getObjectsRemoved()) {
                // Each of the object's listeners contributes a delta that removes everything it
                // last found.
                List<QueryListener> listeners = getQueryListener(assoc, sourceObject);
                Map<String, QueryResultDelta> updates =
                    new HashMap<String, QueryResultDelta>(4);
                for (QueryListener sourceListener: listeners) {
                    updates.put(sourceListener.mProperty,
                            new QueryResultDelta(null, sourceListener.mQueryResults));
                    removeQueryListener(sourceListener);
                }
                // Applied after the listeners are gone, so these removals trigger no further
                // re-evaluations.
                updateAssociation(assoc, sourceObject, updates);
            }

            //
            // Create objects for those added.
            //
            processSourceObjects(assoc, delta.getObjectsAdded());
        } else {
            // Note: sourceObj can be null in some circumstances
            QueryResultDelta delta = compareQueryResults(
                listener.getQueryResults(), newResults);

            // Update association only if there are actual changes
            if (!delta.getObjectsAdded().isEmpty() ||
                !delta.getObjectsRemoved().isEmpty()) {
                // With a null sourceObj and source creation enabled, updateAssociation creates the
                // source object and returns it. Without source creation it returns null.
                sourceObj = updateAssociation(assoc, sourceObj,
                    Collections.singletonMap(listener.mProperty, delta));
                // If a create occurred, need to link the listener to the
                // newly created objects
                if (sourceObj != null) {
                    // The listener is then tied to the created object, and later runs are scoped
                    // to it.
                    listener.mSourceObject = sourceObj.getUniqueId();
                }
            }
        }
        // Stored even when nothing changed or the update found no source object.
        listener.mQueryResults = newResults;
    }

    /**
     * Applies property deltas to one object inside a topology service action and returns the
     * resulting object. Empty updates return obj unchanged, even null. A null obj is logged and
     * null is returned, unless the association creates its source, in which case a new source
     * object is made.
     */
    private TopologyObject updateAssociation(final ModelAssociation assoc,
        TopologyObject obj, final Map<String, QueryResultDelta> updates)
    {
        if (updates.isEmpty()) {
            return obj;
        }

        if (obj == null) {
            if (!assoc.isCreateSource()) {
                CAT.log("noSourceObject", new Object[] {assoc.getName(),
                        assoc.getID()});
                return null;
            }
            obj = createSourceObject(assoc);
        }
        return mTopologyService.performAction(obj,
                new UpdateAction<TopologyObject>() {

            public TopologyObject performAction(TopologyObject origObj)
            {
                // Changes are made on the object from beginUpdate. If nothing changes, endUpdate
                // is never called and the original is returned.
                TopologyObject obj =
                    mTopologyService.beginUpdate(origObj);

                boolean modified = false;
                for (Map.Entry<String, QueryResultDelta> entry:
                                                    updates.entrySet()) {
                    // The non-short-circuit |= makes every property update run even after an
                    // earlier one reported a change.
                    modified |= updateProperty(obj, entry.getKey(),
                                               entry.getValue());
                }

                if (!modified) {
                    // Nothing changed, just return the original object
                    if (Debug.DEBUG) {
                        CAT.debug("No change required for object " +
                                obj + ".  ModelAssociation=" + assoc);
                    }
                    return origObj;
                }
                obj = mTopologyService.endUpdate(obj);
                // The per-property listing is built only when Debug.DEBUG is set.
                if (Debug.DEBUG) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Applied delta to object ").append(obj.getUniqueId()).append(":\n");
                    for (Map.Entry<String, QueryResultDelta> entry: updates.entrySet()) {
                        msg.append("    ").append(entry.getKey()).append("-\n");
                        for (TopologyObject topObj: entry.getValue().getObjectsAdded()) {
                        msg.append("        ").append("Added ").append(topObj.getUniqueId());
                            msg.append(": ");
                            msg.append(topObj.get("longName"));
                            msg.append('\n');
                        }
                        for (TopologyObject topObj: entry.getValue().getObjectsRemoved()) {
                            msg.append("        ").append("Removed ").append(topObj.getUniqueId());
                            msg.append(": ");
                            msg.append(topObj.get("longName"));
                            msg.append('\n');
                        }
                    }
                    CAT.debug(msg.toString());
                }
                return obj;
            }

            // Returns true when the property value changed. A many-valued property becomes a set:
            // removals first, then additions, and duplicates and order are lost. Example: [X, Y]
            // with removed {Y} and added {Z} becomes {X, Z}.
            private boolean updateProperty(TopologyObject obj,
                String propertyName, QueryResultDelta delta)
            {
                Set<TopologyObject> added = delta.getObjectsAdded();
                Set<TopologyObject> removed = delta.getObjectsRemoved();
                if (added.isEmpty() && removed.isEmpty()) {
                    // No update required
                    return false;
                }

                boolean modified = false;
                TopologyProperty prop =
                    (TopologyProperty) obj.getType().getProperty(propertyName);
                if (prop.isMany()) {
                    Set<TopologyObject> propVal = new HashSet<TopologyObject>(
                            (List<TopologyObject>) (List<?>) obj.getList(prop));
                    modified = propVal.removeAll(removed);
                    modified |= propVal.addAll(added);
                    obj.set(prop, new ArrayList(propVal));
                } else {
                    // A single-valued property gets a warning when more than one object is added,
                    // or when the current value is not among them. Example: added {P, Q} with
                    // current P logs the warning and keeps P. With current R, one of P or Q from
                    // the set iterator replaces it.
                    if (!added.isEmpty()) {
                        TopologyObject curVal =
                                (TopologyObject) obj.get(prop);
                        if ((added.size() > 1) || !added.contains(curVal)) {
                            CAT.log("singleValuedProperty",
                                    new Object[] {assoc.getName(), assoc.getID(),
                                    ((Type)prop.getContainingType()).getName(), prop.getName()});
                        }
                        if (!added.contains(curVal)) {
                            obj.set(prop, added.iterator().next());
                            modified = true;
                        }
                    }
                    // Unsets only when the current value is among the removed objects.
                    if (!removed.isEmpty() && removed.contains(obj.get(prop))) {
                        obj.unset(prop);
                        modified = true;
                    }
                }

                return modified;
            }
        });
    }

    /**
     * A utility class to allow passing of update information betweewn
     * method calls.
     */
    private static class QueryResultDelta
    {
        /**
         * The sets are stored as passed; a null becomes an empty set so callers can iterate
         * without checks.
         */
        private final Set<TopologyObject> mObjectsAdded;
        private final Set<TopologyObject> mObjectsRemoved;

        public QueryResultDelta(Set<TopologyObject> added,
                Set<TopologyObject> removed)
        {
            mObjectsAdded = added != null ? added : Collections.EMPTY_SET;
            mObjectsRemoved = removed != null ? removed : Collections.EMPTY_SET;
        }

        public Set<TopologyObject> getObjectsAdded()
        {
            return mObjectsAdded;
        }

        public Set<TopologyObject> getObjectsRemoved()
        {
            return mObjectsRemoved;
        }
    }

    /**
     * Added = new minus original, removed = original minus new, using TopologyObject equality.
     * Example: {A, B} to {B, C} gives added {C} and removed {A}.
     */
    private QueryResultDelta compareQueryResults(Set<TopologyObject> originalResults,
            Set<TopologyObject> newResults)
    {
        Set<TopologyObject> added = new HashSet<TopologyObject>(newResults);
        added.removeAll(originalResults);
        Set<TopologyObject> removed = new HashSet<TopologyObject>(originalResults);
        removed.removeAll(newResults);
        return new QueryResultDelta(added, removed);
    }

    /**
     * Iterates the concurrent map's keys, so removals and updates during the loop do not throw. An
     * id that no longer resolves is dropped. On failure the entry is rewritten with the latest
     * error.
     */
    protected void checkPendingAssociations()
    {
        for (String assocId: mPendingAssociations.keySet()) {
            try {
                ModelAssociation assoc = getModelAssociation(assocId);
                if (assoc != null) {
                    // Stopping first removes listeners left by an earlier partial run, so they are
                    // not registered twice. It also clears the pending entry, which a failure
                    // re-adds.
                    stopModelAssociation(assoc);
                    processModelAssociation(assoc);
                }
                mPendingAssociations.remove(assocId);
            } catch (Exception e) {
                mPendingAssociations.put(assocId, String.valueOf(e));
                CAT.ignoreException("Error processing model association.  " +
                                    "Association remains in the pending state.",
                                    e);
            }
        }
    }

    /**
     * Stops the listeners registered under this id, caches the new definition, then runs it. A
     * failure marks it pending.
     */
    private void handleModelAssociationChange(ModelAssociation assoc)
    {
        ModelAssociation orig = mAssociations.get(assoc.getID());
        if (orig != null) {
            stopModelAssociation(orig);
        }

        mAssociations.put(assoc.getID(), assoc);

        try {
            processModelAssociation(assoc);
        } catch (Exception e) {
            CAT.ignoreException("Failed to process association", e);
            mPendingAssociations.put(assoc.getID(), String.valueOf(e));
        }
    }

    /**
     * Stops the association and removes it from the cache; sendNotification also clears it from
     * both maps.
     */
    private void handleModelAssociationDeletion(ModelAssociation assoc)
    {
        //
        // Remove all listeners related to this association and allow the
        // cache service to throw them away.
        //
        stopModelAssociation(assoc);

        mAssociations.remove(assoc.getID());
    }

    /**
     * Removes the association's whole listener list in one step and deregisters each listener,
     * which also drops its runtime-index entry. Clears any pending error.
     */
    private void stopModelAssociation(ModelAssociation assoc)
    {
        List<QueryListener> listeners = mListeners.remove(assoc.getID());
        if (listeners != null) {
            for (QueryListener listener: listeners) {
                removeQueryListener(listener);
            }
        }

        mPendingAssociations.remove(assoc.getID());
    }

    /**
     * Runs the object's new runtime query, swaps the old listener for one on the new text, and
     * applies the difference between the old listener's results and the new ones. A failing new
     * query counts as an empty result, so every old value is removed.
     */
    private void handleRuntimeQueryChange(QueryListener listener,
            ModelAssociation assoc, String property, RuntimeQuery formula,
            TopologyObject sourceObject)
    {
        String newQuery = formula.getTopologyQuery(sourceObject);
        if (Debug.DEBUG) {
            CAT.debug("Processing query change for object " +
                    sourceObject.getUniqueId() + ".  New query: " + newQuery);
        }
        Set<TopologyObject> newResults = null;
        try {
            newResults = runQuery(assoc, sourceObject, property, newQuery);
        } catch (Exception e) {
            CAT.ignoreException(
                "Error running new runtime query.", e);
            newResults = Collections.emptySet();
        }
        //
        // Remove the existing listener, run the new query and merge updated
        // properties, and add a new listener.
        //
        removeQueryListener(listener);
        // The old listener's mQueryResults is still read below as the baseline after it has been
        // deregistered.
        createQueryListener(assoc, sourceObject.getUniqueId(), property,
            newQuery, newResults);
        // Example: old {T1, T2}, new {T2, T3} removes T1 and adds T3 on the property.
        updateAssociation(assoc, sourceObject, Collections.singletonMap(
            property, compareQueryResults(listener.mQueryResults, newResults)));
    }

    /**
     * This dumps the active model associations, and the model associations
     * deemed in error (and their reason).
     */
    @Override
    public void diagnosticSnapshot(PrintStream os)
    {
        // Active means cached and with no pending error.
        os.print("\nActive Model Associations:\n");
        for (ModelAssociation assoc: mAssociations.values()) {
            if (!mPendingAssociations.containsKey(assoc.getID())) {
                os.print("    " + assoc.getID() + ": " + assoc.getName() + "\n");
            }
        }

        // Pending ids are looked up in the cache and then the database. Ids that resolve to
        // nothing are left out of the listing.
        os.print("\nModel Associations that have encountered errors:\n");
        for (Map.Entry<String, String> entry: mPendingAssociations.entrySet()) {
            ModelAssociation assoc = getModelAssociation(entry.getKey());
            if (assoc != null) {
                os.print("    " + assoc.getID() + ": " + assoc.getName() +
                         " - " + entry.getValue() + "\n");
            }
        }
    }

    /**
     * The setters inject the collaborators used from startService on.
     */
    public void setTopologyService(TopologyServiceMBean topologyService)
    {
        mTopologyService = topologyService;
    }

    public void setQueryService(QueryServiceMBean queryService)
    {
        mQueryService = queryService;
    }

    public void setHaMembershipService(HAMembershipServiceMBean membershipService)
    {
        mHAMembershipService = membershipService;
    }

    public void setScheduler(QuartzSchedulerServiceMBean scheduler)
    {
        mScheduler = scheduler;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        mSessionFactory = sessionFactory;
    }
}
