/*
 * Serves UI queries against the monitoring model by turning query paths and service calls into
 * data objects that wrap topology objects, observations, alarms, incidents, problem tickets and
 * threshold values, each with a handler or adapter behind it. processQuery builds a QueryContext
 * from the time range and tokenized path. process then dispatches on the first path element to a
 * built-in branch, a registered UIQueryHandler, or a plain topology object lookup. Handlers call
 * back through this service, set as the callback interface at start, for history, thresholds,
 * alarms and type instances. Alarms are cached per end-time slice, updated by alarm notifications
 * and evicted by a timer when idle.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.log.LogManager;
import com.raldaro.common.log.LogMessage;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.common.util.IntegerHashMap;
import com.raldaro.nitro.extension.baseline.engine.BaselineDataAccessor;
import com.raldaro.nitro.extension.baseline.engine.CalibrationDataAccessor;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.AgentManager;
import com.raldaro.nitro.service.alarm.AlarmNotification;
import com.raldaro.nitro.service.alarm.AlarmService;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.alarm.DelayedAlarmsNotification;
import com.raldaro.nitro.service.baseline.BaselineAccessorWrapper;
import com.raldaro.nitro.service.baseline.BaselineManagementService;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.diagnostic.DiagnosticResetHandler;
import com.raldaro.nitro.service.federation.DistributedAlarmService;
import com.raldaro.nitro.service.incident.IncidentServiceImplMBean;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.rule.service.RulePersistenceService;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBoundValue;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.threshold.ThresholdService;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.topology.TopologyTypeChangeNotification;
import com.raldaro.nitro.service.topology.provider.wcfsdo.AdaptedDataObject;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyObjectImpl;
import com.raldaro.nitro.service.topology.util.TopologyChangeGroupHelper;
import com.raldaro.nitro.service.uiquery.handler.AlarmDataObjectAdapter;
import com.raldaro.nitro.service.uiquery.handler.AllTypeInstancesHandler;
import com.raldaro.nitro.service.uiquery.handler.BaselineHandler;
import com.raldaro.nitro.service.uiquery.handler.EarliestDateHandler;
import com.raldaro.nitro.service.uiquery.handler.IncidentHandler;
import com.raldaro.nitro.service.uiquery.handler.ObservationHandler;
import com.raldaro.nitro.service.uiquery.handler.ObservedValueDataObjectAdapter;
import com.raldaro.nitro.service.uiquery.handler.ProblemTicketHandler;
import com.raldaro.nitro.service.uiquery.handler.RootHandler;
import com.raldaro.nitro.service.uiquery.handler.ThresholdHandler;
import com.raldaro.nitro.service.uiquery.handler.TopologyGraph;
import com.raldaro.nitro.service.uiquery.handler.TopologyObjectHandler;
import com.raldaro.nitro.service.uiquery.query.PreparedQueryFactory;
import com.raldaro.nitro.service.util.DataAggregationHelper;
import com.raldaro.nitro.service.util.MetricHelper;
import com.raldaro.nitro.service.util.ObjectCloner;
import com.raldaro.nitro.service.util.ObservationHelper;
import com.raldaro.nitro.service.util.TimerServiceHelper;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.nitro.service.util.freshness.FreshnessCheckHelper;
import com.raldaro.nitro.startup.MonitoringLogTarget;
import com.raldaro.nitro.startup.StartupConfig;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.wcf.data.datasource.search.SearchCriteria;
import com.raldaro.wcf.data.datasource.search.SearchResult;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.data.wcfdo.WritableDataObject;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.timer.Timer;

/**
 * Listens to alarm and topology type notifications, answers diagnostic purge requests, and is
 * registered with the property derivation service as the handler for UIQuery expressions.
 * startService must have run before any query, since it resolves the types, the alarm service and
 * the cache structures the query paths use.
 */
public class UIQueryService extends AbstractNitrogenService implements UIQueryServiceMBean, CoreSchemaConstants, NotificationListener, DiagnosticResetHandler {
    private static final LogCategory CAT = LogCategory.getInstance(UIQueryService.class);

    /**
     * Root path names recognised as the first element of a query path. The unique IDs built below
     * start with the same names, so an ID such as /observations/{id}/{prop}/latest can be passed
     * back through processQuery and resolved again.
     */
    public static final String ROOT_PATH_ALARM = "alarms";
    public static final String ROOT_PATH_INCIDENT = "incidents";
    public static final String ROOT_PATH_PROBLEM_TICKETS = "problemTickets";
    public static final String ROOT_PATH_ALL_TYPE_INSTANCES = "allTypeInstances";
    public static final String ROOT_PATH_OBSERVATION = "observations";
    public static final String ROOT_PATH_ROOT = "root";
    public static final String ROOT_PATH_THRESHOLD = "threshold";
    public static final String OBS_PATH_HISTORY = "history";
    /**
     * Last path element of a threshold bound ID, selecting the lower or the upper Bound object of
     * a ThresholdValue.
     */
    private static final String PATH_THRESHOLD_LOWER = "lower";
    private static final String PATH_THRESHOLD_UPPER = "upper";

    /**
     * Size of the striped lock array used when building alarm cache entries; slice t uses lock t %
     * 10, so builds for different slices seldom wait on each other.
     */
    private static final int NUM_ALARM_QUERY_LOCKS = 10;

    /**
     * Data source type and ID given to contexts that this class builds itself rather than from a
     * caller's request.
     */
    public static final String DFLT_DATASOURCE_TYPE = "foglight-5";
    public static final String DFLT_DATASOURCE_ID = "foglight-5";

	/**
	 * Read once when the class loads; startService uses it to pick the distributed or the local
	 * alarm service.
	 */
	private static final boolean sIsFederation = StartupConfig.isFederationMaster();

    /**
     * Unique ID prefixes of marshalled alarms, incidents and problem tickets; updateAlarms and
     * extractAlarmID rely on the alarm prefix to recover the plain alarm ID.
     */
    private static final String ALARM_ID_PREFIX = "/alarms/";
    private static final String INCIDENT_ID_PREFIX = "/incidents/";
    private static final String PROBLEM_TICKET_ID_PREFIX = "/problemTickets/";

	/**
	 * Number of processQuery calls since start, printed by diagnosticSnapshot.
	 */
	private int numQueries = 0;

    private DataService mDataService;
    private BaselineManagementService mBaselineManager;
    /**
     * When true, history of an observation that has a baseline accessor gets extrapolating data
     * points added up to the end of the range.
     */
    private boolean mExtrapolateInRawTimeRanges;
    private CanonicalFactory mCanonicalFactory;
    private TopologyService mTopologyService;

    private AlarmService mLocalAlarmService;
    private DistributedAlarmService mDistributedAlarmService;

    /**
     * Either the distributed or the local alarm service, chosen in startService; all alarm reads
     * and acknowledge, clear and auto-acknowledge calls go through it.
     */
    private AlarmServiceMBean mAlarmServiceMBean;
    /**
     * Only set on a federation master; when it reports that alarms must be requeried,
     * getAlarmsQueryResult rebuilds the cache entry on each call.
     */
    private DistributedAlarmService.AlarmUpdateStatus mAlarmUpdateStatus;

    private IncidentServiceImplMBean mIncidentServiceMBean;

    private QueryServiceMBean mQueryService;
	private ScriptingService mScriptingService;
	private RulePersistenceService mRuleService;
    private ThresholdService mThresholdService;
    private AgentManager mAgentManager;
    private PropertyDerivationService mPropertyDerivationService;

    /**
     * Set to this service in startService and handed to every handler, so handlers call back into
     * this same instance.
     */
    private UIQueryServiceMBean mCallbackInterface;

    private TopologyType mObservationType;

    private TopologyType mModelRootType;

    private TopologyType mAlarmType;

    /**
     * Annotation read from the type of an alarm's user-defined data; its value names a more
     * specific alarm type for marshalAlarm.
     */
    private TopologyType mAlarmSubtypeAnnot;

    /**
     * Annotation that decides whether a plain data object in custom query results is copied with
     * its contents processed.
     */
    private TopologyType mUITransientDataHolderAnnot;

    private TimerServiceHelper mTimer;

    /**
     * When false, a request for AllTypeInstances through getTypeInstances returns an empty list.
     */
    private boolean mEnableAllTypeInstancesQueries = true;

    /**
     * Per enumeration type name, the enumeration topology objects keyed by the integer part of
     * their value property; filled lazily by getEnumerationObjects and left alone by clearCaches.
     */
    private Map<String,IntegerHashMap> mEnumerations = new ConcurrentHashMap<String,IntegerHashMap>(4);
    /**
     * Alarm cache keyed by slice number, which is the end time divided by mAlarmCacheDuration;
     * created in startService together with the lock array.
     */
    private Map<Long,AlarmQueryResult> mAlarmQueryResults;
    private Lock[] mAlarmQueryResultLocks;
    /**
     * Width in milliseconds of one alarm cache slice. End times are divided by it, so it must be
     * positive before the first alarm query.
     */
    private long mAlarmCacheDuration;

    /**
     * Query handlers by root path; a path of two or more elements whose first element matches no
     * built-in root is passed to the handler mapped here.
     */
    private Map<String,UIQueryHandler> mRegisteredHandlers = new ConcurrentHashMap<String,UIQueryHandler>(4);

    private final PreparedQueryFactory mPreparedQueryFactory = new PreparedQueryFactory();

    /**
     * Running count of topology object wrappers; prepareServiceabilityMetrics moves it into the
     * delta field and resets it to zero.
     */
    private final AtomicInteger mNumTopologyObjectWrappersCreated = new AtomicInteger(0);
    private int mNumTopologyObjectWrappersCreatedDelta = 0;
    private int mNumTopologyObjectWrappersReclaimed = 0;


	/**
	 * Topology object that marshalAlarm attaches to an alarm whose own topology object cannot be
	 * found; it is the first UnknownTopologyObject instance queried in startService.
	 */
	private TopologyObject mUnknownTopologyObject;

    private FreshnessCheckHelper mFreshnessCheckHelper;

    /**
     * The timer's handler calls performEviction on each period, which drops idle alarm cache
     * entries and evicts prepared queries.
     */
    public UIQueryService() {
        mTimer = new TimerServiceHelper();
        mTimer.setHandler(new NotificationListener() {
            @Override
            public void handleNotification(Notification notification, Object handback) {
                performEviction();
            }
        });
    }

    public void setDataService(DataService dataService) {
        mDataService = dataService;
    }

    public void setBaselineManager(BaselineManagementService baselineManager) {
        mBaselineManager = baselineManager;
    }

    public TopologyService getTopologyService() {
        return mTopologyService;
    }

    public void setTopologyService(TopologyService topologyService) {
        mTopologyService = topologyService;
    }

    /**
     * Both alarm services must be set: startService registers as a listener with each, whichever
     * one ends up serving queries.
     */
    public void setLocalAlarmService(AlarmService alarmService) {
        mLocalAlarmService = alarmService;
    }

    public void setDistributedAlarmService(DistributedAlarmService alarmService) {
        mDistributedAlarmService = alarmService;
    }

    public void setQueryService(QueryService queryService) {
        mQueryService = queryService;
    }

	public void setScriptingService(ScriptingService scriptingService) {
		mScriptingService = scriptingService;
	}

    public void setRuleService(RulePersistenceService ruleService) {
        mRuleService = ruleService;
    }

    public void setThresholdService(ThresholdService thresholdService) {
        mThresholdService = thresholdService;
    }

    public void setAgentManager(AgentManager agentManager) {
        mAgentManager = agentManager;
    }

    public void setPropertyDerivationService(PropertyDerivationService propertyDerivationService) {
        mPropertyDerivationService = propertyDerivationService;
    }

    public void setIncidentService(IncidentServiceImplMBean incidentServiceMBean) {
        mIncidentServiceMBean = incidentServiceMBean;
    }

    /**
     * Timer that drives eviction; its period is set through setEvictionPeriod.
     */
    public void setTimerService(Timer timerService) {
        mTimer.setTimer(timerService);
    }

    public FreshnessCheckHelper getFreshnessCheckHelper() {
        return mFreshnessCheckHelper;
    }

    public void setFreshnessCheckHelper(FreshnessCheckHelper freshnessCheckHelper) {
        mFreshnessCheckHelper = freshnessCheckHelper;
    }

    public long getEvictionPeriod() {
        return mTimer.getTimerPeriod();
    }

    /**
     * performEviction multiplies this period by 1000 for its idle cutoff, so a period of 300
     * evicts alarm entries left untouched for more than 300,000 ms.
     */
    public void setEvictionPeriod(long timeout) {
        mTimer.setTimerPeriod(timeout);
    }

    public boolean isEnableAllTypeInstancesQueries() {
        return mEnableAllTypeInstancesQueries;
    }

    public void setEnableAllTypeInstancesQueries(boolean enableAllTypeInstancesQueries) {
        mEnableAllTypeInstancesQueries = enableAllTypeInstancesQueries;
    }

    public double getFreshnessFactor() {
        return mFreshnessCheckHelper.getDefaultFreshnessFactor();
    }

    /**
     * Delegates to the freshness helper, so setFreshnessCheckHelper must be called first; the same
     * factor decides when produceObservation sets a current value.
     */
    public void setFreshnessFactor(double freshnessFactor) {
        mFreshnessCheckHelper.setDefaultFreshnessFactor(freshnessFactor);
    }

    public long getAlarmCacheDuration() {
        return mAlarmCacheDuration;
    }

    public void setAlarmCacheDuration(long duration) {
        mAlarmCacheDuration = duration;
    }

    public boolean isExtrapolateInRawTimeRanges() {
        return mExtrapolateInRawTimeRanges;
    }

    public void setExtrapolateInRawTimeRanges(boolean extrapolateInRawTimeRanges) {
        mExtrapolateInRawTimeRanges = extrapolateInRawTimeRanges;
    }

    public PreparedQueryFactory getPreparedQueryFactory() {
        return mPreparedQueryFactory;
    }

    /**
     * Reports the count captured by the last prepareServiceabilityMetrics call, not the live
     * counter.
     */
    public int getNumTopologyObjectWrappersCreated() {
        return mNumTopologyObjectWrappersCreatedDelta;
    }

    public int getNumTopologyObjectWrappersReclaimed() {
        return mNumTopologyObjectWrappersReclaimed;
    }

    @Override
    protected void startService() throws Exception {
        // The canonical factory is used later when extrapolated points are added to history.
        mCanonicalFactory = mDataService.getCanonicalFactory();

        CAT.debug("Resolving topology service...");

        CAT.debug("Resolving alarm service...");

		// A federation master reads alarms from the distributed service and keeps an update status
		// that can force cache rebuilds; any other node uses the local service.
		if(sIsFederation) {
			mAlarmServiceMBean = mDistributedAlarmService;
			mAlarmUpdateStatus = mDistributedAlarmService.createAlarmUpdateStatus();
		}
        else {
			mAlarmServiceMBean = mLocalAlarmService;
		}


		mScriptingService.setUIQueryServiceMBean(this);

        // Starting the timer begins the periodic eviction cycle.
        mTimer.start();

        // Types are resolved by name once here; later code depends on them, for example
        // mObservationType in evaluateProperty and mModelRootType in handleNotification.
        mObservationType = (TopologyType)mTopologyService.getType("Observation");
        mModelRootType = (TopologyType)mTopologyService.getType("ModelRoot");
        mAlarmType = (TopologyType)mTopologyService.getType("Alarm");
        mAlarmSubtypeAnnot = (TopologyType)mTopologyService.getType("AlarmSubtype");
        mUITransientDataHolderAnnot = (TopologyType)mTopologyService.getType("UITransientDataHolder");

        // Takes the first UnknownTopologyObject instance; the query must return at least one, or
        // next() throws and the service does not start.
        Set<TopologyObject> unknownObjs = mQueryService.queryTopologyObjects("UnknownTopologyObject");
        mUnknownTopologyObject = unknownObjs.iterator().next();

        // The cache map and its locks are created before this service registers as a listener,
        // because handleNotification iterates the map on every alarm notification.
        mAlarmQueryResults = new ConcurrentHashMap<Long,AlarmQueryResult>(4);
        mAlarmQueryResultLocks = new Lock[NUM_ALARM_QUERY_LOCKS];
        for (int i = 0; i < NUM_ALARM_QUERY_LOCKS; ++i) {
            mAlarmQueryResultLocks[i] = new ReentrantLock();
        }
        // Listens to both alarm services and the topology service; handleNotification sorts out
        // what each notification means.
        mLocalAlarmService.addNotificationListener(this, null, null);
		mDistributedAlarmService.addNotificationListener(this, null, null);
        mTopologyService.addNotificationListener(this, null, null);
        numQueries = 0;
        mCallbackInterface = getCallbackInterface();
        mPropertyDerivationService.addHandler(this);
        TopologyHelper.setUIQueryService(this);

        // Runs last, once mModelRootType is resolved, to add any Root property still missing for
        // an existing model root type.
        addRootProperties();
    }


	@Override
    protected void stopService() throws Exception {
        // Stopping leaves the caches in place; only clearCaches empties the alarm cache.
        mTimer.stop();
        mTopologyService.removeNotificationListener(this);
		mDistributedAlarmService.removeNotificationListener(this);
		mLocalAlarmService.removeNotificationListener(this);
    }

    /**
     * Maps every root path the handler reports. A later handler with the same path replaces the
     * earlier one, and a null path set registers nothing.
     */
    public void registerQueryHandler(final UIQueryHandler handler) {
        final Set<String> rootPaths = handler.getRootPaths();
        if (rootPaths != null) {
            for (final String path : rootPaths) {
                mRegisteredHandlers.put(path, handler);
            }
         }
    }

    /**
     * Removes each path the handler reports, whichever handler happens to be mapped to it at the
     * time.
     */
    public void deregisterQueryHandler(final UIQueryHandler handler) {
        final Set<String> rootPaths = handler.getRootPaths();
        if (rootPaths != null) {
            for (final String path : rootPaths) {
                mRegisteredHandlers.remove(path);
            }
        }
    }

    public UIQueryHandler getQueryHandler(final String rootPath) {
        return mRegisteredHandlers.get(rootPath);
    }

    /**
     * Inside performAction, beginUpdate gives an editable Root type; endUpdate is called only when
     * at least one property was added, otherwise the type from beginUpdate is returned unchanged.
     */
    private void addRootProperties() {
        TopologyType rootType = mTopologyService.getType("Root");
        mTopologyService.performAction(rootType, new UpdateAction<TopologyType>() {
            @Override
            public TopologyType performAction(TopologyType rootType) {
                rootType = mTopologyService.beginUpdate(rootType);
                Set<TopologyType> modelRootTypes = mTopologyService.getDescendentTypes(mModelRootType);
                boolean isModified = false;
                for (TopologyType modelRootType : modelRootTypes) {
                    isModified |= addRootProperty(rootType, modelRootType);
                }
                return isModified ? mTopologyService.endUpdate(rootType) : rootType;
            }
        });
    }


    /**
     * Adds a Root property named after a model root type and typed with it. ModelRoot,
     * CollectionModelRoot and types annotated Abstract are skipped, as is a name that already has
     * a property. Returns true only when a property was added, which tells the caller whether to
     * end the update.
     */
    private boolean addRootProperty(TopologyType rootType, TopologyType modelRootType) {
        if (!"ModelRoot".equals(modelRootType.getName())
            && !"CollectionModelRoot".equals(modelRootType.getName())
            && !modelRootType.getAnnotations().contains(mTopologyService.getType("Abstract"))) {
            TopologyProperty rootProperty = (TopologyProperty)rootType.findProperty(modelRootType.getName());
            if (rootProperty == null) {
                CAT.debug("Adding root property for type: " + modelRootType.getName());
                rootType.addProperty(modelRootType.getName(), null, modelRootType, true, true, false, null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Called for an add or delete of a ModelRoot descendant. An add reuses addRootProperty; a
     * delete removes the Root property of that name only when its value type is the deleted type,
     * so a same-named property of another type stays.
     */
    private void handleModelRootChange(final TopologyTypeChangeNotification notification) {
        CAT.debug("Processing notification: " + notification);
        TopologyType rootType = mTopologyService.getType("Root");
        mTopologyService.performAction(rootType, new UpdateAction<TopologyType>() {
            @Override
            public TopologyType performAction(TopologyType rootType) {
                rootType = mTopologyService.beginUpdate(rootType);
                final TopologyType modelRootType = notification.getTopologyType();
                boolean isModified = false;
                if ("topology.type.add".equals(notification.getType())) {
                    isModified = addRootProperty(rootType, modelRootType);
                } else if ("topology.type.delete".equals(notification.getType())) {
                    TopologyProperty rootProperty = (TopologyProperty)rootType.findProperty(modelRootType.getName());
                    if (rootProperty != null && ((Type)rootProperty.getValueType()).equals(modelRootType)) {
                        CAT.debug("Removing root property: " + modelRootType.getName());
                        rootType.removeProperty(modelRootType.getName());
                        isModified = true;
                    }
                }
                return isModified ? mTopologyService.endUpdate(rootType) : rootType;
            }
        });
    }

    /**
     * getAndSet(0) moves the created count into the delta and restarts counting, so each call
     * reports the wrappers created since the previous call.
     */
    public void prepareServiceabilityMetrics() {
        mNumTopologyObjectWrappersCreatedDelta = mNumTopologyObjectWrappersCreated.getAndSet(0);
        mNumTopologyObjectWrappersReclaimed =  TopologyObjectHandler.getReclaimedReferencesDelta();
    }

    @Override
    public void diagnosticSnapshot(PrintStream os) {
        os.append("\nQueryService Diagnostics:\n");
        os.append("Number of queries processed: " + numQueries + "\n");
        os.append("---------\n");
        try {
            Set<TopologyObject> objs = mTopologyService.getObjectsOfType((TopologyType)mTopologyService.getType("HostModel"));
            Set<TopologyObject> hostModelHosts = CollectionFactory.getSet();
            if(!objs.isEmpty()) {
                TopologyObject hostModel = objs.iterator().next();

                List<TopologyObject> hosts = (List<TopologyObject>)hostModel.getList("hosts");
                hostModelHosts.addAll(hosts);
                os.printf("Number of Hosts attached to HostModel: %d\n", hostModelHosts.size());
            }

            List<TopologyObject> hosts = new ArrayList<TopologyObject>(mQueryService.queryTopologyObjects("Host"));
            // Sorts by name with null names first: two null names compare equal, and a null name
            // against a set one gives -1.
            Collections.sort(hosts, new Comparator<TopologyObject>() {
                @Override
                public int compare(TopologyObject h1, TopologyObject h2) {
                    String h1Name = h1.getString("name");
                    String h2Name = h2.getString("name");

                    if(h1Name != null && h2Name != null) {
                        return h1Name.compareTo(h2Name);
                    }
                    else if(h1Name == null && h2Name == null) {
                        return 0;
                    }
                    else {
                        return (h1Name == null) ? -1 : 1;
                    }
                }
            });

            os.printf("Number of hosts: %d\n", hosts.size());
            for(TopologyObject host : hosts) {
                try {
					// Each host is re-read by unique ID so its line shows the current version; a
					// host deleted in the meantime prints a deleted line instead.
					host = mTopologyService.getObject(host.getUniqueId());
                    TopologyObject aliasOf = (TopologyObject)host.get("aliasOf");
                    os.printf("%s: type=%s; aliasOf=%s; isHidden=%b; isAttached=%b; num-agents=%d\n",
							host.get("name"), host.getType().getName(), aliasOf != null ? aliasOf.get("name") : "(null)",host.get("isHidden"), hostModelHosts.contains(host),
							host.getList("agents").size());
                }
                catch(TopologyObjectNotFoundException tonfe) {
                    CAT.ignoreException("Deleted top. obj. encountered in diagnosticSnapshot", tonfe);
                    os.printf("%s: Deleted host %s", host.getName(), host);
                }
                catch(RuntimeException re) {
                    CAT.ignoreException("Failed to write details of host: " + host.getUniqueId(), re);
                }
            }
        }
        catch (QueryException e) {
            CAT.errorUnexpected("Failed to gather diagnostic host model information: " + e, e);
            os.append("Failed to gather host model information: " + e);
        }
        catch (RuntimeException e) {
            CAT.errorUnexpected("Failed to gather diagnostic host model information: " + e, e);
            os.append("Failed to gather host model information: " + e);
        }
    }

	/**
	 * Processes a UI query for the given root path and time range.
	 *
	 * @see #process(com.raldaro.nitro.service.uiquery.UIQueryService.QueryContext)
	 */
    public List<DataObject> processQuery(SpecificTimeRange timeRange, String rootPath, String selectionType,
        String dataSourceType, String dataSourceID) {

        // Counts every call, including those whose path yields no result.
        ++numQueries;

        QueryContext ctx = createQueryContext(timeRange, rootPath, selectionType, dataSourceType, dataSourceID);
        return process(ctx);
    }

    /**
     * Package-level factory; every context this class builds itself goes through it.
     */
    QueryContext createQueryContext(SpecificTimeRange timeRange, String rootPath, String selectionType, String dataSourceType, String dataSourceID) {
        return new QueryContext(timeRange, rootPath, selectionType, dataSourceType, dataSourceID);
    }

    /**
     * Derives the context for a handler's callback. The context argument must be a QueryContext,
     * and a null time range becomes the all-time range.
     */
    private static QueryContext getQueryContext(Object context, SpecificTimeRange timeRange) {
        QueryContext originalContext = (QueryContext)context;
        return new QueryContext(originalContext, timeRange);
    }

    public static class QueryContext {
        /**
         * All-time range with granularity -1 and at most 1000 points, used when a derived context
         * gets no time range.
         */
        private static SpecificTimeRange sAllTime = new SpecificTimeRange(new Date(TopologyType.BEGINNING_OF_TIME.getTime()),
                                                                          new Date(TopologyType.END_OF_TIME.getTime()), -1, 1000);
        private final SpecificTimeRange mTimeRange;
        private final String mRootPath;
        private final String mSelectionType;
        private final String mDataSourceType;
        private final String mDataSourceID;
        /**
         * Tokens of the root path, produced once in the constructor and shared with every context
         * derived from this one.
         */
        private final Parser.QueryPathElement[] mPathElements;

        /**
         * Tokenizes the root path at once; a path that tokenizes to null makes process return
         * null.
         */
        public QueryContext(final SpecificTimeRange timeRange, final String rootPath, final String selectionType,
                final String dataSourceType, final String dataSourceId) {
            mTimeRange = timeRange;
            mRootPath = rootPath;
            mSelectionType = selectionType;
            mDataSourceType = dataSourceType;
            mDataSourceID = dataSourceId;
            mPathElements = Parser.tokenizeQuery(rootPath);
        }

        /**
         * Keeps the path, selection type and data source of the original and only replaces the
         * time range.
         */
        public QueryContext(final QueryContext orig, final SpecificTimeRange timeRange) {
            // timeRange might be null
            mTimeRange = timeRange != null ? timeRange : sAllTime;
            mRootPath = orig.mRootPath;
            mSelectionType = orig.mSelectionType;
            mDataSourceType = orig.mDataSourceType;
            mDataSourceID = orig.mDataSourceID;
            mPathElements = orig.mPathElements;
        }

        public SpecificTimeRange getTimeRange() {
            return mTimeRange;
        }

        /**
         * A new Timestamp is created from the range start on every call, and likewise from the end
         * in getTo.
         */
        public Timestamp getFrom() {
            return new Timestamp(mTimeRange.getStart().getTime());
        }

        public Timestamp getTo() {
            return new Timestamp(mTimeRange.getEnd().getTime());
        }

        /**
         * Clamps zero or negative granularity to 0, the value the history code treats as raw data;
         * the -1 of the all-time range gives 0.
         */
        public long getGranularity() {
            if(mTimeRange.getGranularity() <= 0) {
                return 0;
            } else {
                return mTimeRange.getGranularity();
            }
        }

        public String getRootPath() {
            return mRootPath;
        }

        public String getSelectionType() {
            return mSelectionType;
        }

        public String getDataSourceType() {
            return mDataSourceType;
        }

        public String getDataSourceID() {
            return mDataSourceID;
        }

        @FindbugsSuppressWarnings(value="EI_EXPOSE_REP", justification="No danger of callers modifying the returned path elements.")
        public Parser.QueryPathElement[] getPathElements(){
            return mPathElements;
        }
    }

    /**
     * Dispatches on the first path element. Built-in roots add at most one result, except
     * changeSummary and changeGroup, which return their own lists; a registered handler's result
     * is returned as is. A null token array gives null and an empty one gives the Root object.
     */
    private List<DataObject> process(QueryContext ctx) {
        if (ctx.getPathElements() == null) {
            return null;
        }

        // One graph per query, so a topology object reached twice within the query gets the same
        // wrapper.
        TopologyGraph graph = new TopologyGraph(mCallbackInterface, ctx);

        List<DataObject> results = new ArrayList<DataObject>();

        if (ctx.getPathElements().length > 0) {
            if(ROOT_PATH_OBSERVATION.equals(ctx.getPathElements()[0].mName)) {
                DataObject dataObj = processObservationQuery(ctx, graph);
                if(dataObj != null) {
                    results.add(dataObj);
                }

            } else if (ROOT_PATH_ALARM.equals(ctx.getPathElements()[0].mName)) {
                // Alarm paths have the form /alarms/{alarmId}; the alarm is read from the selected
                // alarm service and its adapter bound to this query's graph.
                assert ctx.getPathElements().length == 2;

                Alarm alarm = mAlarmServiceMBean.getAlarm(ctx.getPathElements()[1].mName);
                try {
                    DataObject alarmObj = marshalAlarm(ctx, alarm);
                    results.add(alarmObj);
                    ((AlarmDataObjectAdapter)((AdaptedDataObject)alarmObj).getAdapter()).setGraph(graph);
                } catch(TopologyObjectNotFoundException e) {
                    CAT.debug("Topology object not found. ", e);
                }

            } else if (ROOT_PATH_INCIDENT.equals(ctx.getPathElements()[0].mName)) {
                // Paths /incidents/{id} and /problemTickets/{id} are looked up through the
                // incident service; a missing incident or topology object gives an empty result
                // list.
                assert ctx.getPathElements().length == 2;
                try {
                    Incident incident = mIncidentServiceMBean.getIncident(ctx.getPathElements()[1].mName);
                    DataObject dataObj = marshalIncident(ctx, incident);
                    results.add(dataObj);
                } catch (IncidentNotFoundException e) {
                    CAT.debug("Incident not found. ", e);
                } catch (TopologyObjectNotFoundException e) {
                    CAT.debug("Topology object not found. ", e);
                }
            } else if (ROOT_PATH_PROBLEM_TICKETS.equals(ctx.getPathElements()[0].mName)) {
                assert ctx.getPathElements().length == 2;

                ProblemTicket ticket = mIncidentServiceMBean.getProblemTicket(ctx.getPathElements()[1].mName);
                try {
                    DataObject dataObj = marshalProblemTicket(ctx, ticket);
                    results.add(dataObj);
                } catch (TopologyObjectNotFoundException e) {
                    CAT.debug("Topology object not found. ", e);
                }

            } else if (ROOT_PATH_ROOT.equals(ctx.getPathElements()[0].mName)) {
                // Both /root and an empty path give the Root data object.
                results.add(getRootObject(ctx, graph));
            } else if (ROOT_PATH_ALL_TYPE_INSTANCES.equals(ctx.getPathElements()[0].mName)) {
                assert ctx.getPathElements().length == 2;
                // /allTypeInstances/{typeName} gives an AllTypeInstances object, or null in the
                // list when the type's instances are not topology objects.
                results.add(getAllTypeInstancesObject(ctx, ctx.getPathElements()[1].mName, graph));
            } else if (ROOT_PATH_THRESHOLD.equals(ctx.getPathElements()[0].mName)) {
                results.add(processThresholdQuery(ctx));
            } else if ("changeSummary".equals(ctx.getPathElements()[0].mName)) {
                results = processChangeSummaryQuery(ctx);
            } else if ("changeGroup".equals(ctx.getPathElements()[0].mName)) {
                results = processChangeGroupQuery(ctx);
            } else if ("anonymous".equals(ctx.getPathElements()[0].mName)) {
                // Paths under /anonymous, such as the IDs wrapDataObject gives observed values,
                // cannot be resolved again.
                throw new RuntimeException("Anonymous object not reloadable");
            } else { // topology object query?
                // A single element is taken as a topology object unique ID, looked up at the
                // context's time range; an unknown ID gives an empty result.
                if (ctx.getPathElements().length == 1) {
                    TopologyObject obj;
                    try {
                        obj = mTopologyService.getObject(ctx.getPathElements()[0].mName, ctx.getTimeRange());
                        results.add(getTopologyObject(ctx, obj, graph));
                    } catch(TopologyObjectNotFoundException tonfe) {
                        CAT.ignoreException("Topology object not found.", tonfe);
                    }
                } else {
                    // Longer paths with an unknown root go to a registered handler; without one
                    // the root is logged at debug and the list stays empty.
                    UIQueryHandler handler = mRegisteredHandlers.get(ctx.getPathElements()[0].mName);
                    if (handler != null) {
                        return handler.process(ctx);
                    } else {
                        CAT.debug("Unknown query root path: " + ctx.getPathElements()[0].mName);
                    }
                }
            }
        } else {
            // default to the root node if nothing is present
            results.add(getRootObject(ctx, graph));
        }

        return results;
    }

    /**
     * The Root data object gets the unique ID /root and a RootHandler built from the context, the
     * callback interface and the query graph.
     */
    private DataObject getRootObject(final QueryContext ctx, final TopologyGraph graph) {
        TopologyType rootType = (TopologyType)mTopologyService.getType("Root");
        DataObject rootObj = getDataObject(ctx, rootType);
        ((DataObjectImpl)rootObj).setHandler(new RootHandler(ctx, mCallbackInterface, graph));
        rootObj.setUniqueId("/root");
        return rootObj;
    }

    /**
     * Alarms are copies of the cached alarm objects for the range, so callers get their own
     * objects; incidents and problem tickets are wrapped fresh. AllTypeInstances gives one object
     * for TopologyObject unless disabled, and any other name is run as a topology query with each
     * result wrapped without a graph.
     */
    @Override
    public List<DataObject> getTypeInstances(Object context, String typeName, SpecificTimeRange timeRange) {

        QueryContext ctx = getQueryContext(context, timeRange);

        if("Alarm".equals(typeName)) {
            return copyObjects(ctx, getAllAlarms(ctx.getFrom().getTime(), ctx.getTo().getTime()));

        } else if("Incident".equals(typeName)) {
            return getAllIncidents(ctx.getFrom().getTime(), ctx.getTo().getTime());

        } else if("ProblemTicket".equals(typeName)) {
            return getAllProblemTickets(ctx.getFrom().getTime(), ctx.getTo().getTime());

        } else if("AllTypeInstances".equals(typeName)) {
            if(mEnableAllTypeInstancesQueries) {
                List<DataObject> results = new ArrayList<DataObject>();
                results.add(getAllTypeInstancesObject(ctx, "TopologyObject", new TopologyGraph(mCallbackInterface, ctx)));
                return results;
            }
            else {
                return Collections.emptyList();
            }

        } else {
            // getObjectsOfType sets a time range on its statement only when this argument is
            // non-null.
            Collection<TopologyObject> objects = getObjectsOfType(typeName, timeRange);
            List<DataObject> results = new ArrayList<DataObject>(objects.size());
            for (TopologyObject object : objects) {
                results.add(getTopologyObject(ctx, object, null));
            }
            return results;
        }
    }

    /**
     * Incidents dated between start and end, each wrapped through wrapDataObject, which gives it
     * its own context at the current instant; getAllProblemTickets does the same for tickets.
     */
    private List<DataObject> getAllIncidents(final long start, final long end) {
        List<Incident> incidents = mIncidentServiceMBean.getIncidents(new Date(start), new Date(end));
        List<DataObject> dos = new ArrayList<DataObject>();
        for (Incident incident : incidents) {
            dos.add(wrapDataObject("Incident", incident));
        }

        return dos;
    }

    private List<DataObject> getAllProblemTickets(final long start, final long end) {
        List<ProblemTicket> problemTickets = mIncidentServiceMBean.getProblemTickets(new Date(start), new Date(end));
        List<DataObject> dos = new ArrayList<DataObject>();
        for (ProblemTicket problemTicket : problemTickets) {
            dos.add(wrapDataObject("ProblemTicket", problemTicket));
        }

        return dos;
    }


    public Collection<TopologyObject> getObjectsOfType(String typeName) {
        return getObjectsOfType(typeName, null);
    }

    /**
     * Runs the type name as a query statement. An unknown type surfaces as
     * IllegalArgumentException or QueryException and, like a null result, gives an empty list,
     * logging the type once under unknownTopologyType.
     */
    public Collection<TopologyObject> getObjectsOfType(String typeName, SpecificTimeRange timeRange) {
        final Collection<TopologyObject> objects;
        try {
            IQueryStatement stmt = mQueryService.createStatement(typeName).setQueryTopologyObjects(true);
            if(timeRange != null) {
                stmt.setSpecificTimeRange(timeRange);
            }
            IQueryResult result = mQueryService.executeStatement(stmt);
            objects = result.getTopologyObjects();
            if(objects == null) {
                return Collections.<TopologyObject>emptyList();
            }
        }
        catch (IllegalArgumentException e) {
            CAT.logOnce("unknownTopologyType", new Object[]{typeName}, e);
            return Collections.<TopologyObject>emptyList();
        }
        catch (QueryException e) {
            CAT.logOnce("unknownTopologyType", new Object[]{typeName}, e);
            return Collections.<TopologyObject>emptyList();
        }
        return objects;
    }

    /**
     * Reads instances straight from the topology service rather than through a query. An unknown
     * type gives an empty list with a log entry, a type whose instances are not topology objects
     * gives an empty list, and a null collection from the service gives null.
     */
    public List<DataObject> getTopologyTypeInstances(Object context, String typeName, SpecificTimeRange timeRange) {

        QueryContext ctx = getQueryContext(context, timeRange);

        TopologyType type = mTopologyService.getType(typeName);
        if (type == null) {
            CAT.log("unknownTopologyType", new Object[] {typeName});
            return Collections.emptyList();
        }
        if (!TopologyObject.class.isAssignableFrom(type.getInstanceClass())) {
            return Collections.emptyList();
        }

        Collection<TopologyObject> objects = mTopologyService.getObjectsOfType(type);
        List<DataObject> results = null;
        if (objects != null) {
            results = new ArrayList<DataObject>(objects.size());
            for (TopologyObject object : objects) {
                results.add(getTopologyObject(ctx, object, null));
            }
        }

        return results;
    }


    /**
     * Looks the object up by ID and wraps it without a graph; an unknown ID gives null.
     */
    public TopologyObject getTopologyObject(Object ctx, String uniqueId, SpecificTimeRange timeRange) {
        return getTopologyObject(ctx,lookupTopologyObject(uniqueId,timeRange));
    }

    /**
     * This is an internal helper method when topo objects rather than their uniqueIDs are available
     */
    private TopologyObject getTopologyObject(Object ctx, TopologyObject topObj) {
        return getTopologyObject((QueryContext)ctx,topObj,null);
    }

    /**
     * Returns the graph's wrapper for this unique ID when there is one, so one query never wraps
     * the same object twice. Otherwise it creates a shell of the same type whose
     * TopologyObjectHandler serves as both handler and interceptor, copies the data source and
     * unique ID, adds it to the graph and counts it.
     */
    private TopologyObject getTopologyObject(QueryContext ctx, TopologyObject topObj, TopologyGraph graph) {
        if (topObj == null) {
            return null;
        }

        if (graph != null) {
            TopologyObject wrapper = graph.findObject(topObj.getUniqueId());
            if (wrapper != null) {
                return wrapper;
            }
        }

        TopologyObject wrapper = mTopologyService.getObjectShell(topObj.getType());
        TopologyObjectHandler topObjHandler = new TopologyObjectHandler(topObj, mCallbackInterface, ctx, graph,
                                                                        mTopologyService.isHistoryDisabled(topObj.getType()));
        TopologyObjectImpl wrapperImpl = (TopologyObjectImpl)wrapper;
        wrapperImpl.setHandler(topObjHandler);
        wrapperImpl.setInterceptor(topObjHandler);
        wrapperImpl.setDataSourceType(ctx.getDataSourceType());
        wrapperImpl.setDataSourceId(ctx.getDataSourceID());
        wrapperImpl.setUniqueId(topObj.getUniqueId());
        if (graph != null) {
            graph.addObject(wrapper);
        }

        mNumTopologyObjectWrappersCreated.incrementAndGet();

        return wrapper;
    }

    /**
     * Returns null instead of throwing when the object does not exist at that time range.
     */
    public TopologyObject lookupTopologyObject(String  uniqueId, SpecificTimeRange timeRange) {
        try {
            TopologyObject obj = mTopologyService.getObject(uniqueId, timeRange);
            return obj;
       } catch (TopologyObjectNotFoundException tonfe) {
            CAT.ignoreException("Topology object not found.", tonfe);
            return null;
        }
    }

    private DataObjectImpl getDataObject(QueryContext ctx, String typeName) {
        return getDataObject(ctx, mTopologyService.getType(typeName));
    }

    /**
     * Creates a plain data object of the type, stamped with the context's data source type and ID.
     */
    DataObjectImpl getDataObject(QueryContext ctx, TopologyType type) {
        DataObjectImpl objImpl = (DataObjectImpl)mTopologyService.createDataObject(type);
        objImpl.setDataSourceType(ctx.getDataSourceType());
        objImpl.setDataSourceId(ctx.getDataSourceID());

        return objImpl;
    }

    /**
     * Same as the overload above, but the object is transient and the adapter supplies its values.
     */
    DataObjectImpl getDataObject(QueryContext ctx, TopologyType type, DataObjectAdapter adapter) {
        DataObjectImpl objImpl = (DataObjectImpl)mTopologyService.createTransientDataObject(type, adapter);
        objImpl.setDataSourceType(ctx.getDataSourceType());
        objImpl.setDataSourceId(ctx.getDataSourceID());

        return objImpl;
    }

    /**
     * The EarliestDateHandler is attached only when a date is given.
     */
    public DataObject createDataObject(TopologyType type, Date earliestDate) {
        DataObjectImpl objImpl = (DataObjectImpl)mTopologyService.createDataObject(type);
        if(earliestDate != null) {
            objImpl.setHandler(new EarliestDateHandler(earliestDate));
        }
        return objImpl;
    }

    /**
     * Entry point for the raw results of a custom query: builds a default context with an empty
     * path and a fresh graph, then wraps topology objects and processes data holders in the
     * results.
     */
    public List<Object> processCustomQueryResults(SpecificTimeRange timeRange, Object queryResults) {
        QueryContext ctx = createQueryContext(timeRange, "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);
        TopologyGraph graph = new TopologyGraph(mCallbackInterface, ctx);
        return processCustomQueryResults(graph, ctx, queryResults);
    }

    /**
     * A List is processed in place through its ListIterator; if set fails, as on an unmodifiable
     * list, the work is redone into a new ArrayList. Other collections go to a new list, one value
     * becomes a one-element list and null gives an empty list. The identity map records data
     * objects already processed, so shared or cyclic references are handled once.
     */
    private List<Object> processCustomQueryResults(TopologyGraph graph, QueryContext ctx, Object queryResults) {
        if (queryResults instanceof Collection) {
            if (queryResults instanceof List) {
                try {
                    Map<Object,Object> processedObjs = new IdentityHashMap<Object,Object>();
                    ListIterator<Object> list = ((List)queryResults).listIterator();
                    while (list.hasNext()) {
                        list.set(processCustomQueryResultValue(graph, ctx, list.next(), processedObjs));
                    }
                    return (List<Object>)queryResults;
                }
                catch (RuntimeException t) {
                    CAT.ignoreException("ui query returned a query result of type List<?> that cannot be processed in situ - returning a new list", t);
                    // fall through to processing using a new list
                }
            }

            Map<Object,Object> processedObjs = new IdentityHashMap<Object,Object>();
            List<Object> result = new ArrayList<Object>();
            for (Object queryResult : (Collection<Object>)queryResults) {
                result.add(processCustomQueryResultValue(graph, ctx, queryResult, processedObjs));
            }
            return result;
        } else if(queryResults != null) {
            return Collections.singletonList(processCustomQueryResultValue(graph, ctx, queryResults, null));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Values that are not WCF data objects pass through. A topology object is also a data object,
     * so it is tested first and wrapped unless already wrapped. Alarm objects get a new transient
     * object with a copied adapter bound to the graph, holders flagged by the
     * UITransientDataHolder annotation are copied with processed contents, and other writable
     * objects are processed in place.
     */
    private Object processCustomQueryResultValue(TopologyGraph graph, QueryContext ctx, Object value, Map<Object,Object> processedObjs) {
        if(!(value instanceof com.raldaro.wcf.data.wcfdo.DataObject)) {
            return value;
        }
        if(value instanceof TopologyObject) {
            // Wrap the top. obj. unless that was already done
            if ((value instanceof DataObjectImpl) && ((DataObjectImpl)value).getHandler() instanceof TopologyObjectHandler) {
                // the object has already been wrapped.
            } else {
                try {
                    // A wrapping failure is logged and the unwrapped object is returned in its
                    // place.
                    value = getTopologyObject(ctx, (TopologyObject)value, graph);
                } catch(RuntimeException e) {
                    CAT.ignoreException("Failed to wrap topology object", e);
                }
            }

        } else if(value instanceof AdaptedDataObject) {
            AdaptedDataObject dataObj = (AdaptedDataObject)value;
            if(dataObj.getAdapter() instanceof AlarmDataObjectAdapter) {
                // The copied adapter is bound to this query's graph, leaving the source object's
                // adapter as it was.
                AlarmDataObjectAdapter adapter = new AlarmDataObjectAdapter((AlarmDataObjectAdapter)dataObj.getAdapter());
                adapter.setGraph(graph);
                value = mTopologyService.createTransientDataObject(dataObj.getType(), adapter);
            }
        } else if(value instanceof DataObject) {
            DataObject dataObj = (DataObject)value;
            if(TopologyHelper.getBooleanAnnotation(mUITransientDataHolderAnnot, dataObj.getType(), true))  {
                if(processedObjs == null) {
                    processedObjs = new IdentityHashMap<Object,Object>();
                }
                value = processDataObject(graph, ctx, dataObj, processedObjs);
            }

        } else if (value instanceof WritableDataObject) {
            WritableDataObject dataObj = (WritableDataObject)value;
            if (processedObjs == null) {
                processedObjs = new IdentityHashMap<Object,Object>();
            }
            processWritableDataObject(graph, ctx,  dataObj, processedObjs);
        }

        return value;
    }


    /**
     * Holders that already have an adapter or handler are returned unchanged. Otherwise a new
     * object of the same type is registered in processedObjs before its properties are visited, so
     * a reference back to the holder resolves to this copy and the recursion ends. Many-valued
     * properties are copied element by element; single values are processed and set.
     */
    private DataObject processDataObject(TopologyGraph graph, QueryContext ctx, DataObject dataObj, Map<Object,Object> processedObjs) {
        // Data holders that already have an adapter or handler are left as they are
        if(dataObj instanceof AdaptedDataObject || ((DataObjectImpl)dataObj).getHandler() != null) {
            CAT.logOnce("dataHolderHasHandler", new Object[] {dataObj.getType().getName()});
            return dataObj;
        }
        // Check if the object had already been processed as part of this custom query
        DataObject processedObj = (DataObject)processedObjs.get(dataObj);
        if(processedObj != null) {
            return processedObj;
        }
        processedObj = mTopologyService.createDataObject(dataObj.getType());
        processedObjs.put(dataObj, processedObj);

        for(Property prop : dataObj.getType().getProperties()) {
            if(prop.isMany()) {
                List<Object> vals = dataObj.getList(prop);
                List<Object> processedVals = processedObj.getList(prop);
                for(int i=0;i<vals.size();i++) {
                    Object val = vals.get(i);
                    Object processedVal = processCustomQueryResultValue(graph, ctx, val, processedObjs);
                    processedVals.add(processedVal);
                }
            } else {
                Object val = (Object)dataObj.get(prop);
                Object processedVal = processCustomQueryResultValue(graph, ctx, val, processedObjs);
                processedObj.set(prop, processedVal);
            }
        }
        return processedObj;
    }

    /**
     * Processes the object in place: it maps to itself in processedObjs to mark it visited, each
     * property is read at the context's time range, and a value is stored back only when
     * processing replaced it. A list is copied at its first replaced element; if element 2 of 5
     * changes, all 5 are copied, index 2 set and the copy stored.
     */
    private void processWritableDataObject(TopologyGraph graph, QueryContext ctx, WritableDataObject dataObj, Map<Object,Object> processedObjs) {
        if (processedObjs.containsKey(dataObj)) {
            return;
        }
        processedObjs.put(dataObj, dataObj);

		SpecificTimeRange timeRange = ctx.getTimeRange();
		for(Property prop : dataObj.getType().getProperties()) {
			if(prop.isMany()) {
				List<Object> vals = (List<Object>)dataObj.get(prop, timeRange);
                if (vals != null) {
                    List<Object> processedVals = null;
                    for (int i = 0; i < vals.size(); ++i) {
                        Object val = vals.get(i);
                        Object processedVal = processCustomQueryResultValue(graph, ctx, val, processedObjs);
                        if (processedVal != val) {
                            if (processedVals == null) {
                                processedVals = new ArrayList<Object>(vals);
                            }
                            processedVals.set(i, processedVal);
                        }
                    }
                    if (processedVals != null) {
                        dataObj.store(prop.getName(), processedVals, timeRange);
                    }
                }
            } else {
                Object val = (Object)dataObj.get(prop, timeRange);
                if (val != null) {
                    Object processedVal = processCustomQueryResultValue(graph, ctx, val, processedObjs);
                    if (processedVal != val) {
                        dataObj.store(prop.getName(), processedVal, timeRange);
                    }
                }
            }
		}

	}

    /**
     * For a single value returns its processed form, or the value itself when nothing came back,
     * which happens for null; for a collection returns the processed list.
     */
    public Object processPropertyValue(Object context, TopologyGraph graph, Object value, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        List<Object> results = processCustomQueryResults(graph, ctx, value);
        if (!(value instanceof Collection)) {
            if (results.isEmpty()) {
                return value;
            }
            else {
                return results.get(0);
            }
        }
        else {
            return results;
        }
    }

    /**
     * Only properties whose value type is an Observation subtype and that have stored values are
     * answered, with an observation data object whose ID is /observations/{uniqueId}/{name} and
     * which has an ObservationHandler. Anything else, or an unknown object, gives null.
     */
    @Override
    public Object evaluateProperty(Object context, String uniqueId, String propertyName, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj;
        try {
            topObj = mTopologyService.getObject(uniqueId, timeRange);
        } catch (TopologyObjectNotFoundException tonfe) {
            CAT.ignoreException("Topology object not found.", tonfe);
            return null;
        }
        TopologyProperty prop = (TopologyProperty)topObj.getType().getProperty(propertyName);

        // Only observation properties are evaluated here.
        Object result = null;
        if (mObservationType.isAssignableFrom(prop.getValueType())) {
            if (mDataService.hasValues(topObj, propertyName)) {
                DataObject obs = getDataObject(ctx, prop.getTopologyType());
                obs.setString("name", prop.getName());
                String uniqueID = "/" + ROOT_PATH_OBSERVATION + "/" + uniqueId + "/" + prop.getName();
                obs.setString("uniqueId", uniqueID);
                ((DataObjectImpl)obs).setHandler(new ObservationHandler(mCallbackInterface, ctx, uniqueId, prop.getName()));
                result = obs;
            }
        }

        return result;
    }

	/**
	 * Marshals the latest stored value with ID /observations/{uniqueId}/{observation}/latest,
	 * adding a threshold handler when a threshold exists and a baseline handler when a baseline
	 * accessor exists. The handlers are created before the value object and only receive it
	 * through setValues afterwards. Gives null when there is no value.
	 */
	@Override
	public DataObject getObservationLatest(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj = mTopologyService.getObject(uniqueId, timeRange);
        TopologyProperty prop = (TopologyProperty)topObj.getType().getProperty(observation);

		ObservedValue current = mDataService.retrieveLatestValue(topObj, observation);

		if (current != null) {
            Threshold threshold = mThresholdService.getThreshold(topObj, observation);
            ThresholdHandler thresholdHandler = null;
            if (threshold != null) {
                thresholdHandler = new ThresholdHandler(mCallbackInterface, ctx, threshold, uniqueId);
            }
            BaselineAccessorWrapper<BaselineDataAccessor> bda = mBaselineManager.getBaselineDataAccessor(topObj,observation);
            BaselineHandler baselineHandler = null;
            if (bda != null) {
                baselineHandler = new BaselineHandler(bda, topObj, observation);
            }
            // The value type comes from the current property of the observation's type.
            TopologyType valueType = (TopologyType)((Property)prop.getTopologyType().getProperty("current")).getValueType();
            DataObject obs = marshalObservedValue(ctx, valueType, current,
                    new StringBuilder().append("/").append(ROOT_PATH_OBSERVATION).append("/").append(uniqueId)
                                    .append("/").append(observation).append("/").append("latest").toString(),
                    thresholdHandler, baselineHandler
                );
            if (thresholdHandler != null) {
                thresholdHandler.setValues(Collections.singletonList(obs));
            }
            if (baselineHandler != null) {
                baselineHandler.setValues(Collections.singletonList(obs));
            }

			return obs;
		}

		return null;
	}

    /**
     * Builds the adapter that holds the observed value, its unique ID and the optional threshold
     * and baseline handlers.
     */
    public ObservedValueDataObjectAdapter createObservedValueDataObjectAdapter(TopologyType valueType, ObservedValue obsVal, String uniqueID, ThresholdHandler thresholdHandler, BaselineHandler baselineHandler) {
        ObservedValueDataObjectAdapter adapter = new ObservedValueDataObjectAdapter(obsVal, uniqueID, thresholdHandler, baselineHandler);
        return adapter;
    }

    private DataObject marshalObservedValue(QueryContext ctx, TopologyType valueType, ObservedValue obsVal, String uniqueID, ThresholdHandler thresholdHandler, BaselineHandler baselineHandler) {
        ObservedValueDataObjectAdapter adapter = createObservedValueDataObjectAdapter(valueType, obsVal, uniqueID, thresholdHandler, baselineHandler);

        return getDataObject(ctx, valueType, adapter);
    }

    /**
     * Reads values between the context's from and to at its granularity, adds extrapolated points
     * when a baseline accessor exists and extrapolation is on, then thins raw data to the range's
     * point limit. With granularity 0, maxPoints 1000 and 2500 values the list is reduced; with
     * granularity 60000 it is not.
     */
    public List<DataObject> getObservationHistory(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {

        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj = mTopologyService.getObject(uniqueId, timeRange);

        List<ObservedValue> historyVals = mDataService.retrieve(topObj, observation, ctx.getFrom(), ctx.getTo(), ctx.getGranularity());

        BaselineAccessorWrapper<BaselineDataAccessor> bda = mBaselineManager.getBaselineDataAccessor(topObj, observation);

        if(bda != null && mExtrapolateInRawTimeRanges) {
            historyVals = DataAggregationHelper.addExtrapolatingDataPoints(ctx.getTo(), historyVals, mCanonicalFactory);
        }

        if(ctx.getGranularity() <= 0 &&  timeRange != null && timeRange.getMaxPoints() > 0 && historyVals.size() > timeRange.getMaxPoints()) {
            historyVals = ObservationHelper.reduceDataPoints(historyVals, timeRange.getMaxPoints(), mCanonicalFactory);
        }

        TopologyProperty prop = (TopologyProperty)topObj.getType().getProperty(observation);
        return marshalHistory(ctx, topObj, prop, historyVals, bda);
    }

	/**
	 * Returns calibration data spanning the context range, with a length of to minus from. The
	 * calibration accessor fills it when one exists; a failure there is logged and the data
	 * returned as it stands.
	 */
	@Override
	public CalibrationData getObservationCalibration(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {

        QueryContext ctx = getQueryContext(context, timeRange);

        TopologyObject topObj = mTopologyService.getObject(uniqueId, timeRange);

        BaselineAccessorWrapper<CalibrationDataAccessor> cda = mBaselineManager.getCalibrationDataAccessor(topObj, observation);
        CalibrationData data = new CalibrationData(ctx.getFrom().getTime(), ctx.getTo().getTime(),ctx.getTo().getTime()-ctx.getFrom().getTime());

        if(cda!=null)
            try {
                cda.getAccessor().retrieveCalibrationData(data);
            } catch(Exception ex) {
                CAT.log("retrieveCalibrationDataFailed" , new Object[] {topObj,observation,cda.getEngineName()}, ex);
            }

		return data;
	}

	/**
	 * One threshold handler and one baseline handler are shared by every point and given the whole
	 * list at the end. IDs are the prefix plus the index: object X with property cpu gives
	 * /observations/X/cpu/history/0, /observations/X/cpu/history/1 and so on, the form
	 * processObservationQuery resolves.
	 */
	private List<DataObject> marshalHistory(QueryContext ctx, TopologyObject topObj, TopologyProperty prop, List<ObservedValue> historyVals, BaselineAccessorWrapper<BaselineDataAccessor> bda) {

        List<DataObject> history = new ArrayList<DataObject>(historyVals.size());

        Threshold threshold = mThresholdService.getThreshold(topObj, prop.getName());
        ThresholdHandler thresholdHandler = null;
        if (threshold != null) {
            thresholdHandler = new ThresholdHandler(mCallbackInterface, ctx, threshold, topObj.getUniqueId());
        }
        BaselineHandler baselineHandler = null;
        if (bda != null) {
            baselineHandler = new BaselineHandler(bda, topObj, prop.getName());
        }

        TopologyType valueType = (TopologyType)((Property)prop.getTopologyType().getProperty("current")).getValueType();

        // One builder is reused for the unique IDs of all history points.
        StringBuilder uniqueIdPrefix = new StringBuilder();
        uniqueIdPrefix.append("/").append(ROOT_PATH_OBSERVATION).append("/").append(topObj.getUniqueId())
        .append("/").append(prop.getName()).append("/").append(OBS_PATH_HISTORY).append("/");
        int prefixLength = uniqueIdPrefix.length();
        for(int i = 0; i < historyVals.size(); i++) {
            ObservedValue value = historyVals.get(i);
            // Cutting the builder back to the prefix length before appending the index lets one
            // builder serve every point.
            uniqueIdPrefix.setLength(prefixLength);
            uniqueIdPrefix.append(i);
            DataObject obsVal = marshalObservedValue(ctx, valueType, value, uniqueIdPrefix.toString(), thresholdHandler, baselineHandler);
            history.add(obsVal);
        }

        if(thresholdHandler != null) {
            thresholdHandler.setValues(history);
        }

        if (baselineHandler != null) {
            baselineHandler.setValues(history);
        }

        return history;
    }

    /**
     * Reads bound values for the object over the context range at its granularity, passing an end
     * one millisecond past the context end; a runtime failure there is logged and gives an empty
     * list.
     */
    public List<List<DataObject>> getThresholds(Object context, Threshold threshold, String uniqueId, List<Date> timestamps) {

        QueryContext ctx = (QueryContext)context;

        TopologyObject topObj = mTopologyService.getObject(uniqueId, ctx.getTimeRange());
        List<ThresholdBoundValue> bounds;
        try {
            bounds = mThresholdService.getThresholdValues(threshold, topObj, ctx.getFrom(), new Timestamp((ctx.getTo().getTime() + 1)), ctx.getGranularity());
        }
        catch (RuntimeException e) {
            CAT.log("errorRetrievingThresholdValues", new Object[] {threshold}, e);
            return Collections.emptyList();
        }

        return getThresholds(ctx, threshold, uniqueId, timestamps, bounds);
    }

    /**
     * Builds one list per timestamp holding a ThresholdValue for each state-bearing range. Range j
     * runs from bound j to bound j+1 and counts only when bound j has a state: bounds A (Normal),
     * B (Warning), C (no state) give two ranges, A to B and B to C. A list is reused from the
     * previous timestamp while its bounds stay equal and copied before the first change, so
     * timestamps may share one list.
     */
    private List<List<DataObject>> getThresholds(QueryContext ctx, Threshold threshold, String uniqueId, List<Date> timestamps, List<ThresholdBoundValue> bounds) {

        List<List<DataObject>> results = new ArrayList<List<DataObject>>();
        int numThresholds = 0;
        for(int j = 0; j < bounds.size()-1; j++) {
            ThresholdBoundValue bound = bounds.get(j);
            if (bound.getState() != null) {
                numThresholds++;
            }
        }

        // Marks ranges that have an undefined bound at any timestamp; they are removed from every
        // list at the end.
        boolean[] undefinedBounds = new boolean[numThresholds];
        for(int i = 0; i < timestamps.size(); i++) {

            Date timestamp = timestamps.get(i);

            boolean uniqueList = false;
            List<DataObject> thresholds;
            if (i > 0) {
                thresholds = results.get(i - 1);
            } else {
                thresholds = new ArrayList<DataObject>(numThresholds);
                uniqueList = true;
            }

            // Position of the range among state-bearing ranges only, which is also its index in
            // each list.
            int thresholdIndex = 0;
            for(int j = 0; j < bounds.size() - 1; j++) {

                ThresholdBoundValue bound = bounds.get(j);
                if (bound.getState() == null) {
                    continue;
                }

                double lowerBound = getThresholdBound(bound, timestamp);
                double upperBound = getThresholdBound(bounds.get(j + 1), timestamp);
                if(Double.isNaN(lowerBound) || Double.isNaN(upperBound)) {
                    // then record that this bound will be undefined
                    undefinedBounds[thresholdIndex] = true;
                }

                // The entry at the same index for the previous timestamp is kept when both its
                // bounds compare equal to the new ones; the first timestamp has no previous entry.
                DataObject previousValue;
                if (i > 0) {
                    previousValue = results.get(i - 1).get(thresholdIndex);
                } else {
                    previousValue = null;
                }

                // check if can reuse the previous value.
                if (previousValue != null &&
                        ( ! isEqual((DataObject) previousValue.getDataObject("lowerBound"), lowerBound) ||
                           ! isEqual((DataObject) previousValue.getDataObject("upperBound"), upperBound))) {
                    previousValue = null;
                }


                if (previousValue == null) {
                    // only need to create a new list once we have to modify it.
                    if (! uniqueList) {
                        thresholds = new ArrayList<DataObject>(thresholds);
                        uniqueList = true;
                    }
                    // The ThresholdValue ID is
                    // /threshold/{thresholdId}/{uniqueId}/{stateId}/{timestamp}, the path
                    // processThresholdQuery parses; its bounds add /lower or /upper.
                    DataObject thresholdValue = getDataObject(ctx, "ThresholdValue");
                    thresholdValue.setUniqueId(new StringBuilder().append("/").append(ROOT_PATH_THRESHOLD).append("/").append(threshold.getID())
                        .append("/").append(uniqueId).append("/").append(bound.getState().getUniqueId())
                            .append("/").append(timestamp.getTime()).toString());

                    DataObject lower = getDataObject(ctx, "Bound");
                    lower.setUniqueId(new StringBuilder().append(thresholdValue.getUniqueId()).append("/").append(PATH_THRESHOLD_LOWER).toString());
                    if(!Double.isNaN(lowerBound)) {
                        lower.set("value", lowerBound);
                    }
                    // Lower is exclusive when bound j is not inclusive, and upper is exclusive
                    // when bound j+1 is inclusive, so an inclusive boundary value belongs to the
                    // range above it: with an inclusive boundary at 80, the value 80 falls in the
                    // range starting at 80.
                    lower.set("exclusive", !((ThresholdBound)threshold.getBounds().get(j)).isInclusive());
                    thresholdValue.set("lowerBound", lower);
                    DataObject upper = getDataObject(ctx, "Bound");
                    upper.setUniqueId(new StringBuilder().append(thresholdValue.getUniqueId()).append("/").append(PATH_THRESHOLD_UPPER).toString());
                    if(!Double.isNaN(upperBound)) {
                        upper.set("value", upperBound);
                    }
                    upper.set("exclusive", ((ThresholdBound)threshold.getBounds().get(j+1)).isInclusive());
                    thresholdValue.set("upperBound", upper);
                    thresholdValue.set("state", bound.getState());

                    if (thresholdIndex >= thresholds.size()) {
                        // The first list starts empty and is filled here.
                        thresholds.add(thresholdValue);
                    }
                    else {
                        thresholds.set(thresholdIndex, thresholdValue);
                    }
                }
                thresholdIndex++;
            }
            // One entry per timestamp, so results ends up the same size as timestamps.
            results.add(thresholds);
        }

        // Remove any undefined bounds
        for(List<DataObject> boundValues : results) {
            // Removal runs from the highest index down so lower indexes stay valid. A list shared
            // by several timestamps appears more than once; after its first pass it is shorter
            // than undefinedBounds, so the size check skips it later and no entry is removed
            // twice.
            if(boundValues.size() < undefinedBounds.length) {
                continue;
            }
            for(int i = undefinedBounds.length - 1; i >= 0; i--) {
                if(undefinedBounds[i]) {
                    boundValues.remove(i);
                }
            }
        }

        return results;
    }

    /**
     * Returns the value of the first date range holding the timestamp, start inclusive and end
     * exclusive, or NaN when none does; for ranges [0,100) and [100,200), time 100 takes the
     * second.
     */
    private double getThresholdBound(ThresholdBoundValue boundValue, Date timestamp) {
        for(DateRangedValue value : boundValue.getValues()) {
            if(timestamp.getTime() >= value.getStartTime() && timestamp.getTime() < value.getEndTime()) {
                return ((Number)value.getValue()).doubleValue();
            }
        }
        return Double.NaN;
    }

    /**
     * A NaN value matches a bound with no value set; otherwise the stored value must equal it
     * exactly.
     */
    private boolean isEqual(DataObject boundObj, double boundVal) {
        if(Double.isNaN(boundVal)) {
            return !boundObj.isSet("value");
        } else {
            return boundObj.getDouble("value") == boundVal;
        }
    }

	/**
	 * Aggregates the values between the context's from and to into one value with ID
	 * /observations/{uniqueId}/{observation}/period, attaching handlers as getObservationLatest
	 * does; gives null when there is no aggregate.
	 */
	@Override
	public DataObject getObservationPeriod(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj = mTopologyService.getObject(uniqueId, timeRange);
		ObservedValue agg = mDataService.retrieveAggregate(topObj, observation, ctx.getFrom(), ctx.getTo());
		if (agg != null) {
			Threshold threshold = mThresholdService.getThreshold(topObj, observation);
            ThresholdHandler thresholdHandler = null;
            if (threshold != null) {
                thresholdHandler = new ThresholdHandler(mCallbackInterface, ctx, threshold, uniqueId);
            }

            BaselineAccessorWrapper<BaselineDataAccessor> bda = mBaselineManager.getBaselineDataAccessor(topObj, observation);
            BaselineHandler baselineHandler = null;
            if (bda != null) {
                baselineHandler = new BaselineHandler(bda, topObj, observation);
            }

			String uniqueID = new StringBuilder().append("/").append(ROOT_PATH_OBSERVATION).append("/").append(uniqueId)
							.append("/").append(observation).append("/").append("period").toString();
			TopologyType valueType = (TopologyType)((Property)((Type) ((Property)topObj.getTopologyType().getProperty(observation)).getValueType())
					.getProperty("current")).getValueType();
			DataObject obs = marshalObservedValue(ctx, valueType, agg, uniqueID, thresholdHandler, baselineHandler);
            if(thresholdHandler != null) {
                thresholdHandler.setValues(Collections.singletonList(obs));
            }
            if(baselineHandler != null) {
                baselineHandler.setValues(Collections.singletonList(obs));
            }
            return obs;
		}

		return null;
	}

	/**
	 * Takes the last value in the range and gives null when its period ended before the range
	 * start, or when the range end is not the end of time and the freshness helper finds the value
	 * stale. A null time range yields the all-time context, whose end is END_OF_TIME, so the
	 * freshness check and its includesPresent call are skipped.
	 */
	@Override
	public DataObject getObservationCurrent(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);

        Timestamp startTime = ctx.getFrom();
        Timestamp endTime = ctx.getTo();

        TopologyObject topObj = mTopologyService.getObject(uniqueId, timeRange);
        List<ObservedValue> vals = mDataService.retrieveLastNValues(topObj, observation, 1, startTime, endTime);
        if (! vals.isEmpty()) {
            ObservedValue val = vals.get(0);

            // ignore a value whose period ended before the requested range
            if (val.getPeriodEnd() < startTime.getTime()) {
                return null;
            }

            if (endTime.getTime() != TopologyType.END_OF_TIME.getTime()) {
                // Whether the range includes the present is passed to the freshness check together
                // with the end time.
                boolean isCurrent = timeRange.includesPresent();

                if (! mFreshnessCheckHelper.isFresh(topObj, observation, val, endTime.getTime(), isCurrent)) {
                    return null;
                }
            }


            Threshold threshold = mThresholdService.getThreshold(topObj, observation);
            ThresholdHandler thresholdHandler = null;
            if (threshold != null) {
                thresholdHandler = new ThresholdHandler(mCallbackInterface, ctx, threshold, uniqueId);
            }

            BaselineAccessorWrapper<BaselineDataAccessor> bda = mBaselineManager.getBaselineDataAccessor(topObj, observation);
            BaselineHandler baselineHandler = null;
            if (bda != null) {
                baselineHandler = new BaselineHandler(bda, topObj, observation);
            }

            String uniqueID = new StringBuilder()
                            .append("/").append(ROOT_PATH_OBSERVATION).append("/")
                            .append(uniqueId).append("/")
                            .append(observation).append("/")
                            .append("current").toString();
            TopologyType valueType =
                (TopologyType)((Property)((Type) ((Property)topObj.getTopologyType()
                                                   .getProperty(observation)).getValueType())
                               .getProperty("current"))
                             .getValueType();
            DataObject obs = marshalObservedValue(ctx, valueType, val, uniqueID, thresholdHandler, baselineHandler);
            if(thresholdHandler != null) {
                thresholdHandler.setValues(Collections.singletonList(obs));
            }
            if(baselineHandler != null) {
                baselineHandler.setValues(Collections.singletonList(obs));
            }
            return obs;
		}

		return null;
	}

	/**
	 * Builds an observation for a topology object from given values, with ID
	 * /observations/{uniqueId}/{property}. History points get the IDs marshalHistory gives them,
	 * and latest is a copy of the last history point rather than the list entry itself.
	 */
	@Override
	public DataObject produceObservation(TopologyObject obj, TopologyProperty prop, List<ObservedValue> vals) {
        QueryContext ctx = createQueryContext(null, "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);

        DataObjectImpl metric = getDataObject(ctx, ((Type)prop.getValueType()).getName());
		metric.setContainer(obj, prop);
		metric.setName(prop.getName());
		metric.setUniqueId(new StringBuilder().append("/").append(ROOT_PATH_OBSERVATION).append("/")
                        .append(obj.getUniqueId()).append("/").append(prop.getName()).toString());
        BaselineAccessorWrapper<BaselineDataAccessor> bda = mBaselineManager.getBaselineDataAccessor(obj, prop.getName());
		List<DataObject> history = metric.getList("history");
		history.addAll(marshalHistory(ctx, obj, prop, vals, bda));

		// An empty vals list leaves history empty, and no latest value is set then.
		if (!history.isEmpty()) {
			metric.set("latest", copyObject(ctx, history.get(history.size()-1)));
		}

		return metric;
	}

	/**
	 * Builds an anonymous observation under a data object from given values, each point's ID being
	 * the observation's own ID plus its index. When values exist, period is their aggregate over
	 * all time, through MetricHelper when the first value is a MetricSummary, and latest is the
	 * last value.
	 */
	@Override
	public DataObject produceObservation(DataObject obj, TopologyProperty prop, long startTime, long endTime, List<ObservedValue> vals) {
        QueryContext ctx = createQueryContext(null, "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);

        DataObjectImpl obs = (DataObjectImpl)mTopologyService.createAnonymousDataObject((TopologyType)prop.getValueType());
        obs.setContainer(obj, prop);
        obs.setName(prop.getName());

        TopologyType valueType = (TopologyType)((Property)prop.getTopologyType().getProperty("current")).getValueType();
        // One builder is reused for the unique IDs of all values.
        StringBuilder uniqueIdPrefix = new StringBuilder(obs.getUniqueId()).append('/');
        int prefixLength = uniqueIdPrefix.length();
        List<DataObject> history = obs.getList("history");
        for(int i = 0; i < vals.size(); i++) {
            ObservedValue value = vals.get(i);
            uniqueIdPrefix.setLength(prefixLength);
            uniqueIdPrefix.append(i);
            DataObject obsVal = marshalObservedValue(ctx, valueType, value, uniqueIdPrefix.toString(), null, null);
            history.add(obsVal);
        }
        if(vals.size() > 0) {
            CanonicalFactory factory = mDataService.getCanonicalFactory();
            ObservedValue aggregate;
            if(vals.get(0).getValue() instanceof MetricSummary) {
                aggregate = MetricHelper.aggregate(TopologyType.BEGINNING_OF_TIME, TopologyType.END_OF_TIME, vals, factory);
            } else {
                aggregate = ObservationHelper.aggregate(TopologyType.BEGINNING_OF_TIME, TopologyType.END_OF_TIME, vals, factory);
            }

            uniqueIdPrefix.setLength(prefixLength);
            uniqueIdPrefix.append("period");
            obs.set("period", marshalObservedValue(ctx, valueType, aggregate, uniqueIdPrefix.toString(), null, null));
            ObservedValue latestVal = vals.get(vals.size() - 1);
            uniqueIdPrefix.setLength(prefixLength);
            uniqueIdPrefix.append("latest");
            obs.set("latest", marshalObservedValue(ctx, valueType, latestVal, uniqueIdPrefix.toString(), null, null));
            uniqueIdPrefix.setLength(prefixLength);
            uniqueIdPrefix.append("current");
            // Current is set only when the gap from the last period end to endTime is under the
            // freshness factor times the sampled period: factor 2, sampled period 60000 and a gap
            // of 100000 is under 120000, so current is set.
            if (endTime - latestVal.getPeriodEnd() < (mFreshnessCheckHelper.getDefaultFreshnessFactor() * latestVal.getSampledPeriod())) {
                obs.set("current",marshalObservedValue(ctx, valueType, latestVal, uniqueIdPrefix.toString(), null, null));
            }
        }

        return obs;
	}

	/**
	 * Without a time range the last hour is used: end is now and start 3,600,000 ms earlier. A
	 * null uniqueId returns alarms for all objects.
	 */
	@Override
	public List<DataObject> getAlarms(String uniqueId, SpecificTimeRange timeRange) {
        long endTime = (timeRange != null) ? timeRange.getEnd().getTime() : System.currentTimeMillis();
        long startTime = (timeRange != null) ? timeRange.getStart().getTime() : endTime - 3600 * 1000;

        if (uniqueId == null) {
            return getAllAlarms(startTime, endTime);
        }
        else {
            return getAlarms(startTime, endTime, uniqueId);
        }
    }

	@Override
	public List<DataObject> getAlarms(String uniqueId, long startTime, long endTime) {
        if (uniqueId == null) {
            return getAllAlarms(startTime, endTime);
        }
        else {
            return getAlarms(startTime, endTime, uniqueId);
        }
	}

    /**
     * Both alarm lookups go through the slice cache and then filter its alarms down to the
     * requested range.
     */
    private List<DataObject> getAlarms(long startTime, long endTime, String uniqueId) {
        AlarmQueryResult queryResult = getAlarmsQueryResult(startTime, endTime);

		return queryResult.getAlarms(startTime, endTime, uniqueId);
    }

    private List<DataObject> getAllAlarms(long startTime, long endTime) {
        AlarmQueryResult queryResult = getAlarmsQueryResult(startTime, endTime);
        return queryResult.getAllAlarms(startTime, endTime);
    }

    /**
     * Finds the cached result for the slice holding endTime and rebuilds it when missing, when it
     * covers a shorter duration than requested, or when a refresh is forced. For cache duration
     * 60000 and a query from 65000 to 125000, the slice is 2 and its lock is index 2.
     */
    private AlarmQueryResult getAlarmsQueryResult(long startTime, long endTime) {
        long timeslice = endTime / mAlarmCacheDuration;

        long duration = endTime - startTime;

        // Evaluated once per call, so under a forced refresh both checks below rebuild the entry.
        boolean forceRefresh = mAlarmUpdateStatus != null && mAlarmUpdateStatus.shouldRequeryAlarms();
        AlarmQueryResult queryResult = mAlarmQueryResults.get(timeslice);
        if (queryResult == null || queryResult.getDuration() < duration || forceRefresh) {
            // The second check under the lock lets only the first of several waiting callers build
            // a missing or too-short entry; the others find it on their recheck.
            Lock lock = mAlarmQueryResultLocks[(int)(timeslice % NUM_ALARM_QUERY_LOCKS)];
            lock.lock();
            try {
                queryResult = mAlarmQueryResults.get(timeslice);
                if (queryResult == null || queryResult.getDuration() < duration || forceRefresh) {
                queryResult = new AlarmQueryResult(startTime, endTime);
                    mAlarmQueryResults.put(timeslice, queryResult);
                }
            } finally {
                lock.unlock();
            }
        }
        // Marks the entry as used so performEviction keeps it.
        queryResult.updateLastAccessed();
        return queryResult;
    }

	/**
	 * Marshalled alarms for one cache slice, held by alarm ID in insertion order and by topology
	 * object unique ID. Filtering takes the read lock and notification updates take the write
	 * lock.
	 */
	private class AlarmQueryResult  {
       private QueryContext mQueryContext;
       private long mStartTime;
       private long mEndTime;
       private long mDuration;
       private Map<String,DataObject> mAlarms;
       private Map<String,List<DataObject>> mAlarmsByObject;
       private ReadWriteLock mRWLock;
       private long mLastAccessed;

       /**
        * Builds the slice's context over the requested range with granularity -1 and at most 1000
        * points; every alarm in the slice is marshalled against it.
        */
       public AlarmQueryResult(long startTime, long endTime) {
           mQueryContext = createQueryContext(
               new SpecificTimeRange(new Date(startTime), new Date(endTime), -1, 1000),
               "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);
           mLastAccessed = System.currentTimeMillis();
           mRWLock = new ReentrantReadWriteLock();
           // Widens the window to the whole slice: for cache duration 60000, end 125000 and
           // duration 60000, slice 2 gives mStartTime 60000 and mEndTime 180000. Any later query
           // ending in the same slice with duration at most 60000 starts no earlier than 60000,
           // inside this window.
           long timeslice = endTime / mAlarmCacheDuration;
           mDuration = endTime - startTime;
           mStartTime = timeslice * mAlarmCacheDuration - mDuration;
           mEndTime = (timeslice + 1) * mAlarmCacheDuration;
           List<Alarm> alarms;
           try {
			  // Alarms are fetched from the widened mStartTime up to the requested end, while the
			  // widened mStartTime..mEndTime window is what later notifications are tested against
			  // in updateResults.
			  alarms = mAlarmServiceMBean.getAlarms(new Timestamp(mStartTime), mQueryContext.getTo());
           } catch(RuntimeException e) {
               // An interrupt is rethrown so the calling thread sees it; any other failure leaves
               // an empty result in place, whose duration is marked so that the next query for
               // the slice rebuilds it.
               if(e.getCause() instanceof InterruptedException) {
                   CAT.log("interruptedAlarm", e);
                   throw e;
               }
               CAT.errorUnexpected("Failed to retrieve alarms.", e);
               mAlarms = new LinkedHashMap<String, DataObject>(4);
               mAlarmsByObject = new HashMap<String, List<DataObject>>(4);
               mDuration = -1;
               return;
           }
           // Alarms that marshalAlarm rejects with TopologyObjectNotFoundException, such as one
           // with no topology object ID, are left out.
           mAlarms = new LinkedHashMap<String, DataObject>(alarms.size());
           for (Alarm alarm : alarms) {
               try {
                   mAlarms.put(alarm.getID(), marshalAlarm(mQueryContext, alarm));
               } catch(TopologyObjectNotFoundException e) {
                   CAT.debug("Topology object not found. ", e);
               }
           }
           // Groups by the unique ID of the topology object each adapter holds, which is the
           // unknown object's ID for alarms whose own object could not be found.
           mAlarmsByObject = new HashMap<String, List<DataObject>>(4);
           for (DataObject alarm : mAlarms.values()) {
               String uniqueId = ((AlarmDataObjectAdapter)((AdaptedDataObject)alarm).getAdapter()).getTopologyObject().
                   getUniqueId();
               List<DataObject> alarmObjs = mAlarmsByObject.get(uniqueId);
               if (alarmObjs == null) {
                   alarmObjs = new ArrayList<DataObject>(4);
                   mAlarmsByObject.put(uniqueId, alarmObjs);
               }
               alarmObjs.add(alarm);
           }
       }

       public List<DataObject> getAllAlarms(long startTime, long endTime) {
           return filter(startTime, endTime, mAlarms.values());
       }

       public List<DataObject> getAlarms(long startTime, long endTime, String uniqueId) {
           return filter(startTime, endTime, mAlarmsByObject.get(uniqueId));
       }

       /**
        * Keeps alarms whose lifetime overlaps the range: created at or before endTime and either
        * not cleared or cleared at or after startTime. An alarm created at 50 and cleared at 90
        * matches 80 to 200 but not 95 to 200. A null collection, for an object with no alarms,
        * gives an empty list.
        */
       private List<DataObject> filter(long startTime, long endTime, Collection<DataObject> alarms) {
           if (alarms == null) {
               return Collections.emptyList();
           }

           Lock readLock = mRWLock.readLock();
           readLock.lock();
           try {
               List<DataObject> results = new ArrayList<DataObject>(alarms.size());
               for (DataObject alarm : alarms) {
                   com.raldaro.nitro.service.sl.interfaces.alarm.Alarm alarmObj =
                        ((AlarmDataObjectAdapter)((AdaptedDataObject)alarm).getAdapter()).getAlarm();
                   if (alarmObj.getCreatedTime().getTime() <= endTime &&
                       (alarmObj.getClearedTime() == null || alarmObj.getClearedTime().getTime() >= startTime)) {
                       results.add(alarm);
                   }
               }
               return results;
           }
           finally {
               readLock.unlock();
           }
       }

       /**
        * Applies changed alarms under the write lock. Only alarms overlapping the widened window
        * are stored; each replaces the entry with the same alarm ID and goes to the end of its
        * object's list, removed first so an equal entry is not held twice.
        */
       public void updateResults(Collection<Alarm> alarms) {

          Lock writeLock = mRWLock.writeLock();
          writeLock.lock();
          try {
              for (Alarm alarm : alarms) {
                  try {
                      if (alarm.getCreatedTime().getTime() <= mEndTime &&
                          (alarm.getClearedTime() == null || alarm.getClearedTime().getTime() >= mStartTime)) {
                          DataObject alarmObj = marshalAlarm(mQueryContext, alarm);
                          mAlarms.put(alarm.getID(), alarmObj);
                          List<DataObject> alarmObjs = mAlarmsByObject.get(alarm.getTopologyObjectID());
                          if (alarmObjs == null) {
                              alarmObjs = new ArrayList<DataObject>(4);
                              mAlarmsByObject.put(alarm.getTopologyObjectID(), alarmObjs);
                          }
                          alarmObjs.remove(alarmObj);
                          alarmObjs.add(alarmObj);
                      }
                  } catch(TopologyObjectNotFoundException e) {
                      CAT.ignoreException("Topology object not found. ", e);
                  }
              }
          }
          finally {
              writeLock.unlock();
          }
      }

      public void updateLastAccessed() {
          mLastAccessed = System.currentTimeMillis();
      }

      public long getLastAccessed() {
          return mLastAccessed;
      }

      public long getDuration() {
           return mDuration;
       }
	}


    /**
     * A wrapped notification is unwrapped first. A single alarm or a batch of delayed alarms is
     * applied to every cached slice, and a topology type add or delete whose type descends from
     * ModelRoot updates the Root properties; any other notification is ignored.
     */
    @Override
    public void handleNotification(Notification notification, Object handback) {
        if ((Object)notification instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification)(Object)notification).getWrapNotification();
        }
        if ((Object)notification instanceof AlarmNotification) {
            for (AlarmQueryResult queryResult : mAlarmQueryResults.values()) {
                queryResult.updateResults(
                    Collections.singletonList(((AlarmNotification)(Object)notification).getAlarm()));
            }
        }
		else
		if((Object)notification instanceof DelayedAlarmsNotification) {
			for(AlarmQueryResult queryResult : mAlarmQueryResults.values()) {
				queryResult.updateResults(((DelayedAlarmsNotification)(Object)notification).getAlarms());
			}
		}
        else if ((Object)notification instanceof TopologyTypeChangeNotification) {
            //Root Property Update
            if (("topology.type.add".equals(notification.getType())
                 || "topology.type.delete".equals(notification.getType()))
                && mModelRootType.isAssignableFrom((TopologyType)notification.getUserData())) {
                handleModelRootChange((TopologyTypeChangeNotification)(Object)notification);
            }
        }

    }

    /**
     * Drops slices not accessed within one timer period, read as seconds. ConcurrentHashMap
     * iterators allow removal while iterating the entry set. Prepared queries are evicted on the
     * same cycle.
     */
    private void performEviction() {
        // A bit inefficient but it's not that costly and it's only done once per timer cycle.
        long lastAccessedCutOff = System.currentTimeMillis() - mTimer.getTimerPeriod() * 1000;
        for (Map.Entry<Long,AlarmQueryResult> entry : mAlarmQueryResults.entrySet()) {
            if (entry.getValue().getLastAccessed() < lastAccessedCutOff) {
                mAlarmQueryResults.remove(entry.getKey());
            }
        }
        mPreparedQueryFactory.performEviction();
    }

    /**
     * Only the alarm cache is cleared; enumeration objects and handler registrations stay.
     */
    @Override
    public void clearCaches() {
        mAlarmQueryResults.clear();
    }

    /**
     * The context must be a QueryContext. An empty input gives an immutable empty list, and
     * objects whose copy fails with TopologyObjectNotFoundException are skipped.
     */
    @Override
    public List<DataObject> copyObjects(Object context, List<DataObject> objs) {
        QueryContext ctx = (QueryContext)context;
        if (objs.isEmpty()) {
            return Collections.emptyList();
		}

        List<DataObject> results = new ArrayList<DataObject>();
        for (DataObject object : objs) {
            try {
                results.add(copyObject(ctx, (DataObjectImpl)object));
            } catch(TopologyObjectNotFoundException tonfe) {
                CAT.ignoreException("Object not found.", tonfe);
            }
        }

        return results;
    }

	@Override
    public DataObject copyObject(Object context, DataObject obj) {
        QueryContext ctx = (QueryContext)context;
        return copyObject(ctx, (DataObjectImpl)obj);
    }

    /**
     * Alarm objects are copied as a new transient object with a copied adapter, so the copy shares
     * no adapter with a cached alarm; other objects are deep-copied by ObjectCloner.
     */
    private DataObjectImpl copyObject(QueryContext ctx, DataObjectImpl obj) {
        TopologyType objType = obj.getType();
        if(mAlarmType.isAssignableFrom(objType)) {
            return (DataObjectImpl)mTopologyService.createTransientDataObject(obj.getType(), new AlarmDataObjectAdapter((AlarmDataObjectAdapter) ((AdaptedDataObject)(Object)obj).getAdapter()));
        }
        else {
            return (DataObjectImpl)ObjectCloner.deepCopy(obj);
        }
    }

	/**
	 * Wraps the topology object named by path element 1 in the query graph and reads the
	 * observation property named by element 2. Four elements select a sub-object such as latest,
	 * current or period; five select a history point by index, giving null past the end of the
	 * list.
	 */
	private DataObject processObservationQuery(QueryContext ctx, TopologyGraph graph) {
        // Root path: /observations/{uniqueID}/{propertyName}[/...]
        TopologyObject topObj = getTopologyObject(ctx, mTopologyService.getObject(ctx.getPathElements()[1].mName), graph);

        DataObject observation = (DataObject)topObj.getDataObject(ctx.getPathElements()[2].mName);

        if (ctx.getPathElements().length == 3) {
            // Whole observation.
            return observation;
        } else if (ctx.getPathElements().length == 4) {
            // Derived end-point
            return (DataObject)observation.getDataObject(ctx.getPathElements()[3].mName);
        } else if (ctx.getPathElements().length == 5) {
            // 4th element must be "history", fetch the history point at that index
            assert(OBS_PATH_HISTORY.equals(ctx.getPathElements()[3].mName));
            List<DataObject> history = (List<DataObject>)observation.getList("history");
            int index = Integer.parseInt(ctx.getPathElements()[4].mName);
            if(index < history.size()) {
                return history.get(index);
            } else {
                return null;
            }
        }
        else {
            CAT.errorUnexpected("Invalid Observation Query: " + ctx.getRootPath());
        }

        return null;
	}

	/**
	 * An alarm with no topology object ID is rejected with TopologyObjectNotFoundException, while
	 * an ID that is not found falls back to the unknown topology object. The type comes from the
	 * AlarmSubtype annotation on the user-defined data's type, defaulting to Alarm; the adapter
	 * holds the ID /alarms/{id} and the AlarmSeverity enumeration object for the severity.
	 */
	private DataObjectImpl marshalAlarm(QueryContext ctx, Alarm alarm) throws TopologyObjectNotFoundException {

        if(alarm.getTopologyObjectID() == null) {
            throw new TopologyObjectNotFoundException("TopologyObject uniqueId not specified for alarm", null);
        }

        TopologyObject topObj = null;
        try {
            topObj = mTopologyService.getObject(alarm.getTopologyObjectID());
        }
		catch(TopologyObjectNotFoundException e) {
			// Use the unknown topology object
            topObj = mUnknownTopologyObject;
            CAT.ignoreException("Caould not find a topology object. Using unknown type.",e);
        }
        DataObject userDefinedData = alarm.getUserDefinedData();
        String alarmType = null;
        if (userDefinedData != null) {
            alarmType = (String)userDefinedData.getType().getAnnotationValue(mAlarmSubtypeAnnot);
        }

        DataObject alarmObj = mTopologyService.createTransientDataObject(mTopologyService.getType(alarmType == null ? "Alarm" : alarmType),
            new AlarmDataObjectAdapter(alarm, ALARM_ID_PREFIX + alarm.getID(),
                                       topObj, getEnumerationObject("AlarmSeverity", alarm.getSeverity()), mRuleService));

        return (DataObjectImpl)alarmObj;
	}

    /**
     * Parses /threshold/{thresholdId}/{uniqueId}/{stateId}/{timestamp}[/lower or /upper],
     * recomputes threshold values for that single millisecond and picks the value whose state is
     * the named state object, the last match winning. A sixth element of lower gives the lower
     * bound; any other sixth element gives the upper bound.
     */
    protected DataObject processThresholdQuery(QueryContext ctx) {
        Threshold threshold = mThresholdService.getThreshold(ctx.getPathElements()[1].mName);
        long timestamp = Long.parseLong(ctx.getPathElements()[4].mName);

        List<Date> timestamps = new ArrayList<Date>();
        timestamps.add(new Date(timestamp));
        // The range runs from the timestamp to one millisecond later, with granularity 0 and at
        // most 500 points.
        QueryContext context = getQueryContext(ctx, new SpecificTimeRange(timestamps.get(0), new Date(timestamp + 1), 0, 500));

        List<List<DataObject>> thresholds = getThresholds(context, threshold, ctx.getPathElements()[2].mName, timestamps);
        DataObject thresholdValue = null;
        if(!thresholds.isEmpty()) {
            TopologyObject state = mTopologyService.getObject(ctx.getPathElements()[3].mName);
            if(state != null) {
                List<DataObject> thresholdValues = thresholds.get(0);
                for(DataObject value : thresholdValues) {
                    if(state.equals(value.get("state"))) {
                        thresholdValue = value;
                    }
                }
            }
        }

        if(thresholdValue != null && ctx.getPathElements().length == 6) {
            if(PATH_THRESHOLD_LOWER.equals(ctx.getPathElements()[5].mName)) {
                return (DataObject)thresholdValue.getDataObject("lowerBound");
            } else {
                return (DataObject)thresholdValue.getDataObject("upperBound");
            }
        }

        return thresholdValue;
    }

    /**
     * Elements 2 and 3 are epoch milliseconds and element 4 an index into the change summary; the
     * object is read as of the end time, and an index past the list gives an empty result.
     */
    protected List<DataObject> processChangeSummaryQuery(QueryContext ctx) {

        // Root path: /changeSummary/{uniqueId}/{startTime}/{endTime}/{index}
        String uniqueId = ctx.getPathElements()[1].mName;
        Timestamp startTime = new Timestamp(Long.parseLong(ctx.getPathElements()[2].mName));
        Timestamp endTime = new Timestamp(Long.parseLong(ctx.getPathElements()[3].mName));
        int index = Integer.parseInt(ctx.getPathElements()[4].mName);
        TopologyObject topObj = mTopologyService.getObject(uniqueId, endTime);

        List<DataObject> changes = TopologyHelper.getChangeSummary(ServiceLocatorFactory.getLocator().getTopologyService(), topObj, startTime, endTime);
        if (index < changes.size()) {
            List<DataObject> results = new ArrayList<DataObject>(1);
            results.add(changes.get(index));
            return results;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Parses /changeGroup/{uniqueId}/{start}/{end}/{groupWidth}/{groupObjectId}/{groupTime},
     * recomputes the change groups for the object over that range and width, and returns the first
     * group, searched depth first, whose topology object and timestamp match.
     */
    protected List<DataObject> processChangeGroupQuery(QueryContext ctx) {

        TopologyObject topObj = mTopologyService.getObject(ctx.getPathElements()[1].mName);
        List<TopologyObject> rootObjs = new ArrayList<TopologyObject>();
        rootObjs.add(topObj);

        Date startTime = new Date(Long.parseLong(ctx.getPathElements()[2].mName));
        Date endTime = new Date(Long.parseLong(ctx.getPathElements()[3].mName));
        SpecificTimeRange timeRange = new SpecificTimeRange(startTime, endTime, 0, 500);
        long groupWidth = Long.parseLong(ctx.getPathElements()[4].mName);
        String groupObjId = ctx.getPathElements()[5].mName;
        Timestamp groupTime = new Timestamp(Long.parseLong(ctx.getPathElements()[6].mName));

        List<DataObject> changeGroups = TopologyChangeGroupHelper.getTopologyChangeGroups(
            ServiceLocatorFactory.getLocator().getTopologyService(), rootObjs, timeRange, groupWidth);


        for(DataObject changeGroup : changeGroups) {
            DataObject matchingGroup = findChangeGroup(changeGroup, groupObjId, groupTime);
            if(matchingGroup != null) {
                List<DataObject> results = new ArrayList<DataObject>(1);
                results.add(matchingGroup);
                return results;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Checks the group itself before its subgroups, recursively, and gives null when nothing in
     * the tree matches.
     */
    private DataObject findChangeGroup(DataObject changeGroup, String uniqueId, Date time) {
        if(changeGroup.getDataObject("topologyObject").getUniqueId().equals(uniqueId) &&
                changeGroup.getDate("timestamp").equals(time)) {
            return changeGroup;
        }
        Iterator<?> iter = changeGroup.getList("subgroups").iterator();
        while(iter.hasNext()) {
            DataObject obj = (DataObject)iter.next();
            obj = findChangeGroup(obj, uniqueId, time);
            if(obj != null) {
                return obj;
            }
        }
        return null;
    }

	/**
	 * Returns this instance, which handlers receive as the MBean interface.
	 */
	private UIQueryServiceMBean getCallbackInterface() {
        return this;
    }

    /**
     * Treats the unique ID as a query path, so IDs such as /alarms/{id} or
     * /observations/{id}/{prop}/latest resolve back to their objects; returns the first result or
     * null. Failures are logged, as errors in cartridge developer mode and as ignored otherwise,
     * then rethrown.
     */
    @Override
    public DataObject resolveUniqueId(String dataSourceType, String dataSourceID, String uniqueId, SpecificTimeRange specificTimeRange) {
        try {
            List<DataObject> results = processQuery(specificTimeRange, uniqueId, "", dataSourceType, dataSourceID);
            if(results == null || results.isEmpty()) {
                return null;
            } else {
                return results.get(0);
            }
        }
        catch(RuntimeException e) {
            if(TopologyHelper.IS_CARTRIDGE_DEVELOPER_MODE) {
                CAT.errorUnexpected("Error resolving uniqueId.", e);
            } else {
                CAT.ignoreException("Error resolving uniqueId: " + uniqueId, e);
            }
            throw e;
        }
    }

    /**
     * Runs an empty path with no time range or data source, which process answers with the Root
     * object.
     */
    @Override
    public DataObject retrieveTopologyRoot() {
        List<DataObject> results = processQuery(null, "", "", null, null);
        if(!results.isEmpty()) {
            return results.get(0);
        }
        return null;
    }

    /**
     * Gives null when the type's instances are not topology objects.
     */
    protected DataObject getAllTypeInstancesObject(QueryContext ctx, String typeName, TopologyGraph graph) {
        TopologyType type = (TopologyType)mTopologyService.getType(typeName);
        if (!TopologyObject.class.isAssignableFrom(type.getInstanceClass())) {
            return null;
        }
        return getAllTypeInstancesObject(ctx, type, graph);
    }

    /**
     * The object is named after the type and gets the ID /allTypeInstances/{type}, a path process
     * resolves.
     */
    protected DataObject getAllTypeInstancesObject(QueryContext ctx, TopologyType type, TopologyGraph graph) {
        DataObject obj = getDataObject(ctx, "AllTypeInstances");
        ((DataObjectImpl)obj).setHandler(new AllTypeInstancesHandler(ctx, mCallbackInterface, graph));
        String typeName = type.getName();
        obj.setName(typeName);
        obj.setUniqueId(new StringBuilder().append("/").append(ROOT_PATH_ALL_TYPE_INSTANCES).append("/").append(typeName).toString());

        return obj;
    }

    /**
     * Keeps only direct subtypes, whose supertype's name equals typeName, sorted by name through
     * the TreeMap, and wraps each as an AllTypeInstances object without a graph.
     */
    @Override
    public List<DataObject> getSubTypes(Object context, String typeName) {
        QueryContext ctx = (QueryContext)context;
        TopologyType type = mTopologyService.getType(typeName);

        Collection<TopologyType> subTypes = mTopologyService.getDescendentTypes(type);
        SortedMap<String,TopologyType> directSubTypes = new TreeMap<String, TopologyType>();
        for (TopologyType subType : subTypes) {
            if (typeName.equals(((Type)subType.getSuperType()).getName())) {
                directSubTypes.put(subType.getName(), subType);
            }
        }

        List<DataObject> subTypeObjs = new ArrayList<DataObject>();
        for (TopologyType subType : directSubTypes.values()) {
            subTypeObjs.add(getAllTypeInstancesObject(ctx, subType, null));
        }

        return subTypeObjs;
    }

    @Override
    public String getExpressionType() {
        return "UIQuery";
    }

    /**
     * Derives runningState and healthState from the object's agentID through the agent manager,
     * and recentLogMessages from the monitor log; any other property yields null.
     */
    @Override
    public Object performDerivation(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange,
                                    String expression) {

        if("runningState".equals(prop.getName())) {
            int agentID = obj.getInt("agentID");
            return getAgentState(agentID);
        }
        else if("healthState".equals(prop.getName())) {
            int agentID = obj.getInt("agentID");
            return getAgentHealthState(agentID);
        }
        else if("recentLogMessages".equals(prop.getName())) {
            return getRecentLogMessages();
        }
        return null;
    }

    /**
     * Maps the agent manager's numeric state to the AgentState enumeration object with that value,
     * or null when none has it.
     */
    public TopologyObject getAgentState(int agentId) {
        int state = mAgentManager.getAgentState(agentId);
        return getEnumerationObject("AgentState", state);
    }

    public TopologyObject getAgentHealthState(int agentId) {
        int state = mAgentManager.getAgentHealthState(agentId);
        return getEnumerationObject("AgentHealthState", state);
    }

    /**
     * Turns each localized message of the MONITOR log target into an anonymous LogMessage object.
     * Inserting at index 0 reverses the order, so the last message the target returns comes first;
     * no such target gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public List<DataObject> getRecentLogMessages() {
        MonitoringLogTarget logTarget = (MonitoringLogTarget)(Object)LogManager.getInstance().getLogTarget("MONITOR");
        if(logTarget==null)
            return Collections.emptyList();
        TopologyType lmType = mTopologyService.getType("LogMessage");

        List<DataObject> res = new LinkedList<DataObject> ();
        for(LogMessage logMessage : logTarget.getLogMessages()) {
            logMessage = logMessage.localize();
            DataObjectImpl obj = (DataObjectImpl)mTopologyService.createAnonymousDataObject(lmType);
            obj.set("logLevel", logMessage.getLevel().getName());
            obj.set("source", logMessage.getSource());
            obj.set("message", logMessage.getMessage());
            obj.set("timestamp", new Date(logMessage.getTimestamp()));
            obj.set("category", logMessage.getCategory());
            Throwable throwable = logMessage.getThrowable();
            if(throwable != null) {
                obj.set("exceptionMessage", throwable.getLocalizedMessage());
            }
            res.add(0, obj);
        }
        return res;
    }

    /**
     * Builds the map for a type on first use from all its instances, keyed by the integer part of
     * value so 2.0 maps to 2, and caches it; an unknown type caches an empty map.
     */
    public IntegerHashMap getEnumerationObjects(String enumType) {
        IntegerHashMap values = mEnumerations.get(enumType);
        if(values == null) {
            values = new IntegerHashMap(4);
            Collection<TopologyObject> enums = getObjectsOfType(enumType);
            for (TopologyObject enumObj : enums) {
                Double enumValue = (Double)enumObj.getDouble("value");
                values.put(enumValue.intValue(), enumObj);
            }
            mEnumerations.put(enumType, values);
        }
        return values;
    }


    public TopologyObject getEnumerationObject(String enumType, int value) {
        IntegerHashMap values = getEnumerationObjects(enumType);
        return (TopologyObject)values.get(value);
    }

    /**
     * Wraps an alarm, incident or problem ticket by type name, or an observed value of the named
     * type under a random /anonymous/ ID; anything else throws UnsupportedOperationException. The
     * context's range starts and ends at the current instant.
     */
    @SuppressWarnings("unchecked")
    public DataObject wrapDataObject(String objectType, Object value) {
        QueryContext ctx =  createQueryContext(new SpecificTimeRange(new Date(), new Date(), -1, 1000), "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);
        if ("Alarm".equals(objectType)) {
            return marshalAlarm(ctx, (Alarm)value);
        } else if ("Incident".equals(objectType)) {
            return marshalIncident(ctx, (Incident)value);
        } else if ("ProblemTicket".equals(objectType)) {
            return marshalProblemTicket(ctx, (ProblemTicket)value);
        } else if (value instanceof ObservedValue){
            return marshalObservedValue(ctx,mTopologyService.getType(objectType),
                                        (ObservedValue)value,"/anonymous/"+UUID.randomUUID().toString(),null,null);
        } else {
            throw new UnsupportedOperationException("Type: " + objectType +" is not supported");
        }
    }

    /**
     * Problem tickets and incidents get the IDs /problemTickets/{id} and /incidents/{id}, paths
     * process resolves, and a handler over the service object; an incident also gets its severity
     * as an AlarmSeverity enumeration object.
     */
    private DataObject marshalProblemTicket(QueryContext ctx, ProblemTicket problemTicket) {
        DataObjectImpl dataObj = getDataObject(ctx, "ProblemTicket");
        dataObj.setHandler(new ProblemTicketHandler( problemTicket));
        dataObj.setUniqueId(PROBLEM_TICKET_ID_PREFIX + problemTicket.getID());

	    return dataObj;
    }

    private DataObject marshalIncident(QueryContext ctx, Incident incident) {
        DataObjectImpl dataObj = getDataObject(ctx, "Incident");

        dataObj.setHandler(new IncidentHandler(incident));
        dataObj.setUniqueId(INCIDENT_ID_PREFIX + incident.getID());
        dataObj.set("severity", getEnumerationObject("AlarmSeverity", incident.getSeverity()));

	    return dataObj;
    }

	@Override
	public Alarm acknowledgeAlarm(String alarmId) {
		return mAlarmServiceMBean.acknowledgeAlarm(alarmId);
	}

	@Override
	public Alarm autoAcknowledgeAlarm(String alarmId) {
		return mAlarmServiceMBean.autoAcknowledgeAlarm(alarmId);
	}

    @Override
    public void acknowledgeAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objs) {
        updateAlarms(AlarmUpdate.Acknowledge, alarms, objs);
    }

    @Override
    public void autoAcknowledgeAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objs) {
        updateAlarms(AlarmUpdate.AutoAcknowledge, alarms, objs);
    }

    @Override
    public void clearAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objs) {
        updateAlarms(AlarmUpdate.Clear, alarms, objs);
    }

    enum AlarmUpdate {
        Acknowledge, Clear, AutoAcknowledge;
    }


    /**
     * Applies the update to each alarm using the ID after /alarms/ in its uniqueId. An object
     * without that prefix throws IllegalArgumentException after earlier alarms were already
     * updated. The given topology objects and all their ancestors then have their derived values
     * invalidated, each once.
     */
    private void updateAlarms(AlarmUpdate update, Collection<DataObject> alarms, Collection<TopologyObject> objs) {
        for (DataObject alarm : alarms) {
            String uniqueID = alarm.getString("uniqueId");
            if (uniqueID.startsWith(ALARM_ID_PREFIX)) {
                String alarmID = extractAlarmID(uniqueID);
                if (AlarmUpdate.Acknowledge.equals(update)) {
                    mAlarmServiceMBean.acknowledgeAlarm(alarmID);
                }
                else if (AlarmUpdate.Clear.equals(update)) {
                    mAlarmServiceMBean.clearAlarm(alarmID);
                }
                else if (AlarmUpdate.AutoAcknowledge.equals(update)){
                    mAlarmServiceMBean.autoAcknowledgeAlarm(alarmID);
                }
            } else {
                throw new IllegalArgumentException("DataObject has invalid unique ID for an Alarm: " + uniqueID);
            }
        }

        if (objs != null && ! objs.isEmpty()) {
            Set<TopologyObject> processedObjs = CollectionFactory.getSet();
            for (TopologyObject obj : objs) {
                invalidateTopologyObjects(obj, processedObjs);
            }
        }
    }

	/**
	 * Strips the /alarms/ prefix, so /alarms/42 gives 42; the input must start with the prefix.
	 */
	public static String extractAlarmID(String wcfAlarmID) {
		return wcfAlarmID.substring(ALARM_ID_PREFIX.length());
	}

    /**
     * Invalidates the object's derived values, then walks up through all its parents; the
     * processed set stops revisits when parents are shared, so each object is invalidated once per
     * call.
     */
    public void invalidateTopologyObjects(TopologyObject topObj, Set<TopologyObject> processedObjs) {

        mPropertyDerivationService.invalidateValues(topObj);
        processedObjs.add(topObj);
        Set<TopologyObject> containers = mTopologyService.getAllParents(topObj);
        for (TopologyObject container : containers) {
            if (!processedObjs.contains(container)) {
                invalidateTopologyObjects(container, processedObjs);
            }
        }
    }

    @Override
    public void refreshCachedValues(TopologyObject topObj) {
        if(topObj != null) {
            mPropertyDerivationService.invalidateValues(topObj);
        }
    }

    /**
     * Finds the Agent topology objects with this agent's ID so that derived values such as
     * runningState and healthState, computed in performDerivation, are recomputed; a query
     * verification failure is logged at debug.
     */
    @Override
    public void updateAgent(Agent agent) {
        try {
            // Invalidate the derived values of every object of this agent.
            Set<TopologyObject> mObjects = ServiceLocatorFactory.getLocator().getQueryService()
                    .queryTopologyObjects("Agent : agentID = '" + agent.getId() + "'");

            for(TopologyObject mObject: mObjects){
                mPropertyDerivationService.invalidateValues(mObject);
            }

        } catch (QueryVerificationException e){
            CAT.debug("Exception trying to get objects for the agent: " + agent.getName(), e);
        }
    }

    /**
     * Uses the last version of the object; with an observation name it gives that observation's
     * earliest time, otherwise the earliest time of any data for the object.
     */
    @Override
    public Date getEarliestDate(String uniqueId, String observation) {
        TopologyObject obj = mTopologyService.getLastVersion(uniqueId);
        Timestamp earliestTime;
        if (observation != null) {
            earliestTime = mDataService.retrieveEarliestTime(obj, observation );
        } else {
            earliestTime = mDataService.retrieveEarliestTime(obj);
        }

        return earliestTime;
    }

    @Override
    public TopologyObject getContainer(TopologyObject child) {
        return mTopologyService.getParent(child);
    }

	/**
	 * Prints the alarm cache size before and after clearCaches.
	 */
	@Override
    public void diagnosticPurgeCache(PrintStream os)
    {
    	os.println("UI Query Service Cache: ");

        os.print("    AlarmQueryResults Size(Before Purge): ");
        os.println(mAlarmQueryResults.size());

    	clearCaches();

        os.print("    AlarmQueryResults Size(After Purge): ");
        os.println(mAlarmQueryResults.size());

        os.println();
    }

    /**
     * Builds one query over all search candidate types. The condition starts with where false, so
     * each token adds or longName like "%token%" and no tokens match nothing; tokens web and db
     * give where false or longName like "%web%" or longName like "%db%". The query is
     * case-insensitive, results are wrapped in a fresh graph, and a query failure gives an empty
     * result.
     */
    @Override
    public SearchResult search(SearchCriteria criteria, SpecificTimeRange timeRange) {
        StringBuilder sb = new StringBuilder();
        sb.append("$objectsByType(_nop_");
        for(TopologyType t : TopologyHelper.getSearchCandidateTypes()) {
            sb.append(',').append(t.getName());
        }
        sb.append(") where false ");
        for(String token : criteria.getSearchTokens()) {
            sb.append(" or longName like \"%");
            // quotes would end the string literal of the query
            sb.append(token != null ? token.replace("\"", "") : token);
            sb.append("%\"");
        }
        IQueryStatement stmt = mQueryService.createStatement(sb.toString()).setSpecificTimeRange(timeRange).setCaseSensitive(false);
        List<TopologyObject> listResult;
        try {
            IQueryResult qres = mQueryService.executeStatement(stmt);
            listResult = qres.getTopologyObjects();
            // wrap the found topology objects
            listResult = (List<TopologyObject>)(List)processCustomQueryResults(timeRange, listResult);
        }
        catch(QueryException e) {
            CAT.errorUnexpected("An error occurred while searching Monitoring Datasource", e);
            listResult = Collections.emptyList();
        }
        SearchResult result = new SearchResultImpl(listResult);
        return result;
    }

    /**
     * Exposes the result list to callers only through its iterator.
     */
    private static class SearchResultImpl implements SearchResult {
        private List<? extends com.raldaro.wcf.data.wcfdo.DataObject> mResult;
        public SearchResultImpl(List<? extends com.raldaro.wcf.data.wcfdo.DataObject> result) {
            mResult = result;
        }

        @Override
        public Iterator<? extends com.raldaro.wcf.data.wcfdo.DataObject> getResultIterator() {
            return mResult.iterator();
        }

    }
}
