/*
 * Tracks, for every agent known to the agent manager, a proxy holding its blackout schedule id, a
 * disabled flag, its activation and its last requested collection state, and starts or stops
 * collection on the agent MBeans to match. Schedule ids and disabled flags are stored as Hibernate
 * rows and reloaded on start, with one row under a pseudo agent id holding the global blackout
 * schedule. A self-rescheduling RefreshTask runs updateDataCollectionState, which evaluates the
 * global schedule, then each agent's schedule, then issues start or stop calls, and sets the next
 * run to the earliest schedule change but no later than one minute ahead. JMX notifications from
 * the schedule service and the agent manager update the proxies and pull the next run forward. The
 * class also answers the "isCollectionScheduled" property derivation.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.IntegerHashMap;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.service.agent.spi.Agent;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.service.util.MBeanRef;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;

/**
 * Two monitors are used: this guards mRefreshTask, while mAgents guards the proxy map and the
 * global schedule id. Start and stop calls on agent MBeans are made while holding neither.
 */
public class DataCollectionManager extends NitrogenService implements
		DataCollectionManagerMBean, NotificationListener, Debug,
		DerivationHandler {

	private static final LogCategory CAT = LogCategory.getInstance(DataCollectionManager.class);
	/**
	 * Returned by getExpressionType so the PropertyDerivationService can route "DataCollection"
	 * expressions to this handler.
	 */
	private static final String PROPERTY_DERIVATION_TYPE = "DataCollection"; 
    /**
     * One minute: the delay before the first scheduled run and the upper bound on the gap between
     * runs.
     */
    private static final long DEFAULT_EXECUTE_PERIOD = 60 * 1000L;
    /**
     * Agent id written into the persisted row that holds the global schedule; loadState uses it to
     * tell that row apart from real agents.
     */
    private static final int GLOBAL_AGENT_PROXY_PSEUDO_ID = -2;
    
    private final MBeanRef<AgentManager> mAgentManager = new MBeanRef<AgentManager>();
    private final MBeanRef<ScheduleServiceMBean> mScheduleService = new MBeanRef<ScheduleServiceMBean>();
    /**
     * Agent id to AgentProxy, starting with capacity 4; its monitor also guards
     * mGlobalBlackoutScheduleId.
     */
    private final IntegerHashMap mAgents = new IntegerHashMap(4); 
    private ObjectName mHibernateSessionFactory;
    private final MBeanRef<Scheduler> mScheduler = new MBeanRef<Scheduler>();    
    /**
     * Null before start and after stop, in which case refresh() does nothing.
     */
    private RefreshTask mRefreshTask;
    /**
     * Last time handed to the scheduler; zero until the first scheduling, so getNextRefreshTime
     * then returns the epoch.
     */
    private volatile long mNextRefreshTime = 0L;
    private String mGlobalBlackoutScheduleId;
    private final MBeanRef<PropertyDerivationService> mPropertyDerivationService = new MBeanRef<PropertyDerivationService>();
    
    @Override
    protected void startService() throws Exception {
    	// Persisted proxies are rebuilt first, so the agents added below and the first evaluation
    	// see the stored schedules and disabled flags.
    	loadState();
    	
    	synchronized(this) {
    		// First run is set to now plus the default period; the refresh() below brings it
    		// forward.
    		mRefreshTask = new RefreshTask(mScheduler.ref());
    		mRefreshTask.schedule();    		
    	}
    	
    	MBeanServer server = getServer();
    	// Listeners are added after the task exists, so notifications arriving from here on can
    	// reschedule it.
    	server.addNotificationListener(mScheduleService.getObjectName(), this, null, null);
    	server.addNotificationListener(mAgentManager.getObjectName(), this, null, null);
    	
    	CAT.debug("Adding already registered agents");
    	// Agents that are already known get proxies here; unlike handleNewAgent this neither marks
    	// non-activatable agents as activated nor resets their state.
    	for(AgentInfo ai : mAgentManager.ref().queryAllAgentInfo())
    		addAgent(ai.getJmxName());
  
        // Requests an evaluation right away instead of waiting out the default period.
        refresh();
        // The derivation handler is registered only after the state has been loaded.
        mPropertyDerivationService.ref().addHandler(this);
    	
		super.startService();
	}
    
    @Override
    protected void stopService() throws Exception {
    	MBeanServer srv = getServer();
    	// Listeners go first; once the task is then nulled, any later refresh() is a no-op.
    	srv.removeNotificationListener(mScheduleService.getObjectName(), this);
    	srv.removeNotificationListener(mAgentManager.getObjectName(), this);
    	synchronized(this) {
    		mRefreshTask.unschedule();
    		mRefreshTask = null;    		
    	}
		super.stopService();
	}

    /* (non-Javadoc)
     * @see com.raldaro.common.util.Debug#diagnosticSnapshot(java.io.PrintStream)
     */
    @Override
    public void diagnosticSnapshot(PrintStream os) {
    	   	
    	String globalBlackoutScheduleId;
    	List<AgentProxy> proxies;
    	// The id and the proxy list are copied under the lock so that the printing below runs
    	// without holding mAgents.
    	synchronized(mAgents) {
    		globalBlackoutScheduleId = mGlobalBlackoutScheduleId;
    		proxies = new ArrayList<AgentProxy>(mAgents.values());    		
    	}
    	
    	os.println("---- DataCollectionManager ----");
    	os.println("Global blackout schedule: " + globalBlackoutScheduleId);
    	for(AgentProxy ap : proxies) {
        	os.println(ap.getAgentMBeanName());        	
        	os.print("\tAgent id: ");
        	os.println(ap.getAgentId());
        	os.print("\tActivated: ");
        	os.println(ap.isActivated());
        	os.print("\tSchedule: ");
        	os.println(ap.getBlackoutScheduleId());
        	os.print("\tData collection disabled: ");
        	os.println(ap.isDataCollectionDisabled());
        	os.print("\tBlacked out: ");
        	os.println(ap.isBlackedOut());
        	os.print("\tShould collect data: ");
        	os.println(ap.shouldCollectData());        	
        	os.print("\tCollecting data: ");
        	os.println(ap.getDataCollectionState());
    	}    	
    	os.println("---- DataCollectionManager (end) ----");
    	
	}

	/*
	 * (non-Javadoc)
	 * @see com.raldaro.nitro.service.agent.DataCollectionManagerMBean#refresh()
	 */
	public synchronized void refresh() {
		// Rescheduling to the current time makes the scheduler run execute as soon as it can;
		// reschedule also returns early if the task is inactive.
		if(mRefreshTask!=null)
			mRefreshTask.reschedule(System.currentTimeMillis());
	}

	/*
	 * (non-Javadoc)
	 * @see com.raldaro.nitro.service.agent.DataCollectionManagerMBean#getAgentManager()
	 */
	public ObjectName getAgentManager() {
		return mAgentManager.getObjectName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.raldaro.nitro.service.agent.DataCollectionManagerMBean#setAgentManager(javax.management.ObjectName)
	 */
	public void setAgentManager(ObjectName agentManager) {
		mAgentManager.setObjectName(agentManager);
	}

	public ObjectName getScheduleService() {		
		return mScheduleService.getObjectName();
	}
	
	public void setScheduleService(ObjectName on) {
		mScheduleService.setObjectName(on);
	}
	
	public ObjectName getHibernateSessionFactory() {
		return mHibernateSessionFactory;
	}

	public void setHibernateSessionFactory(ObjectName hibernateSessionFactory) {
		mHibernateSessionFactory = hibernateSessionFactory;
	}

	public synchronized Date getNextRefreshTime() {
		return new Date(mNextRefreshTime);
	}
	
	/**
	 * addAgent creates a missing proxy, which requires the agent manager to know the name. The row
	 * is saved under the lock, but refresh() is called after the lock is released, so mAgents and
	 * this are never held together here.
	 */
	public void setBlackoutSchedule(ObjectName agentName, String scheduleId) {
		synchronized(mAgents) {
			AgentProxy ap = addAgent(agentName);
			ap.setBlackoutScheduleId(scheduleId);
			save(ap);
		}
		refresh();
	}

	public String getBlackoutSchedule(ObjectName agentName) {
		synchronized(mAgents) {
			// Reading this value creates a proxy for the agent as a side effect.
			AgentProxy ap = addAgent(agentName);
			return ap.getBlackoutScheduleId();			
		}
	}

	public String getBlackoutSchedule(int agentID) {
		// Unlike the ObjectName overloads, this lookup creates no proxy and does not take mAgents;
		// it returns null both for an unknown agent and for an agent with no schedule.
		AgentProxy proxy = (AgentProxy) mAgents.get(agentID);
		return (proxy==null)
			? null
			: proxy.getBlackoutScheduleId();
	}
	
	public void setDataCollectionDisabled(ObjectName agentName, boolean disabled) {
		synchronized(mAgents) {
			AgentProxy ap = addAgent(agentName);
			ap.setDataCollectionDisabled(disabled);
			// Resetting to UNKNOWN guarantees that the next invokeStartStop records a change and
			// calls start or stop on the agent, even if the earlier state already matched.
			ap.setDataCollectionState(DataCollectionState.UNKNOWN);
			save(ap);
		}
		refresh();
	}

	public boolean isDataCollectionDisabled(ObjectName agentName) {
		synchronized(mAgents) {
			AgentProxy ap = addAgent(agentName);
			return ap.isDataCollectionDisabled();			
		}
	}
	
	public boolean isDataCollectionStarted(ObjectName agentName) {
		synchronized(mAgents) {
			AgentProxy ap = addAgent(agentName);
			// True only after invokeStartStop has recorded COLLECTING and has not since recorded
			// another state.
			return ap.getDataCollectionState() == DataCollectionState.COLLECTING;			
		}
	}
	
	/*
	 * Clears the given schedule from the global setting and from every agent that uses it.
	 */
	private void removeSchedules(String scheduleId) {
		// A null id matches nothing, so there is nothing to clear.
		if(scheduleId==null)
			return;
		
		synchronized(mAgents) {
			if(scheduleId.equals(mGlobalBlackoutScheduleId)) {
				mGlobalBlackoutScheduleId = null;
				// Saves the global row with a null schedule id.
				save(mGlobalBlackoutScheduleId);
			}
			
			// Iterating the live map values is allowed here because mAgents is held.
			for(AgentProxy ap : getAgentProxies()) {
				if(scheduleId.equals(ap.getBlackoutScheduleId())) {
					ap.setBlackoutScheduleId(null);
					save(ap);
				}
			}
		}
	}

	/**
	 * Unlike setBlackoutSchedule, this does not call refresh(), so the new schedule is first
	 * evaluated on the task's next regular run.
	 */
	public void setGlobalBlackoutSchedule(String scheduleId) {
		synchronized(mAgents) {
			mGlobalBlackoutScheduleId = scheduleId;
			save(mGlobalBlackoutScheduleId);
		}
	}

	public String getGlobalBlackoutSchedule() {
		synchronized(mAgents) {
			return mGlobalBlackoutScheduleId;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
	 */
	public void handleNotification(Notification notification, Object handback) {
		// Notifications are routed by comparing their source with the configured service names;
		// other sources are ignored.
		if(notification.getSource().equals(mScheduleService.getObjectName())) {
			if(notification.getType().equals("config.object.deleted"))
				removeSchedules(((NamedSchedule)notification.getUserData()).getId());
			refresh();
			
		} else if(notification.getSource().equals(mAgentManager.getObjectName())) {
			if(notification.getType().equals("agent.registered")) {
				handleNewAgent((ObjectName)notification.getUserData());
				refresh();
			} else if(notification.getType().equals("agent.unregistered")) {
				// the proxy is kept, only its collection state is reset; no refresh here
				AgentProxy ap = addAgent((ObjectName)notification.getUserData());				
				// UNKNOWN means the next evaluation will issue an explicit start or stop if the
				// agent comes back.
				ap.setDataCollectionState(DataCollectionState.UNKNOWN);
			} else if(notification.getType().equals("agent.activated")) {
				handleActivation((ObjectName)notification.getUserData());
				
			} else if(notification.getType().equals("agent.deactivating")) {
				// Deactivation stops collection directly rather than waiting for the next run.
				handleDeactivation((ObjectName)notification.getUserData());
			}
			
		}
	}

	private void handleNewAgent(ObjectName agentMBeanName) {
		CAT.debug("handleNewAgent: " + agentMBeanName);
		synchronized(mAgents) {
			AgentInfoInternal ai = mAgentManager.ref().getAgentInfoInternal(agentMBeanName);
			AgentProxy ap = addAgent(ai);
		
			// shouldCollectData requires the activated flag, so an agent that cannot be activated
			// would otherwise never collect.
			if(!ai.isActivatable()) {
				CAT.debug("handleNewAgent: " + agentMBeanName.getCanonicalName() + 
						" does not support activation, assuming it's always activated.");
				ap.setActivated(true);
			}

			ap.setDataCollectionState(DataCollectionState.UNKNOWN);
		}		
	}

	/**
	 * A live view of the map; callers must hold mAgents while iterating it or copy it first.
	 */
	private Collection<AgentProxy> getAgentProxies() {
		return mAgents.values();
	}

	private AgentProxy addAgent(ObjectName agentMBeanName) {
		AgentInfoInternal ai = mAgentManager.ref().getAgentInfoInternal(agentMBeanName);
		return addAgent(ai);
	}
	
	private AgentProxy addAgent(int agentId) {
		AgentInfoInternal ai = mAgentManager.ref().getAgentInfoInternal(agentId);
		return addAgent(ai);
	}
	
	/**
	 * Keeps exactly one proxy per agent id. The JMX name is overwritten on every call, so the
	 * proxy always holds the name the agent manager last reported. Repeated calls return the same
	 * proxy.
	 */
	private AgentProxy addAgent(AgentInfoInternal ai) {
		ObjectName agentMBeanName = ai.getObjectName();
		int agentId = ai.getAgentId();
		
		synchronized(mAgents) {
			boolean newEntry = false;
			AgentProxy res = (AgentProxy)mAgents.get(agentId);
			if(res==null) {
				res = new AgentProxy(agentId, agentMBeanName);
				mAgents.put(agentId, res);
				newEntry = true;
			}

			res.setAgentJmxName(agentMBeanName);
			if(DEBUG) {
				CAT.debug("addAgent: " + agentMBeanName.getCanonicalName() + ", id: " + agentId + ", new: " + newEntry);					
			}				
			return res;			
		}				
	}
		
	/**
	 * When the timestamp lies inside the schedule (blacked out), the next change is the next
	 * excluded time; otherwise it is the next included time.
	 */
	private static long getNextTime(Schedule s, long timestamp, boolean currentIncluded) {
		if(currentIncluded) {
			return adjustNextTime(s.getNextExcludedTime(timestamp));
		} else {
			return adjustNextTime(s.getNextIncludedTime(timestamp));			
		}
	}

	private static long adjustNextTime(long ts) {
		// MIN_VALUE means there is no next time; MAX_VALUE lets the default period apply
		return ts==Long.MIN_VALUE ? Long.MAX_VALUE : ts; 
	}
		
	/**
	 * Returns the earliest upcoming change across all consulted schedules, or Long.MAX_VALUE if
	 * there is none or the service is not started; execute caps the result.
	 */
	private long updateDataCollectionState(long timestamp) {		
		CAT.debug("updateDataCollectionState: " + timestamp);

    	long nextRunTS = Long.MAX_VALUE;

        /*
    	 * just return if not started (state 3). this avoids unnecessary schedule
    	 * retrievals for every execution
    	 */
    	if(getState()!=3) {
    		CAT.debug("updateDataCollectionState: not stated");
    		return nextRunTS;
    	}

		String globalBlackoutScheduleId;
        List<AgentProxy> proxies;
        // Copied under the lock; the schedule lookups and agent calls below run on the copy
        // without holding mAgents.
        synchronized(mAgents) {
        	globalBlackoutScheduleId = mGlobalBlackoutScheduleId;
        	proxies = new ArrayList<AgentProxy>(getAgentProxies());	        	        	
        }
		
        // step 1.
        // evaluate global rules
        boolean globalIncluded = false;
        if(globalBlackoutScheduleId!=null) {
	        try {
	        	Schedule sched = mScheduleService.ref().get(globalBlackoutScheduleId);
	        	
	        	// Being inside the global schedule means collection is blacked out for every
	        	// agent.
	        	globalIncluded = sched.isIncluded(timestamp); 
				CAT.debug("globalIncluded: " + globalIncluded);

				nextRunTS = Math.min(nextRunTS, getNextTime(sched, timestamp, globalIncluded));   
			} catch (ScheduleNotFoundException ex) {
				// If the global schedule is missing, globalIncluded stays false and each agent is
				// judged by its own schedule alone.
				CAT.errorUnexpected("Global data collection schedule not found: " + globalBlackoutScheduleId + ": " + ex, ex);				
			}
        }
		
		// step 2.
		// update agents
		for(AgentProxy ap : proxies) {
			if(globalIncluded) {
				//  we're blacked out completely, nothing will be collected anywhere
				// so there is no point of introspecting the agent's rules
				ap.setDataCollectionAllowed(false);
			} else {
				// we're not globally blacked out,
				// introspect the agent's status
				String scheduleId = ap.getBlackoutScheduleId(); 
				if(scheduleId==null)
					// no agent schedule, we're always allowed to collect
					ap.setDataCollectionAllowed(true);					
				else {
					Schedule sched;
			        try {
			        	sched = mScheduleService.ref().get(scheduleId);					
					} catch (ScheduleNotFoundException ex) {
						CAT.errorUnexpected("Data collection schedule not found for agent: " + ap.getAgentMBeanName() +
								", schedule id: " + scheduleId + "; Data collection for this agent will be always enabled", ex);
						// The proxy's id is cleared, so later runs do not look up the missing
						// schedule again.
						ap.setBlackoutScheduleId(null);
						ap.setDataCollectionAllowed(true);
						continue;
					}
					
					boolean included = sched.isIncluded(timestamp);					

					// Example: an agent schedule that covers 10:00 to 11:00, evaluated at 10:30,
					// gives included true, so collection is disallowed, and the next time is the
					// next excluded time, 11:00.
					ap.setDataCollectionAllowed(!included);
					nextRunTS = Math.min(nextRunTS, getNextTime(sched, timestamp, included));
				}				
			}	    		
		}
		
		// step 3.
		// finally, perform actual start/stops
		for(AgentProxy ap : proxies) 
			invokeStartStop(ap);

		return nextRunTS;
	}
	
	private void handleDeactivation(ObjectName agentMBeanName) {
		CAT.debug("handleDeactivation: " + agentMBeanName);
		AgentProxy ap;
		synchronized(mAgents) {
			ap = addAgent(agentMBeanName);
			ap.setActivated(false);			
		}
		// Called after the lock is released, because invokeStartStop asserts that no manager lock
		// is held.
		invokeStartStop(ap);
	}

	private void handleActivation(ObjectName agentMBeanName) {
		CAT.debug("handleActivation: " + agentMBeanName);
		synchronized(mAgents) {
			AgentProxy ap = addAgent(agentMBeanName);
			ap.setActivated(true);			
		}
		// Activation does not start collection directly; the refresh re-evaluates the schedules
		// first.
		refresh();
	}
	
	private Agent getAgent(ObjectName agentMBeanName) {
		MBeanServer srv = getServer();
		
		// An agent that is already unregistered yields null; the catch below covers an
		// unregistration that happens after this check.
		if(!srv.isRegistered(agentMBeanName))
			return null;
		
		try {
			return (Agent)JmxHelper.getResourceInstance(getServer(), agentMBeanName);
		} catch (InstanceNotFoundException ex) {
			CAT.ignoreException("Agent MBean already unregistered: " + ex, ex);
			return null;
		}		
	}
	
	private void invokeStartStop(AgentProxy ap) {
		// Agent MBean calls may take time or call back, so they must never run while this or
		// mAgents is held.
		assert !Thread.holdsLock(this);
		assert !Thread.holdsLock(mAgents);
		
		Agent agent = getAgent(ap.getAgentMBeanName());
		if(agent==null)
			// already unregistered
			return;
		
		// changeDataCollectionState both tests and sets the state, so the agent receives
		// startDataCollection only on a real transition; repeated runs in the same state make no
		// call.
		if(ap.shouldCollectData() && ap.changeDataCollectionState(DataCollectionState.COLLECTING)) {
			// we should collect data now
			CAT.debug("startDataCollection: " + ap.getAgentId() + " - " + ap.getAgentMBeanName());
			
			// The start message is logged only if the matching stop was logged as a blackout.
			boolean printmsg = ap.changeBlackoutLogMessageState(true);
			if(printmsg)
				CAT.log("dataCollectionStartingBO",
						new Object[]{agent.getHostName(), agent.getAgentName(), Integer.valueOf(agent.getAgentID())});
			agent.startDataCollection();
		} else if(!ap.shouldCollectData() && ap.changeDataCollectionState(DataCollectionState.NOT_COLLECTING)) {
			CAT.debug("stopDataCollection: " + ap.getAgentId() + " - " + ap.getAgentMBeanName());
			
			// A stop is logged only while the agent is blacked out, not when it was deactivated or
			// disabled.
			boolean printmsg = ap.changeBlackoutLogMessageState(false);
			if(printmsg)
				CAT.log("dataCollectionStoppingBO",
						new Object[]{agent.getHostName(), agent.getAgentName(), Integer.valueOf(agent.getAgentID())});
			agent.stopDataCollection();
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see com.raldaro.nitro.service.agent.DataCollectionManagerMBean#getScheduler()
	 */
	public ObjectName getScheduler() {
		return mScheduler.getObjectName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.raldaro.nitro.service.agent.DataCollectionManagerMBean#setScheduler(javax.management.ObjectName)
	 */
	public void setScheduler(ObjectName schedulerName) {
		mScheduler.setObjectName(schedulerName);
	}
	
	private SessionFactory getHibernateSessionFactoryInstance() {	
		return HibernateHelper.getHibernateFactory(getServer(), mHibernateSessionFactory);
	}
	
	/**
	 * Rebuilds the map and the global id from every stored row, clearing any existing proxies
	 * first.
	 */
	private void loadState() {	
		CAT.debug("Loading DataCollectionManager state");
		Session session = getHibernateSessionFactoryInstance().openSession();
		try {
			synchronized(mAgents) {
				List holders = session.createQuery("from " + PersitableScheduleHolder.class.getName()).list();
				mAgents.clear();
				
				for(Iterator it = holders.iterator(); it.hasNext(); ) {
					PersitableScheduleHolder holder = (PersitableScheduleHolder)it.next();
					if(DEBUG)
						CAT.debug("got: " + holder.getAgentId() + ", " + holder.getScheduleId() + ", " + holder.isDataCollectionDisabled());					
					if(GLOBAL_AGENT_PROXY_PSEUDO_ID == holder.getAgentId()) {
						mGlobalBlackoutScheduleId = holder.getScheduleId();
					} else {
						try {
							// addAgent(int) asks the agent manager for the id; any failure is
							// logged and that row skipped, so the other rows still load.
							AgentProxy ap = addAgent(holder.getAgentId());
							ap.setBlackoutScheduleId(holder.getScheduleId());
							ap.setDataCollectionDisabled(holder.isDataCollectionDisabled());
						} catch(Exception ex) {
							CAT.errorUnexpected("Unable to load agent info for: " + holder.getAgentId() + ": " + ex, ex);							
						}
					}
				}
			}
		} finally {
			// The session is closed even if the query or a cast fails.
			session.close();	
		}
	}
	
	private void save(AgentProxy ap) {
		// Captures the agent id, schedule id and disabled flag; activation and collection state
		// are not persisted.
		PersitableScheduleHolder holder = new PersitableScheduleHolder(ap.getAgentId(), ap.getBlackoutScheduleId(), ap.isDataCollectionDisabled()); 
		HibernateHelper.persist(HibernateHelper.Operation.SAVE, getHibernateSessionFactoryInstance(), holder, 
				this, Service.DATA_COLLECTION_MANAGER);
	}
	
	private void save(String globalScheduleId) {
		// The global row always stores false for the disabled flag.
		PersitableScheduleHolder holder = new PersitableScheduleHolder(GLOBAL_AGENT_PROXY_PSEUDO_ID, globalScheduleId, false); 
		HibernateHelper.persist(HibernateHelper.Operation.SAVE, getHibernateSessionFactoryInstance(), holder, 
				this, Service.DATA_COLLECTION_MANAGER);
	}
	
	private static enum DataCollectionState {
		/**
		 * UNKNOWN differs from both real states, so the next evaluation always performs a
		 * transition.
		 */
		UNKNOWN, COLLECTING, NOT_COLLECTING
	}
	
	
	/**
	 * Per-agent runtime state. The flag accessors synchronize on the proxy; the name and schedule
	 * id accessors do not.
	 */
	private static final class AgentProxy {
		private final int mAgentId;
		private ObjectName mAgentJmxName;
		private String mBlackoutScheduleId;
		private boolean mActivated = false;
		private boolean mDataCollectionDisabled = false;
		private boolean mBlackedOut = false;
		/**
		 * True once a blackout stop message has been logged and not yet answered by a start
		 * message.
		 */
		private boolean mBlackOutStartedMsgLogged = false;
		private DataCollectionState mDataCollectionState = DataCollectionState.UNKNOWN;

		public AgentProxy(int agentId, ObjectName agentJmxName) {
			mAgentId = agentId;
			mAgentJmxName = agentJmxName;
		}
		
		public ObjectName getAgentMBeanName() {
			return mAgentJmxName;
		}		
		public void setAgentJmxName(ObjectName agentJmxName) {
			mAgentJmxName = agentJmxName;
		}
		public int getAgentId() {
			return mAgentId;
		}
		
		public String getBlackoutScheduleId() {
			return mBlackoutScheduleId;
		}
		public void setBlackoutScheduleId(String blackoutScheduleId) {
			mBlackoutScheduleId = blackoutScheduleId;
		}

		public synchronized DataCollectionState getDataCollectionState() {
			return mDataCollectionState;
		}

		public void setDataCollectionState(DataCollectionState dataCollectionState) {
			// The changed/unchanged result is discarded.
			changeDataCollectionState(dataCollectionState);
		}
		
		public synchronized boolean shouldCollectData() {
			// Collection needs all three: activated, not blacked out and not disabled.
			return mActivated && !mBlackedOut && !mDataCollectionDisabled;
		}

		public synchronized void setDataCollectionAllowed(boolean dataCollectionAllowed) {
			// Stores the inverse, so allowed false means blacked out.
			mBlackedOut = !dataCollectionAllowed;
		}
		
		public synchronized boolean isBlackedOut() {
			return mBlackedOut;
		}
		
		/*
		 * Returns whether a blackout start/stop message should be logged.
		 */
		public synchronized boolean changeBlackoutLogMessageState(boolean startingDC) {
			// Trace: a stop while blacked out logs and sets the flag; the next start logs and
			// clears it. A stop caused by disabling logs nothing and leaves the flag unset, so the
			// start that follows logs nothing either.
			if(startingDC) {
				boolean st = mBlackOutStartedMsgLogged;
				mBlackOutStartedMsgLogged = false;
				return st;
			} else 
				if(!mBlackedOut)
					return false;
			
			mBlackOutStartedMsgLogged = true;
			return true;
		}
		
		public synchronized void setDataCollectionDisabled(boolean dataCollectionDisabled) {
			mDataCollectionDisabled = dataCollectionDisabled;
		}

		public synchronized boolean isDataCollectionDisabled() {
			return mDataCollectionDisabled;
		}
		
		public synchronized void setActivated(boolean activated) {
			mActivated = activated;
		}

		public synchronized boolean isActivated() {
			return mActivated;
		}

		
		/*
		 * Returns true if the state actually changed.
		 */
		public synchronized boolean changeDataCollectionState(DataCollectionState targetState) {
			// Setting the current state again reports false, which invokeStartStop uses to skip a
			// repeated agent call.
			if(this.mDataCollectionState==targetState)
				return false;
			
			mDataCollectionState = targetState;
			return true;
		}
	}
	
	/**
	 * Run by the Scheduler; each execute computes the proxies' state and schedules the next
	 * execute for itself.
	 */
	private final class RefreshTask implements Schedulable {
		
		private final Scheduler mScheduler;
		/**
		 * Guarded by the task's monitor; schedule and unschedule make it idempotent.
		 */
		private boolean mActive;
    	/**
    	 * Reported by getNextExecutionTime until the first execute stores a real value.
    	 */
    	private long mNextExecuteTime = System.currentTimeMillis() + DEFAULT_EXECUTE_PERIOD;
    	
		public RefreshTask(Scheduler scheduler) {
		    mScheduler = scheduler;
		}
		
	    /* (non-Javadoc)
	     * @see com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable#getNextExecutionTime()
	     */
	    public synchronized long getNextExecutionTime() {
	        return mNextExecuteTime;
	    }
	    
	    /* (non-Javadoc)
	     * @see com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable#execute(long)
	     */
	    public void execute(long scheduledTime) {
	    	// Example: at scheduled time T with the next schedule change at T+5 min, next is
	    	// capped to T+60 s; Long.MAX_VALUE is capped the same way.
	    	long next = updateDataCollectionState(scheduledTime);
	    	if(next > scheduledTime + DEFAULT_EXECUTE_PERIOD)
	    		next = scheduledTime + DEFAULT_EXECUTE_PERIOD;
	    	
	    	// Relies on schedules returning change times strictly after the timestamp passed in.
	    	assert next > scheduledTime;
	    	
	    	// Does nothing when inactive, but mNextExecuteTime is still updated below.
	    	reschedule(next); 
	    	
	    	synchronized(this) {
	    		mNextExecuteTime = next;
	    	}	    	
	    }
	    
		/**
		 * Removes any pending run before adding the new one, so at most one run stays queued. A
		 * scheduler failure is logged and not thrown.
		 */
		public synchronized void reschedule(long nextTime) {
			if(!mActive) {
				CAT.debug("reschedule: not active");
				return;				
			}
			
			assert nextTime > 0;
			// Callers pass either the current time or a capped value, so Long.MAX_VALUE never
			// reaches the scheduler.
			assert nextTime != Long.MAX_VALUE;
			
			CAT.debug("reschedule: " + nextTime + ", cur. time: " + System.currentTimeMillis());
			
			try {
				mScheduler.unschedule(this);
				scheduleInternal(nextTime);
			} catch (InternalSchedulerException ex) {
				CAT.errorUnexpected("Unable to re-schedule data collection task: " + ex, ex);
			}		
		}
		
		private synchronized void scheduleInternal(long nextTime) throws InternalSchedulerException {			
			mScheduler.schedule(this, nextTime, 0, 0L);
			// Written under the task's monitor rather than this, which is why the field is
			// volatile.
			mNextRefreshTime = nextTime;			
		}
		
		public synchronized void schedule() throws InternalSchedulerException {
			// Calling schedule a second time is a no-op; mActive is set only after scheduling
			// succeeds.
			if(mActive)
				return;
			scheduleInternal(System.currentTimeMillis() + DEFAULT_EXECUTE_PERIOD);
			mActive = true;
		}

		public synchronized void unschedule() throws InternalSchedulerException {
			if(!mActive)
				return;
			
			mScheduler.unschedule(this);
			mActive = false;
		}
	}

	public String getExpressionType() {
		return PROPERTY_DERIVATION_TYPE;
	}

	public Object performDerivation(
		TopologyObject object, 
		TopologyProperty property, 
		SpecificTimeRange timeRange, 
		String expression) {
			
		// Only "isCollectionScheduled" is answered; every other property yields null.
		if("isCollectionScheduled".equals(property.getName())) {
			Object value = object.get("agentID");
			if(value==null) {
				CAT.debug("agentID is null for " + object);
				return Boolean.FALSE;
			}
			int agentID;
			try {
				// A value that is not an Integer throws here; it is caught and treated as false.
				agentID = (Integer)value;
			} catch(Throwable t) {
				CAT.errorUnexpected("Error accessing agentID of topology object " + object, t);
				return Boolean.FALSE;
			}
			// Reports whether the agent has its own blackout schedule; the global schedule is not
			// considered.
			return Boolean.valueOf(getBlackoutSchedule(agentID)!=null);
		}
		
		return null;
	}

	public void setPropertyDerivationService(ObjectName propertyDerivationService) {
		mPropertyDerivationService.setObjectName(propertyDerivationService);
	}
	
	/**
	 * Hibernate row holding one agent's schedule id and disabled flag, or the global schedule
	 * under the pseudo id; the no-argument constructor is the one Hibernate uses when loading.
	 */
	public static class PersitableScheduleHolder {
		private int mAgentId;
		private String mScheduleId;
		private boolean mDataCollectionDisabled;
		
		public PersitableScheduleHolder() {
		}
		
		public PersitableScheduleHolder(int id, String scheduleId, boolean dataCollectionDisabled) {
			mScheduleId = scheduleId;
			mAgentId = id;
			mDataCollectionDisabled = dataCollectionDisabled;
		}
		
		public String getScheduleId() {
			return mScheduleId;
		}
		
		public int getAgentId() {
			return mAgentId;
		}
		
		public boolean isDataCollectionDisabled() {
			return mDataCollectionDisabled;
		}
	}
}
