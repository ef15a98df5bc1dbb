/*
 * Runs derivation rules against incoming metric data. Each persisted definition that has a current
 * version is loaded into a synchronized map keyed by id and started, and process() evaluates the
 * rulettes that the dependency graph reports as triggered by an incoming Node tree. The resulting
 * observations are cached and attached to that same tree. Definitions are read through Hibernate
 * sessions, while versioned saves and deletes go through HibernateHelper. Config-change
 * notifications carrying this service's name start, restart or stop running definitions, and
 * topology notifications only raise a flag that the periodic execute() callback consumes to
 * resynchronize every definition, stretching its period by a load factor while an earlier sync is
 * still running. startService must run before process or execute, since it creates the dependency
 * graph and fills the running map.
 */
package com.raldaro.nitro.service.derivation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.data.DataListener;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.cache.CacheServiceMBean;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.errors.noisy.OptionalDataMissingScriptServerException;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.TopologyChangeNotification;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.TopologyTypeChangeNotification;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.ObjectCloner;
import com.raldaro.nitro.service.util.ThreadLocalLogOncePolicy;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * @nitro.service partition.access="shared" startup.phase="1" stop.phase="1"
 *                partition.start.phase="PostCommit" partition.stop.phase="Pre"
 * 
 */
public class DerivationService extends AbstractNitrogenService implements DerivationServiceMBean, DataListener,
                Schedulable, NotificationListener, DeploymentSupport, NitrogenBroadcastingService
{
    /**
     * Shared by every instance through CAT; process() opens a logging session on it before
     * evaluating rulettes and releases it afterwards, so the logOnce calls made during one batch
     * fall inside that session on the calling thread.
     */
    private static final ThreadLocalLogOncePolicy sLogOncePolicy = new ThreadLocalLogOncePolicy();

    /**
     * Bound to the log-once policy above, so its logOnce calls depend on the session that
     * process() has open.
     */
    private static final LogCategory CAT = LogCategory.getInstance(DerivationService.class, sLogOncePolicy);

    // cache the collection of running derivations, keyed by definition ID
    private Map<String, ComplexDerivationDefinition> mDefinitions = Collections
                    .synchronizedMap(new HashMap<String, ComplexDerivationDefinition>(4));

    /**
     * Extracted once from the canonical factory service in its setter; used to create Nodes for
     * observations whose topology object is not yet in the incoming tree, and handed to rulettes
     * when they are armed and synced.
     */
    private CanonicalFactory mCanonicalFactory;

    private DataServiceMBean mDataServiceMBean;

    /**
     * Every read in this class opens and closes its own session; upgradeOldDefinitions is the only
     * method here that begins a transaction itself.
     */
    private SessionFactory mSessionFactory;

    private TopologyServiceMBean mTopologyServiceMBean;

    private ScheduleServiceMBean mScheduleServiceMBean;

    private QueryServiceMBean mQueryServiceMBean;

    private ScriptingServiceMBean mScriptingServiceMBean;

    private CacheServiceMBean mCacheServiceMBean;

    /**
     * Created anew on each startService call and null before the first one; process() asks it for
     * triggered rulettes, and topology syncs hand it to every definition.
     */
    private DerivationDependencyGraph mDependencyGraph;

    /**
     * Drives execute(); scheduled at the base period in startService and rescheduled by
     * setSyncTopologyPeriodSec with the period multiplied by mSyncLoadFactor.
     */
    private Scheduler mTopologyScheduler;

    /**
     * Not used by this class's own methods; only handed out through getScheduler().
     */
    private QuartzSchedulerServiceMBean mTimeDrivenScheduler;

    /**
     * Raised by topology notifications and by a sync attempt that finds another sync still
     * running; execute() clears it with getAndSet, so a raised flag leads to at most one sync
     * attempt per scheduler tick.
     */
    protected AtomicBoolean mTopologyChanged = new AtomicBoolean(false);

    /**
     * Base period in seconds; once rescheduled, the effective scheduler period is this times 1000
     * times mSyncLoadFactor, e.g. 30 s with factor 4 gives 120000 ms.
     */
    protected long mSyncTopologyPeriodSec;

    /**
     * Starts at 1, doubles each time a tick finds a sync still running and drops by one, never
     * below 1, when a tick finds none; e.g. two busy ticks give 1, 2, 4, then a free tick gives 3.
     * Both writes hold the mIsSyncing monitor.
     */
    private int mSyncLoadFactor = 1;

    /**
     * True while a topology sync or the startup task that starts all definitions is running;
     * syncTopology claims it with getAndSet so only one sync runs at a time. The object's monitor
     * also serializes load-factor changes.
     */
    private AtomicBoolean mIsSyncing = new AtomicBoolean(false);

    /**
     * Number of milliseconds that a derivation will be delayed for a time
     * driven evaluation after it becomes enabled again.
     */
    protected int mTimeDrivenEvaluationDelay = 5 * 1000;

    /**
     * Running total since the last prepareServiceabilityMetrics call, which moves it into
     * mEvaluationCountDelta and resets it to zero.
     */
    private AtomicLong mEvaluationCount = new AtomicLong(0);

    /**
     * Snapshot reported by getEvaluationCount; e.g. 250 evaluations followed by
     * prepareServiceabilityMetrics keep it at 250 until the next prepare, whatever happens in
     * between.
     */
    private long mEvaluationCountDelta;

    private HAMembershipServiceMBean mHAMembershipService;

    /**
     * Kept as one instance so the handler registered in startService is the same object removed in
     * stopService.
     */
    private HAMembershipUpdateListener mHaEventHandler = new HAMembershipEventHandler();

    /**
     * Runs the task that starts all definitions after startService returns; stopService waits for
     * its tasks before the base service stops.
     */
    private UtilityThreadPoolServiceMBean mStartupThreadPoolRef;

    // management interface
    @Override
    public synchronized void diagnosticSnapshot(PrintStream os)
    {
        // The base snapshot is printed first, followed by this service's counters and then one
        // section per running definition.
        super.diagnosticSnapshot(os);
        os.print(getServiceName() + ": " + getState() + "\n");
        os.print("Number of ComplexDerivationDefinition:" + getComplexDerivationDefinitionCount() + "\n");
        os.print("Number of DerivationRulettes:" + getDerivationRuletteCount() + "\n");
        os.print("Number of ComplexDerivationDefinition in error state:"
                 + getErrorComplexDerivationDefinitionCount() + "\n");
        os.print("Number of DerivationRulette in error state:" + getErrorDerivationRuletteCount() + "\n");
        os.print("Number of ComplexDerivationDefinition without DerivationRulette:"
                 + getComplexDerivationDefinitionWithoutRuletteCount() + "\n");
        os.print("Load factor for topology sync: " + mSyncLoadFactor + "\n");

        // Copying takes the snapshot under the synchronized map's lock (ArrayList's constructor
        // calls toArray, which the synchronized collection guards), so per-definition output never
        // iterates the live map while notifications add or remove definitions.
        Collection<ComplexDerivationDefinition> definitions = new ArrayList<ComplexDerivationDefinition>(mDefinitions
                        .values());
        for (ComplexDerivationDefinition definition : definitions)
        {
            definition.diagnosticSnapshot(os);
        }
    }

    @Override
    public int getHealthState()
    {
        // A non-zero state from the base service takes precedence; otherwise 16 is reported while
        // at least one running definition reports an error, and 0 when none does.
        if (super.getHealthState() != 0)
        {
            return super.getHealthState();
        }

        if (getErrorComplexDerivationDefinitionCount() > 0)
        {
            return 16;
        }

        return 0;
    }

    @Override
    protected synchronized void startService() throws Exception
    {
        super.startService();

        // Both services' notifications go to handleNotification: topology changes raise
        // mTopologyChanged, and schedule changes reschedule or detach the calculations triggered
        // by the changed schedule.
        mTopologyServiceMBean.addNotificationListener(this, null, null);
        mScheduleServiceMBean.addNotificationListener(this, null, null);

        // A fresh graph on every start; process() reads it on each data callback and each topology
        // sync passes it to the definitions.
        mDependencyGraph = new DerivationDependencyGraph();

        // The first schedule uses the base period without the load factor; the factor only takes
        // effect once setSyncTopologyPeriodSec reschedules.
        mTopologyScheduler.schedule(this, mSyncTopologyPeriodSec * 1000);

        // Registers this service as a priority callback on the data service; stopService
        // deregisters it.
        mDataServiceMBean.registerPriorityCallback(this);

        // Listening to its own broadcasts lets config-change notifications published under this
        // service's name reach handleNotification, which starts, restarts or stops the matching
        // running definitions.
        addNotificationListener(this, null, null);

        mHAMembershipService.addHAMembershipChangeListener(mHaEventHandler);

        // Legacy rows are converted and committed before the reload below, so converted
        // definitions can be picked up by it; a failed upgrade is logged and rolled back without
        // stopping startup.
        upgradeOldDefinitions();

        // Wrapped again because reloadDerivedPropertyDefinition returns a plain HashMap, while the
        // rest of the class relies on the map's per-call locking.
        mDefinitions = Collections.synchronizedMap(reloadDerivedPropertyDefinition());

        // Claiming the sync flag before the task is queued means a tick that finds the topology
        // changed during startup defers its sync, raises the flag again and doubles the load
        // factor, until all definitions have started.
        mIsSyncing.set(true);
        mStartupThreadPoolRef.submit(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Starts from a copy so definitions added or removed by notifications during
                    // startup don't disturb the loop.
                    Collection<ComplexDerivationDefinition> defs = new ArrayList<ComplexDerivationDefinition>(
                                    mDefinitions.values());
                    for (ComplexDerivationDefinition definition : defs)
                    {
                        definition.start(DerivationService.this);
                    }
                }
                finally
                {
                    CAT.log("allDefinitionStarted");
                    // Cleared in finally even if a definition throws while starting; otherwise
                    // every later tick would see a sync in progress and keep doubling the load
                    // factor.
                    mIsSyncing.set(false);
                }
            }
        });
    }

    private void upgradeOldDefinitions()
    {
        Session session = mSessionFactory.openSession();
        Transaction tx = session.beginTransaction();
        try
        {
            CAT.debug("Converting all persistent DerivationDefinition");

            // Loads every row of the legacy type, with no version restriction.
            List variables = session.createQuery("from " + DerivationDefinition.class.getName()).list();

            for (Iterator it = variables.iterator(); it.hasNext();)
            {
                DerivationDefinition oldDefinition = (DerivationDefinition) it.next();
                ComplexDerivationDefinition definition = ComplexDerivationDefinition.convert(oldDefinition);
                // Update the record and remove the old record.
                session.update(definition);
                // The converted definition is written and the legacy row deleted in one
                // transaction, so a failure part way leaves both types as they were after the
                // rollback.
                session.delete(oldDefinition);
            }

            tx.commit();
            // Clearing tx marks success; the finally block rolls back only when commit was not
            // reached or commit itself threw.
            tx = null;
        }
        catch (Throwable t)
        {
            // Any failure is logged rather than thrown, so startService goes on with whatever is
            // already stored.
            CAT.log("failureUpgradeOldDerivationDefinition", t);
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
            session.close();
        }
    }

    // operational interface
    /**
     * Called by the scheduler when the topology has changed. Every running
     * derivation is synchronized with the topology, so regenerated rulettes
     * are added to the dependency graph.
     * 
     * If a sync is still in progress, the sync is throttled down by doubling
     * the load factor applied to the sync period. Otherwise the load factor is
     * decreased by one before the sync is performed.
     */
    private void syncTopology()
    {
        // getAndSet both tests and claims the flag, so two concurrent ticks can't both sync.
        boolean isSyncing = mIsSyncing.getAndSet(true);
        if (isSyncing)
        {
            // Raising the flag again makes the next tick retry the sync that is skipped now.
            mTopologyChanged.set(true);
            // Doubles the factor and reschedules, e.g. a 60 s base period becomes 120000 ms, then
            // 240000 ms if the next tick is also busy.
            throttleDownSync();
        }
        else
        {

            try
            {
                // If not syncing, reset the throttle down if needed
                throttleUpSync();
                // The factor has already been lowered by one step, e.g. from 3 to 2, and the
                // scheduler updated before the sync starts.
                performTopologySync();
            }
            finally
            {
                // Released in finally so an exception from one definition's sync doesn't block all
                // later syncs.
                mIsSyncing.set(false);
            }
        }
    }

    /**
     * Only meant for JUnit test purpose to re-run all the derivation rulette
     * from start to end
     * 
     * @throws Exception
     */
    void testRestart() throws Exception
    {
        // Reuses the full stop and start sequence, so definitions are cleared, reloaded from the
        // database and started again.
        stopService();
        startService();
    }

    public void performTopologySync()
    {
        // Neither checks nor claims mIsSyncing; syncTopology does that before calling it.
        CAT.log("startingTopologySync");
        Collection<ComplexDerivationDefinition> defs = new ArrayList<ComplexDerivationDefinition>(mDefinitions
                        .values());

        for (ComplexDerivationDefinition definition : defs)
        {
            // Each definition receives the shared graph together with the topology, query and data
            // services and the canonical factory; the javadoc on syncTopology describes how the
            // graph is updated.
            definition.syncTopology(mDependencyGraph, mTopologyServiceMBean, mCanonicalFactory,
                            mQueryServiceMBean, mDataServiceMBean);
        }
        CAT.log("finishTopologySync");
    }

    /**
     * Throttle up the sync to more often by decreasing the factor by one if it
     * is above one
     */
    private void throttleUpSync()
    {
        // Holding the mIsSyncing monitor keeps a decrement here from interleaving with a doubling
        // in throttleDownSync; at factor 1 nothing changes and no reschedule happens.
        synchronized (mIsSyncing)
        {
            if (mSyncLoadFactor > 1)
            {
                mSyncLoadFactor--;
                // Passing the unchanged base period makes setSyncTopologyPeriodSec reschedule with
                // the new factor.
                setSyncTopologyPeriodSec(mSyncTopologyPeriodSec);
            }
        }
    }

    private void throttleDownSync()
    {
        synchronized (mIsSyncing)
        {
            // No upper bound is applied: n busy ticks in a row give a factor of 2 to the power n.
            mSyncLoadFactor *= 2;
            setSyncTopologyPeriodSec(mSyncTopologyPeriodSec);
        }
    }

    /**
     * A rule is a configuration object so the central provider may have been
     * updated while this instance was in another partition. This is a way to
     * reload the rules from the config database.
     */
    private Map<String, ComplexDerivationDefinition> reloadDerivedPropertyDefinition()
    {
        // Builds a plain map; startService wraps it, and the HA handler returns it as the reloaded
        // data.
        Map<String, ComplexDerivationDefinition> definitions = new HashMap<String, ComplexDerivationDefinition>(4);

        Session session = mSessionFactory.openSession();
        try
        {
            CAT.debug("Loading persistent ComplexDerivationDefinition");

            // The exists clause keeps only rows whose version id appears in CurrentVersion, so
            // older saved versions of a definition are excluded.
            List variables = session.createQuery("from " + ComplexDerivationDefinition.class.getName()
                          + " as derivation " + "where exists (from CurrentVersion"
                          + " as version " + "where version.VersionID = derivation.mVersionID)").list();

            for (Iterator it = variables.iterator(); it.hasNext();)
            {
                ComplexDerivationDefinition definition = (ComplexDerivationDefinition) it.next();
                // Loaded definitions are marked managed, the same as definitions returned by
                // persist.
                definition.setManaged();
                // Keyed by definition id; if two current rows shared an id, the one listed later
                // would replace the earlier.
                definitions.put(definition.getId(), definition);
            }

            return definitions;
        }
        finally
        {
            session.close();
        }
    }

    @Override
    protected synchronized void stopService() throws Exception
    {
        for (ComplexDerivationDefinition definition : mDefinitions.values())
        {
            // Each running definition is stopped before the HA listener, data callback and
            // self-listener are removed and the map is cleared.
            definition.stop(this);
        }

        mHAMembershipService.removeHAMembershipChangeListener(mHaEventHandler);
        mDefinitions.clear();
        mDataServiceMBean.deregisterCallback(this);
        removeNotificationListener(this, null, null);
        mTopologyScheduler.unschedule(this);

        // Blocks until queued startup tasks, including the one that starts all definitions, have
        // finished.
        mStartupThreadPoolRef.waitForAllTasksToComplete();

        super.stopService();
    }

    public DerivationServiceMBean getInstance()
    {
        return this;
    }

    // dependencies
    public void setTopologyScheduler(Scheduler schedulerName)
    {
        mTopologyScheduler = schedulerName;
    }

    public void setTimeDrivenScheduler(QuartzSchedulerServiceMBean schedulerName)
    {
        mTimeDrivenScheduler = schedulerName;
    }

    public void setCanonicalFactoryService(CanonicalFactoryService canonicalFactoryService)
    {
        // Only the factory is kept; the service object itself is not retained.
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
    }

    public void setDataService(DataServiceMBean name)
    {
        mDataServiceMBean = name;
    }

    public void setTopologyService(TopologyServiceMBean name)
    {
        mTopologyServiceMBean = name;
    }

    public void setQueryService(QueryServiceMBean name)
    {
        mQueryServiceMBean = name;
    }

    public void setCacheService(CacheServiceMBean cacheService)
    {
        mCacheServiceMBean = cacheService;
    }

    public void setScriptingService(ScriptingServiceMBean name)
    {
        mScriptingServiceMBean = name;
    }

    public void setScheduleService(ScheduleServiceMBean scheduleService)
    {
        mScheduleServiceMBean = scheduleService;
    }

    public void setHaMembershipService(HAMembershipServiceMBean haMemshipService)
    {
        mHAMembershipService = haMemshipService;
    }

    public int getMaxCascadingDepth()
    {
        // The depth is a static setting of DerivationDependencyGraph, so it applies to every graph
        // instance, including the one recreated on each start.
        return DerivationDependencyGraph.getMaxCascadingDepth();
    }

    public void setMaxCascadingDepth(int maxCascadingDepth)
    {
        DerivationDependencyGraph.setMaxCascadingDepth(maxCascadingDepth);
    }

    public int getTimeDrivenEvaluationDelay()
    {
        return mTimeDrivenEvaluationDelay;
    }

    public void setTimeDrivenEvaluationDelay(int timeDrivenEvaluationDelay)
    {
        mTimeDrivenEvaluationDelay = timeDrivenEvaluationDelay;
        // Running definitions are rescheduled only while getState() returns 3; in any other state
        // only the value is stored.
        if (getState() == 3)
        {
            Collection<ComplexDerivationDefinition> definitions = new ArrayList<ComplexDerivationDefinition>(
                            mDefinitions.values());
            for (ComplexDerivationDefinition definition : definitions)
            {
                definition.rescheduleEvaluation();
            }
        }
    }

    public Collection<ComplexDerivationDefinition> getAll()
    {
        // A new list, but its elements are the live running instances, so the caution on
        // getDerivationRef applies to them as well.
        return new ArrayList<ComplexDerivationDefinition>(mDefinitions.values());
    }

    public Collection<ComplexDerivationDefinition> loadAllComplexDerivationDefinitions()
    {
        Collection<ComplexDerivationDefinition> defs = new ArrayList<ComplexDerivationDefinition>();
        Session session = mSessionFactory.openSession();
        try
        {
            CAT.debug("Loading persistent DerivedPropertyDefinition");

            // Same current-version query as reloadDerivedPropertyDefinition, but the results are
            // neither marked managed nor added to the running map.
            List variables = session.createQuery("from " + ComplexDerivationDefinition.class.getName()
                          + " as derivation " + "where exists (from CurrentVersion"
                          + " as version " + "where version.VersionID = derivation.mVersionID)").list();

            for (Iterator it = variables.iterator(); it.hasNext();)
            {
                defs.add((ComplexDerivationDefinition) it.next());
            }

        }
        finally
        {
            session.close();
        }

        return defs;
    }

    public ComplexDerivationDefinition get(String id) throws DerivationDefinitionNotFoundException
    {
        // Reads the current version from the database, not the running map, and returns
        // ObjectCloner.deepCopy of it; throws when the id has no current version.
        return (ComplexDerivationDefinition) ObjectCloner.deepCopy(loadComplexDerivationDefinition(id));
    }

    /**
     * Get a ComplexDerivationDefinition object based on a given version id.
     * 
     * @param versionId
     * @return ComplexDerivationDefinition return the Derivation Definition for
     *         given version no
     */
    public ComplexDerivationDefinition getVersion(String versionId) throws DerivationDefinitionNotFoundException
    {
        assert (versionId != null);
        ComplexDerivationDefinition returnDerivation = null;
        final Query query;

        final Session session = mSessionFactory.openSession();
        try
        {
            // Matches any stored version, current or not; uniqueResult yields null when no row
            // matches, and that is turned into the not-found exception below.
            query = session.createQuery("from " + ComplexDerivationDefinition.class.getName()
                            + " as derivation " + "where derivation.mVersionID=:versionId");

            query.setParameter("versionId", versionId);

            returnDerivation = (ComplexDerivationDefinition) query.uniqueResult();

            if (returnDerivation == null)
            {
                throw new DerivationDefinitionNotFoundException("ComplexDerivationDefinition versionId: "
                                                                + versionId + " not found.");
            }
        }
        finally
        {
            session.close();
        }

        return returnDerivation;
    }

    /**
     * Retrieves a list of ComplexDerivationDefinition objects given an id of
     * the object and time period.
     * 
     * @param id id of the object
     * @param startTime start time of the period
     * @param endTime end time of the period.
     * @return List <ComplexDerivationDefinition> List of changes.
     */
    public List<ComplexDerivationDefinition> getVersionChanges(String id, Date startTime, Date endTime)
    {
        assert (id != null);
        assert (startTime != null);
        assert (endTime != null);
        Session session = null;
        final Query query;
        List<ComplexDerivationDefinition> returnlist = new ArrayList<ComplexDerivationDefinition>();
        // End before start returns an empty list. The query range is half-open, creation time at
        // or after start and before end, so equal bounds also return nothing; e.g. 10:00 to 12:00
        // includes a version created at 10:00 but not one created at 12:00.
        if (endTime.before(startTime))
        {
            CAT.debug("Returning null since endTime is before the startTime.");
            return Collections.EMPTY_LIST;
        }
        try
        {
            session = mSessionFactory.openSession();
            query = session.createQuery("from " + ComplexDerivationDefinition.class.getName()
                            + " as derivation " + "where derivation.mId=:derivationId and "
                            + "derivation.mCreatedTimestamp<:endTime "
                            + "and derivation.mCreatedTimestamp >=:startTime "
                            + "order by derivation.mCreatedTimestamp ");
            query.setParameter("derivationId", id);
            query.setParameter("endTime", endTime);
            query.setParameter("startTime", startTime);

            // Results arrive in ascending creation-time order, as the query orders them.
            for (Iterator it = query.list().iterator(); it != null && it.hasNext();)
            {
                returnlist.add((ComplexDerivationDefinition) it.next());
            }
        }
        finally
        {
            if (session != null)
            {
                session.close();
            }
        }
        return returnlist;
    }

    /**
     * Get a ComplexDerivationDefinition object based on a given id and a
     * specific date in the past.
     * 
     * @param id
     * @param specificTime
     * @return ComplexDerivationDefinition
     */
    public ComplexDerivationDefinition get(String id, Date specificTime) throws DerivationDefinitionNotFoundException
    {
        assert (id != null);
        assert (specificTime != null);
        Session session = null;
        ComplexDerivationDefinition returnDerivation = null;
        final Query query;

        // A time later than now is answered with the current version through get(id) and its
        // ObjectCloner copy, while past times return the loaded instance directly.
        if (specificTime.after(Calendar.getInstance().getTime()))
        {
            CAT.debug("SpecificTime is future (" + specificTime.toString() + "). Returning current for ID: " + id);
            // get latest derivation object
            return get(id);
        }

        try
        {
            session = mSessionFactory.openSession();
            // The subquery picks the latest creation time not after specificTime, and the outer
            // query returns the version with exactly that time; e.g. versions from 09:00 and 14:00
            // with specificTime 12:00 return the 09:00 version. A time before the first version
            // leaves the subquery empty, so nothing matches.
            query = session.createQuery("from " + ComplexDerivationDefinition.class.getName()
                      + " as derivation where derivation.mId=:derivationId and derivation.mCreatedTimestamp = "
                      + "(select max(d.mCreatedTimestamp) from " + ComplexDerivationDefinition.class.getName()
                      + " as d where d.mId=:derivationId and d.mCreatedTimestamp<=:specificTime )");

            query.setParameter("derivationId", id);
            query.setParameter("specificTime", specificTime);
            returnDerivation = (ComplexDerivationDefinition) query.uniqueResult();
            if (returnDerivation == null)
            {
                throw new DerivationDefinitionNotFoundException("ComplexDerivationDefinition id: " + id
                                                                + " for specificTime: " + specificTime.toString()
                                                                + " not found.");
            }

        }
        finally
        {
            if (session != null)
            {
                session.close();
            }
        }

        return returnDerivation;
    }

    private Object loadComplexDerivationDefinition(String id) throws DerivationDefinitionNotFoundException
    {
        Session session = mSessionFactory.openSession();
        try
        {

            // Same current-version restriction as the bulk loads, with the id bound as positional
            // parameter 0 below.
            Query query = session.createQuery("from " + ComplexDerivationDefinition.class.getName()
                          + " as derivation " + "where derivation.mId=? and exists (from "
                          + "CurrentVersion as version "
                          + "where version.VersionID = derivation.mVersionID)");

            query.setParameter(0, id);
            ComplexDerivationDefinition def = (ComplexDerivationDefinition) query.uniqueResult();
            if (def == null)
            {
                throw new DerivationDefinitionNotFoundException("ComplexDerivationDefinition id: " + id
                                                                + "not found.");
            }

            return def;

        }
        finally
        {
            session.close();
        }

    }

    /**
     * get the live (non clean) reference for this derivation ID. DO NOT MODIFY
     * any object that is retrieved/returned by this method please clone() the
     * return object first.
     * 
     * @param id
     * @return DerivationDefinitionRef
     * @throws DerivationDefinitionNotFoundException
     */
    public ComplexDerivationDefinition getDerivationRef(String id) throws DerivationDefinitionNotFoundException
    {
        // Reads only the running map, without touching the database; an id absent from it throws a
        // not-found exception with no message.
        ComplexDerivationDefinition definition = mDefinitions.get(id);
        if (definition == null)
        {
            throw new DerivationDefinitionNotFoundException();
        }
        return definition;
    }

    public ComplexDerivationDefinition createDerivationDefinition()
    {
        return new ComplexDerivationDefinition();
    }

    public ComplexDerivationDefinition save(ComplexDerivationDefinition definition)
                    throws DerivationDefinitionException
    {
        // Validation runs first, so a definition that fails it is never persisted; the version is
        // forced current and marked user-created, without copying cartridge details from the
        // stored version.
        validate(definition);
        return persist(definition, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, false);
    }

    public ComplexDerivationDefinition importDefinition(ComplexDerivationDefinition definition)
                    throws DerivationDefinitionException
    {
        validate(definition);
        // Same as save except that merging is on: a definition without a cartridge name inherits
        // the cartridge name and version of the stored current definition with the same id.
        return persist(definition, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, true);
    }

    private void validate(ComplexDerivationDefinition definition) throws DerivationDefinitionException
    {
        // validate as either a complex or simple derivation definition
        definition.validate(this);
    }

    public void delete(String id) throws DerivationDefinitionException
    {
        // get(id) throws when the id has no current version, so deleting an unknown id fails
        // before anything is persisted.
        ComplexDerivationDefinition definition = get(id);

        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, definition,
                        this, true, Service.DERIVATION);
    }

    public void deleteAll() throws DerivationDefinitionException
    {
        // Works from the current versions in the database rather than the running map, deleting
        // them one at a time, each through its own HibernateHelper call.
        Collection<ComplexDerivationDefinition> definitions = loadAllComplexDerivationDefinitions();
        for (ComplexDerivationDefinition definition : definitions)
        {
            HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory,
                            definition, this, true, Service.DERIVATION);
        }
    }

    protected long registerEvaluation(int count)
    {
        // Returns the new running total; process() adds one for each rulette it arms.
        return mEvaluationCount.addAndGet(count);
    }

    public void process(Node metrics)
    {
        // Opens the log-once session for this batch; the finally block releases it even if the
        // graph lookup throws.
        sLogOncePolicy.newLoggingSession();
        try
        {
            // The graph returns the rulettes triggered by this Node tree together with a batch
            // context that tracks which of them are disabled.
            DerivationBatchContext context = mDependencyGraph.getTriggeredDerivationRulettes(metrics);
            List<DerivationRulette> rulettes = context.getTriggeredRulettes();
            context.getTriggerTimeUTC();
            Map<String, Node> nodeMap = new HashMap<String, Node>(128);
            // Indexing the tree once lets each derived observation find the Node of its scoping
            // topology object without rescanning the tree for every rulette.
            buildNodeMap(metrics, nodeMap);
            for (DerivationRulette rulette : rulettes)
            {
                // Rulettes disabled in this context are skipped and not counted as evaluations.
                if (!context.isDisabled(rulette))
                {
                    registerEvaluation(1);
                    try
                    {
                        // A non-null observation is cached against the rulette's scoping topology
                        // object and also added to the incoming tree, so the Node passed in leaves
                        // this method carrying the derived values; a null observation calls
                        // disableTrigger for this rulette.
                        Observation observation = rulette.arm(mScriptingServiceMBean, mCanonicalFactory, context);
                        if (observation != null)
                        {
                            TopologyObject object = mTopologyServiceMBean.getObject(rulette
                                            .getScopingTopologyObjectId());
                            mCacheServiceMBean.cacheObservation(object, observation);
                            addObservationToNode(metrics, nodeMap, object, observation);
                        }
                        else
                        {
                            context.disableTrigger(rulette);
                        }
                    }
                    catch (OptionalDataMissingScriptServerException e)
                    {
                        // Missing optional data records the error on the rulette but only logs at
                        // debug level.
                        rulette.setError(e.toString());
                        CAT.debug("Don't have enough data to evaluate " + rulette, e);
                    }
                    catch (DerivationReturnTypeException e)
                    {
                        // A wrong return type, like any other failure below, records the error on
                        // the rulette and goes through logOnce with the rulette's calculation as
                        // argument; each catch is inside the loop, so one failing rulette doesn't
                        // stop the rest.
                        rulette.setError(e.toString());
                        CAT.logOnce("wrongTypeOfDerivationExpression", new Object[] { rulette.getCalculation() }, e);
                    }
                    catch (Throwable t)
                    {
                        rulette.setError(t.toString());
                        CAT.logOnce("unableToEvaluateDerivation", new Object[] { rulette.getCalculation() }, t);
                    }
                }
            }
        }
        finally
        {
            sLogOncePolicy.releaseLoggingSession();
        }
    }

    private void buildNodeMap(Node node, Map<String, Node> nodeMap)
    {
        // Children are indexed before the node itself, so when two Nodes carry the same topology
        // object id the one visited last wins and a parent replaces any descendant with that id.
        // Nodes without a topology object are not indexed, but their children are.
        for (Node child : node.getChildren())
        {
            buildNodeMap(child, nodeMap);
        }
        if (node.getTopologyObject() != null)
        {
            nodeMap.put(node.getTopologyObject().getUniqueId(), node);
        }
    }

    private void addObservationToNode(Node node, Map<String, Node> nodeMap, TopologyObject object,
                    Observation observation)
    {
        // An object already in the tree gets the observation appended to its Node; otherwise a new
        // Node becomes a direct child of the root and is indexed, so e.g. two rulettes scoped to
        // an object absent from the tree produce one child Node holding both observations.
        String objectId = object.getUniqueId();
        Node insertNode = nodeMap.get(objectId);
        if (insertNode != null)
        {
            insertNode.getObservations().add(observation);
        }
        else
        {
            Node newNode = mCanonicalFactory.createNode();
            newNode.setTopologyObject(object);
            newNode.getObservations().add(observation);
            node.getChildren().add(newNode);
            nodeMap.put(objectId, newNode);
        }
    }

    /**
     * @nitro.management.attribute description="The number of running
     *                             rules/derivations."
     * 
     * @return
     */
    public int getComplexDerivationDefinitionCount()
    {
        // Counts every entry in the running map, including definitions in error or without
        // rulettes.
        return mDefinitions.size();
    }

    /**
     * @nitro.management.attribute description="The number of attached derivation
     *                             rulettes to active complex definitions"
     * 
     * @return
     */
    public int getDerivationRuletteCount()
    {
        int total = 0;
        Collection<ComplexDerivationDefinition> definitions = new ArrayList<ComplexDerivationDefinition>(mDefinitions
                        .values());
        for (ComplexDerivationDefinition definition : definitions)
        {
            // Sums over a snapshot of the running definitions; a definition with no rulettes adds
            // zero.
            total += definition.getRulettes().size();
        }

        return total;
    }

    /**
     * @nitro.management.attribute description="The number of evaluations counted
     *                             most recently."
     * 
     * @return
     */
    public long getEvaluationCount()
    {
        // Returns the snapshot taken by the last prepareServiceabilityMetrics call, not the live
        // counter; it is 0 before the first call.
        return mEvaluationCountDelta;
    }

    /**
     * @nitro.management.attribute description="The number of rules/derivations
     *                             that have a configuration error on them."
     * 
     * @return
     */
    public int getErrorComplexDerivationDefinitionCount()
    {
        int count = 0;
        List<ComplexDerivationDefinition> definitions = new ArrayList<ComplexDerivationDefinition>(mDefinitions
                        .values());
        for (ComplexDerivationDefinition def : definitions)
        {
            // Also drives getHealthState: any count above zero here yields health 16 when the base
            // state is 0.
            if (def.hasError())
            {
                count++;
            }
        }
        return count;
    }

    /**
     * @nitro.management.attribute description="The number of rules/derivations
     *                             that have a no rulette really created. This
     *                             will indicate the rules are loaded but due to
     *                             either wrong conditions or synchronization
     *                             process, they are never created"
     * 
     * @return
     */
    public int getComplexDerivationDefinitionWithoutRuletteCount()
    {
        int count = 0;
        List<ComplexDerivationDefinition> definitions = new ArrayList<ComplexDerivationDefinition>(mDefinitions
                        .values());
        for (ComplexDerivationDefinition def : definitions)
        {
            // Definitions in error are excluded, so only error-free definitions that currently
            // have no rulettes are counted.
            if (!def.hasError() && def.getRulettes().size() == 0)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * @nitro.management.attribute description="The number of rulettes that have
     *                             a configuration error on them."
     * 
     * @return
     */
    public int getErrorDerivationRuletteCount()
    {

        int total = 0;
        Collection<ComplexDerivationDefinition> definitions = new ArrayList<ComplexDerivationDefinition>(mDefinitions
                        .values());
        for (ComplexDerivationDefinition definition : definitions)
        {
            // Each definition reports its own count of rulettes in error.
            total += definition.getErrorRuletteCount();
        }

        return total;
    }

    /**
     * @nitro.management.attribute description="Gets current topology sync
     *                             dynamically adjusted."
     * 
     * @return
     */
    public int getSyncLoadFactor()
    {
        return mSyncLoadFactor;
    }

    // utility
    private ComplexDerivationDefinition persist(ComplexDerivationDefinition definition,
                                                HibernateHelper.OperationVersionable operation,
                                                boolean isUserCreated, boolean mergeWithOld)
    {
        // If starting a new derivation, got to make sure account for the
        // cartridge name. Fetch the old one, if there
        if (mergeWithOld && definition.getCartridgeName() == null)
        {
            // Runs only when merging and the incoming definition has no cartridge name: the stored
            // current version's cartridge name and version are copied over, and a missing stored
            // version is taken as a new definition and ignored.
            try
            {
                ComplexDerivationDefinition old = get(definition.getId());
                definition.setCartridgeName(old.getCartridgeName());
                definition.setCartridgeVersion(old.getCartridgeVersion());
            }
            catch (DerivationDefinitionNotFoundException e)
            {
                CAT.ignoreException("New derivation, nothing to merge", e);
            }
        }
        // HibernateHelper performs the versioned operation with this service as broadcasting
        // service; its result, not the argument, is marked managed and returned.
        ComplexDerivationDefinition persistedDefinition = (ComplexDerivationDefinition) HibernateHelper.persist(
                        operation, mSessionFactory, definition, this, isUserCreated, Service.DERIVATION);
        persistedDefinition.setManaged();
        return persistedDefinition;

    }

    /**
     * @nitro.management.attribute description="The time period in seconds of how
     *                             often should the derivation/rule synchronize
     *                             with topology."
     * 
     * @return
     */
    public long getSyncTopologyPeriodSec()
    {
        return mSyncTopologyPeriodSec;
    }

    /**
     * Set the new sync topology period in second. Also change the scheduling
     * time dynamically by unscheduling the current one and reschedule
     * 
     * @param newSyncTopologyPeriod
     */
    public void setSyncTopologyPeriodSec(long newSyncTopologyPeriod)
    {
        // The value is stored in any state; only while getState() returns 3 is the scheduler
        // updated.
        mSyncTopologyPeriodSec = newSyncTopologyPeriod;
        if (getState() == 3)
        {
            try
            {
                // A failed unschedule is only logged at debug level, so the reschedule below is
                // still attempted.
                mTopologyScheduler.unschedule(this);
            }
            catch (InternalSchedulerException e)
            {
                CAT.debug("Unable to unschedule Topology Sync.", e);
            }
            try
            {
                // Effective period in milliseconds is seconds times 1000 times the load factor,
                // e.g. 60 s at factor 4 gives 240000 ms.
                mTopologyScheduler.schedule(this, newSyncTopologyPeriod * 1000L * mSyncLoadFactor);
            }
            catch (InternalSchedulerException e)
            {
                CAT.errorUnexpected("Unable to reschedule Topology Sync.", e);
            }
        }
    }

    public void handleNotification(Notification notification, Object o)
    {
        // Unwrapped first, so the type and source checks below apply to the inner notification.
        if (notification instanceof LocalWrapperNotification)
        {
            notification = ((LocalWrapperNotification) notification).getWrapNotification();
        }

        if ((notification instanceof TopologyChangeNotification) || (notification instanceof TopologyTypeChangeNotification))
        {
            // Only raises the flag; the sync waits for the next execute() tick, so a burst of
            // changes between two ticks costs a single sync.
            mTopologyChanged.set(true);
        }
        else if ((notification instanceof ConfigChangeNotification)
                 && notification.getSource().equals(getServiceName()))
        {
            // Config changes published under this service's name carry the changed definition as
            // user data.
            assert notification.getUserData() instanceof ComplexDerivationDefinition;

            ComplexDerivationDefinition definition = (ComplexDerivationDefinition) notification.getUserData();

            // Modified starts the definition, stopping the running one with the same id first;
            // deleted stops and removes it; other types are ignored.
            if (notification.getType().equals("config.object.modified"))
            {
                updateRunningComplexDerivationDefinition(definition);
            }
            else if (notification.getType().equals("config.object.deleted"))
            {
                deleteRunningComplexDerivationDefinition(definition.getId());
            }
        }
        else if ((notification instanceof ConfigChangeNotification)
                 && notification.getSource().equals(mScheduleServiceMBean.getServiceName()))
        {
            // Schedule changes carry the NamedSchedule; only calculations triggered by that
            // schedule's id are affected.
            assert notification.getUserData() instanceof NamedSchedule;
            String scheduleId = ((NamedSchedule) notification.getUserData()).getId();
            Collection<DerivationCalculation> affectedCalculations = getCalculationTriggeredBySchedule(scheduleId);
            for (DerivationCalculation calculation : affectedCalculations)
            {

                if (notification.getType().equals("config.object.modified"))
                {
                    try
                    {
                        // A failed reschedule is logged for that calculation and the loop
                        // continues with the next one.
                        calculation.rescheduleEvaluation();
                    }
                    catch (DerivationDefinitionException e)
                    {
                        CAT.log("failureRescheduleRunningDerivation", new Object[] { calculation }, e);
                    }
                }
                else if (notification.getType().equals("config.object.deleted"))
                {
                    // A deleted schedule is detached from each calculation it triggered.
                    calculation.removeTriggeringSchedule();
                }
            }
        }
    }

    private Collection<DerivationCalculation> getCalculationTriggeredBySchedule(String scheduleId)
    {
        Collection<DerivationCalculation> affectedCals = new ArrayList<DerivationCalculation>();
        Collection<ComplexDerivationDefinition> definitions = new ArrayList<ComplexDerivationDefinition>(mDefinitions
                        .values());

        for (ComplexDerivationDefinition definition : definitions)
        {
            for (DerivationCalculation calculation : definition.getCalculations())
            {
                // Scans every calculation of every running definition, keeping only
                // schedule-driven ones; calling equals on scheduleId means a calculation with a
                // null triggering id simply doesn't match.
                if (calculation.getTriggerType() == Rule.TriggerType.SCHEDULE_DRIVEN)
                {
                    if (scheduleId.equals(calculation.getTriggeringScheduleId()))
                    {
                        affectedCals.add(calculation);
                    }
                }
            }
        }

        return affectedCals;
    }

    /**
     * This is a timer driven method to call the "sync".
     */
    public void execute(long scheduledTime)
    {
        // The flag is cleared before syncing, so a change that arrives during the sync raises it
        // again for the next tick rather than being lost.
        if (mTopologyChanged.getAndSet(false))
        {
            syncTopology();
        }
    }

    private synchronized void updateRunningComplexDerivationDefinition(ComplexDerivationDefinition definition)
    {
        ComplexDerivationDefinition oldDefinition = null;
        if (definition.getId() != null)
        {
            oldDefinition = mDefinitions.get(definition.getId());
        }

        // Synchronized with the delete path so definition notifications apply one at a time. If
        // the running definition refuses to stop, the failure is logged and the new one is not
        // started; a definition not running yet is simply started.
        if (oldDefinition != null && !oldDefinition.stop(this))
        {
            CAT.log("failureUpdateRunningDerivation", new Object[] { definition });

        }
        else
        {
            definition.setManaged();
            definition.start(this);
        }

        // Runs after both branches, so the map holds the definition from the latest notification
        // whether or not it was started.
        mDefinitions.put(definition.getId(), definition);
    }

    private synchronized void deleteRunningComplexDerivationDefinition(String id)
    {
        if (id != null)
        {
            ComplexDerivationDefinition oldDefinition = mDefinitions.get(id);
            // A stop failure is logged, but the entry is removed regardless.
            if (oldDefinition != null && !oldDefinition.stop(this))
            {
                CAT.log("failureDeleteRunningDerivation", new Object[] { id });
            }
        }

        mDefinitions.remove(id);
    }

    //
    // Deployment management API:
    //

    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
                    throws DeploymentSupportException
    {
        // Legacy definitions are converted first; any other object that isn't a
        // ComplexDerivationDefinition fails with ClassCastException at the cast below.
        if (object instanceof DerivationDefinition)
        {
            object = ComplexDerivationDefinition.convert((DerivationDefinition) object);
        }
        // Deploys are not user-created and use the non-forced SAVE_MAKE_CURRENT, while still
        // merging cartridge details from the stored version.
        persist((ComplexDerivationDefinition) object, HibernateHelper.OperationVersionable.SAVE_MAKE_CURRENT, false,
                        true);

    }

    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username,
                               boolean isForUpgrade) throws DeploymentSupportException
    {
        if (object instanceof DerivationDefinition)
        {
            object = ComplexDerivationDefinition.convert((DerivationDefinition) object);
        }
        // Undeploy deletes the current version without forcing and without merging.
        persist((ComplexDerivationDefinition) object, HibernateHelper.OperationVersionable.DELETE_CURRENT, false,
                        false);
    }

    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username)
                    throws DeploymentSupportException
    {
        if (object instanceof DerivationDefinition)
        {
            object = ComplexDerivationDefinition.convert((DerivationDefinition) object);
        }
        // Same as undeployObject but with the forced delete.
        persist((ComplexDerivationDefinition) object, HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE,
                        false, false);
    }

    public void importObject(Object object, String username) throws DeploymentSupportException
    {
        if (object instanceof DerivationDefinition)
        {
            object = ComplexDerivationDefinition.convert((DerivationDefinition) object);
        }
        // User-created, forced current and merged, matching importDefinition except that no
        // validation runs.
        persist((ComplexDerivationDefinition) object,
                        HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT,
                        true, true);
    }

    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
                    throws DeploymentSupportException
    {
        if (object instanceof DerivationDefinition)
        {
            object = ComplexDerivationDefinition.convert((DerivationDefinition) object);
        }
        // Forces the version current and merges like importObject, but is not marked user-created.
        persist((ComplexDerivationDefinition) object,
                        HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT,
                        false, true);

    }

    /**
     * @return the query service
     */
    protected QueryServiceMBean getQueryServiceMBean()
    {
        return mQueryServiceMBean;
    }

    /**
     * @return the topology service
     */
    protected TopologyServiceMBean getTopologyServiceMBean()
    {
        return mTopologyServiceMBean;
    }

    /**
     * @return the scripting service
     */
    protected ScriptingServiceMBean getScriptingServiceMBean()
    {
        return mScriptingServiceMBean;
    }

    /**
     * @return the data service
     */
    protected DataServiceMBean getDataServiceMBean()
    {
        return mDataServiceMBean;
    }

    protected ScheduleServiceMBean getScheduleServiceMBean()
    {
        return mScheduleServiceMBean;
    }

    protected CanonicalFactory getCanonicalFactoryServiceMBean()
    {
        return mCanonicalFactory;
    }

    protected QuartzSchedulerServiceMBean getScheduler()
    {
        return mTimeDrivenScheduler;
    }

    private NitrogenBroadcastingService getServiceMBean()
    {
        return this;
    }

    protected DerivationDependencyGraph getDependencyGraph()
    {
        return mDependencyGraph;
    }

    /**
     * Setter for the startup thread pool (used to run tasks immediately on startup)
     * 
     * @param threadPool
     */
    public void setStartupThreadPool(UtilityThreadPoolServiceMBean threadPool)
    {
        mStartupThreadPoolRef = threadPool;
    }

    public void prepareServiceabilityMetrics()
    {
        // Moves the count into the reported delta and restarts it at zero in one atomic step, so
        // evaluations counted concurrently land in either this snapshot or the next.
        mEvaluationCountDelta = mEvaluationCount.getAndSet(0);
    }

    /**
     * Supplies HibernateHelper.HAEventAdapter with the live running map, a fresh load of current
     * definitions from the database, and this service as broadcaster.
     */
    private class HAMembershipEventHandler extends HibernateHelper.HAEventAdapter
    {

        @Override
        protected Map<String, ? extends Versionable> getCurrentVersionables()
        {
            // The live synchronized map itself, not a copy.
            return mDefinitions;
        }

        @Override
        protected Map<String, ? extends Versionable> reloadVersionablesFromDatabase()
        {
            // Each call queries the database anew and returns managed definitions keyed by id.
            return reloadDerivedPropertyDefinition();
        }

        @Override
        protected NitrogenBroadcastingService getMBean()
        {
            return getServiceMBean();
        }
    }

    public void setSessionFactory(SessionFactory sessionFactory)
    {
        // Must be set before startService, which opens sessions from it to upgrade and load
        // definitions.
        mSessionFactory = sessionFactory;
    }
}
