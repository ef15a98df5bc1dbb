/*
 * Evaluates a monitoring rule's severity conditions once for each object its scoping query
 * selects, giving each object its own Rulette, or for a single unscoped Rulette when no query is
 * set. start stores the services, initialises the expressions, builds the rulettes and then arms
 * the trigger type: it schedules time and schedule driven rules, subscribes system event rules per
 * rulette, and leaves data driven rules to onBatchFinished. Scheduler callbacks, end-of-batch for
 * data driven rules and event subscriptions all reach trigger. trigger walks the ordered
 * severities, lets firing strategies vote on each hit, miss or error, and fires actions and alarms
 * with prepared script variables. mRWLock guards the rulette set, the effective and blackout
 * schedule sets decide whether the rule is active at a given time, and the JiBX methods read and
 * write the rule's XML form.
 */
package com.raldaro.nitro.service.rule.rule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.event.EventServiceSubscriber;
import com.raldaro.nitro.extension.event.SingleParameterFilter;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.action.ActionServiceMBean;
import com.raldaro.nitro.service.alarm.AlarmImpl;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.event.EventServiceMBean;
import com.raldaro.nitro.service.localization.LocalizationServiceMBean;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.query.TopologyObjectQueryListener;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.rule.BatchContext;
import com.raldaro.nitro.service.rule.expression.Condition;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.expression.Message;
import com.raldaro.nitro.service.rule.expression.PrepareVariableException;
import com.raldaro.nitro.service.rule.service.RuleServicePrincipal;
import com.raldaro.nitro.service.rule.service.Statistics;
import com.raldaro.nitro.service.rule.service.TriggeringDispatcherSubscription;
import com.raldaro.nitro.service.schedule.NamedScheduleReference;
import com.raldaro.nitro.service.schedule.OffsetSchedule;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleException;
import com.raldaro.nitro.service.schedule.ScheduleFactory;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.scheduler.ScheduleWontTriggerException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.scripting.QueryResultCache;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.scripting.errors.noisy.OptionalDataMissingScriptServerException;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.jibx.EnumType;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.ThreadLocalLogOncePolicy;
import com.raldaro.nitro.util.ServerURL;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.PrintStream;
import java.io.Serializable;
import java.security.Principal;
import java.sql.Timestamp;
import java.util.ArrayList;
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
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.UnrecoverableException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Subclasses supply createRulette, refireNeeded, the four-argument fireAlarm and getTypeName, and
 * may replace getOrderedSeverities. The scheduler calls execute on it as a Schedulable, and
 * performNotify receives topology notifications once start has registered the rule with the query
 * service.
 */
@Hibernated
public abstract class Rule implements RuleView,Cloneable,Schedulable,Versionable,Serializable,CartridgeDeployable, TopologyObjectQueryListener {


	/**
	 * start reads this value to arm the rule. TIME_DRIVEN schedules repeated runs at
	 * mFiringInterval, SCHEDULE_DRIVEN fires on entering mTriggeringSchedule, SYSTEM_EVENT
	 * subscribes each rulette to mTriggeringEventName, and DATA_DRIVEN waits for onBatchFinished.
	 */
	public enum TriggerType { TIME_DRIVEN, DATA_DRIVEN, SCHEDULE_DRIVEN, SYSTEM_EVENT };
	/**
	 * One policy is shared by every Rule. Each trigger path opens a new logging session on it
	 * before evaluating, and CAT is built with it, so the CAT.logOnce calls in trigger consult it.
	 */
	private static final ThreadLocalLogOncePolicy sLogOncePolicy = new ThreadLocalLogOncePolicy();
	private static final LogCategory CAT = LogCategory.getInstance(Rule.class, sLogOncePolicy);

	/**
	 * These service references are transient, so they are null after Java deserialisation until
	 * start assigns them again.
	 */
	protected transient ActionServiceMBean mActionServiceMBean;
	protected transient AlarmServiceMBean mAlarmServiceMBean;
	protected transient RegistryServiceMBean mRegistryServiceMBean;
	protected transient TopologyServiceMBean mTopologyServiceMBean;
	private transient LocalizationServiceMBean mLocalizationServiceMBean;
	
	/**
	 * Defaults to true; the attribute marshaller writes is-external only while this is true, and
	 * reading defaults an absent attribute to false, so the value survives a round trip.
	 */
	protected boolean mIsExternal = true;

	/**
	 * Cleared together with the severities' and strategies' version info by clearVersioningInfo.
	 */
	protected String mVersionID;
	
	/**
	 * Date(0) is the epoch, which always lies in the past, so a new rule is not suspended;
	 * isSuspended compares the stored end time with the current clock.
	 */
	protected Date mActionsSuspendedTill = new Date(0);
	protected Date mAlarmsSuspendedTill = new Date(0);
	
	protected Timestamp mCreatedTimestamp;
	protected boolean mIsUserCreated;
	protected String mCartridgeName;
	protected String mCartridgeVersion;
	protected String mHelp;
	/**
	 * Set by start. The first TIME_DRIVEN run is scheduled this many milliseconds late and execute
	 * subtracts it again, and the triggering schedule of a SCHEDULE_DRIVEN rule is offset by it.
	 */
	protected int mTimeDrivenEvaluationDelay; // milliseconds
	/**
	 * Stored in XML as a string attribute that is written only when not "true", and an absent
	 * attribute reads back as true.
	 */
	protected boolean mTriggerWithoutData = true;
	/**
	 * When true, isDisabled reports the rule disabled for every object; it is stored as the
	 * is-suspended attribute.
	 */
	protected boolean mSuspended;
	/**
	 * Reference by id to the schedule whose entries trigger a SCHEDULE_DRIVEN rule.
	 */
	protected Schedule mTriggeringSchedule;
	/**
	 * Per scoping object id: FALSE switches the rule off for that object, TRUE on; objects without
	 * an entry follow the rule. Synchronized so the null scope of a single rulette is a valid key.
	 */
	protected Map<String, Boolean> mInstanceEnabled = Collections.synchronizedMap(new HashMap<String, Boolean>(4));
	
	/**
	 * Read and written only through the synchronized getRunning and setRunning, so threads calling
	 * trigger see start and stop update it.
	 */
	private boolean mIsRunning;
	private Set<String> mLoggedOnceMsgs = new HashSet<String>(4);
	
    public String getId() {return mId;}
    public void setId(String id) {this.mId = id;}

    public String getVersionID() {return mVersionID;}
    public void setVersionID(String versionID) {mVersionID = versionID;}

    public Timestamp getCreatedTimestamp() {return mCreatedTimestamp;}
    public void setCreatedTimestamp(Timestamp createdTimestamp) {this.mCreatedTimestamp = createdTimestamp;}

    /**
     * The version id is reset before the lock is taken; the write side of mClearingLock is held
     * only while every severity and firing strategy clears its own version info, and finally
     * releases it even if one of them throws.
     */
    public void clearVersioningInfo() {
    	setVersionID(null);
    	mClearingLock.writeLock().lock();
    	try {
    		for(Severity severity : getSeverities().values())
    			severity.clearVersionInfo();
    		
    		for(FiringStrategy strategy : getFiringStrategies()) {
    			strategy.clearVersionInfo();
    		}
    	}
    	finally {
    		mClearingLock.writeLock().unlock();
    	}
    }
    
	public boolean getIsUserCreated() {return mIsUserCreated;}
	public void setIsUserCreated(boolean isUserCreated) {mIsUserCreated = isUserCreated;}
    
    /**
     * Takes a snapshot of the rulettes under the read lock and reads their counters afterwards, so
     * the statistics calls never run while the rule lock is held. The rulette count grows by the
     * snapshot size, and each rulette adds its totals and its deltas for fire, hit, miss and
     * triggered.
     */
    public void updateStatistics(Statistics statistics) {
    	HashSet<Rulette> rulettesCopy = null;
    	mRWLock.readLock().lock();
        try {
        	// HashSet.clone makes a shallow copy: the same Rulette objects in a separate set, so
        	// later adds and removes under the write lock cannot disturb this loop.
        	rulettesCopy = (HashSet<Rulette>) mRulettes.clone();
    	}
    	finally {
    		mRWLock.readLock().unlock();
    	}
        
        statistics.incrementRuletteCount(rulettesCopy.size());
        // retrieve per rulette statistics
        for(Rulette rulette : rulettesCopy) {
        	statistics.incrementNewFireCount(rulette.getNumFire());
        	statistics.incrementNewHitCount(rulette.getNumHit());
        	statistics.incrementNewMissCount(rulette.getNumMiss());
        	statistics.incrementNewTriggeredCount(rulette.getNumTriggered());
        	statistics.incrementFireCountDelta(rulette.getUpdateNumFireDelta());
        	statistics.incrementHitCountDelta(rulette.getUpdateNumHitDelta());
        	statistics.incrementMissCountDelta(rulette.getUpdateNumMissDelta());
        	statistics.incrementTriggeredCountDelta(rulette.getUpdateNumTriggeredDelta());
        }
    }

    public String getCartridgeName() {return this.mCartridgeName;}
    public void setCartridgeName(String name) {this.mCartridgeName = name;}
    public String getCartridgeVersion() {return this.mCartridgeVersion;}
    public void setCartridgeVersion(String version) {this.mCartridgeVersion = version;}

	/**
	 * Returns a new set the caller may change: the seven static base names, plus eight event names
	 * for SYSTEM_EVENT rules, plus host and agent names when a scoping query exists. An unscoped
	 * data driven rule gets 7 names, and a scoped system event rule gets 7 + 8 + 2 = 17.
	 */
	public Set<String> getPreDefinedVariableNames() {
	HashSet<String> varNames = new HashSet<String>(mPreDefinedVariableNames);
	if (mTriggerType == TriggerType.SYSTEM_EVENT){
		varNames.add(EVENT_VARIABLE_NAME);
	    varNames.add(PREDEFINED_VARIABLE_EVENT_SCOPE);
		varNames.add(PREDEFINED_VARIABLE_EVENT_RULE_NAME);
		varNames.add(PREDEFINED_VARIABLE_EVENT_RULE_COMMENTS);
		varNames.add(PREDEFINED_VARIABLE_EVENT_RULE_ID);
		varNames.add(PREDEFINED_VARIABLE_EVENT_RULE_ALARM_LINK);
	    varNames.add(PREDEFINED_VARIABLE_EVENT_RULE_SEVERITY_LEVEL);
	    varNames.add(PREDEFINED_VARIABLE_EVENT_RULE_SEVERITY_LEVEL_NAME);
	}
	// If domain query is present, add the host name and agent name to variables.
	if (mDomainQuery != null){
		varNames.add(PREDEFINED_VARIABLE_MONITORED_HOST_NAME); 
		varNames.add(PREDEFINED_VARIABLE_MONITORING_AGENT_NAME);
	}
	return varNames;
}

    /**
     * Resets the rulettes of this rule.
     */
    public void initCopy() {
    	mRulettes = new HashSet<Rulette>(4);
    	}
    
    /**
     * Assumes a scoping query is set, since it reads mDomainQuery without checking it.
     */
    public String getQuery() {
    	return mDomainQuery.getQueryText();
    	}

    /**
     * Only "topology.add" is acted on here: a rulette for the new object is created and started
     * with the services start saved, so this is meaningful only after start. Every other
     * notification type is ignored by this method.
     */
    public void performNotify(TopologyObject topObj, String notificationType) {
    	if (notificationType.equals("topology.add")) {
		createRulette(topObj.getUniqueId(), mQueryService, mDataService, mEventService, mTriggeringDispatcherSubscription);
	}
    	}
	   					  
	protected Rule() {}

	protected Rule(final String id) {mId = id;}
	/**
	 * A transient rule given no id receives a random UUID. Every rule built by this constructor
	 * starts editable.
	 */
	protected Rule(final String id, final String name, final boolean isTransient) {
		if ((id == null) && isTransient)
			mId = UUID.randomUUID().toString();
		
		mName = name;
		mIsTransient = isTransient;
		mEditable = true;
	}

	/**
	 * stop also sets the rule editable again.
	 */
	public void makeEditable() {mEditable=true;}
	public void makeUnEditable() {mEditable=false;}

	public String getName() {return mName;}
	public void setName(String name) {mName = name;}
	public String getComments() {return mComments;}
	public void setComments(String comments) {mComments = comments;}
	
	/**
	 * True while the stored end time lies in the future.
	 */
	public boolean isActionsSuspended() {
		return isSuspended(mActionsSuspendedTill);
	}
	
	/**
	 * A null end time stores the epoch instead, which clears the suspension just as
	 * unsuspendActions does.
	 */
	public void setActionsSuspendedTill(Date suspendedTill) {
		if (suspendedTill == null)
			suspendedTill = new Date(0);
		mActionsSuspendedTill = suspendedTill;
	}
	
	public Date getActionsSuspendedTill() {
		return mActionsSuspendedTill;
	}
	
	public void unsuspendActions() {
		mActionsSuspendedTill = new Date(0);
	}
	
	/**
	 * This is the inverse of isActive at the current time, so it is also true outside every
	 * effective schedule, not only inside a blackout; for example, with effective schedules {S}
	 * and the clock outside S, the rule counts as blacked out even with no blackout schedules.
	 */
	public boolean isBlackedOut(ScheduleServiceMBean scheduleService) {
		return !isActive(scheduleService, System.currentTimeMillis());
	}
	
	/**
	 * Uses the schedule service saved by start; before start that field is null, so isActive
	 * returns true and the rule is never reported blacked out.
	 */
	public boolean isBlackedOut() {
		return isBlackedOut(mScheduleService);
	}
	
	public boolean isAlarmsSuspended() {
		return isSuspended(mAlarmsSuspendedTill);
	}
	
	/**
	 * As with actions, a null end time becomes the epoch, which means alarms are not suspended.
	 */
	public void setAlarmsSuspendedTill(Date suspendedTill) {
		if (suspendedTill == null)
			suspendedTill = new Date(0);
		mAlarmsSuspendedTill = suspendedTill;
	}
	
	public Date getAlarmsSuspendedTill() {
		return mAlarmsSuspendedTill;
	}
	
	public void unsuspendAlarms() {
		mAlarmsSuspendedTill = new Date(0);
	}
	
	/**
	 * The active check uses the batch time, not the wall clock. A DATA_DRIVEN rule evaluates its
	 * affected rulettes at once at that time; every other trigger type only marks them dirty,
	 * which trigger later consults through isDirtySetClean for TIME_DRIVEN rules that do not
	 * trigger without data.
	 */
	public void onBatchFinished(BatchContext batchContext) {
		if (isActive(mScheduleService, batchContext.getBatchTimeUTC())) {
			if (mTriggerType == TriggerType.DATA_DRIVEN) {
				CAT.debug("rule " + mName + " has been triggered by the end of batch");
				// The session is released in finally so a failing evaluation does not leave it
				// open on this thread.
				sLogOncePolicy.newLoggingSession();
				try {
					trigger(batchContext.getAffectedRulettes(this), batchContext.getBatchTimeUTC(), null);
				} finally {
					sLogOncePolicy.releaseLoggingSession();
				}
			}
			else {
				markDirty(batchContext.getAffectedRulettes(this), batchContext.getBatchTimeUTC());
			}
		}
	}
	
	/**
	 * Only flags each rulette; nothing is evaluated here.
	 */
	private void markDirty(Set<Rulette> affectedRulettes, long batchTimeUTC) {
		for (Rulette rulette : affectedRulettes) {
			rulette.markDirty();
		}
	}
	
	/**
	 * Prints a header, the subclass type name and the scoping query, then lets each rulette print
	 * itself from a snapshot, so the read lock is not held while output is written.
	 */
	public void dumpInfo(TopologyServiceMBean topologyServiceMBean, PrintStream os) {
		os.println("-----------------------------------------------");
		os.println("Rule name: " + mName + " id: " + mId);
		os.println("Type: " + getTypeName());
		if (mDomainQuery != null)
			os.println("Scoping query: " + mDomainQuery.getQueryText());
		HashSet<Rulette> rulettesCopy = null;
    	mRWLock.readLock().lock();
    	try {
    		rulettesCopy = (HashSet<Rulette>) mRulettes.clone();
    	}
    	finally {
    		mRWLock.readLock().unlock();
    	}
		
		for(Rulette rulette : rulettesCopy)
			rulette.dumpInfo(topologyServiceMBean, os);
		os.println("-----------------------------------------------\n");
	}
	
	/**
	 * An unscoped rule has nothing to sync. Otherwise the query result is reconciled with the
	 * rulette set and then every rulette syncs its own topology. A failed query verification is
	 * logged and leaves the rulettes as they were. start calls this while holding the write lock;
	 * ReentrantReadWriteLock lets that thread also take the read lock and the write lock again
	 * inside.
	 */
	public void syncTopology(QueryServiceMBean queryService, DataServiceMBean dataService, TriggeringDispatcherSubscription triggeringDispatcherSubscription, EventServiceMBean eventServiceMBean) {
		if (mDomainQuery == null)
			return;
		
		try {
			Set<TopologyObject> newScopingObjects = queryService.queryTopologyObjects(mDomainQuery.getQueryText());			
			syncRulettes(newScopingObjects, queryService, dataService, triggeringDispatcherSubscription, eventServiceMBean);
			syncRulettesTopology(queryService, dataService, triggeringDispatcherSubscription);
		}
		catch (QueryVerificationException qve) {
			String queryText = mDomainQuery.getQueryText();
			CAT.log("query.verification.failed", new Object[] {queryText, getName(), qve.getMessage()});
		}
	}
	
	/**
	 * Diffs the rulettes by scoping object id. With old rulettes {A, B} and query result {B, C}, A
	 * is stopped, unsubscribed if event driven and removed, C is created and started, and B is
	 * kept as it is. Old rulettes are read into a map under the read lock, and the write lock is
	 * taken again for each removal only.
	 */
	private void syncRulettes(Set<TopologyObject> newScopingObjects, QueryServiceMBean queryService, DataServiceMBean dataService, TriggeringDispatcherSubscription triggeringDispatcherSubscription, EventServiceMBean eventServiceMBean) {
		Map<String, Rulette> oldRulettes = new HashMap<String, Rulette>(4);
		Set<String> newTopologyObjectIds = new HashSet<String>(4);
		
		for (TopologyObject newTopologyObject : newScopingObjects)
			newTopologyObjectIds.add(newTopologyObject.getUniqueId());
		
		mRWLock.readLock().lock();
		try {
			for (Rulette rulette : mRulettes)
				oldRulettes.put(rulette.getScopingTopologyObjectId(), rulette);
		} finally {
			mRWLock.readLock().unlock();
		}
		
		for (String topologyObjectId : oldRulettes.keySet()) {
			if (!newTopologyObjectIds.contains(topologyObjectId)) {
				Rulette rulette = oldRulettes.get(topologyObjectId);
				// The rulette is stopped and unsubscribed before it leaves the set, and both steps
				// run outside the write lock.
				rulette.stop(dataService, triggeringDispatcherSubscription);
				if (getTriggerType() == TriggerType.SYSTEM_EVENT)
					eventServiceMBean.unsubscribe(rulette.getEventSubscriptionID());
				mRWLock.writeLock().lock();
				try {
					mRulettes.remove(rulette);
				} finally {	mRWLock.writeLock().unlock(); }
			}
		}
		
		for (String newTopologyObjectId : newTopologyObjectIds) {
			if (!oldRulettes.containsKey(newTopologyObjectId)) {
				createRulette(newTopologyObjectId, queryService, dataService, eventServiceMBean, triggeringDispatcherSubscription);			
			}
		}
	}
	
	/**
	 * The subclass factory builds the rulette, which is added under the write lock before it
	 * subscribes and starts, so stop and statistics can already see it. For a SYSTEM_EVENT rule
	 * the subscription filters on the topologyObjectID parameter equal to this object's id, so the
	 * rulette receives only events for its own object, and the returned id is kept on the rulette
	 * for later unsubscription.
	 */
	private void createRulette(String newTopologyObjectId, QueryServiceMBean queryService, DataServiceMBean dataService, EventServiceMBean eventServiceMBean, TriggeringDispatcherSubscription triggeringDispatcherSubscription) {
		Rulette newRulette = createRulette(newTopologyObjectId);
		mRWLock.writeLock().lock();
		try {
			mRulettes.add(newRulette);
		} finally {	mRWLock.writeLock().unlock(); }
		
		if (getTriggerType() == TriggerType.SYSTEM_EVENT) {
			long subscriptionID = eventServiceMBean.subscribe(getTriggeringEventName(),
					new EventSubscriberAdapter(this, newRulette),
					new SingleParameterFilter("topologyObjectID", newTopologyObjectId));
			newRulette.setEventSubscriptionID(subscriptionID);
		}
		
		// Starting comes last, after the rulette is registered and subscribed.
		newRulette.start(queryService, dataService, triggeringDispatcherSubscription);
	}
	
	/**
	 * Each rulette's own topology sync runs on a snapshot, outside the lock.
	 */
	private void syncRulettesTopology(QueryServiceMBean queryService, DataServiceMBean dataService, TriggeringDispatcherSubscription triggeringDispatcherSubscription) {
		HashSet<Rulette> rulettesCopy = null;
    	mRWLock.readLock().lock();
        try {
        	rulettesCopy = (HashSet<Rulette>) mRulettes.clone();
    	}
    	finally {
    		mRWLock.readLock().unlock();
    	}
    	
		for (Rulette rulette : rulettesCopy)
			rulette.syncTopology(queryService, dataService, triggeringDispatcherSubscription);
	}
	
	/**
	 * Returns a new list holding the rule-level expressions followed by those of each enabled
	 * severity. Disabled severities are left out, so start does not initialise their expressions;
	 * duplicates are kept, because this is a list.
	 */
	public Collection<Expression> getAllExpressionsAndConditions() {
		Collection<Expression> expressions = new ArrayList<Expression>();
		expressions.addAll(mExpressions);
		for (Severity severity : getSeverities().values()) {
			if (severity.isDisabled())
				continue;
			expressions.addAll(severity.getAllExpressionsAndConditions());
		}
		return expressions;
	}
	
	/**
	 * Only enabled severities of the ConditionalSeverity type contribute a condition; every other
	 * severity is skipped.
	 */
	public Collection<Condition> getAllConditions() {
		Collection<Condition> conditions = new ArrayList<Condition>();
		for (Severity severity : getSeverities().values()) {
			if (!(severity instanceof ConditionalSeverity) || severity.isDisabled())
				continue;
			conditions.add(((ConditionalSeverity)severity).getCondition());
		}
		return conditions;
	}
	
	/**
	 * A null id asks for the single unscoped rulette that setupSingleRulette uses.
	 */
	protected abstract Rulette createRulette(String scopingTopologyObjectId);
	
	public Map<Integer, Severity> getSeverities() {return mSeverities;}
	public Set<FiringStrategy> getFiringStrategies() { return mFiringStrategies; }
	/**
	 * A null argument leaves an empty set; otherwise the strategies are copied, so later changes
	 * to the caller's set do not reach the rule.
	 */
	public void setFiringStrategies(Set<FiringStrategy> firingStrategies) {
		mFiringStrategies = new HashSet<FiringStrategy>(4);
		if(null != firingStrategies) {
			mFiringStrategies = new HashSet<FiringStrategy>(firingStrategies);
		}
	}
	/**
	 * The map must not be null. Its entries are copied into a new map that replaces the old one.
	 */
	public void setSeverities(Map<Integer, Severity> severities) {
		mSeverities = new HashMap<Integer, Severity>(severities.size());
		mSeverities.putAll(severities);
		}

	/**
	 * Keyed by severity level, so adding a second severity at the same level replaces the first.
	 */
	public void addSeverity(Severity severity) {
		mSeverities.put(severity.getSeverityLevel(), severity);
		}

	public TopologyQuery getDomainQuery() {return mDomainQuery;}
	public void setDomainQuery(TopologyQuery domainQuery) {mDomainQuery = domainQuery;}
	public Set<Expression> getExpressions() {return mExpressions;}
	/**
	 * A null argument leaves an empty set; otherwise the expressions are copied into a new set.
	 */
	public void setExpressions(Set<Expression> expressions) {
		mExpressions = new HashSet<Expression>(4);
		if(null != expressions) {
			mExpressions.addAll(expressions);
		}
	}
	/**
	 * Created on first use because unmarshalling sets mMessages to null when the XML has no
	 * messages element; the returned set is the live field.
	 */
	public Set<Message> getMessages() {
		if (mMessages == null) {
			mMessages = new HashSet<Message>(4);
		}
		return mMessages;
	}
	public void setMessages(Set<Message> messages) {
		mMessages = new HashSet<Message>(4);
		if(null != messages) {
			mMessages.addAll(messages);
		}
	}
	public boolean isIsTransient() {return mIsTransient;}
	public void setIsTransient(boolean isTransient) {mIsTransient = isTransient;}
	public String getTriggeringEventName() {return mTriggeringEventName;}
	public void setTriggeringEventName(String triggeringEventName) {mTriggeringEventName = triggeringEventName;}
	/**
	 * Must be set before start for TIME_DRIVEN and SCHEDULE_DRIVEN rules, because start schedules
	 * through it and stop unschedules through it.
	 */
	protected Scheduler getRuleScheduler() {return mScheduler;}
	public void setRuleScheduler(Scheduler scheduler) {mScheduler = scheduler;}
	
	/**
	 * Does nothing unless the rule is running. Under the write lock it deregisters topology
	 * notifications on the same condition start used to register them, stops every rulette,
	 * unsubscribes event driven ones and unschedules time and schedule driven rules. It then makes
	 * the rule editable and marks it stopped. The rulette set itself is kept; the next start
	 * replaces it.
	 */
	public void stop(DataServiceMBean dataService, TriggeringDispatcherSubscription triggeringDispatcherSubscription, EventServiceMBean eventServiceMBean) {
		if(getRunning()){
			mRWLock.writeLock().lock();
			try {
				if (mDomainQuery != null && !mDomainQuery.getQueryText().equals(""))
					mQueryService.deregisterFromTopologyObjectNotification(this);
				for (Rulette rulette : mRulettes) {
					rulette.stop(dataService, triggeringDispatcherSubscription);
					if (getTriggerType() == TriggerType.SYSTEM_EVENT)
						eventServiceMBean.unsubscribe(rulette.getEventSubscriptionID());
				}
	
				if (mTriggerType == TriggerType.TIME_DRIVEN || mTriggerType == TriggerType.SCHEDULE_DRIVEN) {
					try {
					mScheduler.unschedule(this);
					} catch (InternalSchedulerException e)  {
						CAT.debug("Can't unschedule rule id: " +  mId, e);
					}
				}
				mEditable = true;
				setRunning(false);
			} finally {	mRWLock.writeLock().unlock(); }
			CAT.debug("rule " + mName + " is stopped");
		}
	}
	
	/**
	 * Synchronized on the rule, the same monitor as getRunning.
	 */
	private synchronized void setRunning(boolean isRunning) {
		mIsRunning = isRunning;
	}
	
	/**
	 * The services are saved first, outside the lock, for later callbacks such as performNotify
	 * and trigger. Under the write lock the rulette set is replaced, the expressions are
	 * initialised, the rulettes are built and the trigger is armed. setRunning(true) comes last,
	 * so a trigger arriving earlier returns at once because trigger checks getRunning. If an
	 * exception escapes, the finally block releases the lock and the rule stays not running.
	 */
	public void start(QueryServiceMBean queryService, 
						ScriptingServiceMBean scriptingService,
						DataServiceMBean dataService,
						ScheduleServiceMBean scheduleService,
						ActionServiceMBean actionServiceMBean,
						AlarmServiceMBean alarmServiceMBean,
						RegistryServiceMBean registryServiceMBean,
						TopologyServiceMBean topologyServiceMBean,
						EventServiceMBean eventServiceMBean,
						LocalizationServiceMBean localizationServiceMbean,
						TriggeringDispatcherSubscription triggeringDispatcherSubscription,
						int timeDrivenEvaluationDelay) 
			throws ScriptException, InternalSchedulerException, QueryVerificationException {
		// The same principal is passed to every expression's init.
		Principal principal = RuleServicePrincipal.getInstance();
		mScheduleService = scheduleService;
		mScriptingService = scriptingService;
		mActionServiceMBean = actionServiceMBean;
		mAlarmServiceMBean = alarmServiceMBean;
		mRegistryServiceMBean = registryServiceMBean;
		mTopologyServiceMBean = topologyServiceMBean;
		mLocalizationServiceMBean = localizationServiceMbean;
		mQueryService = queryService;
		mDataService = dataService;
		mEventService = eventServiceMBean;
		mTriggeringDispatcherSubscription = triggeringDispatcherSubscription;
		mTimeDrivenEvaluationDelay = timeDrivenEvaluationDelay;
		mRWLock.writeLock().lock();
		try {
			// A fresh set replaces the old reference; rulettes left in the old set are not touched
			// here.
			mRulettes = new HashSet<Rulette>(4);
			Collection<Expression> expressions = getAllExpressionsAndConditions();
			// The scoping type is fetched before expressions are initialised because each init
			// receives it.
			if (mDomainQuery != null)
				mScopingTopologyObjectType = queryService.getScopingTopologyObjectType(mDomainQuery.getQueryText());
			for (Expression expression : expressions)
				expression.init(scriptingService, queryService, principal, mScopingTopologyObjectType);
			if (mDomainQuery != null) {
				syncTopology(queryService, dataService, triggeringDispatcherSubscription, eventServiceMBean);
			} else {
				setupSingleRulette(queryService, dataService, triggeringDispatcherSubscription, eventServiceMBean);
			}
			
			if (mTriggerType == TriggerType.TIME_DRIVEN) {
				// The first run is due at now plus the evaluation delay and then repeats at
				// mFiringInterval. With a delay of 30000 ms, execute subtracts those 30000 ms
				// again, so the first run evaluates at the time start was called.
				mScheduler.schedule(this, System.currentTimeMillis() + mTimeDrivenEvaluationDelay, mFiringInterval);
			} else if (mTriggerType == TriggerType.SCHEDULE_DRIVEN && mTriggeringSchedule != null) {
				try {
					((QuartzSchedulerServiceMBean) mScheduler).schedule(this, new OffsetSchedule(mTriggeringSchedule, mTimeDrivenEvaluationDelay),
							ScheduleTrigger.TriggerTiming.TRIGGER_ENTER);
				} catch (ScheduleWontTriggerException e) {
					// a schedule that never starts again is no error; the rule just never fires
					CAT.ignoreException("Triggering schedule of rule " + mName + " will not trigger", e);
				}
			}
			// Registration requires a non-empty query text, the same condition stop checks before
			// deregistering.
			if (mDomainQuery != null && !mDomainQuery.getQueryText().equals(""))
				mQueryService.registerForTopologyObjectNotification(this);
			setRunning(true);
		} finally {	mRWLock.writeLock().unlock(); }
		CAT.debug("rule " + mName + " is started");
	}
	
	/**
	 * The single rulette has a null scope. Its event subscription has no filter, so every event
	 * with the triggering name reaches it.
	 */
	private void setupSingleRulette(QueryServiceMBean queryService, DataServiceMBean dataService, TriggeringDispatcherSubscription triggeringDispatcherSubscription, EventServiceMBean eventServiceMBean) {
		Rulette newRulette = createRulette(null);
		mRWLock.writeLock().lock();
		try {
			mRulettes.add(newRulette);
		} finally {	mRWLock.writeLock().unlock(); }
		if (getTriggerType() == TriggerType.SYSTEM_EVENT) {
			long subscriptionID = eventServiceMBean.subscribe(getTriggeringEventName(), new EventSubscriberAdapter(this, newRulette));
			newRulette.setEventSubscriptionID(subscriptionID);
		}
		newRulette.start(queryService, dataService, triggeringDispatcherSubscription);
	}
	
	/**
	 * The trigger setters only change fields; start reads them, so a change takes effect at the
	 * next start.
	 */
	public void setDataDriven() {
		mTriggerType = TriggerType.DATA_DRIVEN;
	}
	
	/**
	 * The interval is passed to the scheduler by start and is marshalled only when it is not zero.
	 */
	public void setTimeDriven(long firingInterval) {
		mTriggerType = TriggerType.TIME_DRIVEN;
		mFiringInterval = firingInterval;
	}
	
	/**
	 * The event name is used when each rulette is created and subscribed.
	 */
	public void setEventDriven(String eventName) {
		mTriggerType = TriggerType.SYSTEM_EVENT;
		mTriggeringEventName = eventName;
	}

	/**
	 * The rule is evaluated each time the schedule is entered, delayed like a time driven rule by
	 * the evaluation delay. Takes effect at the next start.
	 */
	public void setScheduleDriven(String scheduleId) {
		mTriggerType = TriggerType.SCHEDULE_DRIVEN;
		mTriggeringSchedule = ScheduleFactory.getInstance().createNamedScheduleReference(scheduleId);
	}

	/**
	 * Null unless the rule is schedule driven.
	 */
	public String getTriggeringScheduleId() {
		if (mTriggerType == TriggerType.SCHEDULE_DRIVEN && mTriggeringSchedule instanceof NamedScheduleReference)
			return ((NamedScheduleReference) mTriggeringSchedule).getNameScheduleId();
		return null;
	}

	/**
	 * Null means the object has no entry and follows the rule.
	 */
	public Boolean getInstanceEnabled(String topologyObjectId) {
		return mInstanceEnabled.get(topologyObjectId);
	}

	/**
	 * A null value removes the object's entry, so it follows the rule again.
	 */
	public void setInstanceEnabled(String topologyObjectId, Boolean enabled) {
		if (enabled == null)
			mInstanceEnabled.remove(topologyObjectId);
		else
			mInstanceEnabled.put(topologyObjectId, enabled);
	}

	/**
	 * Disabled for the object at that time when the rule is suspended, outside its effective
	 * schedules or inside a blackout, or switched off for that object.
	 */
	public boolean isDisabled(String topologyObjectId, long time) {
		return mSuspended || !isActive(mScheduleService, time) || Boolean.FALSE.equals(mInstanceEnabled.get(topologyObjectId));
	}
	
	/**
	 * The scheduler's callback. Whether the rule is active is checked at the scheduled time, the
	 * rulettes are copied under the read lock, and they are evaluated at scheduledTime minus the
	 * evaluation delay; a run scheduled for 100000 with a delay of 30000 evaluates at 70000.
	 */
	public void execute(long scheduledTime) {
		if (isActive(mScheduleService, scheduledTime)) {
			CAT.debug("rule " + mName + " has been triggered by time");
			Set<Rulette> rulettes;
			mRWLock.readLock().lock();
			try {
				rulettes = (Set<Rulette>) mRulettes.clone();
			} finally {	mRWLock.readLock().unlock(); }
			sLogOncePolicy.newLoggingSession();
			try {
				// The event is null because a time run has no triggering event.
				trigger(rulettes, scheduledTime - mTimeDrivenEvaluationDelay, null);
			} finally {				
				sLogOncePolicy.releaseLoggingSession();
			}
		}
	}
	
	public TriggerType getTriggerType() {
		return mTriggerType;
	}
	
	public long getFiringInterval() {
		return mFiringInterval;
	}
	
	/**
	 * Returns the live set, which insideSchedule may shrink when a schedule disappears.
	 */
	public Set<String> getEffectiveScheduleIds() {
		return mEffectiveScheduleIds;
	}
	public void setEffectiveScheduleIds(Set<String> effectiveScheduleIds) {
		mEffectiveScheduleIds = new HashSet<String>(4);
		if(null != effectiveScheduleIds) {
			mEffectiveScheduleIds.addAll(effectiveScheduleIds);
		}
	}
	
	/**
	 * Returns Set.add's result, true only when the id was not already present.
	 */
	public boolean addEffectiveScheduleId(String scheduleId) {return mEffectiveScheduleIds.add(scheduleId);}
	/**
	 * Returns true only if the id was present.
	 */
	public boolean removeEffectiveScheduleId(String scheduleId) throws ScheduleException {
		return mEffectiveScheduleIds.remove(scheduleId);
	}
	
	public Set<String> getBlackOutScheduleIds() {
		return mBlackOutScheduleIds;
	}
	public void setBlackOutScheduleIds(Set<String> blackOutScheduleIds) {
		mBlackOutScheduleIds = new HashSet<String>(4);
		if(null != blackOutScheduleIds) {
			mBlackOutScheduleIds.addAll(blackOutScheduleIds);
		}
	}
	
	/**
	 * Same contract as the effective schedule add and remove, for blackout ids.
	 */
	public boolean addBlackOutScheduleId(String scheduleId) {return mBlackOutScheduleIds.add(scheduleId);}
	public boolean removeBlackOutScheduleId(String scheduleId) throws ScheduleException {
		return mBlackOutScheduleIds.remove(scheduleId);
	}

	public synchronized boolean getRunning(){return mIsRunning;}
	
	/**
	 * With no schedule service, for example before start, the rule is always active. With no
	 * effective schedules, a null set included, it is active unless inside a blackout. Otherwise
	 * it must be inside an effective schedule and outside every blackout. With effective {E} and
	 * blackout {B}, a time in both E and B is inactive, and a time in E only is active.
	 */
	private boolean isActive(ScheduleServiceMBean scheduleService, long time) {
		if (scheduleService == null)
			return true;
		if (mEffectiveScheduleIds == null || mEffectiveScheduleIds.isEmpty())
			return !insideSchedule(mBlackOutScheduleIds, scheduleService, time);
		else
			return insideSchedule(mEffectiveScheduleIds, scheduleService, time) && !insideSchedule(mBlackOutScheduleIds, scheduleService, time);
	}
	
	/**
	 * Returns true at the first schedule that includes the time. Ids the schedule service no
	 * longer knows are removed from the rule's own set as a side effect, so the passed collection
	 * must be modifiable. A null or empty collection returns false.
	 */
	private boolean insideSchedule(Collection<String> scheduleIds, ScheduleServiceMBean scheduleService, long time) {
		if (scheduleIds == null)
			return false;
		Iterator<String> scheduleIdIterator = scheduleIds.iterator();
		while (scheduleIdIterator.hasNext()) {
			String scheduleId = scheduleIdIterator.next();
			try {
				// A schedule that does not include the time lets the loop try the next id.
				if (!scheduleService.isIncluded(scheduleId, time))
					continue;
				return true;
			} catch (ScheduleNotFoundException snfe) {
				CAT.debug("Schedule has become obsolete", snfe);
				// Removing through the iterator shrinks the rule's own set without a
				// ConcurrentModificationException.
				scheduleIdIterator.remove();
			}
		}
		return false;
	}
	
	/**
	 * Skips every rulette once the rule is not running. A rulette is skipped when its scoping
	 * object is blacked out or the rule is switched off for it, or when a TIME_DRIVEN rule with triggerWithoutData off finds no new
	 * data for it. isDirtySetClean is called only in that last case, because of short-circuiting.
	 * A vanished scoping object is logged at debug level and skipped.
	 */
	protected void trigger(Set<Rulette> affectedRulettes, long when, DataObject event) {
		// Once stop has cleared the running flag, late scheduler, batch or event callbacks do
		// nothing.
		if(!getRunning()) return;
		for (Rulette rulette : affectedRulettes) {
			try {
				// The blackout flag is read from the topology object only for scoped rules, since
				// the single rulette has a null scope. An unknown id throws
				// TopologyObjectNotFoundException, which is caught below.
				if ((mDomainQuery != null && mTopologyServiceMBean.getObject(rulette.getScopingTopologyObjectId()).getBoolean("isBlackedOut"))
						|| Boolean.FALSE.equals(mInstanceEnabled.get(rulette.getScopingTopologyObjectId()))
						|| (mTriggerType == TriggerType.TIME_DRIVEN && !mTriggerWithoutData && !rulette.isDirtySetClean()))
					continue;
				trigger(rulette, when, event);
			}
			catch (TopologyObjectNotFoundException e) {
				CAT.debug("The scoping object is gone, giving up triggering this rulette", e);
			}
		}
	}
	
	/**
	 * Registers the trigger, then holds the rulette's fire lock for the whole severity walk;
	 * finally releases it on every exit, early returns included. One weak observation cache is
	 * passed to every condition, expression, clear and action call of this trigger. At most one
	 * severity fires per call, because hasFired stays true afterwards, but later severities are
	 * still evaluated and record hits and misses.
	 */
	protected void trigger(Rulette rulette, long when, DataObject event) {
		boolean hasFired = false;
		Severity severity;
		final QueryResultCache observationsCache = QueryResultCache.makeWeak();
		rulette.registerTrigger();
		// The order comes from getOrderedSeverities, so an override decides which severity gets
		// the first chance to fire.
		Iterator<Severity> severities = getOrderedSeverities().iterator();
		severity = null;
		rulette.lockFire();

		try {
			while (severities.hasNext()) {
				severity = severities.next();
				// Strategies are fetched per severity level of this rulette, before the disabled
				// check.
				Set<FiringStrategy> firingStrategies = rulette.getFiringStrategies(severity.getSeverityLevel());
				// -1 is the undefined severity level
				if ((severity.isDisabled()) || (severity.getSeverityLevel() == -1))
					continue;
				
				boolean shouldFire = false;
				try {
					// Static variables are rebuilt for each severity and converted to VariableName
					// keys; the event, when present, is available to the condition as well.
					if (severity.evaluateCondition(mScriptingService, rulette.getScopingTopologyObjectId(), when, observationsCache, 
							event, convertToVariables(prepareStaticVariables(rulette, event)))) {
						rulette.registerHit(severity);
						// A hit fires only if every strategy's registerHit returns true; with no
						// strategies it fires.
						shouldFire = registerHit(firingStrategies);
					} else {
						rulette.registerMiss(severity);
						// A miss fires when registerMiss does not return true for every strategy.
						// With two strategies where the second returns false, doClear is false and
						// shouldFire is true; with no strategies, doClear is true and nothing
						// fires.
						shouldFire = !registerMiss(firingStrategies);
					}
					if (shouldFire && !hasFired) {
						// When refireNeeded says no, nothing is sent, but hasFired still becomes
						// true, so a later severity in the order cannot fire during this trigger.
						if (refireNeeded(rulette, severity)) {
							// The previously fired severity is cleared before the new one fires,
							// so its exit actions run first.
							clear(rulette, when, observationsCache, event);
							fire(rulette, severity, when, observationsCache, event);
							registerFire(firingStrategies);
							rulette.registerFire(severity);
						}
						hasFired = true;
					}
				} catch (OptionalDataMissingScriptServerException e) {
					CAT.logOnce("condition.script.datamissing", new Object[] {getName(), Severity.severityToString(severity.getSeverityLevel()),e.getMessage()});
					if (registerError(rulette.getFiringStrategies(-1))) {
						fireUndefined(rulette, "Data is missing. " + e.getMessage(), when, observationsCache, event);
						return;
					}
				} catch (ScriptException e) {
					if (registerError(rulette.getFiringStrategies(-1))) {
						CAT.logOnce("condition.script.exception", new Object[] {getName(), Severity.severityToString(severity.getSeverityLevel()),e.getMessage()}, e);
						fireUndefined(rulette, "Could not evaluate condition. " + e.getMessage(), when, observationsCache, event);
						return;
					}
					CAT.debug("Could not evaluate condition for rule " + getName() + " at severity level " 
							+ Severity.severityToString(severity.getSeverityLevel()) + ". Error: " + e.getMessage(), e);
				} catch (UnexpectedReturnTypeException e) {
					if (registerError(rulette.getFiringStrategies(-1))) {
						CAT.logOnce("condition.type.exception", new Object[] {getName(), Severity.severityToString(severity.getSeverityLevel()), e.getMessage()});
						fireUndefined(rulette, "Condition should return a boolean value. " + e.getMessage(), when, observationsCache, event);
						return;
					}
					CAT.debug("Condition does not return a boolean value for rule " + getName() + " at severity level " 
							+ Severity.severityToString(severity.getSeverityLevel()) + ". Error: " + e.getMessage(), e);
				}
			}
		} finally {
			rulette.unlockFire();
		}
	}
	
	/**
	 * Does nothing if no level -1 severity exists or it is disabled. Otherwise the hit is counted
	 * even when refireNeeded declines, and a refire first clears the previously fired severity.
	 */
	private void fireUndefined(Rulette rulette, String error, long when, QueryResultCache observationsCache, DataObject event) {
		if (getUndefinedSeverity() == null || getUndefinedSeverity().isDisabled())
			return;
		rulette.registerHit(getUndefinedSeverity());
		if (refireNeeded(rulette, getUndefinedSeverity())) {
			clear(rulette, when, observationsCache, event);
			fireUndefinedActions(rulette, error, when, observationsCache, event);
			rulette.registerFire(getUndefinedSeverity());
		}
	}
	
	protected abstract boolean refireNeeded(Rulette rulette, Severity severity);
	
	/**
	 * A rulette that has never fired has nothing to clear. Exit actions run only while actions are
	 * not suspended and the severity has exit handlers, but that severity's firing strategies are
	 * always told about the clear.
	 */
	private void clear(Rulette rulette, long when, QueryResultCache observationsCache, DataObject event) {
		Severity lastFiredSeverity = rulette.getLastFiredSeverity();
		if (lastFiredSeverity == null)
			return;
		
		if (!isActionsSuspended() && lastFiredSeverity.getExitActionHandlers().size() > 0)
			fireClear(rulette, lastFiredSeverity, when, observationsCache, event);
		
		for (FiringStrategy strategy : lastFiredSeverity.getFiringStrategies()) {
			strategy.registerClear();
		}
	}
	
	/**
	 * Clear actions get the full variable set, with expressions and messages, just like firing.
	 */
	private void fireClear(Rulette rulette, Severity severity, long when, QueryResultCache observationsCache, DataObject event) {
		Map<String, Object> expressionResults = prepareVariables(rulette, when, observationsCache, event);
		severity.fireClear(rulette.getScopingTopologyObjectId(), expressionResults, mActionServiceMBean, mRegistryServiceMBean, mTopologyServiceMBean, 
				mLocalizationServiceMBean, when, observationsCache, mCartridgeName);
	}
	
	/**
	 * Builds the variables in a fixed order: static values, then host and agent names for scoped
	 * rulettes, then rule expressions, then messages, so message text can use expression results.
	 * Host and agent entries are left out when the topology object has no such reference.
	 */
	private Map<String, Object> prepareVariables(Rulette rulette, long when, QueryResultCache observationsCache, DataObject event) {
		Map<String, Object> expressionResults = prepareStaticVariables(rulette, event);
		
		if (rulette.getScopingTopologyObjectId() != null) {
			// TopologyObjectNotFoundException is unchecked, since this method declares no throws
			// clause, so an unknown scope propagates up to the per-rulette catch in trigger.
			TopologyObject topObj = mTopologyServiceMBean.getObject(rulette.getScopingTopologyObjectId());
			TopologyObject host = (TopologyObject)topObj.get("monitoredHost");
			if (host != null)
				expressionResults.put(PREDEFINED_VARIABLE_MONITORED_HOST_NAME, (String)host.get("name"));

			TopologyObject agent = (TopologyObject)topObj.get("monitoringAgent");
			if (agent != null)
				expressionResults.put(PREDEFINED_VARIABLE_MONITORING_AGENT_NAME, (String)agent.get("name"));
		}
		
		// Each expression sees the values stored before it in the set's iteration order.
		expressionResults = evaluateExpressions(getExpressions(), rulette.getScopingTopologyObjectId(), expressionResults, when, observationsCache);
		
		expressionResults = evaluateMessages(getMessages(), expressionResults, mLocalizationServiceMBean, mCartridgeName);
		
		return expressionResults;
	}
	
	/**
	 * The domain query entry is an empty string for an unscoped rule, and the scoping id is null
	 * for the single rulette. The service-layer rule is looked up once and cached; when it is not
	 * found the variable is null and the lookup is retried on the next call.
	 */
	private Map<String, Object> prepareStaticVariables(Rulette rulette, DataObject event) {
		Map<String, Object> expressionResults = new HashMap<String, Object>(4);
		expressionResults.put(PREDEFINED_VARIABLE_RULE_NAME, getName());
		expressionResults.put(PREDEFINED_VARIABLE_COMMENTS, getComments());
		expressionResults.put(PREDEFINED_VARIABLE_DOMAIN_QUERY, getDomainQuery() != null ? getDomainQuery().getQueryText() : "");
		expressionResults.put(PREDEFINED_VARIABLE_RULE_ID, getId());
		expressionResults.put(PREDEFINED_VARIABLE_SCOPING_ID, rulette.getScopingTopologyObjectId());

		if (mSLRule == null) {
			try {
				mSLRule = ServiceLocatorFactory.getLocator().getRuleService().getRule(mId);
			} catch (com.raldaro.nitro.service.sl.interfaces.rule.RuleNotFoundException e) {
				// the rule variable stays unset when the service layer does not know the rule
				CAT.ignoreException("Rule " + mId + " is not known to the rule service", e);
			}
		}
		expressionResults.put(PREDEFINED_VARIABLE_RULE, mSLRule);
		// Any event is exposed under the event variable; an AlarmSystemEvent additionally has its
		// fields copied into separate event variables.
		if (event != null)
			expressionResults.put(EVENT_VARIABLE_NAME, event);
		if(event != null && event.getType().getName().equals("AlarmSystemEvent")) {
			expressionResults.put(EVENT_VARIABLE_NAME, event);		
			expressionResults.put(PREDEFINED_VARIABLE_EVENT_SCOPE, event.get("topologyObjectID"));
			expressionResults.put(PREDEFINED_VARIABLE_EVENT_RULE_NAME, event.get("ruleName"));
			expressionResults.put(PREDEFINED_VARIABLE_EVENT_RULE_COMMENTS, event.get("ruleComments"));
			expressionResults.put(PREDEFINED_VARIABLE_EVENT_RULE_ID, event.get("ruleID"));
			expressionResults.put(PREDEFINED_VARIABLE_EVENT_RULE_ALARM_LINK, event.get("alarmLink"));
			expressionResults.put(PREDEFINED_VARIABLE_EVENT_RULE_SEVERITY_LEVEL, event.get("severityLevel"));
			expressionResults.put(PREDEFINED_VARIABLE_EVENT_RULE_SEVERITY_LEVEL_NAME, event.get("severityName"));
		}
		return expressionResults;
	}
	
	/**
	 * Prepares variables, picks an alarm id and link, runs the severity's actions unless actions
	 * are suspended, and raises the alarm unless alarms are suspended. Severity level 0 stores a
	 * no-alarm text as the link and passes a null alarm id to fireAlarm.
	 */
	private void fire(Rulette rulette, Severity severity, long when, QueryResultCache observationsCache, DataObject event) {
		Map<String, Object> expressionResults = prepareVariables(rulette, when, observationsCache, event);
		String alarmID = null;
		String url = null;
		
		if (!isAlarmsSuspended()) {
			// severity level 0 reports no alarm
			if (severity.getSeverityLevel() == 0) {
				url = NO_ALARM_CREATED_MESSAGE;
			} else {
				// The current alarm for this scope and rule keeps its id when its severity
				// matches. With a current alarm at level 2, firing level 2 reuses that id, while
				// firing level 3 gets a new UUID, and the link points at that id.
				AlarmImpl oldAlarm = (AlarmImpl) mAlarmServiceMBean.getCurrentAlarm(rulette.getScopingTopologyObjectId(), getId());
				if (oldAlarm != null && oldAlarm.getSeverity() == severity.getSeverityLevel()) {
					alarmID = oldAlarm.getID();
				} else {
					alarmID = UUID.randomUUID().toString();
				}
				url = ServerURL.buildAlarmViewURL(alarmID, mRegistryServiceMBean);
			}
		} else {
			url = ALARMS_SUSPENDED_MESSAGE;
		}
		
		// The link or status text is published under ALARM_VIEW_URL so actions can include it.
		expressionResults.put(ALARM_VIEW_URL, url);
		if (!isActionsSuspended())
			severity.fire(rulette.getScopingTopologyObjectId(), expressionResults, mActionServiceMBean, mRegistryServiceMBean, mTopologyServiceMBean, 
					mLocalizationServiceMBean, when, observationsCache, mCartridgeName);
		if (!isAlarmsSuspended())
			fireAlarm(alarmID, rulette, severity, expressionResults);
	}

	/**
	 * Works like fire for the undefined severity, with no level-0 case. The error text is
	 * published as "default.severity.message" and is also passed as the alarm message, instead of
	 * the severity's evaluated message.
	 */
	private void fireUndefinedActions(Rulette rulette, String message, long when, QueryResultCache observationsCache, DataObject event) {
		String alarmID = null;
		String url = null;
		Severity severity = getUndefinedSeverity();
		Map<String, Object> expressionResults = prepareVariables(rulette, when, observationsCache, event);
		expressionResults.put("default.severity.message", message);
		
		if (!isAlarmsSuspended()) {
			AlarmImpl oldAlarm = (AlarmImpl) mAlarmServiceMBean.getCurrentAlarm(rulette.getScopingTopologyObjectId(), getId());
			if (oldAlarm != null && oldAlarm.getSeverity() == severity.getSeverityLevel()) {
				alarmID = oldAlarm.getID();
			} else {
				alarmID = UUID.randomUUID().toString();
			}
			url = ServerURL.buildAlarmViewURL(alarmID, mRegistryServiceMBean);
		} else {
			url = ALARMS_SUSPENDED_MESSAGE;
		}

		if (!isActionsSuspended())
			severity.fire(rulette.getScopingTopologyObjectId(), expressionResults, mActionServiceMBean, mRegistryServiceMBean, mTopologyServiceMBean, 
					mLocalizationServiceMBean, when, observationsCache, mCartridgeName);
		if (!isAlarmsSuspended())
			fireAlarm(alarmID, rulette, severity, message, expressionResults);
	}
	
	/**
	 * The subclass raises or updates the alarm with the given id and message text.
	 */
	protected abstract void fireAlarm(String alarmID, Rulette rulette, Severity severity, String message, Map<String, Object> expressionResults);
	
	/**
	 * Every strategy records the fire; there is no vote.
	 */
	private void registerFire(Set<FiringStrategy> firingStrategies) {
		for (FiringStrategy strategy : firingStrategies) {
			strategy.registerFire();
		}
	}
	
	/**
	 * Every strategy is called, with no early break, so each records the error even after one has
	 * voted no. The result is true only if all agree, and true for an empty set.
	 */
	private boolean registerError(Set<FiringStrategy> firingStrategies) {
		boolean doUndefined = true;
		for (FiringStrategy strategy : firingStrategies) {
			if (!strategy.registerError())
				doUndefined = false;
		}
		return doUndefined;
	}
	
	/**
	 * True means every strategy wants a clear; every strategy is called even after one returns
	 * false.
	 */
	private boolean registerMiss(Set<FiringStrategy> firingStrategies) {
		boolean doClear = true;
		for (FiringStrategy strategy : firingStrategies) {
			if (!strategy.registerMiss())
				doClear = false;
		}
		return doClear;
	}

	/**
	 * True only if every strategy agrees to fire; all are called so each records the hit.
	 */
	private boolean registerHit(Set<FiringStrategy> firingStrategies) {
		boolean doFire = true;
		for (FiringStrategy strategy : firingStrategies) {
			if (!strategy.registerHit())
				doFire = false;
		}
		return doFire;
	}
	
	/**
	 * Evaluates the severity's message against the prepared variables and passes it on as the
	 * alarm text.
	 */
	protected void fireAlarm(String alarmID, Rulette rulette, Severity severity, Map<String, Object> expressionResults) {
		fireAlarm(alarmID, rulette, severity, severity.getEvaluatedMessage(expressionResults, mLocalizationServiceMBean, mCartridgeName), expressionResults);
	}
	
	/**
	 * Changes and returns the same map. Each message sees the values stored before it in iteration
	 * order, and a failed message stores an error text under its name, so actions still find a
	 * value.
	 */
	public static Map<String, Object> evaluateMessages(Set<Message> messages, Map<String, Object> evaluatedExpressions, LocalizationServiceMBean localizationServiceMBean, String cartridgeName) {
		for (Message message :  messages) {
			Object value = null;
			try {
				value = message.evaluate(evaluatedExpressions, localizationServiceMBean, cartridgeName);
				evaluatedExpressions.put(message.getName(), value);
			} catch (PrepareVariableException e) {
				value = "Failed to evaluate message: " + message.getText() + ": " + e.getMessage();
				evaluatedExpressions.put(message.getName(), value);
				CAT.log("message.evaluation.failed", new Object[] { message.getText(), evaluatedExpressions.get(PREDEFINED_VARIABLE_RULE_NAME), e.getMessage() });		
			}
		}		
		return evaluatedExpressions;		
	}
	
	/**
	 * Changes and returns the same map. Each expression receives a fresh VariableName copy of the
	 * map as it stands and stores its result under its own name; a failure is logged and the loop
	 * goes on.
	 */
	public static Map<String, Object> evaluateExpressions(Set<Expression> expressions, String scopingTopologyObjectID, 
																Map<String, Object> evaluatedExpressions, long when,
																QueryResultCache observationsCache) {
		Object value;
		for (Expression expression : expressions) {
			try {
				value = expression.evaluate(scopingTopologyObjectID, when, observationsCache, convertToVariables(evaluatedExpressions));
				evaluatedExpressions.put(expression.getName(), value);
			} catch (OptionalDataMissingScriptServerException e) {
				value = "Failed to evaluate expression: " + expression.getText() + ": " + e.getMessage();
				CAT.log("expression.data.missing", new Object[] {expression.getText(), evaluatedExpressions.get(PREDEFINED_VARIABLE_RULE_NAME), e.getMessage()});
			} catch (ScriptException e) {
				value = "Failed to evaluate expression: " + expression.getText() + ": " + e.getMessage();
				CAT.log("expression.evaluation.failed", new Object[] { expression.getText(), evaluatedExpressions.get(PREDEFINED_VARIABLE_RULE_NAME), e.getMessage() });
			}
		}
		return evaluatedExpressions;
	}
	
	/**
	 * Builds a new map on each call; keys are wrapped in VariableName and values are shared, not
	 * copied.
	 */
	private static Map<VariableName, Object> convertToVariables(Map<String, Object> evaluatedExpressions) {
		HashMap<VariableName, Object> variables = new HashMap<VariableName, Object>(evaluatedExpressions.size());
		for (String key : evaluatedExpressions.keySet()) {
			variables.put(new VariableName(key), evaluatedExpressions.get(key));
		}
		return variables;
	}
	
	/**
	 * A one-entry list holding whatever severity is mapped at level 1; trigger walks whatever
	 * order this method returns.
	 */
	protected List<Severity> getOrderedSeverities() {
		List<Severity> orderedSeverities = new ArrayList<Severity>();
		orderedSeverities.add(getSeverities().get(1));
		return orderedSeverities;
	}
	
	/**
	 * Level -1 is the undefined severity fired on evaluation errors; the result is null if none is
	 * mapped.
	 */
	protected Severity getUndefinedSeverity() {
		return getSeverities().get(-1);
	}
	
	@Override
	public String toString() {
		return mName + "[" + mId + "] (" + mComments + ")";
	}
	
	/**
	 * The view wraps the set object present at call time; start installs a new set, so a view
	 * obtained before start keeps showing the old rulettes.
	 */
	public Set<Rulette> getRulettes() {
		return Collections.unmodifiableSet(mRulettes);
	}
	
	/**
	 * Builds a new set of the map's values for the JiBX reader and writer.
	 */
	protected HashSet getSeveritiesSet() {
		HashSet severitiesSet = new HashSet(4);
		severitiesSet.addAll(mSeverities.values());
		return severitiesSet;
	}
	
	/**
	 * Merges the set back by level: levels present in the set overwrite map entries, and other
	 * levels stay.
	 */
	protected void setSeveritiesSet(HashSet severities) {
		for (Object severity : severities)
			mSeverities.put(((Severity)severity).getSeverityLevel(), (Severity)severity);
	}
	
	public boolean getIsExternal() {return mIsExternal;}
	public void setIsExternal(boolean isExternal) {
		mIsExternal = isExternal;
	}
	
	/**
	 * A strict comparison with the clock: an end time of now plus 60000 ms gives true, and the
	 * epoch gives false.
	 */
	private boolean isSuspended(Date suspendedTill) {
		return suspendedTill.getTime() > System.currentTimeMillis();
	}
	
	/**
	 * Printed by dumpInfo.
	 */
	public abstract String getTypeName();
	
	public String getHelp() {return mHelp;}
	public void setHelp(String help) {mHelp = help;}
	public boolean isTriggerWithoutData() {return mTriggerWithoutData;}
	public void setTriggerWithoutData(boolean triggerWithoutData) {mTriggerWithoutData = triggerWithoutData;}
	
	/**
	 * String form used by the XML binding.
	 */
	String getTriggerWithoutDataString() {
		return String.valueOf(mTriggerWithoutData);
	}
	/**
	 * Null restores the default of true; otherwise only "true", in any letter case, gives true, so
	 * "yes" gives false.
	 */
	void setTriggerWithoutDataString(String v) {
		if (v == null)
			mTriggerWithoutData = true;
		else
			mTriggerWithoutData = Boolean.valueOf(v);
	}
	
	/**
	 * Set by start from the scoping query and passed to every expression's init.
	 */
	public TopologyType getScopingTopologyObjectType() {return mScopingTopologyObjectType;}
	
	private String mId;
	protected String mName;
	protected String mComments;
	
	public boolean isSuspended() {return mSuspended;}
	public void setSuspended(boolean suspended) {mSuspended = suspended;}
	
	/**
	 * This is rule's scoping TopologyQuery
	 */
	protected TopologyQuery mDomainQuery;
	
	/**
	 * Unmarshalling sets this to null when the XML has no expressions element.
	 */
	protected HashSet<Expression> mExpressions = new HashSet<Expression>(4);
	
	protected HashSet<Message> mMessages = new HashSet<Message>(4);
	
	/**
	 * The per scoping object evaluation units of this rule.
	 */
	protected transient HashSet<Rulette> mRulettes = new HashSet<Rulette> (4);
	
	/**
	 * Keyed by severity level: -1 is the undefined severity, 1 is the only entry of the base
	 * ordering, and fire reports no alarm for level 0.
	 */
	protected Map<Integer, Severity> mSeverities = new HashMap<Integer, Severity> (4);
	
	protected transient ScriptingServiceMBean mScriptingService;

	protected transient ScheduleServiceMBean mScheduleService;

	protected transient Scheduler mScheduler;
	
	/**
	 * New rules are data driven until a trigger setter or the XML says otherwise.
	 */
	protected TriggerType mTriggerType = TriggerType.DATA_DRIVEN;
	
	/**
	 * A rule can consist of multiple strategies
	 */
	protected HashSet<FiringStrategy> mFiringStrategies = new HashSet<FiringStrategy>(4);
	
	protected String mTriggeringEventName;
	
	/**
	 * Repeat interval handed to the scheduler for TIME_DRIVEN rules.
	 */
	protected long mFiringInterval;
	
	/**
	 * An empty or null set means no effective schedule restricts the rule; see isActive.
	 */
	protected HashSet<String> mEffectiveScheduleIds = new HashSet<String>(4);
	
	/**
	 * Ids that the schedule service no longer knows are removed by insideSchedule.
	 */
	protected HashSet<String> mBlackOutScheduleIds = new HashSet<String>(4);
	
	protected transient TopologyType mScopingTopologyObjectType;
	
	/**
	 * Guards the rulettes and the start/stop state of this rule.
	 */
	protected ReentrantReadWriteLock mRWLock = new ReentrantReadWriteLock(); 
	
	/**
	 * Guards clearing of the versioning info.
	 */
	protected ReentrantReadWriteLock mClearingLock = new ReentrantReadWriteLock(); 
	
	/**
	 * Saved by start so that performNotify can create rulettes later.
	 */
	private transient QueryServiceMBean mQueryService;
	private transient DataServiceMBean mDataService;
	private transient EventServiceMBean mEventService;
	
	private transient TriggeringDispatcherSubscription mTriggeringDispatcherSubscription;
	
	protected boolean mIsTransient;
    
	protected boolean mEditable = true;
	/**
	 * Cached by prepareStaticVariables after the first successful lookup.
	 */
	private com.raldaro.nitro.service.sl.interfaces.rule.Rule mSLRule;

	/**
	 * Names under which prepareStaticVariables, prepareVariables and fire publish values to
	 * scripts and actions.
	 */
	public static final String PREDEFINED_VARIABLE_RULE_NAME = "foglight_rule_name";
	public static final String PREDEFINED_VARIABLE_COMMENTS = "foglight_rule_comments";
	public static final String PREDEFINED_VARIABLE_DOMAIN_QUERY = "foglight_rule_domain_query";
	public static final String PREDEFINED_VARIABLE_RULE_ID = "foglight_rule_id";
	public static final String PREDEFINED_VARIABLE_SCOPING_ID = "foglight_scoping_id";
	public static final String ALARM_VIEW_URL = "foglight_rule_alarm_link";
	private static final String ALARMS_SUSPENDED_MESSAGE = "Alarms are suspended";
	private static final String NO_ALARM_CREATED_MESSAGE = "No alarm reported";
	public static final String EVENT_VARIABLE_NAME = "event";
    public static final String PREDEFINED_VARIABLE_RULE =  "rule";
	
	/**
	 * Filled once by the static block and shared by every rule; getPreDefinedVariableNames copies
	 * it before adding names.
	 */
	private static Set<String> mPreDefinedVariableNames = new HashSet<String>(4);
	
	static {
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_RULE_NAME);
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_COMMENTS);
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_DOMAIN_QUERY);
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_RULE_ID);
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_SCOPING_ID);
		mPreDefinedVariableNames.add(ALARM_VIEW_URL);
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_RULE);
	}
	
	/**
	 * Filled only for scoped rulettes whose topology object has a monitored host or monitoring
	 * agent.
	 */
	private static final String PREDEFINED_VARIABLE_MONITORED_HOST_NAME = "foglight_monitored_host_name";
	private static final String PREDEFINED_VARIABLE_MONITORING_AGENT_NAME = "foglight_monitoring_agent_name";
	
	// the following are based on alarmSystem
	
	public static final String PREDEFINED_VARIABLE_EVENT_SCOPE = "event_scope";
	public static final String PREDEFINED_VARIABLE_EVENT_RULE_NAME = "event_foglight_rule_name";
	public static final String PREDEFINED_VARIABLE_EVENT_RULE_COMMENTS = "event_foglight_rule_comments";
	public static final String PREDEFINED_VARIABLE_EVENT_RULE_ID = "event_foglight_rule_id";
	public static final String PREDEFINED_VARIABLE_EVENT_RULE_ALARM_LINK = "event_foglight_rule_alarm_link";
	public static final String PREDEFINED_VARIABLE_EVENT_RULE_SEVERITY_LEVEL = "event_foglight_severity_level";
	public static final String PREDEFINED_VARIABLE_EVENT_RULE_SEVERITY_LEVEL_NAME = "event_foglight_severity_level_name";
	
	/**
	 * Names the binding factory that the JiBX runtime looks up for this class.
	 */
	public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/**
	 * Reads the current element's attributes into the rule. Absent attributes get the defaults
	 * null, false, 0 or "true", matching what the attribute marshaller omits. A runtime
	 * UnrecoverableException is rethrown as JiBXException carrying the parse position.
	 */
	public final Rule JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException
	{
		String attr;
		long lvalue;
		boolean btvalue;
		try {
			         
			// attribute id 
			attr = ctx.attributeText(null, "id", null);
			mId=attr;
			
			
			// attribute name 
			attr = ctx.attributeText(null, "name", null);
			mName=attr;
			
			
			// attribute comments 
			attr = ctx.attributeText(null, "comments", null);
			mComments=attr;
			
			
			// attribute isExternal 
			btvalue = ctx.attributeBoolean(null, "is-external", false);
			mIsExternal=btvalue;
			
			
			// attribute help 
			attr = ctx.attributeText(null, "help", null);
			mHelp=attr;
			
			
			// attribute suspended 
			btvalue = ctx.attributeBoolean(null, "is-suspended", false);
			mSuspended=btvalue;
			
			
			// attribute triggerType 
			attr = ctx.attributeText(null, "trigger", null);
			mTriggerType=EnumType.deserializeTriggerType(attr);
			
			
			// attribute triggeringEventName 
			attr = ctx.attributeText(null, "triggering-event", null);
			mTriggeringEventName=attr;
			
			
			// attribute firingInterval 
			lvalue = ctx.attributeLong(null, "firing-interval", 0L);
			mFiringInterval=lvalue;
			
			
			// attribute triggerWithoutDataString 
			attr = ctx.attributeText(null, "trigger-without-data", "true");
			setTriggerWithoutDataString(attr);
			
			return this;
		}
		catch (UnrecoverableException e) {
			throw new JiBXException("Error while unmarshalling "
					+ ctx.buildPositionString(), e);
		}
	}

	/**
	 * Reads the child elements in a fixed order: scoping-query, firing_strategies, expressions,
	 * messages, effective-schedules, blackout-schedules, severities. An absent optional element
	 * sets its field to null, not to an empty set, and a present one fills the existing collection
	 * if there is one. The severities element is required, because it is entered without an isAt
	 * check.
	 */
	public final Rule JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx)
			throws JiBXException {
		           
		// mapped field domainQuery 
		if (ctx.isAt(null, "scoping-query")) {
			// The scoping query is an empty element whose attributes the TopologyQuery reader
			// takes, so the parser stops at its start tag first and then skips past the whole
			// element.
			ctx.parseToStartTag(null, "scoping-query");
			TopologyQuery domainQuery = mDomainQuery;
			if (domainQuery == null) {
				domainQuery = TopologyQuery.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
			}
			mDomainQuery = domainQuery.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
			ctx.parsePastStartTag(null, "scoping-query");
			ctx.parsePastCurrentEndTag(null, "scoping-query");
		} else {
			mDomainQuery = null;
		}
		   
		// mapped field FiringStrategies 
		if (ctx.isAt(null, "firing_strategies")) {
			ctx.parsePastStartTag(null, "firing_strategies");
			HashSet firingStrategies = mFiringStrategies;
			if (firingStrategies == null) {
				firingStrategies = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mFiringStrategies = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_14(firingStrategies, ctx);
			ctx.parsePastCurrentEndTag(null, "firing_strategies");
		} else {
			mFiringStrategies = null;
		}
		   
		// mapped field expressions 
		if (ctx.isAt(null, "expressions")) {
			ctx.parsePastStartTag(null, "expressions");
			HashSet expressions = mExpressions;
			if (expressions == null) {
				expressions = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mExpressions = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_15(expressions, ctx);
			ctx.parsePastCurrentEndTag(null, "expressions");
		} else {
			mExpressions = null;
		}
		    
		// mapped field messages 
		if (ctx.isAt(null, "messages")) {
			ctx.parsePastStartTag(null, "messages");
			HashSet messages = mMessages;
			if (messages == null) {
				messages = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mMessages = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_16(messages, ctx);
			ctx.parsePastCurrentEndTag(null, "messages");
		} else {
			mMessages = null;
		}
		    
		// mapped field effectiveScheduleIds 
		if (ctx.isAt(null, "effective-schedules")) {
			ctx.parsePastStartTag(null, "effective-schedules");
			HashSet effectiveScheduleIds = mEffectiveScheduleIds;
			if (effectiveScheduleIds == null) {
				effectiveScheduleIds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mEffectiveScheduleIds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_17(effectiveScheduleIds, ctx);
			ctx.parsePastCurrentEndTag(null, "effective-schedules");
		} else {
			mEffectiveScheduleIds = null;
		}
		    
		// mapped field blackOutScheduleIds 
		if (ctx.isAt(null, "blackout-schedules")) {
			ctx.parsePastStartTag(null, "blackout-schedules");
			HashSet blackOutScheduleIds = mBlackOutScheduleIds;
			if (blackOutScheduleIds == null) {
				blackOutScheduleIds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mBlackOutScheduleIds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_17(blackOutScheduleIds, ctx);
			ctx.parsePastCurrentEndTag(null, "blackout-schedules");
		} else {
			mBlackOutScheduleIds = null;
		}
		    
		// mapped field severitiesSet 
		ctx.parsePastStartTag(null, "severities");
		// The set starts with the current severities, the reader adds the parsed ones, and
		// setSeveritiesSet merges the result back by level.
		HashSet severitiesSet = getSeveritiesSet();
		if (severitiesSet == null) {
			severitiesSet = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
		}
		setSeveritiesSet(JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_18(severitiesSet, ctx));
		ctx.parsePastCurrentEndTag(null, "severities");
		return this;
	}

	/**
	 * Writes only values that differ from the reading defaults: strings when non-null, booleans
	 * when true, the interval when not zero, and trigger-without-data when not "true". For
	 * example, mTriggerWithoutData false writes "false", which reads back as false.
	 */
	public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx)
			throws JiBXException {
		String attr;
		long lvalue;
		boolean btvalue;
		Enum enval;
		         
		// attribute id 
		attr = this.mId;
		if (attr != null) {
			ctx.attribute(0, "id", attr);
		}
		     
		// attribute name 
		attr = this.mName;
		if (attr != null) {
			ctx.attribute(0, "name", attr);
		}
		     
		// attribute comments 
		attr = this.mComments;
		if (attr != null) {
			ctx.attribute(0, "comments", attr);
		}
		     
		// attribute isExternal 
		btvalue = this.mIsExternal;
		if (btvalue) {
			ctx.attribute(0, "is-external", Utility.serializeBoolean(btvalue));
		}
		     
		// attribute help 
		attr = this.mHelp;
		if (attr != null) {
			ctx.attribute(0, "help", attr);
		}
		     
		// attribute suspended 
		btvalue = this.mSuspended;
		if (btvalue) {
			ctx.attribute(0, "is-suspended", Utility.serializeBoolean(btvalue));
		}
		     
		// attribute triggerType 
		enval = this.mTriggerType;
		if (enval != null) {
			ctx.attribute(0, "trigger", EnumType.serializeEnum(enval));
		}
		     
		// attribute triggeringEventName 
		attr = this.mTriggeringEventName;
		if (attr != null) {
			ctx.attribute(0, "triggering-event", attr);
		}
		     
		// attribute firingInterval 
		lvalue = this.mFiringInterval;
		if (lvalue != (long)0) {
			ctx.attribute(0, "firing-interval", Utility.serializeLong(lvalue));
		}
		     
		// attribute triggerWithoutDataString 
		String trig = getTriggerWithoutDataString();
		if (!Utility.isEqual(trig, "true")) {
			attr = trig;
			if (attr != null) {
				ctx.attribute(0, "trigger-without-data", attr);
			}
		}
	}

	/**
	 * Writes the elements in the same order the reader expects. Null collections are left out
	 * entirely, which the reader turns back into null, while severities is always written, even
	 * when empty.
	 */
	public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx)
			throws JiBXException {
		           
		// mapped field domainQuery 
		if (this.mDomainQuery != null) {
			TopologyQuery domainQuery = this.mDomainQuery;
			ctx.startTagAttributes(0, "scoping-query");
			domainQuery.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
			ctx.closeStartEmpty();
		}
		    
		// mapped field FiringStrategies 
		if (this.mFiringStrategies != null) {
			HashSet firingStrategies = this.mFiringStrategies;
			ctx.startTag(0, "firing_strategies");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_18(firingStrategies, ctx);
			ctx.endTag(0, "firing_strategies");
		}
		    
		// mapped field expressions 
		if (this.mExpressions != null) {
			HashSet expressions = this.mExpressions;
			ctx.startTag(0, "expressions");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_19(expressions, ctx);
			ctx.endTag(0, "expressions");
		}
		    
		// mapped field messages 
		if (this.mMessages != null) {
			HashSet messages = this.mMessages;
			ctx.startTag(0, "messages");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_20(messages, ctx);
			ctx.endTag(0, "messages");
		}
		    
		// mapped field effectiveScheduleIds 
		if (this.mEffectiveScheduleIds != null) {
			HashSet effectiveScheduleIds = this.mEffectiveScheduleIds;
			ctx.startTag(0, "effective-schedules");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_21(effectiveScheduleIds, ctx);
			ctx.endTag(0, "effective-schedules");
		}
		    
		// mapped field blackOutScheduleIds 
		if (this.mBlackOutScheduleIds != null) {
			HashSet blackOutScheduleIds = this.mBlackOutScheduleIds;
			ctx.startTag(0, "blackout-schedules");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_21(blackOutScheduleIds, ctx);
			ctx.endTag(0, "blackout-schedules");
		}
		    
		// mapped field severitiesSet 
		ctx.startTag(0, "severities");
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_22(getSeveritiesSet(), ctx);
		ctx.endTag(0, "severities");
	}

	/**
	 * Reads the same attributes as the _1_0 variant, with the rule pushed as a tracked object on
	 * the context while they are read.
	 */
	public final Rule JiBX_MonitoringPolicies_unmarshalAttr_1_1(UnmarshallingContext ctx)
			throws JiBXException {
		String attr;
		long lvalue;
		boolean btvalue;
		try {
			         
			// all context from Rule 
			ctx.pushTrackedObject(this);
			         
			// attribute id 
			attr = ctx.attributeText(null, "id", null);
			mId=attr;
			
			
			// attribute name 
			attr = ctx.attributeText(null, "name", null);
			mName=attr;
			
			
			// attribute comments 
			attr = ctx.attributeText(null, "comments", null);
			mComments=attr;
			
			
			// attribute isExternal 
			btvalue = ctx.attributeBoolean(null, "is-external", false);
			mIsExternal=btvalue;
			
			
			// attribute help 
			attr = ctx.attributeText(null, "help", null);
			mHelp=attr;
			
			
			// attribute suspended 
			btvalue = ctx.attributeBoolean(null, "is-suspended", false);
			mSuspended=btvalue;
			
			
			// attribute triggerType 
			attr = ctx.attributeText(null, "trigger", null);
			mTriggerType=EnumType.deserializeTriggerType(attr);
			
			
			// attribute triggeringEventName 
			attr = ctx.attributeText(null, "triggering-event", null);
			mTriggeringEventName=attr;
			
			
			// attribute firingInterval 
			lvalue = ctx.attributeLong(null, "firing-interval", 0L);
			mFiringInterval=lvalue;
			
			
			// attribute triggerWithoutDataString 
			attr = ctx.attributeText(null, "trigger-without-data", "true");
			setTriggerWithoutDataString(attr);
			
			// pop this context from Rule 
			ctx.popObject();
			return this;
		}
		catch (UnrecoverableException e) {
			throw new JiBXException("Error while unmarshalling "
					+ ctx.buildPositionString(), e);
		}
	}

	/**
	 * Reads the same child elements as the _1_0 variant, with the rule pushed on the context's
	 * object stack until the end.
	 */
	public final Rule JiBX_MonitoringPolicies_unmarshal_1_1(UnmarshallingContext ctx)
			throws JiBXException {
		         
		// all context from Rule 
		ctx.pushObject(this);
		           
		// mapped field domainQuery 
		if (ctx.isAt(null, "scoping-query")) {
			ctx.parseToStartTag(null, "scoping-query");
			TopologyQuery domainQuery = mDomainQuery;
			if (domainQuery == null) {
				domainQuery = TopologyQuery.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
			}
			mDomainQuery = domainQuery.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
			ctx.parsePastStartTag(null, "scoping-query");
			ctx.parsePastCurrentEndTag(null, "scoping-query");
		} else {
			mDomainQuery = null;
		}
		   
		// mapped field FiringStrategies 
		if (ctx.isAt(null, "firing_strategies")) {
			ctx.parsePastStartTag(null, "firing_strategies");
			HashSet firingStrategies = mFiringStrategies;
			if (firingStrategies == null) {
				firingStrategies = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mFiringStrategies = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_14(firingStrategies, ctx);
			ctx.parsePastCurrentEndTag(null, "firing_strategies");
		} else {
			mFiringStrategies = null;
		}
		 
		// mapped field expressions 
		if (ctx.isAt(null, "expressions")) {
			ctx.parsePastStartTag(null, "expressions");
			HashSet expressions = mExpressions;
			if (expressions == null) {
				expressions = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mExpressions = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_15(expressions, ctx);
			ctx.parsePastCurrentEndTag(null, "expressions");
		} else {
			mExpressions = null;
		}
		    
		// mapped field messages 
		if (ctx.isAt(null, "messages")) {
			ctx.parsePastStartTag(null, "messages");
			HashSet messages = mMessages;
			if (messages == null) {
				messages = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mMessages = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_16(messages, ctx);
			ctx.parsePastCurrentEndTag(null, "messages");
		} else {
			mMessages = null;
		}
		    
		// mapped field effectiveScheduleIds 
		if (ctx.isAt(null, "effective-schedules")) {
			ctx.parsePastStartTag(null, "effective-schedules");
			HashSet effectiveScheduleIds = mEffectiveScheduleIds;
			if (effectiveScheduleIds == null) {
				effectiveScheduleIds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mEffectiveScheduleIds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_17(effectiveScheduleIds, ctx);
			ctx.parsePastCurrentEndTag(null, "effective-schedules");
		} else {
			mEffectiveScheduleIds = null;
		}
		    
		// mapped field blackOutScheduleIds 
		if (ctx.isAt(null, "blackout-schedules")) {
			ctx.parsePastStartTag(null, "blackout-schedules");
			HashSet blackOutScheduleIds = mBlackOutScheduleIds;
			if (blackOutScheduleIds == null) {
				blackOutScheduleIds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			mBlackOutScheduleIds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_17(blackOutScheduleIds, ctx);
			ctx.parsePastCurrentEndTag(null, "blackout-schedules");
		} else {
			mBlackOutScheduleIds = null;
		}
		    
		// mapped field severitiesSet 
		ctx.parsePastStartTag(null, "severities");
		HashSet severitiesSet = getSeveritiesSet();
		if (severitiesSet == null) {
			severitiesSet = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
		}
		setSeveritiesSet(JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_18(severitiesSet, ctx));
		ctx.parsePastCurrentEndTag(null, "severities");
		// pop this context from Rule 
		ctx.popObject();
		return this;
	}

	/**
	 * Writes the same attributes as the _1_0 variant, with the rule pushed on the marshalling
	 * context meanwhile.
	 */
	public final void JiBX_MonitoringPolicies_marshalAttr_1_1(MarshallingContext ctx)
			throws JiBXException {
		String attr;
		long lvalue;
		boolean btvalue;
		Enum enval;
		         
		// push this context from Rule 
		ctx.pushObject(this);
		         
		// attribute id 
		attr = this.mId;
		if (attr != null) {
			ctx.attribute(0, "id", attr);
		}
		     
		// attribute name 
		attr = this.mName;
		if (attr != null) {
			ctx.attribute(0, "name", attr);
		}
		     
		// attribute comments 
		attr = this.mComments;
		if (attr != null) {
			ctx.attribute(0, "comments", attr);
		}
		     
		// attribute isExternal 
		btvalue = this.mIsExternal;
		if (btvalue) {
			ctx.attribute(0, "is-external", Utility.serializeBoolean(btvalue));
		}
		     
		// attribute help 
		attr = this.mHelp;
		if (attr != null) {
			ctx.attribute(0, "help", attr);
		}
		     
		// attribute suspended 
		btvalue = this.mSuspended;
		if (btvalue) {
			ctx.attribute(0, "is-suspended", Utility.serializeBoolean(btvalue));
		}
		     
		// attribute triggerType 
		enval = this.mTriggerType;
		if (enval != null) {
			ctx.attribute(0, "trigger", EnumType.serializeEnum(enval));
		}
		     
		// attribute triggeringEventName 
		attr = this.mTriggeringEventName;
		if (attr != null) {
			ctx.attribute(0, "triggering-event", attr);
		}
		     
		// attribute firingInterval 
		lvalue = this.mFiringInterval;
		if (lvalue != (long)0) {
			ctx.attribute(0, "firing-interval", Utility.serializeLong(lvalue));
		}
		     
		// attribute triggerWithoutDataString 
		String trig = getTriggerWithoutDataString();
		if (!Utility.isEqual(trig, "true")) {
			attr = trig;
			if (attr != null) {
				ctx.attribute(0, "trigger-without-data", attr);
			}
		}
		// pop this context from Rule 
		ctx.popObject();
	}

	/**
	 * Writes the same elements as the _1_0 variant, with the rule pushed on the marshalling
	 * context meanwhile.
	 */
	public final void JiBX_MonitoringPolicies_marshal_1_1(MarshallingContext ctx)
			throws JiBXException {
		         
		// push this context from Rule 
		ctx.pushObject(this);
		           
		// mapped field domainQuery 
		if (this.mDomainQuery != null) {
			TopologyQuery domainQuery = this.mDomainQuery;
			ctx.startTagAttributes(0, "scoping-query");
			domainQuery.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
			ctx.closeStartEmpty();
		}
		    
		// mapped field FiringStrategies 
		if (this.mFiringStrategies != null) {
			HashSet firingStrategies = this.mFiringStrategies;
			ctx.startTag(0, "firing_strategies");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_18(firingStrategies, ctx);
			ctx.endTag(0, "firing_strategies");
		}
		    
		// mapped field expressions 
		if (this.mExpressions != null) {
			HashSet expressions = this.mExpressions;
			ctx.startTag(0, "expressions");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_19(expressions, ctx);
			ctx.endTag(0, "expressions");
		}
		    
		// mapped field messages 
		if (this.mMessages != null) {
			HashSet messages = this.mMessages;
			ctx.startTag(0, "messages");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_20(messages, ctx);
			ctx.endTag(0, "messages");
		}
		    
		// mapped field effectiveScheduleIds 
		if (this.mEffectiveScheduleIds != null) {
			HashSet effectiveScheduleIds = this.mEffectiveScheduleIds;
			ctx.startTag(0, "effective-schedules");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_21(effectiveScheduleIds, ctx);
			ctx.endTag(0, "effective-schedules");
		}
		    
		// mapped field blackOutScheduleIds 
		if (this.mBlackOutScheduleIds != null) {
			HashSet blackOutScheduleIds = this.mBlackOutScheduleIds;
			ctx.startTag(0, "blackout-schedules");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_21(blackOutScheduleIds, ctx);
			ctx.endTag(0, "blackout-schedules");
		}
		    
		// mapped field severitiesSet 
		ctx.startTag(0, "severities");
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_22(getSeveritiesSet(), ctx);
		ctx.endTag(0, "severities");
		// pop this context from Rule 
		ctx.popObject();
	}
	
	/**
	 * Binds one event subscription to one rulette. Each delivered event evaluates only that
	 * rulette, at the current wall-clock time, with the event available as a variable.
	 */
	private class EventSubscriberAdapter implements EventServiceSubscriber {
		Rulette mRulette;
		Rule mRule;
		
		public EventSubscriberAdapter(Rule rule, Rulette rulette){
			mRule = rule;
			mRulette = rulette;
		}
		
		public void process(DataObject event) {
			Set<Rulette> affectedRuletts = new HashSet<Rulette>(4);
			affectedRuletts.add(mRulette);
			
			sLogOncePolicy.newLoggingSession();
			// The evaluation time is the moment of delivery, not any time carried by the event.
			long currTime = new Date().getTime();
			// The active check uses the enclosing rule's schedule service at that same time, and
			// blacked-out or disabled events trigger nothing.
			if (isActive(mScheduleService, currTime)) {
				try {
					mRule.trigger(affectedRuletts, currTime, event);
				} finally {
					sLogOncePolicy.releaseLoggingSession();
				}
			}
		}
	}
	  
}
