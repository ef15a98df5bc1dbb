/*
 * Loads every current-version rule from the database through Hibernate, starts it with the
 * services it needs, and keeps running rules in id and name maps guarded by a fair read-write
 * lock, with rules whose startup failed kept apart. Each incoming observation tree is walked
 * depth-first: each observation's key is looked up in the subscription map that rulettes fill
 * through subscribe, and the matching rulettes and observations are gathered in a BatchContext
 * before each affected rule gets onBatchFinished. Topology notifications only set a dirty flag,
 * which the scheduled execute consumes to resync all running rules. Saves, deletes, deployments
 * and suspensions go through HibernateHelper with a versioning operation, while transient rules
 * skip the database and are only restarted in memory.
 */
package com.raldaro.nitro.service.rule.service;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.data.DataListener;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.CriteriaConverter;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.action.ActionServiceMBean;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.criterion.CriteriaSupport;
import com.raldaro.nitro.service.criterion.NitroCriteria;
import com.raldaro.nitro.service.criterion.NitroCriteriaRuntimeException;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.event.EventServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.localization.LocalizationServiceMBean;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.rule.BatchContext;
import com.raldaro.nitro.service.rule.RuleException;
import com.raldaro.nitro.service.rule.RuleNotFoundException;
import com.raldaro.nitro.service.rule.rule.FiringStrategyFactory;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.rule.RuleSeverityFamily;
import com.raldaro.nitro.service.rule.rule.Rulette;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.rule.rule.SimpleRule;
import com.raldaro.nitro.service.rule.rule.UtilityRule;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.topology.TopologyChangeNotification;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.TopologyTypeChangeNotification;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.ObjectCloner;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * A service responsible for the loading and instantiating of all the rules within the system. It receives
 * all the notifications about the topology change, as well as the
 * {@link Node}s containing the {@link Observation}s that are fed to
 * rules for evaluation.
 * <p/>
 * The {@link Node}s arrive to the
 * {@link #process(com.raldaro.nitro.model.canonical.Node)} method, which collects
 * the rules that depend on {@link com.raldaro.nitro.model.canonical.Observation#getObservationKey()}.
 * Then it tells each affected {@link Rule} to process its observations as
 * a batch.
 *
 */
public class RuleService extends AbstractNitrogenService implements RuleServiceMBean, NotificationListener,
            DataListener, TriggeringDispatcherSubscription, Schedulable, DeploymentSupport,
            NitrogenBroadcastingService, CriteriaSupport
  {
    private static final LogCategory CAT = LogCategory.getInstance(RuleService.class);

    /**
     * Drives the periodic execute calls that perform topology sync; startService schedules it with
     * mSyncTopologyPeriodSec converted to milliseconds.
     */
    private Scheduler mTopologyScheduler;
    /**
     * Handed to each rule in startupRule through setRuleScheduler, before the rule is started.
     */
    private QuartzSchedulerServiceMBean mTimeDrivenScheduler;

    protected TopologyServiceMBean mTopologyService;
    protected DataServiceMBean mDataService;
    protected QueryServiceMBean mQueryService;
    protected AlarmServiceMBean mAlarmService;
    protected ScriptingServiceMBean mScriptingService;
    protected ScheduleServiceMBean mScheduleService;
    private ActionServiceMBean mActionService;
    private RegistryServiceMBean mRegistryService;
    private EventServiceMBean mEventService;
	private LocalizationServiceMBean mLocalizationService;

    /**
     * Milliseconds, passed as the last argument of rule.start; 5 * 1000 gives 5000.
     */
    protected int mTimeDrivenEvaluationDelay = 5 * 1000;        //make it 5 seconds

    /**
     * Maps each observation key to the rulettes subscribed to it; the wrapper synchronizes only
     * the map's own get and put, while the sets it holds are plain HashSets.
     */
    protected Map<ObservationKey, Set<Rulette>> mTriggeringObservationKeyMap = Collections.synchronizedMap(new HashMap<ObservationKey, Set<Rulette>>(4));
    private HAMembershipServiceMBean mHaMembershipService;
    /**
     * Lets HA membership changes compare the live rule map with a fresh database load through the
     * inner handler class.
     */
    private HAMembershipUpdateListener mHaEventHandler = new HAMembershipEventHandler();
    
    /**
     * Reset and refilled by updateStatistics; loadRules also adds one to the failed count for each
     * rule that cannot start.
     */
    protected Statistics mStatistics = new Statistics();

    /**
     * Fair lock taken for writing whenever the running-rule maps change in startupRule,
     * deleteRunningRule and stopService, and for reading when execute, dumpInfo and
     * updateStatistics take snapshots.
     */
    protected ReentrantReadWriteLock mRWLock = new ReentrantReadWriteLock(true);
    private UtilityThreadPoolServiceMBean mUtilityThreadPool;

    /**
     * Rules whose startup threw, keyed by id; get, getRuleRef, getAll and isNameExists fall back
     * to it, and updateRunningRule removes an entry once the rule starts.
     */
    private Map<String, Rule> mFailedRules = new HashMap<String, Rule>(4);
    /**
     * Running and suspended rules keyed by name, kept in step with mRulesById.
     */
    protected Map<String, Rule> mRulesByName = new HashMap<String, Rule>(4);
    protected Map<String, Rule> mRulesById = new HashMap<String, Rule>(4);

    protected SessionFactory mSessionFactory;

    /**
     * Set by topology notifications and syncTopology; execute clears it with getAndSet, so one
     * flag covers any number of changes between runs.
     */
    private AtomicBoolean mIsDirty = new AtomicBoolean(false);
    /**
     * True while execute is iterating rules, so an overlapping call returns at once instead of
     * syncing twice.
     */
    private AtomicBoolean mIsInSync = new AtomicBoolean(false);

    /**
     * Seconds between sync checks; multiplied by 1000 for the scheduler, so 300 becomes 300000 ms.
     */
    protected long mSyncTopologyPeriodSec = 300;

    public long getSyncTopologyPeriodSec() {
        return mSyncTopologyPeriodSec;
    }

    /**
     * The field always takes the new value, but the scheduler is only touched when the state check
     * passes; otherwise the value is picked up by the next startService.
     */
    public void setSyncTopologyPeriodSec(long newSyncTopologyPeriod) {
        mSyncTopologyPeriodSec = newSyncTopologyPeriod;

        // reschedule only while the service is started
        if (getState()==3) {
            try {
                // A failed unschedule is only logged at debug, so the new schedule is still
                // attempted.
                mTopologyScheduler.unschedule(this);
            } catch (InternalSchedulerException e) {
                CAT.debug("Unable to unschedule Topology Sync.", e);
            }

            try {
                // Seconds to milliseconds, for example 60 becomes 60000.
                mTopologyScheduler.schedule(this, newSyncTopologyPeriod*1000);
            } catch (InternalSchedulerException e) {
                CAT.errorUnexpected("Unable to reschedule Topology Sync.", e);
            }
        }

    }

   
    /**
     * Registers for topology notifications and data callbacks, starts the sync schedule and HA
     * listener, then loads rules on the utility pool, so the method returns before any rule is
     * running. Until loading ends, observations find no subscribed rulettes and are skipped by
     * processObservation.
     */
    protected void startService() throws Exception
    {
        mTopologyService.addNotificationListener(this, null, null);
        mDataService.registerCallback(this);
        CAT.debug("Data Service resolved, callback registered.");

        mTopologyScheduler.schedule(this, this.mSyncTopologyPeriodSec*1000);

        mHaMembershipService.addHAMembershipChangeListener(mHaEventHandler);
        mUtilityThreadPool.submit(new Runnable() {
            public void run() {
                CAT.debug("Loading rules asynchronously.");

                loadRules();

                CAT.debug("Rules loaded: " + mRulesById.size());
            }
        });

        // Listens to this service's own broadcasts; handleNotification acts on
        // ConfigChangeNotifications only when their source equals this service's name.
        addNotificationListener(this, null, null);
    }

    /**
     * Returns every stored version of the rule id whose creation time lies in the half-open range
     * from startTime inclusive to endTime exclusive, oldest first. Equal start and end times match
     * nothing.
     */
    public List<Rule> getVersionChanges(String id, Date startTime, Date endTime)
    {
    	assert(id != null);
    	assert(startTime != null);
    	assert(endTime != null);

	 	Session session = null;
	 	List<Rule> returnList = new ArrayList<Rule>(); 
	 	// A reversed range returns an empty list without opening a session.
	 	if(endTime.before(startTime))
	 	{
	 		CAT.debug("Returning null since endTime is before the startTime.");
	 		return Collections.EMPTY_LIST;
	 	}
	 	try
	 	{
	 		// One session per call, closed in the finally block even when the query throws.
	 		session = mSessionFactory.openSession();
	 		Query query = session.createQuery("from " + " Rule "+ " as rule where rule.mId=:ruleId"
					+ " and rule.mCreatedTimestamp<:endTime and rule.mCreatedTimestamp >=:startTime order by rule.mCreatedTimestamp ");;
			query.setParameter("ruleId", id);
			query.setParameter("startTime", startTime);
			query.setParameter("endTime", endTime);
			// Results are copied into a new list so the caller gets no list object from the closed
			// session.
			Iterator it = query.list().iterator();
			if(it != null)
			{
				while(it.hasNext())
					returnList.add((Rule)it.next());
			}
	 	} 
	 	finally
	 	{
	 		if (session != null)
				session.close();
	 	}
		return returnList;
    }

    /**
     * A time in the future is answered with the in-memory current rule through get(id). Otherwise
     * the subquery finds the latest creation time at or before specificTime and the outer query
     * returns the version with exactly that time; for versions created at 10:00 and 11:00 and a
     * time of 10:30, the 10:00 version is returned.
     */
    public Rule get(String id, Date specificTime) throws RuleNotFoundException {
    	assert(id != null);
    	assert(specificTime != null);

	 	Session session = null;
		Rule returnRule = null;

	 	if(specificTime.after(Calendar.getInstance().getTime()))
	 	{
	 		CAT.debug("SpecificTime is future (" + specificTime.toString() + "). Returning current for ID: " + id);
	 		return this.get(id);
	 	}

	 	try
	 	{
	 		session = mSessionFactory.openSession();
	 		Query query = session.createQuery("from " + " Rule "+ " as rule where rule.mId=:ruleId"
					+ " and rule.mCreatedTimestamp=(select max(r.mCreatedTimestamp) from Rule "
				 		+ " as r where r.mId=:ruleId and r.mCreatedTimestamp<=:specificTime )");
	 		query.setParameter("ruleId", id);
			query.setParameter("specificTime", specificTime);
			returnRule = (Rule)query.uniqueResult();
			// No version at or before the given time, or an unknown id, ends in
			// RuleNotFoundException.
			if(returnRule == null)
				throw new RuleNotFoundException("Rule can not be found for id: " + id 
						+ " and specificTime: " + specificTime.toString());
	 	} 
	 	finally
	 	{
	 		if (session != null)
				session.close();
	 	}

		return returnRule;
    }

    /**
     * Looks a single stored version up by its version id, whether or not it is current.
     */
    public Rule getVersion(String versionId) throws RuleNotFoundException
	{
    	assert(versionId != null);

		// Opened before the try, so only a session that was actually opened is closed in the
		// finally block.
		Session session = mSessionFactory.openSession();
		Rule returnRule = null;
		try
		{
			Query query = session.createQuery("from " + " Rule "+ " as rule where rule.mVersionID=:versionId");
			query.setParameter("versionId", versionId);
			returnRule = (Rule)query.uniqueResult();

			if(returnRule == null)
				throw new RuleNotFoundException("No rule for version: " + versionId + " was found.");
		}
		finally
		{
			session.close();
		}
		
		return returnRule;
	}

    /**
     * Reads only rules whose version id appears in CurrentVersion, keyed by rule id; should two
     * rows share an id, the later one read replaces the earlier in the map.
     */
    private Map<String, Rule> getAllRules() {
        Map<String, Rule> rules = new HashMap<String, Rule>(4);
        Session session = mSessionFactory.openSession();
        try {
            Query query = session.createQuery("from Rule as rule " +
                                              "where exists (from CurrentVersion as version " +
                                              "where version.VersionID = rule.mVersionID)");

            for (Object ruleObject : query.list()) {
                Rule rule = (Rule) ruleObject;

                rules.put(rule.getId(), rule);
            }

            return rules;
        } finally {
            session.close();
        }
    }

    /**
     * Starts each current rule in turn; any Throwable, including errors, is counted, kept in
     * mFailedRules and logged without a stack trace, so one bad rule does not stop the others from
     * loading.
     */
    private void loadRules()
     {
        Map<String, Rule> rules = getAllRules();

        for (Rule rule : rules.values()) {
            CAT.debug("Loading rule "+rule.getName());
            try
             {
                startupRule(rule);

                CAT.debug("Loaded rule "+rule.getName());
            }
             catch (Throwable e)
             {
                mStatistics.incrementFailedRuleCount(1);

                mFailedRules.put(rule.getId(), rule);

                CAT.ignoreException("Logging without stack trace", e);
                CAT.log("could.not.start.rule", new Object[] { rule.getName(), e.toString() });
            }
        }
    }

    /**
     * Fetches the current stored version of one rule by id using a positional parameter; used by
     * edit, which falls back to transient rules when this throws.
     */
    protected Rule loadRule(String id) throws RuleNotFoundException {
        Session session = mSessionFactory.openSession();
        try {
            Query query = session.createQuery("from Rule as rule " +
                                              "where rule.mId=? " +
                                              "and exists (from CurrentVersion as version " +
                                              "where version.VersionID = rule.mVersionID)");
            query.setParameter(0, id);
            Rule rule = (Rule) query.uniqueResult();

            if (rule == null) {
                throw new RuleNotFoundException("Rule id: " + id + "not found.");
            }

            return rule;
        } finally {
            session.close();
        }
    }

    /**
     * Stops every running rule and clears both maps under the write lock, then detaches all
     * listeners and the sync schedule. mFailedRules is left as it is.
     */
    protected void stopService() throws Exception
     {
        CAT.debug("Stopping rule Service.");

        mRWLock.writeLock().lock();
        try
         {
            for (Rule rule : mRulesById.values())
             {
                rule.stop(mDataService, this, mEventService);
            }

            mRulesById.clear();
            mRulesByName.clear();
        }
         finally
         {
            mRWLock.writeLock().unlock();
        }

        removeNotificationListener(this);
        mDataService.deregisterCallback(this);
        mTopologyService.removeNotificationListener(this, null, null);
        mHaMembershipService.removeHAMembershipChangeListener(mHaEventHandler);
        mDataService=null;
        mTopologyService=null;

        mTopologyScheduler.unschedule(this);

        // Blocks until pool tasks, including an asynchronous rule load that may still be running,
        // have finished.
        this.mUtilityThreadPool.waitForAllTasksToComplete();
    }

    public TopologyServiceMBean getTopologyServiceMBean()
     {
        return mTopologyService;
    }

    public DataServiceMBean getDataServiceMBean() {
        return mDataService;
    }

    /**
     * A new factory is made on each call; nothing is cached.
     */
    public FiringStrategyFactory getFiringStrategyFactory() {
        return new FiringStrategyFactory();
    }

    /**
     * As observations arrive, this method is called to process them in one batch.
     *
     */
    public void process(Node observationsBatch) {
        // Collects affected rulettes, the latest period end and the observations of the whole tree
        // in one context before any rule runs, so each affected rule sees the batch once.
        BatchContext batchContext = new BatchContext();

        processNode(observationsBatch, batchContext);

        // Installed before any onBatchFinished call and removed in the finally block, so it is
        // cleared even if a rule throws.
        mQueryService.getObservationCache().set(batchContext.getObservationCache());

        try {
            for (Rule rule : batchContext.getAffectedRules()) {
                rule.onBatchFinished(batchContext);
            }
        } finally {
            mQueryService.getObservationCache().remove();
        }
    }


    /**
     * Depth-first: a node's own observations are handled before its children's, and recursion
     * depth equals the depth of the tree.
     */
    protected void processNode(Node node, BatchContext batchContext) {
        List children = node.getChildren();

        for (Observation observation : node.getObservations()) {
            processObservation(observation, batchContext);
        }

        for (int i = 0; i<children.size(); i++) {
            Node childNode = (Node) children.get(i);

            processNode(childNode, batchContext);
        }
    }

    protected void processObservation(Observation observation, BatchContext batchContext) {
        // Keeps the batch time at the largest period end seen; starting at 100, period ends of 150
        // then 120 leave it at 150. This runs before the subscription check, so unsubscribed
        // observations still advance it.
        if (batchContext.getBatchTime() < observation.getValue().getPeriodEnd()) {
            batchContext.setBatchTime(observation.getValue().getPeriodEnd());
        }

        // Null when no rulette ever subscribed to this key; such observations are neither cached
        // nor routed.
        Set<Rulette> affectedRulettes = getAffectedRulettes(observation.getObservationKey());

        if (affectedRulettes == null) {
            return;
        }

        // A key whose rulettes have all unsubscribed still has an empty set, so nothing is added
        // here but the observation still goes into the cache.
        for (Rulette rulette : affectedRulettes) {
            batchContext.addAffectedRulette(rulette);
        }

        batchContext.addToObservationCache(observation);
    }

     /**
     * Topology changes mark the rules for a topology sync on the next scheduled run; configuration
     * changes of this service's rules update or remove the running rule.
     *
     */
    public void handleNotification(Notification notification, Object o) {
        // Wrapped notifications are unwrapped first so the type checks below see the real
        // notification.
        if (notification instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification) notification).getWrapNotification();
        }

        if (notification instanceof TopologyChangeNotification || notification instanceof TopologyTypeChangeNotification) {
            // Only marks the rules for sync; the work happens on the next scheduled or forced
            // execute.
            mIsDirty.set(true);
        } else if (notification instanceof ConfigChangeNotification && notification.getSource().equals(this.getServiceName())) {
            assert(notification.getUserData() instanceof Rule);

            Rule rule = (Rule)notification.getUserData();

            // A modification restarts the running rule with the new definition and a deletion
            // stops and drops it; other types are ignored.
            if (notification.getType().equals("config.object.modified")) {
                updateRunningRule(rule);
            } else if (notification.getType().equals("config.object.deleted")) {
                deleteRunningRule(rule.getId());
            }
        }
    }

    /**
     * Looks in running rules first, then failed ones, and returns the result of
     * ObjectCloner.deepCopy rather than the stored instance; getRuleRef returns the stored
     * instance itself.
     */
    public Rule get(String id) throws RuleNotFoundException
     {
        Rule rule = mRulesById.get(id);

        if (rule == null)
        {
            rule = mFailedRules.get(id);
        }

        if (rule == null)
        {
            throw new RuleNotFoundException();
        }

        return (Rule) ObjectCloner.deepCopy(rule);
    }

    /**
     * Prefers the current database version, deep-copied and prepared with initCopy. If the
     * database has no such rule, a running rule is returned only when it is transient; failed
     * rules are not consulted.
     */
    public Rule edit(String id) throws RuleNotFoundException
     {
        Rule rule;

        try
         {
            rule = (Rule) ObjectCloner.deepCopy(loadRule(id));

            rule.initCopy();
        }
         catch(RuleNotFoundException e)
         {
            CAT.ignoreException("Rule is not found in DB. Might be transient", e);

            rule = mRulesById.get(id);

            if ((rule != null) && rule.isIsTransient())
             {
                // ok go on
            }
             else
             {
                throw new RuleNotFoundException();
            }
        }

        return rule;
    }

     /**
     * This method returns the collection of Rules in the system for management purposes.
     *
     */
    public Collection<Rule> getAll() {
        // Running rules first, then failed ones, gathered into a new list.
        List<Rule> allRules = new ArrayList<Rule>();

        allRules.addAll(mRulesById.values());
        allRules.addAll(mFailedRules.values());

        return allRules;
    }

    public Rule getRuleRef(String id) throws RuleNotFoundException {
        Rule rule = mRulesById.get(id);

        if (rule == null) {
            rule = mFailedRules.get(id);
            if (rule == null) {
                throw new RuleNotFoundException();
            }
        }

        return rule;
    }

    /**
     * This method returns the running name, if any for a given rule ID
     *
     */
    public String getRunningRuleNameByID(String id) throws RuleNotFoundException {
        return getRunningRuleByID(id).getName();
    }

    /**
     * This method returns the running rule, if any for a given rule ID
     *
     */
    public Rule getRunningRuleByID(String id) throws RuleNotFoundException {
        // Unlike get and getRuleRef, failed rules are not consulted here.
        Rule rule = mRulesById.get(id);

        if (rule == null) {
            throw new RuleNotFoundException();
        }

        return rule;
    }

    /**
     * The id is left null; persistRule assigns a random UUID when the rule is first saved.
     */
    public SimpleRule createSimpleRule(String name, boolean isTransient, String condition,
                                       Set<ActionHandler> actionHandlers, Set<ActionHandler> undefinedActionHandlers) {
        return new SimpleRule(null, name, isTransient, condition, actionHandlers, undefinedActionHandlers);
    }

    public RuleSeverityFamily createRuleSeverityFamily(String name, boolean isTransient) {
        return new RuleSeverityFamily(null, name, isTransient);
    }

    public UtilityRule createUtilityRule(String name, boolean isTransient, String condition,
                                         Set<ActionHandler> actionHandlers, Set<ActionHandler> undefinedActionHandlers) {
        return new UtilityRule(null, name, isTransient, condition, actionHandlers, undefinedActionHandlers);
    }

    /**
     * This method persists the Rule to the database
     *
     */
    public Rule save(Rule rule) throws RuleException {
        // Same operation and user-created flag as importRule: the saved version is made current.
        Rule persistedRule = persistRule(rule, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);

        return persistedRule;
    }

    public Rule importRule(Rule rule) throws RuleException {
        Rule persistedRule = persistRule(rule, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);

        return persistedRule;
    }

    /**
     * A running rule is used as found; otherwise edit looks in the database or among transient
     * running rules and throws if neither has it. Stored rules are deleted through
     * HibernateHelper, while transient ones are only stopped and dropped from memory.
     */
    public void delete(String id) throws RuleNotFoundException {
        Rule rule = mRulesById.get(id);

        if (rule == null) {
            rule = edit(id);
        }

        if (rule == null) {
            throw new RuleNotFoundException("Rule with id: " + id + " does not exist.");
        }

        if (!rule.isIsTransient()) {
            removeRule(rule);
        } else {
            deleteRunningRule(id);
        }
    }

    /**
     * Does nothing when the id is not running; the rule is stopped before the lock is taken, and
     * only the map removal is done under the write lock.
     */
    private void deleteRunningRule(String id) {
        Rule rule = mRulesById.get(id);

        if (rule != null) {
            rule.stop(mDataService, this, mEventService);

            mRWLock.writeLock().lock();
            try {
                mRulesById.remove(id);
                mRulesByName.remove(rule.getName());
            } finally {
                mRWLock.writeLock().unlock();
            }
        }
    }

    private void removeRule(Rule rule) {
        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, rule, this, true, Service.RULE);
    }

    /**
     * Suspended rules are not started but are still registered in both maps, so they count as
     * running for lookups. If start throws, the maps are not updated and the caller records the
     * failure.
     */
    private void startupRule(Rule rule) throws ScriptException, InternalSchedulerException, QueryVerificationException {
        if (!rule.isSuspended()) {
            // The scheduler is set between makeEditable and makeUnEditable so the rule accepts the
            // change.
            rule.makeEditable();
            rule.setRuleScheduler(mTimeDrivenScheduler);
            rule.makeUnEditable();

            rule.start(mQueryService, mScriptingService, mDataService, mScheduleService, mActionService, mAlarmService, mRegistryService, mTopologyService, mEventService, this.mLocalizationService, this, mTimeDrivenEvaluationDelay);
        } else {
            CAT.debug("Ignoring startup of the suspended rule " + rule.getName());
        }

        mRWLock.writeLock().lock();
        try
         {
            mRulesById.put(rule.getId(), rule);
            mRulesByName.put(rule.getName(), rule);
        }
         finally
         {
            mRWLock.writeLock().unlock();
        }
    }

    /**
     * Called by rulettes to be routed observations for each listed key; a rulette added twice
     * under one key is held once, as the set ignores duplicates.
     */
    public void subscribe(Rulette rulette, Set<ObservationKey> keys) {
        for (ObservationKey observationKey : keys) {
            addToObservationKeyMap(observationKey, rulette);
        }

    }

    /**
     * Removes the old keys before adding the new ones, so a key present in both sets stays
     * subscribed.
     */
    public void resubscribe(Rulette rulette, Set<ObservationKey> oldKeys, Set<ObservationKey> newKeys) {
        unsubscribe(rulette, oldKeys);

        subscribe(rulette, newKeys);
    }

    /**
     * Keys the rulette never subscribed to are skipped, and emptied sets stay in the map.
     */
    public void unsubscribe(Rulette rulette, Set<ObservationKey> keys) {
        for (ObservationKey observationKey : keys) {
            removeFromObservationKeyMap(observationKey, rulette);
        }

    }

    /**
     * Creates the key's set on first use.
     */
    protected void addToObservationKeyMap(ObservationKey key, Rulette rulette) {
        Set<Rulette> rulettes = mTriggeringObservationKeyMap.get(key);

        if (rulettes == null) {
            rulettes = new HashSet<Rulette>(4);

            mTriggeringObservationKeyMap.put(key, rulettes);
        }

        rulettes.add(rulette);
    }

    /**
     * Returns true only when the rulette was in the key's set.
     */
    protected boolean removeFromObservationKeyMap(ObservationKey key, Rulette rulette) {
        Set<Rulette> rulettes = mTriggeringObservationKeyMap.get(key);

        if (rulettes != null) {
            return rulettes.remove(rulette);
        }

        return false;
    }

    protected Set<Rulette> getAffectedRulettes(ObservationKey key) {
        return mTriggeringObservationKeyMap.get(key);
    }

    /**
     * Forces a sync now by setting the flag before calling execute directly.
     */
    public void syncTopology() {
        mIsDirty.set(true);
        execute(System.currentTimeMillis());
    }

    /**
     * Returns at once while another run is syncing. getAndSet clears the flag before the sync, so
     * topology changes arriving during the run set it again and are handled on the next call.
     */
    public void execute(long scheduledTime) {
        if (mIsInSync.get()) {
            return;
        }

        boolean isDirty = mIsDirty.getAndSet(false);

        if (isDirty) {
            CAT.debug("Running Topology Sync");

            mIsInSync.set(true);

            Object[] ids = null;

            mRWLock.readLock().lock();
            try
             {
                // Snapshot of running rules taken under the read lock; the sync itself runs
                // without the lock, so rules may be started or stopped meanwhile.
                ids = mRulesById.values().toArray().clone();
            }
             finally
             {
                mRWLock.readLock().unlock();
            }

            try
             {
                for (Object rule : ids)
                 {
                    ((Rule)rule).syncTopology(mQueryService, mDataService, this, mEventService);
                }
        }
        finally
        {
            mIsInSync.set(false);
        }
        }
    }

    /**
     * Gives a rule without an id a random UUID, then either stores it with the given versioning
     * operation and returns the stored object, or, for a transient rule, restarts it in memory and
     * returns it unchanged.
     */
    private Rule persistRule(Rule rule, HibernateHelper.OperationVersionable operation, boolean isUserCreated) {

        if (rule.getId() == null) {
            rule.setId(UUID.randomUUID().toString());
        }

        if (!rule.isIsTransient()) {
            Object persistedObject = HibernateHelper.persist(operation, mSessionFactory, rule, this, isUserCreated, Service.RULE);
            rule = (Rule) persistedObject;
        } else {
            updateRunningRule(rule);
        }

        CAT.debug("rule " + rule.getName() + " is persisted");
        return rule;
    }

    public void diagnosticSnapshot(PrintStream os)
    {
        dumpInfo(os);
    }

		/**
		 * Stops and unregisters any running rule with the same id, removing it by its old name so
		 * a renamed rule leaves no stale name entry, then starts the new one; success clears a
		 * failure record and any exception records the rule in mFailedRules instead.
		 */
		protected void updateRunningRule(Rule rule) {
		String id = rule.getId();

		if (id != null) {
			//try to lookup from the running rules
			Rule oldRule = mRulesById.get(rule.getId());
			if (oldRule != null) {
				// stop the existing rule, and remove references.
				oldRule.stop(mDataService, this, mEventService);
				mRulesById.remove(rule.getId());
				mRulesByName.remove(oldRule.getName());
			}
		}

		try {
			startupRule(rule);
			mFailedRules.remove(rule.getId());
		} catch (Exception e) {
			mFailedRules.put(rule.getId(), rule);

			CAT.errorUnexpected("Cannot startup the rule: " + rule.getName() + ". Reason: " + e, e);
		}
    }

    /**
     * Prints failed rules first, then running rules under the read lock, each through the rule's
     * own dumpInfo.
     */
    public void dumpInfo(PrintStream os) {
        os.println("==================== Rule Service =========================");

        if (mFailedRules.size() > 0)
         {
            os.println("========== Rules failed to startup ========");
            for (Rule rule : mFailedRules.values())
             {
                rule.dumpInfo(mTopologyService, os);
            }
        }

        os.println("============== Running rules ==============");

        mRWLock.readLock().lock();
        try
         {
            for (Rule rule : mRulesById.values())
             {
                rule.dumpInfo(mTopologyService, os);
            }
        }
         finally
         {
            mRWLock.readLock().unlock();
        }

        os.println("===========================================================");
    }

    /**
     * Resets the counters, records the running rule count, then lets each rule add its own numbers
     * from a copy of the map made while holding the read lock.
     */
    public void updateStatistics()
     {
        mStatistics.reset();

        mStatistics.setRuleCount(mRulesById.size());

        mRWLock.readLock().lock();
        try
         {
            Map<String, Rule> rulesByIDCopy = (Map<String, Rule>) ((HashMap<String, Rule>)mRulesById).clone();

            for (Rule rule : rulesByIDCopy.values())
             {
                rule.updateStatistics(mStatistics);
            }
        }
         finally
         {
            mRWLock.readLock().unlock();
        }
    }

    /**
     * These getters report the values from the last updateStatistics call.
     */
    public long getRuleCount() {
        return mStatistics.getRuleCount();
    }

    public long getFailedRuleCount() {
        return mStatistics.getFailedRuleCount();
    }

    public long getRuletteCount() {
        return mStatistics.getRuletteCount();
    }

    public long getTriggeredCountDelta() {
        return mStatistics.getTriggeredCountDelta();
    }

    public long getHitCountDelta() {
        return mStatistics.getHitCountDelta();
    }

    public long getMissCountDelta() {
        return mStatistics.getMissCountDelta();
    }

    public long getFireCountDelta() {
        return mStatistics.getFireCountDelta();
    }

     /**
      * Only running rules can be suspended; the running instance is changed and then stored with
      * UPDATE_ONLY, the same pattern the other three suspension methods follow.
      */
     public void suspendRuleActions(String ruleID, Date suspendedTill) throws RuleNotFoundException
     {
         Rule rule = locateRule(ruleID);

         rule.setActionsSuspendedTill(suspendedTill);

         HibernateHelper.persist(HibernateHelper.OperationVersionable.UPDATE_ONLY, mSessionFactory, rule, this, true, Service.RULE);
     }

     public void suspendRuleAlarms(String ruleID, Date suspendedTill)  throws RuleNotFoundException
     {
         Rule rule = locateRule(ruleID);

         rule.setAlarmsSuspendedTill(suspendedTill);

         HibernateHelper.persist(HibernateHelper.OperationVersionable.UPDATE_ONLY, mSessionFactory, rule, this, true, Service.RULE);
     }

     public void unsuspendRuleActions(String ruleID)  throws RuleNotFoundException
     {
         Rule rule = locateRule(ruleID);

         rule.unsuspendActions();

         HibernateHelper.persist(HibernateHelper.OperationVersionable.UPDATE_ONLY, mSessionFactory, rule, this, true, Service.RULE);
     }

     public void unsuspendRuleAlarms(String ruleID) throws RuleNotFoundException
     {
         Rule rule = locateRule(ruleID);

         rule.unsuspendAlarms();

         HibernateHelper.persist(HibernateHelper.OperationVersionable.UPDATE_ONLY, mSessionFactory, rule, this, true, Service.RULE);
     }

     /**
      * Searches running rules only, failed rules excluded.
      */
     private Rule locateRule(String ruleID) throws RuleNotFoundException
     {
         Rule rule = mRulesById.get(ruleID);

         if (rule == null)
         {
            throw new RuleNotFoundException("Rule id: " + ruleID + " not found.");
         }

         return rule;
     }

     /**
      * Checks running names by key, then scans failed rules one by one, since mFailedRules is
      * keyed by id.
      */
     public boolean isNameExists(String name) {
         boolean hasName = mRulesByName.containsKey(name);

         if(!hasName) {
             for (Rule eachRule : mFailedRules.values()) {
                 if (eachRule.getName().equals(name)) {
                     hasName = true;
                     break;
                 }
             }
         }

         return hasName;
     }

     /**
     * Implementation of the Deployment related methods to facilitate the deployment of Rules.
     *
     */
    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException {
        // Merges handlers from the current version, then saves as not user-created with
        // SAVE_MAKE_CURRENT.
        Rule newRule = (Rule) object;
        merge(newRule);
        persistRule(newRule, HibernateHelper.OperationVersionable.SAVE_MAKE_CURRENT, false);
    }

     /**
      * Clears the ids of all the new rule's action handlers. When a current version exists and was
      * user-created, its handlers replace the new ones for each matching severity; missing
      * cartridge data is copied from the current version. A rule not found leaves the new rule as
      * prepared.
      */
     private void merge(Rule newRule) {
         prepareActionHandlers(newRule);

        try {
            Rule currentVersion = edit(newRule.getId());

            if(currentVersion.getIsUserCreated())
                mergeActionHandlers(currentVersion, newRule);

            if(newRule.getCartridgeName()==null) {
                newRule.setCartridgeName(currentVersion.getCartridgeName());
                newRule.setCartridgeVersion(currentVersion.getCartridgeVersion());
            }

        } catch (RuleNotFoundException e) {
            CAT.ignoreException("New rule.", e);
        }
    }

     private void prepareActionHandlers(Rule newRule) {
         // Null severities are skipped; both fire and exit handlers of the rest have their ids
         // cleared.
         for (Severity severity : newRule.getSeverities().values()) {
             if(severity!=null) {
                 for(ActionHandler actionHandler: severity.getFireActionHandlers()) {
                    actionHandler.clearID();
                 }
                 for(ActionHandler actionHandler: severity.getExitActionHandlers()) {
                    actionHandler.clearID();
                 }
             }
         }
     }

     /**
      * Severities are matched by level; levels only in the current version are dropped, and levels
      * only in the new version keep their own handlers.
      */
     private void mergeActionHandlers(Rule currentVersion, Rule newVersion) {
         for (Severity severity : currentVersion.getSeverities().values()) {
             if(severity!=null) {
                 Severity newSeverity = newVersion.getSeverities().get(severity.getSeverityLevel());

                 if(newSeverity!=null) {
                     newSeverity.setFireActionHandlers(severity.getFireActionHandlers());
                     newSeverity.setExitActionHandlers(severity.getExitActionHandlers());
                 }

             }
         }
     }

     public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username, boolean isForUpgrade) throws DeploymentSupportException {
        // DELETE_CURRENT here; undeployObjectClean uses DELETE_CURRENT_FORCE.
        persistRule((Rule) object, HibernateHelper.OperationVersionable.DELETE_CURRENT, true);
    }

    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException {
        persistRule((Rule) object, HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, true);
    }

    /**
     * Same merge and save as forceDeployObject, but the rule is stored as user-created.
     */
    public void importObject(Object object, String username) throws DeploymentSupportException {
        Rule newRule = (Rule) object;
        merge(newRule);
        persistRule((Rule) object, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException {
        Rule newRule = (Rule) object;
        merge(newRule);
        persistRule((Rule) object, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false);
    }

    public boolean isRuleBlackedOut(String ruleID) throws RuleNotFoundException
     {
        // Checked on the current database version or a transient running rule, through edit.
        Rule rule = edit(ruleID);

        return rule.isBlackedOut(mScheduleService);
    }

    private NitrogenBroadcastingService getServiceMBean() {
        return this;
    }

    /**
     * Supplies the HA adapter with the live rule map and with a fresh load of current rules from
     * the database to compare against.
     */
    private class HAMembershipEventHandler extends HibernateHelper.HAEventAdapter {
        protected Map<String, ? extends Versionable> getCurrentVersionables() {
            return mRulesById;
        }

        protected Map<String, ? extends Versionable> reloadVersionablesFromDatabase() {
            return getAllRules();
        }

        protected NitrogenBroadcastingService getMBean() {
            return getServiceMBean();
        }
    }

    public int getTimeDrivenEvaluationDelay() {
        return mTimeDrivenEvaluationDelay;
    }

    public void setTimeDrivenEvaluationDelay(int timeDrivenEvaluationDelay) {
        mTimeDrivenEvaluationDelay = timeDrivenEvaluationDelay;
    }

    /**
     * One line per rule, running then failed, in the form name = RULE followed by the id.
     */
    public String retrieveRuleNameAndIds()
    {
        StringBuilder builder = new StringBuilder();
        for (Rule r : getAll()) {
            builder.append(r.getName() + " = RULE" + r.getId() + "\n");
        }
        return  builder.toString();
    }

    public RuleServiceMBean getInstance() {
        return this;
    }

	public void setTopologyScheduler(Scheduler topologyScheduler) {
		mTopologyScheduler = topologyScheduler;
	}

	public void setTimeDrivenScheduler(
			QuartzSchedulerServiceMBean timeDrivenScheduler) {
		mTimeDrivenScheduler = timeDrivenScheduler;
	}

	public void setTopologyService(TopologyServiceMBean topologyService) {
		mTopologyService = topologyService;
	}

	public void setDataService(DataServiceMBean dataService) {
		mDataService = dataService;
	}

	public void setQueryService(QueryServiceMBean queryService) {
		mQueryService = queryService;
	}

	public void setAlarmService(AlarmServiceMBean alarmService) {
		mAlarmService = alarmService;
	}

	public void setScriptingService(ScriptingServiceMBean scriptingService) {
		mScriptingService = scriptingService;
	}

	public void setScheduleService(ScheduleServiceMBean scheduleService) {
		mScheduleService = scheduleService;
	}

	public void setActionService(ActionServiceMBean actionService) {
		mActionService = actionService;
	}

	public void setRegistryService(RegistryServiceMBean registryServiceMBean) {
		mRegistryService = registryServiceMBean;
	}

	public void setEventService(EventServiceMBean eventService) {
		mEventService = eventService;
	}

	public void setLocalizationService(
			LocalizationServiceMBean localizationService) {
		mLocalizationService = localizationService;
	}

	public void setHaMembershipService(
			HAMembershipServiceMBean haMembershipService) {
		mHaMembershipService = haMembershipService;
	}

	public void setUtilityThreadPool(
			UtilityThreadPoolServiceMBean utilityThreadPool) {
		mUtilityThreadPool = utilityThreadPool;
	}

	 public void setSessionFactory(SessionFactory sessionFactory) {
		mSessionFactory = sessionFactory;
	 }

	/**
	 * Converts the criteria against Rule on a new session and returns the list before the session
	 * closes.
	 */
	public List list(NitroCriteria criteria) throws NitroCriteriaRuntimeException
	{
		 Session session = mSessionFactory.openSession();
		 try
		 {
			 Criteria hibCriteria = CriteriaConverter.getHibernateCriteria(criteria, session, Rule.class);

			 return hibCriteria.list();
		 }
		 finally
		 {
			 session.close();
		 }
	}

	/**
	 * Same conversion as list, returning the single match from the query.
	 */
	public Object uniqueResult(NitroCriteria criteria) throws NitroCriteriaRuntimeException
	{
		 Session session = mSessionFactory.openSession();
		 try
		 {
			 Criteria hibCriteria = CriteriaConverter.getHibernateCriteria(criteria, session, Rule.class);

			 return hibCriteria.uniqueResult();
		 }
		 finally
		 {
			 session.close();
		 }
	}
}
