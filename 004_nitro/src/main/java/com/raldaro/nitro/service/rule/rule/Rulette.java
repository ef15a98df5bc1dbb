/*
 * Per-topology-object instance of a Rule that holds the rule's query variables, its triggering
 * subscriptions, its firing strategies and its statistics. start builds script variables from the
 * rule's conditions and expressions, then syncTopology resolves them. The keys returned by the
 * condition variables are handed to the triggering dispatcher. stop releases the condition
 * variables and unsubscribes those keys. Callers record evaluation outcomes through the register
 * methods, read them through the getters, the delta getters or dumpInfo, and coordinate firing
 * through lockFire/unlockFire and the dirty flag.
 */
package com.raldaro.nitro.service.rule.rule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.rule.expression.Condition;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.expression.MultipleObjectVariable;
import com.raldaro.nitro.service.rule.expression.ScriptVariable;
import com.raldaro.nitro.service.rule.expression.SingleObjectVariable;
import com.raldaro.nitro.service.rule.service.TriggeringDispatcherSubscription;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Rulette {

    private static final LogCategory CAT = LogCategory.getInstance(Rulette.class);

    /**
     * Variables from the rule's conditions; only these supply triggering observation keys.
     */
    protected Map<String, ScriptVariable> mConditionVariables = new HashMap<String, ScriptVariable>(4);
    /**
     * Variables from expressions and conditions; they are synced with the topology but add no
     * triggering keys.
     */
    protected Map<String, ScriptVariable> mExpressionsVariables = new HashMap<String, ScriptVariable>(4); 
    /**
     * Replaced with a new set on each syncTopology rather than changed in place, so the old set
     * can be passed for the resubscribe.
     */
    private Set<ObservationKey> mTriggeringObservationsKeys = new HashSet<ObservationKey>(4);

    protected String mScopingTopologyObjectId;
    protected Rule mRule;
    /**
     * Set only by registerFire and never cleared, so after a release it still holds the severity
     * fired before.
     */
    protected Severity mLastFiredSeverity;
	protected long mEventSubscriptionID;
	/**
	 * Guards firing through lockFire/unlockFire; being reentrant, the owning thread may lock again
	 * but must unlock once per lock.
	 */
	private transient ReentrantLock mFireLock = new ReentrantLock();

    /**
     * Indexed by severity level plus one, so levels -1 to 4 map to slots 0 to 5.
     */
    private transient Set<FiringStrategy>[] mFiringStrategies;


    private long mNumHit = 0;
    private long mLastHitTime = 0;
    private long mNumMiss = 0;
    private long mLastMissTime = 0;
    private long mNumFire = 0;
    private long mLastFireTime = 0;
    private long mResetTime = System.currentTimeMillis();
    private long mNumTriggered = 0;
    /**
     * Snapshots taken by the getUpdate...Delta methods; each delta is measured from the last such
     * call.
     */
    private long mNumHitOld = 0;
    private long mNumFireOld = 0;
    private long mNumMissOld = 0;
    private long mNumTriggeredOld = 0;
    
    /**
     * Per Severity hits and fires - used by dumpInfo.
     */
    private Map<Integer, Long> mHits = new HashMap<Integer, Long>(4);
    private Map<Integer, Long> mFires = new HashMap<Integer, Long>(4);
    private Map<Integer, Date> mLastHitsTimes = new HashMap<Integer, Date>(4);
    private Map<Integer, Date> mLastMissTimes = new HashMap<Integer, Date>(4);
    private Map<Integer, Date> mLastFireTimes = new HashMap<Integer, Date>(4);
    /**
     * Per-severity outcome of the latest evaluation, one of the LAST_STAT_ strings.
     */
    private Map<Integer, String> mLastState = new HashMap<Integer, String>(4);
    
    private static final String LAST_STAT_NOT_EVALUATED = "Not evaluated";
    private static final String LAST_STAT_HIT = "Hit";
    private static final String LAST_STAT_MISS = "Miss";
    private static final String LAST_STAT_FIRE = "Fire";
    
	private long mLastTriggerTime = 0;
	   
    /**
     * Set by markDirty and cleared atomically by isDirtySetClean.
     */
    private AtomicBoolean mIsDirty = new AtomicBoolean(false);
    
    /**
     * Zeroes the global counters and the per-severity hit and fire counts, keeping their keys. The
     * per-severity times and mLastState are left as they are; resetLastStats handles mLastState.
     */
    public void resetStats() {
    	mResetTime = System.currentTimeMillis();
        mNumHit = 0;
        mLastHitTime = 0;
        mNumMiss = 0;
        mLastMissTime = 0;
        mNumFire = 0;
        mLastFireTime = 0;
        mNumTriggered = 0;
        
        resetMap(mHits);
        resetMap(mFires);
    }
    
    public void resetLastStats() {
        for (Integer key : mLastState.keySet()) {
        	mLastState.put(key, LAST_STAT_NOT_EVALUATED);
        }

    }
    
    /**
     * Overwriting values under keys that already exist is not a structural change, so it does not
     * disturb the keySet iteration.
     */
    private void resetMap(Map<Integer, Long> map) {
    	for (Integer key : map.keySet()) {
    		map.put(key, 0L);
    	}
    }

    public Date getResetTime() {
    	return new Date(mResetTime);
    }

    public Date getLastFireTime() {
    	return new Date(mLastFireTime);
    }
    
	public Date getLastHitTime() {
		return new Date(mLastHitTime);
	}

	public Date getLastMissTime() {
		return new Date(mLastMissTime);
	}


	public long getNumFire() {
		return mNumFire;
	}

	public long getNumHit() {
		return mNumHit;
	}

	public long getNumMiss() {
		return mNumMiss;
	}

	/**
	 * Builds the six strategy slots; for example severity -1 goes to index 0 and severity 4 to
	 * index 5. The slot for level 0 stays empty. Each other slot gets its own getEditableCopy() of
	 * every strategy of the rule, with clearState() called.
	 */
	protected Rulette(String scopingTopologyObjectId, Rule parentRule) {
        mRule = parentRule;
        mScopingTopologyObjectId = scopingTopologyObjectId;
        // one slot per severity level from -1 to 4
        mFiringStrategies = new Set[6];

        for (int severity = -1; severity <= 4; severity++) {
            int index = severity - -1;
            mFiringStrategies[index] = new HashSet<FiringStrategy>(4);
            if (severity != 0)
                for (FiringStrategy strategy : parentRule.getFiringStrategies()) {
                    FiringStrategy strategyCopy = strategy.getEditableCopy();
                    strategyCopy.clearState();
                    mFiringStrategies[index].add(strategyCopy);
                }
        }
        
        // Seeds each level defined when the rulette was created with zero counts, which
        // registerHit and registerFire rely on when they add 1 to the stored value.
        for (Severity severity : parentRule.getSeverities().values()) {
        	mHits.put(severity.getSeverityLevel(), 0L);
        	mFires.put(severity.getSeverityLevel(), 0L);
        	mLastState.put(severity.getSeverityLevel(), LAST_STAT_NOT_EVALUATED);
        }
        
        CAT.debug("Rulette is created for topologyObjectId: " + scopingTopologyObjectId);
    }

    public void registerTrigger() {
        ++mNumTriggered;
        mLastTriggerTime = System.currentTimeMillis();
    }

    private void registerHit() {
        ++mNumHit;
        mLastHitTime = System.currentTimeMillis();
    }
    
    /**
     * Register hit for severity
     * 
     * @param severity
     */
    public void registerHit(Severity severity) {
    	// The severity's level must be among those seeded in the constructor, since the stored
    	// count is unboxed before adding 1.
    	int severityLevel = severity.getSeverityLevel();
    	mHits.put(severityLevel, mHits.get(severityLevel) + 1);
    	mLastState.put(severityLevel, LAST_STAT_HIT);
    	mLastHitsTimes.put(severityLevel, new Date());
        registerHit();
    }
    
    /**
     * Register miss for severity
     * 
     * @param severity
     */
	public void registerMiss(Severity severity) {
    	// Keeps no per-severity miss count; dumpInfo derives misses from triggers minus hits.
    	int severityLevel = severity.getSeverityLevel();
    	++mNumMiss;
    	mLastMissTime = System.currentTimeMillis();
    	mLastState.put(severityLevel, LAST_STAT_MISS);
    	mLastMissTimes.put(severityLevel, new Date());
	}


    /**
     * Like registerHit, this needs the level to be seeded in mFires; it also records the severity
     * as the last fired.
     */
    protected void registerFire(Severity severity) {
    	int severityLevel = severity.getSeverityLevel();
    	mFires.put(severityLevel, mFires.get(severityLevel) + 1);
        ++mNumFire;
        mLastFireTime = System.currentTimeMillis();
        // last fired severity is not reset
        mLastFiredSeverity = severity;
    	mLastState.put(severityLevel, LAST_STAT_FIRE);
    	mLastFireTimes.put(severityLevel, new Date());
    }


    /**
     * Query variables with the same name overwrite earlier ones in the same map, so each name
     * yields one variable per map.
     */
    protected void setupVariables() {
        for (final Condition condition : mRule.getAllConditions()) {
        	populateVariables(condition.getQueries(), mConditionVariables);
        }
        for (final Expression expression : mRule.getAllExpressionsAndConditions()) {
        	populateVariables(expression.getQueries(), mExpressionsVariables);
        }
    }

	/**
	 * A query that resolves to a set of topology objects becomes a MultipleObjectVariable and any
	 * other becomes a SingleObjectVariable, both scoped to this rulette's topology object and
	 * keyed by query name.
	 */
	private void populateVariables(Map<String, QueryDefinition> instanceBoundQueries, Map<String, ScriptVariable> variablesToPopulate) {
		for (String queryName : instanceBoundQueries.keySet()) {
			final QueryDefinition query = instanceBoundQueries.get(queryName);
			final ScriptVariable variable;
			if (query.resolvesToTopologyObjectSet()) {
				variable = new MultipleObjectVariable(queryName, query, mScopingTopologyObjectId);
			} else {
				variable = new SingleObjectVariable(queryName, query, mScopingTopologyObjectId);
			}
			variablesToPopulate.put(queryName, variable);
		}
	}

    public String getScopingTopologyObjectId() {
        return mScopingTopologyObjectId;
    }

	protected void setScopingTopologyObjectId(String scopingTopologyObject) {
		mScopingTopologyObjectId = scopingTopologyObject;
	}

    public void syncTopology(QueryServiceMBean queryService, DataServiceMBean dataService,
            TriggeringDispatcherSubscription triggeringDispatcherSubscription) {
    	// Keeps the previous keys so that the dispatcher gets both the old set and the new set in
    	// resubscribe.
    	final Set<ObservationKey> oldTriggeringObservationsKeys = mTriggeringObservationsKeys;
    	mTriggeringObservationsKeys = new HashSet<ObservationKey>(4);
    	for(ScriptVariable scriptVariable: mConditionVariables.values()){
    		mTriggeringObservationsKeys.addAll(scriptVariable.syncTopology(queryService, dataService));
    	}
    	triggeringDispatcherSubscription.resubscribe(this, oldTriggeringObservationsKeys, mTriggeringObservationsKeys);
    	// Expression variables are synced only after the resubscribe, and their returned keys are
    	// discarded.
    	for(ScriptVariable scriptVariable: mExpressionsVariables.values()){
    		scriptVariable.syncTopology(queryService, dataService);
    	}
    }

    /**
     * setupVariables must come first; otherwise syncTopology finds no variables and subscribes no
     * keys.
     */
    public void start(QueryServiceMBean queryService, DataServiceMBean dataService,
            TriggeringDispatcherSubscription triggeringDispatcherSubscription) {
        setupVariables();
        
        syncTopology(queryService, dataService, triggeringDispatcherSubscription);

        CAT.debug("Rulette for rule " + mRule.getName() + " and scoping object " + mScopingTopologyObjectId +
                " is started");
    }

    /**
     * Stops only the condition variables, then unsubscribes the keys from the latest syncTopology.
     */
    public void stop(DataServiceMBean dataService,
            TriggeringDispatcherSubscription triggeringDispatcherSubscription) {
    	for(ScriptVariable scriptVariable: mConditionVariables.values()){
    		scriptVariable.stop(dataService);
    		CAT.debug("Rulette for scoping object " + mScopingTopologyObjectId +
                    " is stopped");
    	}
    	triggeringDispatcherSubscription.unsubscribe(this, getTriggeringObservationsKeys());
    }

    public Set<ObservationKey> getTriggeringObservationsKeys() {
        return mTriggeringObservationsKeys;
    }

    public Rule getRule() {
        return mRule;
    }

    /**
     * Valid levels are -1 to 4; the assert checks the range only when assertions are enabled, and
     * otherwise a bad level throws ArrayIndexOutOfBoundsException.
     */
    public Set<FiringStrategy> getFiringStrategies(int severityLevel) {
        int index = severityLevel - -1;
        assert (index >= 0 && index < mFiringStrategies.length);
        return mFiringStrategies[index];
    }

    public Severity getLastFiredSeverity() {
    	// this will return a not cleared last fired severity
    	// when the rule has been released after being fired.
    	return mLastFiredSeverity;
    }
    
    /**
     * Returns the hits since the previous call and moves the snapshot. Example: 10 hits with a
     * snapshot of 7 returns 3, and a call with no new hits then returns 0. The three methods below
     * work the same way.
     */
    public long getUpdateNumHitDelta() {
    	long delta = mNumHit - mNumHitOld;
    	mNumHitOld = mNumHit;
    	return delta;
    }
    
    public long getUpdateNumFireDelta() {
    	long delta = mNumFire - mNumFireOld;
    	mNumFireOld = mNumFire;
    	return delta;
    }
    
    public long getUpdateNumMissDelta() {
    	long delta = mNumMiss - mNumMissOld;
    	mNumMissOld = mNumMiss;
    	return delta;
    }
    
    public long getUpdateNumTriggeredDelta() {
    	long delta = mNumTriggered - mNumTriggeredOld;
    	mNumTriggeredOld = mNumTriggered;
    	return delta;
    }
    
    /**
     * Prints a text report of this rulette's statistics for diagnostics, using short times for the
     * per-severity lines and full date-times for the totals.
     */
    public void dumpInfo(TopologyServiceMBean topologyServiceMBean, PrintStream os) {
    	
    	SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss z");
    	
    	os.println("----------");

    	String description;
    	if (mScopingTopologyObjectId == null) {
    		description = "No topology object";
    	} else {
    		description = topologyServiceMBean.getDisplayableName(topologyServiceMBean.getObject(mScopingTopologyObjectId), true);
    	}

    	os.println("Rulette on Topology object: " + description + ". id: " + mScopingTopologyObjectId + "\n");
    	os.println("Last reset at: " + timeToString(mResetTime));
    	os.println("Triggers: " + mNumTriggered);
    	
    	// Levels come from the keys of mHits, seeded in the constructor. They are sorted
    	// ascending, and the loop below walks them backwards to print the highest first.
    	Integer[] severities = mHits.keySet().toArray(new Integer[] {});
    	Arrays.sort(severities);
    	
    	os.println();
    	os.println("Severities:");
    	for (int i = severities.length - 1; i >= 0; i--) {
    		int severityLevel = severities[i];
    		os.print(Severity.severityToString(severityLevel) + ": ");
    		os.print("Fires: " + mFires.get(severityLevel) + ". ");
    		os.print("Hits: " + mHits.get(severityLevel) + ". ");
    		// Example: 10 triggers and 4 hits for this level print 6 misses.
    		os.print("Misses: " + (mNumTriggered - mHits.get(severityLevel)) + ". ");
    		os.print("Last state: " + mLastState.get(severityLevel) + ". ");
    		if(mLastFireTimes.get(severityLevel)!=null) os.print("Last fire at: " + dateFormat.format(mLastFireTimes.get(severityLevel)) + ". ");
    		if(mLastHitsTimes.get(severityLevel)!=null) os.print("Last hit at: " + dateFormat.format(mLastHitsTimes.get(severityLevel)) + ". ");
    		if(mLastMissTimes.get(severityLevel)!=null) os.print("Last miss at: " + dateFormat.format(mLastMissTimes.get(severityLevel)) + ". ");
    		os.println();
    	}
    	
    	os.println();
    	// Each line is printed only when its event has happened, so no epoch time is shown for a
    	// zero timestamp.
    	if (mLastTriggerTime != 0) os.println("Last Trigger at: " + timeToString(mLastTriggerTime));
    	if (mNumFire > 0) os.println("Last Fire at: " + timeToString(mLastFireTime));
    	if (mNumHit > 0) os.println("Last Hit at: " + timeToString(mLastHitTime) + "\n");
    	if (mNumMiss > 0) os.println("Last Miss at: " + timeToString(mLastMissTime));
    	os.println();
    	if (mLastFiredSeverity != null) os.println("Last fired severity: " + Severity.severityToString(mLastFiredSeverity.getSeverityLevel()));
    	os.println("----------");
    }
    
    private String timeToString(long time) {
    	// Uses the default locale's date-time style.
    	DateFormat dateFormat = DateFormat.getDateTimeInstance();
    	
    	return dateFormat.format(new Date(time));
    }

	public long getNumTriggered() {
		return mNumTriggered;
	}

	/**
	 * Every call must be paired with unlockFire on the same thread; unlocking from a thread that
	 * does not hold the lock throws IllegalMonitorStateException.
	 */
	public void lockFire() {
		mFireLock.lock();
	}

	public void unlockFire() {
		mFireLock.unlock();
	}

	public void markDirty() {
		mIsDirty.set(true);
	}

	/**
	 * Atomically reads and clears the flag, so several markDirty calls between checks yield a
	 * single true.
	 */
	public boolean isDirtySetClean() {
		return mIsDirty.getAndSet(false);
	}
	
	/**
	 * Holds whatever value setEventSubscriptionID last stored, or 0 if it was never called.
	 */
	public long getEventSubscriptionID() {
		return mEventSubscriptionID;
	}

	public void setEventSubscriptionID(long eventSubscriptionID) {
		mEventSubscriptionID = eventSubscriptionID;
	}
   
    
}
