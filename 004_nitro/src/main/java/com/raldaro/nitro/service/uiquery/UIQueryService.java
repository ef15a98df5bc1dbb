/*
 * Serves UI queries over the monitoring model. A slash-separated path is tokenized into a
 * QueryContext, and process dispatches on its first element to observations, alarms, incidents,
 * tickets, thresholds, change data, the root, type collections, single objects or plugged-in
 * handlers. Results are DataObjects whose handlers and adapters call back here, through the
 * UIQueryServiceMBean callback, for history, thresholds, baselines and alarms under a context
 * derived for the requested range. Alarms are cached per timeslice, kept current by notifications
 * and evicted by a timer. startService needs every setter called first.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.log.LogManager;
import com.raldaro.common.log.LogMessage;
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
import com.raldaro.nitro.service.baseline.BaselineManager;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.federation.DistributedAlarmService;
import com.raldaro.nitro.service.incident.IncidentServiceImplMBean;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.rule.RuleNotFoundException;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.service.RuleService;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;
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
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.TopologyTypeChangeNotification;
import com.raldaro.nitro.service.topology.provider.wcfsdo.AdaptedDataObject;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService;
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
import com.raldaro.nitro.startup.MonitoringLogTarget;
import com.raldaro.wcf.data.datasource.search.SearchCriteria;
import com.raldaro.wcf.data.datasource.search.SearchResult;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.timer.Timer;

public class UIQueryService extends AbstractNitrogenService implements UIQueryServiceMBean, CoreSchemaConstants,
        NotificationListener {
    private static final LogCategory CAT = LogCategory.getInstance(UIQueryService.class);

    /**
     * First path element values that process dispatches on; the alarm, incident and problem ticket
     * values also form the unique-ID prefixes below, so changing one changes both the accepted
     * queries and the IDs this service hands out.
     */
    public static final String ROOT_PATH_ALARM = "alarms";

    public static final String ROOT_PATH_INCIDENT = "incidents";

    public static final String ROOT_PATH_PROBLEM_TICKETS = "problemTickets";

    public static final String ROOT_PATH_ALL_TYPE_INSTANCES = "allTypeInstances";

    public static final String ROOT_PATH_OBSERVATION = "observations";

    public static final String ROOT_PATH_ROOT = "root";

    public static final String ROOT_PATH_THRESHOLD = "threshold";

    /**
     * Path segment for the indexed history list, as in /observations/<id>/<obs>/history/<index>;
     * marshalHistory writes it and processObservationQuery expects it in the fourth position.
     */
    public static final String OBS_PATH_HISTORY = "history";

    /**
     * Suffixes added to a threshold value's unique ID for its two Bound children;
     * processThresholdQuery reads a sixth path element equal to lower as the lower bound and any
     * other value as the upper bound.
     */
    private static final String PATH_THRESHOLD_LOWER = "lower";

    private static final String PATH_THRESHOLD_UPPER = "upper";

    /**
     * Window in milliseconds: getObservationCurrent applies the freshness check only when the
     * query end lies within 60000 ms of the clock, so ranges ending further in the past are not
     * rejected as stale.
     */
    private static final int CURRENT_TIME_DELTA = 60000;

    /**
     * Multiplier on a value's sampled period in freshness decisions; it seeds mFreshnessFactor and
     * is also used directly by the value-list overload of produceObservation to decide whether
     * current is set.
     */
    private static final double DEFAULT_FRESHNESS_FACTOR = 3.0;

    /**
     * Size of the lock stripe that guards building alarm cache entries; a timeslice uses lock
     * timeslice % 10, so one slice is built once while most other slices can be built in parallel.
     */
    private static final int NUM_ALARM_QUERY_LOCKS = 10;

    /**
     * Data source type and ID stamped on objects built outside a caller's query, such as alarm
     * cache entries, produced observations and wrapped values.
     */
    public final static String DFLT_DATASOURCE_TYPE = "foglight-5";

    public final static String DFLT_DATASOURCE_ID = "foglight-5";

    /**
     * Read once at class load from a boolean system property; when true, startService routes alarm
     * access through the distributed alarm service and its update status, otherwise through the
     * local one.
     */
    private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");

    /**
     * Unique-ID prefixes for marshalled alarms, incidents and problem tickets; updateAlarms strips
     * the alarm prefix to recover the alarm ID and rejects objects that lack it.
     */
    private static final String ALARM_ID_PREFIX = "/" + ROOT_PATH_ALARM + "/";

    private static final String INCIDENT_ID_PREFIX = "/" + ROOT_PATH_INCIDENT + "/";

    private static final String PROBLEM_TICKET_ID_PREFIX = "/" + ROOT_PATH_PROBLEM_TICKETS + "/";

    /**
     * Count of processQuery calls since startService reset it; only diagnosticSnapshot reads it.
     */
    private int numQueries = 0;

    private DataService mDataService;

    private BaselineManager mBaselineManager;

    /**
     * When set, getObservationHistory extends history that has a baseline up to the end of the
     * requested range.
     */
    private boolean mExtrapolateInRawTimeRanges;

    private CanonicalFactory mCanonicalFactory;

    private TopologyService mTopologyService;

    private AlarmService mLocalAlarmService;

    private DistributedAlarmService mDistributedAlarmService;

    /**
     * Alarm source chosen in startService, local or distributed; every alarm fetch, acknowledge
     * and clear in this class goes through it.
     */
    private AlarmServiceMBean mAlarmServiceMBean;

    /**
     * Only set in federation mode; when its shouldRequeryAlarms returns true, getAlarmsQueryResult
     * rebuilds the slice entry even if one exists.
     */
    private DistributedAlarmService.AlarmUpdateStatus mAlarmUpdateStatus;

    private IncidentServiceImplMBean mIncidentServiceMBean;

    private QueryService mQueryService;

    private ScriptingService mScriptingService;

    private RuleService mRuleService;

    private ThresholdService mThresholdService;

    private AgentManager mAgentManager;

    private PropertyDerivationService mPropertyDerivationService;

    /**
     * Set to this service in startService and passed to every handler and TopologyGraph, so lazily
     * loaded properties call back into this instance.
     */
    private UIQueryServiceMBean mCallbackInterface;

    /**
     * Types resolved by name in startService: observation decides which properties
     * evaluateProperty treats as observations, alarm which objects copyObject rebuilds through an
     * adapter, the subtype annotation which type marshalAlarm instantiates, and the data holder
     * annotation which plain objects get normalized contents.
     */
    private TopologyType mObservationType;

    private TopologyType mModelRootType;

    private TopologyType mAlarmType;

    private TopologyType mAlarmSubtypeAnnot;

    private TopologyType mUITransientDataHolderAnnot;

    private TimerServiceHelper mTimer;

    private boolean mEnableAllTypeInstancesQueries = true;

    /**
     * Cache from enumeration type name to its objects keyed by integer value, filled on first
     * lookup in getEnumerationObjects; clearCaches does not touch it.
     */
    private Map<String, IntegerHashMap> mEnumerations;

    private double mFreshnessFactor = DEFAULT_FRESHNESS_FACTOR;

    /**
     * Alarm cache keyed by timeslice number, endTime divided by mAlarmCacheDuration;
     * getAlarmsQueryResult adds entries, handleNotification updates them, and performEviction or
     * clearCaches remove them.
     */
    private Map<Long, AlarmQueryResult> mAlarmQueryResults;

    private Lock[] mAlarmQueryResultLocks;

    /**
     * Width of one cache timeslice in milliseconds; it must be positive before any alarm query,
     * because getAlarmsQueryResult and AlarmQueryResult divide by it and a zero makes Java throw
     * ArithmeticException.
     */
    private long mAlarmCacheDuration;

    /**
     * Query handlers keyed by root path; a later registration for the same path replaces the
     * earlier one, and process only consults this map for paths of two or more elements whose
     * first element matches no built-in root.
     */
    private Map<String, UIQueryHandler> mRegisteredHandlers = new ConcurrentHashMap<String, UIQueryHandler>(4);

    private final PreparedQueryFactory mPreparedQueryFactory;

    /**
     * The timer is created here with a handler that runs performEviction on each tick, but it only
     * runs after setTimerService supplies the JMX timer and startService starts it.
     */
    public UIQueryService() {
        mPreparedQueryFactory = new PreparedQueryFactory();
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

    public void setBaselineManager(BaselineManager baselineManager) {
        mBaselineManager = baselineManager;
    }

    public TopologyService getTopologyService() {
        return mTopologyService;
    }

    public void setTopologyService(TopologyService topologyService) {
        mTopologyService = topologyService;
    }

    public void setLocalAlarmService(AlarmService localAlarmService) {
        mLocalAlarmService = localAlarmService;
    }

    public void setDistributedAlarmService(DistributedAlarmService distributedAlarmService) {
        mDistributedAlarmService = distributedAlarmService;
    }

    public void setQueryService(QueryService queryService) {
        mQueryService = queryService;
    }

    public void setScriptingService(ScriptingService scriptingService) {
        mScriptingService = scriptingService;
    }

    public void setRuleService(RuleService ruleService) {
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

    public void setTimerService(Timer timerService) {
        mTimer.setTimer(timerService);
    }

    public long getEvictionPeriod() {
        return mTimer.getTimerPeriod();
    }

    /**
     * Period of the eviction timer; performEviction multiplies it by 1000 to get the idle cut-off
     * in milliseconds, so an entry must go unused for that long before it is dropped.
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
        return mFreshnessFactor;
    }

    public void setFreshnessFactor(double freshnessFactor) {
        mFreshnessFactor = freshnessFactor;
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

    @Override
    protected void startService() throws Exception {
        // Taken from the data service here, so setDataService must have been called;
        // getObservationHistory later passes it to the history extrapolation and point reduction
        // helpers.
        mCanonicalFactory = mDataService.getCanonicalFactory();
        CAT.debug("Resolving topology service...");
        CAT.debug("Resolving alarm service...");

        // Federation mode switches to the distributed alarm service and creates the update status
        // whose requery flag can force alarm cache rebuilds.
        if (sIsFederation) {
            mAlarmServiceMBean = mDistributedAlarmService;
            mAlarmUpdateStatus = mDistributedAlarmService.createAlarmUpdateStatus();
        } else {
            mAlarmServiceMBean = mLocalAlarmService;
        }

        mScriptingService.setUIQueryServiceMBean(this);
        // Starts periodic eviction of idle alarm cache entries and prepared queries.
        mTimer.start();

        // Core types looked up once by name; later methods use these fields without null checks,
        // so they must exist in the topology before the service starts.
        mObservationType = mTopologyService.getType("Observation");
        mModelRootType = mTopologyService.getType("ModelRoot");
        mAlarmType = mTopologyService.getType("Alarm");
        mAlarmSubtypeAnnot = mTopologyService.getType("AlarmSubtype");
        mUITransientDataHolderAnnot = mTopologyService.getType("UITransientDataHolder");

        // The caches are created before the listeners are added below, because handleNotification
        // iterates mAlarmQueryResults and a notification delivered at once would otherwise meet a
        // null map.
        mEnumerations = new ConcurrentHashMap<String, IntegerHashMap>(4);
        mAlarmQueryResults = new ConcurrentHashMap<Long, AlarmQueryResult>(4);
        mAlarmQueryResultLocks = new Lock[NUM_ALARM_QUERY_LOCKS];
        for (int i = 0; i < NUM_ALARM_QUERY_LOCKS; i++) {
            mAlarmQueryResultLocks[i] = new ReentrantLock();
        }
        // Listens to both alarm services whatever the mode, and to topology changes;
        // handleNotification picks out the notifications it handles.
        mLocalAlarmService.addNotificationListener(this, null, null);
        mDistributedAlarmService.addNotificationListener(this, null, null);
        mTopologyService.addNotificationListener(this, null, null);
        numQueries = 0;
        mCallbackInterface = getCallbackInterface();
        // Registers as the derivation handler for the expression type from getExpressionType;
        // derivations then arrive in performDerivation.
        mPropertyDerivationService.addHandler(this);
        // Makes sure the Root type has a property for every concrete model root type already
        // defined; later additions and deletions arrive as topology notifications.
        addRootProperties();
    }

    @Override
    protected void stopService() throws Exception {
        // Stops eviction and detaches the three listeners; the caches stay in place until
        // clearCaches or the next startService replaces them.
        mTimer.stop();
        mTopologyService.removeNotificationListener(this);
        mDistributedAlarmService.removeNotificationListener(this);
        mLocalAlarmService.removeNotificationListener(this);
    }

    /**
     * Registers the handler under each of its root paths, replacing any handler already there; a
     * null path set registers nothing.
     */
    @Override
    public void registerQueryHandler(UIQueryHandler handler) {
        Set<String> rootPaths = handler.getRootPaths();
        if (rootPaths != null) {
            for (String path : rootPaths) {
                mRegisteredHandlers.put(path, handler);
            }
        }
    }

    /**
     * Removes by path only: whatever handler is registered at each of these paths is dropped,
     * including one registered later by another handler for the same path.
     */
    @Override
    public void deregisterQueryHandler(UIQueryHandler handler) {
        Set<String> rootPaths = handler.getRootPaths();
        if (rootPaths != null) {
            for (String path : rootPaths) {
                mRegisteredHandlers.remove(path);
            }
        }
    }

    public UIQueryHandler getQueryHandler(String rootPath) {
        return mRegisteredHandlers.get(rootPath);
    }

    /**
     * Runs inside performAction on the Root type: the type is opened with beginUpdate, a property
     * is added for each ModelRoot descendant that lacks one, and endUpdate is called only if at
     * least one was added; otherwise the opened type is returned as it is.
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
                return (isModified) ? mTopologyService.endUpdate(rootType) : rootType;
            }
        });
    }

    /**
     * Skips ModelRoot, CollectionModelRoot and any type annotated Abstract; otherwise adds a
     * property named after the type and typed by it, only when Root has no property of that name.
     * Returns whether Root changed so callers can OR results: a new concrete type HostsRoot gets a
     * property on the first call and nothing on a second.
     */
    private boolean addRootProperty(TopologyType rootType, TopologyType modelRootType) {
        if ("ModelRoot".equals(modelRootType.getName()) || "CollectionModelRoot".equals(modelRootType.getName()) ||
                modelRootType.getAnnotations().contains(mTopologyService.getType("Abstract"))) {
            // Some of our nitrogen model roots are abstract markers, not actual roots with data
            return false;
        } else {
            TopologyProperty rootProperty = rootType.findProperty(modelRootType.getName());
            if (rootProperty == null) {
                CAT.debug("Adding root property for type: " + modelRootType.getName());
                rootType.addProperty(modelRootType.getName(), null, modelRootType, true, true, false, null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies one model root type change to Root: an add goes through addRootProperty, while a
     * delete removes the property of that name only when its type equals the deleted type, so an
     * unrelated property sharing the name stays.
     */
    private void handleModelRootChange(final TopologyTypeChangeNotification notification) {
        CAT.debug("Processing notification: " + notification);

        final TopologyType rootType = mTopologyService.getType("Root");
        mTopologyService.performAction(rootType, new UpdateAction<TopologyType>() {
            @Override
            public TopologyType performAction(TopologyType rootType) {
                rootType = mTopologyService.beginUpdate(rootType);
                TopologyType modelRootType = notification.getTopologyType();
                boolean isModified = false;
                if ("topology.type.add".equals(notification.getType())) {
                    isModified = addRootProperty(rootType, modelRootType);
                } else if ("topology.type.delete".equals(notification.getType())) {
                    TopologyProperty rootProperty = rootType.findProperty(modelRootType.getName());
                    if (rootProperty != null && rootProperty.getType().equals(modelRootType)) {
                        CAT.debug("Removing root property: " + modelRootType.getName());
                        rootType.removeProperty(modelRootType.getName());
                        isModified = true;
                    }
                }
                return (isModified) ? mTopologyService.endUpdate(rootType) : rootType;
            }
        });
    }

    /**
     * Writes the query count and one line per Host sorted by name; each host is reloaded live by
     * unique ID so its agents list is current, and a host deleted meanwhile or failing to print is
     * logged and skipped without ending the loop.
     */
    @Override
    public void diagnosticSnapshot(PrintStream os) {
        os.append("\nQueryService Diagnostics:\n");
        os.append("Number of queries processed: " + numQueries + "\n");
        os.append("---------\n");
        try {
            List<TopologyObject> hosts = new ArrayList<TopologyObject>(mQueryService.queryTopologyObjects("Host"));
            // Orders by name with null names first: names b, null and a sort as null, a, b.
            Collections.sort(hosts, new Comparator<TopologyObject>() {
                @Override
                public int compare(TopologyObject h1, TopologyObject h2) {
                    String h1Name = h1.getString("name");
                    String h2Name = h2.getString("name");
                    if (h1Name != null && h2Name != null) {
                        return h1Name.compareTo(h2Name);
                    } else if (h1Name == null && h2Name == null) {
                        return 0;
                    } else {
                        return (h1Name == null) ? -1 : 1;
                    }
                }
            });
            os.printf("Number of hosts: %d\n", hosts.size());
            for (TopologyObject host : hosts) {
                try {
                    host = mTopologyService.getObject(host.getUniqueId());
                    os.printf("%s: type=%s; isHidden=%b; num-agents=%d\n", host.get("name"), host.getType().getName(),
                        host.get("isHidden"), host.getList("agents").size());
                } catch (TopologyObjectNotFoundException tonfe) {
                    CAT.ignoreException("Deleted top. obj. encountered in diagnosticSnapshot", tonfe);
                    os.printf("%s: Deleted host %s", host.getName(), host);
                } catch (RuntimeException re) {
                    CAT.ignoreException("Failed to write details of host: " + host.getUniqueId(), re);
                }
            }
        } catch (Exception e) {
            CAT.errorUnexpected("Failed to gather diagnostic host model information: " + e, e);
            os.append("Failed to gather host model information: " + e);
        }
    }

    /**
     * Counts the query, builds a context from the arguments and dispatches it; the result is null
     * when tokenizing gives no path elements, and is the handler's own list when a registered
     * handler answers.
     */
    @Override
    public List<DataObject> processQuery(Date from, Date to, int granularity, String rootPath, String selectionType, String dataSourceType, String dataSourceID) {
        ++numQueries;
        QueryContext ctx = createQueryContext(from, to, granularity, rootPath, selectionType, dataSourceType, dataSourceID);
        return process(ctx);
    }

    /**
     * Null dates become the open bounds BEGINNING_OF_TIME and END_OF_TIME, and any granularity at
     * or below zero becomes 0; for example from null, to 5000 and granularity -1 give mFrom
     * BEGINNING_OF_TIME, mTo 5000 and mGranularity 0.
     */
    QueryContext createQueryContext(Date from, Date to, int granularity, String rootPath, String selectionType, String dataSourceType, String dataSourceID) {
        QueryContext ctx = new QueryContext();
        if (to != null) {
            ctx.mTo = new Timestamp(to.getTime());
        } else {
            ctx.mTo = TopologyType.END_OF_TIME;
        }
        if (from != null) {
            ctx.mFrom = new Timestamp(from.getTime());
        } else {
            ctx.mFrom = TopologyType.BEGINNING_OF_TIME;
        }
        ctx.mGranularity = granularity <= 0 ? 0 : granularity;
        ctx.mRootPath = rootPath;
        ctx.mSelectionType = selectionType;
        ctx.mDataSourceType = dataSourceType;
        ctx.mDataSourceID = dataSourceID;
        ctx.mPathElements = Parser.tokenizeQuery(rootPath);
        return ctx;
    }

    /**
     * Derives a context for a callback from the one a handler was created with: the window and
     * granularity come from timeRange, or are fully open with granularity 0 when it is null, while
     * data source, path and selection carry over; a context that is not a QueryContext fails the
     * cast with ClassCastException.
     */
    private static QueryContext getQueryContext(Object context, SpecificTimeRange timeRange) {
        QueryContext originalContext = (QueryContext) context;
        QueryContext ctx = new QueryContext();
        if (timeRange != null) {
            ctx.mFrom = new Timestamp(timeRange.getStart().getTime());
            ctx.mTo = new Timestamp(timeRange.getEnd().getTime());
            ctx.mGranularity = timeRange.getGranularity();
        } else {
            ctx.mFrom = TopologyType.BEGINNING_OF_TIME;
            ctx.mTo = TopologyType.END_OF_TIME;
            ctx.mGranularity = 0;
        }
        ctx.mDataSourceType = originalContext.mDataSourceType;
        ctx.mDataSourceID = originalContext.mDataSourceID;
        ctx.mPathElements = originalContext.mPathElements;
        ctx.mRootPath = originalContext.mRootPath;
        ctx.mSelectionType = originalContext.mSelectionType;
        return ctx;
    }

    /**
     * Per-query state passed to handlers and graphs and handed back on callbacks: time window,
     * granularity, raw and tokenized path, selection type and data source stamps. The fields are
     * package-private and filled directly by createQueryContext and getQueryContext.
     */
    public static class QueryContext {
        Timestamp mFrom;

        Timestamp mTo;

        long mGranularity;

        String mRootPath;

        String mSelectionType;

        String mDataSourceType, mDataSourceID;

        Parser.QueryPathElement[] mPathElements;
    }

    /**
     * Dispatches on the first path element: built-in roots are matched in a fixed order, a single
     * unmatched element is read as a topology object unique ID, and longer unmatched paths go to a
     * registered handler whose list is returned as is. An empty path yields the root object, and
     * objects gone from the topology leave the result empty instead of throwing.
     */
    private List<DataObject> process(QueryContext ctx) {

        if (ctx.mPathElements == null) {
            return null;
        }

        // One graph per query, so objects reached through different parts of the same result share
        // one wrapper per unique ID.
        TopologyGraph graph = new TopologyGraph(mCallbackInterface, ctx);
        List<DataObject> results = new ArrayList<DataObject>();
        if (ctx.mPathElements.length > 0) {
            if (ROOT_PATH_OBSERVATION.equals(ctx.mPathElements[0].mName)) { // Returning result for /observations/.../...
                DataObject dataObj = processObservationQuery(ctx, graph);
                if (dataObj != null) {
                    results.add(dataObj);
                }
            } else if (ROOT_PATH_ALARM.equals(ctx.mPathElements[0].mName)) {
                // Alarm, incident, ticket and all-type-instances paths are expected to have
                // exactly two elements, the root and an ID or type name; the asserts check this
                // only when assertions are enabled.
                assert ctx.mPathElements.length == 2;
                Alarm alarm = mAlarmServiceMBean.getAlarm(ctx.mPathElements[1].mName);
                try {
                    DataObject alarmObj = marshalAlarm(ctx, alarm);
                    // The alarm wrapper is bound to this query's graph so topology objects reached
                    // from it are shared with the rest of the result.
                    results.add(alarmObj);
                    ((AlarmDataObjectAdapter) ((AdaptedDataObject) alarmObj).getAdapter()).setGraph(graph);
                }
                catch (TopologyObjectNotFoundException e) {
                    CAT.debug("Topology object not found. ", e);
                    //Object has been removed from the topology
                }
            } else if (ROOT_PATH_INCIDENT.equals(ctx.mPathElements[0].mName)) {
                assert ctx.mPathElements.length == 2;
                try {
                    Incident incident = mIncidentServiceMBean.getIncident(ctx.mPathElements[1].mName);
                    DataObject dataObj = marshalIncident(ctx, incident);
                    results.add(dataObj);
                }
                catch (IncidentNotFoundException e) {
                    CAT.debug("Incident not found. ", e);
                    //Object has been removed from the topology
                }
                catch (TopologyObjectNotFoundException e) {
                    CAT.debug("Topology object not found. ", e);
                }
            } else if (ROOT_PATH_PROBLEM_TICKETS.equals(ctx.mPathElements[0].mName)) {
                assert ctx.mPathElements.length == 2;
                ProblemTicket ticket = mIncidentServiceMBean.getProblemTicket(ctx.mPathElements[1].mName);
                try {
                    DataObject dataObj = marshalProblemTicket(ctx, ticket);
                    results.add(dataObj);
                }
                catch (TopologyObjectNotFoundException e) {
                    CAT.debug("Topology object not found. ", e);
                    //Object has been removed from the topology
                }
            } else if (ROOT_PATH_ROOT.equals(ctx.mPathElements[0].mName)) {
                results.add(getRootObject(ctx, graph));
            } else if (ROOT_PATH_ALL_TYPE_INSTANCES.equals(ctx.mPathElements[0].mName)) {
                assert ctx.mPathElements.length == 2;
                results.add(getAllTypeInstancesObject(ctx, ctx.mPathElements[1].mName, graph));
            } else if (ROOT_PATH_THRESHOLD.equals(ctx.mPathElements[0].mName)) {
                // Threshold paths carry five or six elements, parsed by processThresholdQuery.
                results.add(processThresholdQuery(ctx));
            } else if ("changeSummary".equals(ctx.mPathElements[0].mName)) {
                // Change summary and change group queries replace the result list with their own,
                // which may be empty and immutable.
                results = processChangeSummaryQuery(ctx);
            } else if ("changeGroup".equals(ctx.mPathElements[0].mName)) {
                results = processChangeGroupQuery(ctx);
            } else if ("anonymous".equals(ctx.mPathElements[0].mName)) {
                // Anonymous IDs, such as those wrapDataObject gives observed values, cannot be
                // resolved again.
                throw new RuntimeException("Anonymous object not reloadable");
            } else if (ctx.mPathElements.length == 1) {
                try {
                    TopologyObject obj = mTopologyService.getObject(ctx.mPathElements[0].mName);
                    results.add(getTopologyObject(ctx, obj, graph));
                } catch (TopologyObjectNotFoundException tonfe) {
                    CAT.log("unknownUniqueID", new Object[]{ctx.mPathElements[0].mName}, tonfe);
                }
            } else {
                // Unmatched multi-element roots fall through to plugged-in handlers; without one
                // the empty list is returned after a debug message.
                UIQueryHandler handler = mRegisteredHandlers.get(ctx.mPathElements[0].mName);
                if (handler != null) {
                    // Return the result of the handler
                    return handler.process(ctx);
                } else {
                    CAT.debug("Unknown query root path: " + ctx.mPathElements[0].mName);
                }
            }
        } else {
            results.add(getRootObject(ctx, graph));
        }
        return results;
    }

    /**
     * Builds a fresh Root data object whose RootHandler serves its properties for this context and
     * graph, under the unique ID /root.
     */
    private DataObject getRootObject(QueryContext ctx, TopologyGraph graph) {
        TopologyType rootType = mTopologyService.getType("Root");
        DataObject rootObj = getDataObject(ctx, rootType);
        ((DataObjectImpl) rootObj).setHandler(new RootHandler(ctx, mCallbackInterface, graph));
        rootObj.setUniqueId("/" + ROOT_PATH_ROOT);
        return rootObj;
    }

    /**
     * Callback for handlers listing a type's instances: Alarm, Incident and ProblemTicket come
     * from their services over the context window, with cached alarm wrappers copied before they
     * are handed out; AllTypeInstances gives one collection object for TopologyObject, or nothing
     * when disabled; any other name queries the topology and wraps each live object without a
     * graph.
     */
    public List<DataObject> getTypeInstances(Object context, String typeName, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);

        if ("Alarm".equals(typeName)) {
            return copyObjects(ctx, getAllAlarms(ctx.mFrom.getTime(), ctx.mTo.getTime()));
        } else if ("Incident".equals(typeName)) {
            return getAllIncidents(ctx.mFrom.getTime(), ctx.mTo.getTime());
        } else if ("ProblemTicket".equals(typeName)) {
            return getAllProblemTickets(ctx.mFrom.getTime(), ctx.mTo.getTime());
        } else if ("AllTypeInstances".equals(typeName)) {
            if (mEnableAllTypeInstancesQueries) {
                List<DataObject> results = new ArrayList<DataObject>();
                results.add(getAllTypeInstancesObject(ctx, "TopologyObject", new TopologyGraph(mCallbackInterface, ctx)));
                return results;
            } else {
                return Collections.emptyList();
            }
        } else {
            Collection<TopologyObject> objects = getObjectsOfType(typeName);
            List<DataObject> results = new ArrayList<DataObject>(objects.size());
            for (TopologyObject object : objects) {
                results.add(getTopologyObject(ctx, object, null));
            }
            return results;
        }
    }

    /**
     * Each incident or ticket is wrapped through wrapDataObject, which builds its own
     * default-source context rather than using the caller's.
     */
    private List<DataObject> getAllIncidents(long start, long end) {
        List<Incident> incidents = mIncidentServiceMBean.getIncidents(new Date(start), new Date(end));
        List<DataObject> dos = new ArrayList<DataObject>();
        for (Incident incident : incidents) {
            dos.add(wrapDataObject("Incident", incident));
        }
        return dos;
    }

    private List<DataObject> getAllProblemTickets(long start, long end) {
        List<ProblemTicket> problemTickets = mIncidentServiceMBean.getProblemTickets(new Date(start), new Date(end));
        List<DataObject> dos = new ArrayList<DataObject>();
        for (ProblemTicket problemTicket : problemTickets) {
            dos.add(wrapDataObject("ProblemTicket", problemTicket));
        }
        return dos;
    }


    /**
     * Runs a topology query for the type name; an unknown name or a query that fails verification
     * is logged once per message key and treated as no result. Each hit is reloaded by unique ID
     * so callers receive live objects instead of the detached copies the query returns.
     */
    public Collection<TopologyObject> getObjectsOfType(String typeName) {
        Collection<TopologyObject> objects;
        try {
            objects = mQueryService.queryTopologyObjects(typeName);
        } catch (IllegalArgumentException e) {
            CAT.logOnce("unknownTopologyType", new Object[]{typeName}, e);
            objects = Collections.emptyList();
        } catch (QueryVerificationException e) {
            CAT.logOnce("unknownTopologyType", new Object[]{typeName}, e);
            objects = Collections.emptyList();
        }
        if (objects == null || objects.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Return a live object instead of detached object from full query
            Collection<TopologyObject> results = new ArrayList<TopologyObject>(objects.size());
            for (TopologyObject object : objects) {
                results.add(mTopologyService.getObject(object.getUniqueId()));
            }
            return results;
        }
    }

    /**
     * Lists instances as of the context end by example: an empty shell of the type is matched
     * through findObjectsByExample. An unknown type or a type that cannot have a shell gives an
     * empty list, while a null match collection gives null.
     */
    public List<DataObject> getTopologyTypeInstances(Object context, String typeName, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyType type = mTopologyService.getType(typeName);
        if (type == null) {
            CAT.log("unknownTopologyType", new Object[]{typeName});
            return Collections.emptyList();
        }
        TopologyObject example;
        try {
            example = mTopologyService.getObjectShell(type);
        } catch (IllegalArgumentException iae) { // Assume cartridge queried a non topology type
            CAT.ignoreException("Query for non topology type", iae);
            return Collections.emptyList();
        }

        Collection<TopologyObject> objects = mTopologyService.findObjectsByExample(example, ctx.mTo);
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
     * Wraps the object with the given unique ID for the caller's context without a graph, so each
     * call yields a new wrapper.
     */
    @Override
    public TopologyObject getTopologyObject(Object ctx, String uniqueId) {
        return getTopologyObject(ctx, mTopologyService.getObject(uniqueId));
    }

    private TopologyObject getTopologyObject(Object ctx, TopologyObject topObj) {
        return getTopologyObject((QueryContext) ctx, topObj, null);
    }

    /**
     * With a graph, an existing wrapper for the same unique ID is returned, so cycles and shared
     * references resolve to one object. Otherwise an empty shell of the object's type gets a
     * TopologyObjectHandler over the live object, the context's data source stamps and the real
     * unique ID, and is recorded in the graph for later lookups.
     */
    private TopologyObject getTopologyObject(QueryContext ctx, TopologyObject topObj, TopologyGraph graph) {

        if (graph != null) {
            TopologyObject wrapper = graph.findObject(topObj.getUniqueId());
            if (wrapper != null) {
                return wrapper;
            }
        }

        TopologyObject wrapper = mTopologyService.getObjectShell(topObj.getType());

        TopologyObjectHandler topObjHandler = new TopologyObjectHandler(topObj, mCallbackInterface, ctx, graph);

        DataObjectImpl wrapperImpl = (DataObjectImpl) wrapper;
        wrapperImpl.setHandler(topObjHandler);
        wrapperImpl.setDataSourceType(ctx.mDataSourceType);
        wrapperImpl.setDataSourceId(ctx.mDataSourceID);
        wrapperImpl.setUniqueId(topObj.getUniqueId());

        if (graph != null) {
            graph.addObject(wrapper);
        }

        return wrapper;
    }

    /**
     * An effectiveTime of -1 asks for the current version; any other value is read as epoch
     * milliseconds for a historical lookup.
     */
    public TopologyObject lookupTopologyObject(String uniqueId, long effectiveTime) {
        if (effectiveTime == -1) {
            return mTopologyService.getObject(uniqueId, TopologyServiceMBean.EFFECTIVE_DATE_CURRENT);
        } else {
            return mTopologyService.getObject(uniqueId, new Timestamp(effectiveTime));
        }
    }

    private DataObjectImpl getDataObject(QueryContext ctx, String typeName) {
        return getDataObject(ctx, mTopologyService.getType(typeName));
    }

    /**
     * Creates a plain data object of the type and stamps the context's data source type and ID on
     * it.
     */
    DataObjectImpl getDataObject(QueryContext ctx, TopologyType type) {
        DataObjectImpl objImpl = (DataObjectImpl) mTopologyService.createDataObject(type);
        objImpl.setDataSourceType(ctx.mDataSourceType);
        objImpl.setDataSourceId(ctx.mDataSourceID);
        return objImpl;
    }

    /**
     * Creates a transient data object whose values come from the adapter, stamped with the
     * context's data source.
     */
    DataObjectImpl getDataObject(QueryContext ctx, TopologyType type, DataObjectAdapter adapter) {
        DataObjectImpl objImpl = (DataObjectImpl) mTopologyService.createTransientDataObject(type, adapter);
        objImpl.setDataSourceType(ctx.mDataSourceType);
        objImpl.setDataSourceId(ctx.mDataSourceID);
        return objImpl;
    }

    /**
     * Creates an object without data source stamps; with an earliest date it gets an
     * EarliestDateHandler holding that date.
     */
    public DataObject createDataObject(TopologyType type, Date earliestDate) {
        DataObjectImpl objImpl = (DataObjectImpl) mTopologyService.createDataObject(type);
        if (earliestDate != null) {
            objImpl.setHandler(new EarliestDateHandler(earliestDate));
        }
        return objImpl;
    }

    /**
     * Normalizes script or query results under a fresh default-source context spanning timeRange,
     * or all time when it is null, with one new graph shared across all values so repeated objects
     * map to one wrapper.
     */
    public List<Object> processCustomQueryResults(SpecificTimeRange timeRange, Object queryResults) {
        QueryContext ctx = createQueryContext(timeRange != null ? timeRange.getStart() : null, timeRange != null ? timeRange.getEnd() : null,
                timeRange != null ? (int) timeRange.getGranularity() : 0,
                "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);
        TopologyGraph graph = new TopologyGraph(mCallbackInterface, ctx);
        return processCustomQueryResults(graph, ctx, queryResults);
    }

    /**
     * A collection is mapped element by element into a new list, a single value becomes an
     * immutable one-element list, and null becomes the immutable empty list.
     */
    private List<Object> processCustomQueryResults(final TopologyGraph graph, final QueryContext ctx, final Object queryResults) {
        if (queryResults instanceof Collection<?>) {
            List<Object> result = new ArrayList<Object>();
            for (Object queryResult : ((Collection<?>) queryResults)) {
                result.add(processCustomQueryResultValue(graph, ctx, queryResult, null));
            }
            return result;
        } else if (queryResults != null) {
            return Collections.singletonList(processCustomQueryResultValue(graph, ctx, queryResults, null));
        } else {
            return Collections.EMPTY_LIST;
        }
    }


    /**
     * Normalizes one value: topology objects not already wrapped by a TopologyObjectHandler are
     * wrapped through the graph, falling back to the raw object if wrapping throws; alarm adapters
     * are copied and bound to the graph; data holders with the UITransientDataHolder annotation
     * are rebuilt with normalized contents; other values pass through.
     */
    private Object processCustomQueryResultValue(final TopologyGraph graph, final QueryContext ctx, Object value, List<DataObject> path) {
        if (value instanceof TopologyObject) {
            if (!(value instanceof DataObjectImpl) || !(((DataObjectImpl) value).getHandler() instanceof TopologyObjectHandler)) {
                try {
                    return getTopologyObject(ctx, (TopologyObject) value, graph);
                } catch (RuntimeException e) {
                    CAT.ignoreException("Failed to wrap topology object", e);
                    return value;
                }
            }
        } else if (value instanceof AdaptedDataObject) {
            AdaptedDataObject dataObj = (AdaptedDataObject) value;
            if (dataObj.getAdapter() instanceof AlarmDataObjectAdapter) {
                AlarmDataObjectAdapter adapter = new AlarmDataObjectAdapter((AlarmDataObjectAdapter) dataObj.getAdapter());
                adapter.setGraph(graph);
                return mTopologyService.createTransientDataObject(dataObj.getType(), adapter);
            }
        } else if (value instanceof DataObject) {
            // We need to go through the elements of the data object to see if they need to be normalized.
            DataObject dataObj = (DataObject) value;
            if (TopologyHelper.getBooleanAnnotation(mUITransientDataHolderAnnot, dataObj.getType(), true)) {
                if (path == null) {
                    path = new ArrayList<DataObject>(4);
                }
                // A holder already on the current path is returned unprocessed, breaking reference
                // cycles; the entry is popped afterwards so sibling branches may still process the
                // same holder.
                if (!path.contains(dataObj)) {
                    path.add(dataObj);
                    value = processDataObject(graph, ctx, dataObj, path);
                    path.remove(path.size() - 1);
                }
            }
        }
        return value;
    }

    /**
     * Holders backed by an adapter or handler cannot be rebuilt property by property, so they are
     * logged once per type and returned as is. Otherwise a new object of the same type receives
     * every property normalized, many-valued ones element by element in order.
     */
    private DataObject processDataObject(TopologyGraph graph, QueryContext ctx, DataObject dataObj, List<DataObject> path) {
        if (dataObj instanceof AdaptedDataObject || ((DataObjectImpl) dataObj).getHandler() != null) {
            CAT.logOnce("dataHolderHasHandler", new Object[]{dataObj.getType().getName()});
            return dataObj;
        }
        DataObject processedObj = mTopologyService.createDataObject(dataObj.getType());
        for (Property prop : dataObj.getType().getProperties()) {
            if (prop.isMany()) {
                List<Object> vals = dataObj.getList(prop);
                List<Object> processedVals = processedObj.getList(prop);
                for (int i = 0; i < vals.size(); ++i) {
                    Object val = vals.get(i);
                    Object processedVal = processCustomQueryResultValue(graph, ctx, val, path);
                    processedVals.add(processedVal);
                }
            } else {
                Object val = dataObj.get(prop);
                Object processedVal = processCustomQueryResultValue(graph, ctx, val, path);
                processedObj.set(prop, processedVal);
            }
        }
        return processedObj;
    }

    /**
     * Normalizes a property value under a context derived for timeRange, using the caller's graph;
     * a single input gives the single normalized value, or the input itself if nothing came back,
     * while a collection gives the list.
     */
    public Object processPropertyValue(Object context, final TopologyGraph graph, Object value, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        List<Object> results = processCustomQueryResults(graph, ctx, value);
        if (!(value instanceof Collection<?>)) {
            return results.isEmpty() ? value : results.get(0);
        } else {
            return results;
        }
    }

    /**
     * An observation-typed property yields an Observation object named after the property when a
     * latest value exists, an Alarm-typed property yields its object's alarms in the window
     * through the cache, and anything else, or a missing object, yields null.
     */
    public Object evaluateProperty(Object context, String uniqueId, String propertyName, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj;
        try {
            topObj = mTopologyService.getObject(uniqueId);
        } catch (TopologyObjectNotFoundException tonfe) {
            CAT.ignoreException(tonfe.toString(), tonfe);
            return null;
        }
        TopologyProperty prop = topObj.getType().getProperty(propertyName);

        Object result = null;
        if (mObservationType.isAssignableFrom(prop.getType())) {
            ObservedValue latestVal = mDataService.retrieveLatestValue(topObj, propertyName);
            if (latestVal != null) {
                DataObject obs = getDataObject(ctx, prop.getTopologyType());
                obs.setString("name", prop.getName());
                // The ID /observations/<uniqueId>/<property> routes a later resolve of this object
                // to processObservationQuery.
                String uniqueID = "/" + ROOT_PATH_OBSERVATION + "/" + uniqueId + "/" + prop.getName();
                obs.setString("uniqueId", uniqueID);
                ((DataObjectImpl) obs).setHandler(new ObservationHandler(mCallbackInterface, ctx, uniqueId, prop.getName()));
                result = obs;
            }
        } else if ("Alarm".equals(prop.getType().getName())) {
            result = getAlarms(ctx.mFrom.getTime(), ctx.mTo.getTime(), uniqueId);
        }
        return result;
    }

    @Override
    public DataObject getObservationLatest(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {

        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj = mTopologyService.getObject(uniqueId);
        TopologyProperty prop = topObj.getType().getProperty(observation);
        ObservedValue current = mDataService.retrieveLatestValue(topObj, observation);
        if (current != null) {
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
            // The value type is the declared type of the observation type's current property, so
            // latest, period, current and history values all share it.
            TopologyType valueType = (TopologyType) ((Property) prop.getTopologyType().getProperty("current")).getType();
            DataObject obs = marshalObservedValue(ctx, valueType, current, "/" + ROOT_PATH_OBSERVATION + "/" + uniqueId + "/" + observation + "/" + "latest", thresholdHandler, baselineHandler);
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
     * Wraps one value in a transient object of valueType through an adapter holding the ID and the
     * handlers, either of which may be null.
     */
    private DataObject marshalObservedValue(QueryContext ctx, TopologyType valueType, ObservedValue obsVal, String uniqueID, ThresholdHandler thresholdHandler, BaselineHandler baselineHandler) {
        ObservedValueDataObjectAdapter adapter = new ObservedValueDataObjectAdapter(obsVal, uniqueID, thresholdHandler, baselineHandler);
        return getDataObject(ctx, valueType, adapter);
    }

    /**
     * Fetches values for the window at the context's granularity, extends them to the range end
     * when a baseline exists and extrapolation is enabled, thins them when the caller caps the
     * point count and no granularity was applied, then wraps each with shared threshold and
     * baseline handlers.
     */
    public List<DataObject> getObservationHistory(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj = mTopologyService.getObject(uniqueId);
        List<ObservedValue> historyVals = mDataService.retrieve(topObj, observation, ctx.mFrom, ctx.mTo, ctx.mGranularity);

        BaselineAccessorWrapper<BaselineDataAccessor> bda = mBaselineManager.getBaselineDataAccessor(topObj, observation);
        if (bda != null && mExtrapolateInRawTimeRanges) {
            // With a baseline present, extend the values up to the end of the time range.
            historyVals = DataAggregationHelper.addExtrapolatingDataPoints(ctx.mTo, historyVals, mCanonicalFactory);
        }

        // If the number of data points exceeds the max, reduce them here. If there is a granularity, the data has
        // already been reduced.
        if (ctx.mGranularity <= 0 && timeRange != null && timeRange.getMaxNumberOfPoints() > 0 && historyVals.size() > timeRange.getMaxNumberOfPoints()) {
            // For example 1200 raw points with a cap of 500 and granularity 0 go to
            // reduceDataPoints with 500; with granularity 60000 the cap is not applied here.
            historyVals = ObservationHelper.reduceDataPoints(historyVals, timeRange.getMaxNumberOfPoints(), mCanonicalFactory);
        }

        TopologyProperty prop = topObj.getType().getProperty(observation);

        return marshalHistory(ctx, topObj, prop, historyVals, bda);
    }


    /**
     * Creates calibration data over the context window, with the window length as its third
     * argument (from 1000 to 4000 gives 3000), and lets the calibration accessor fill it; without
     * an accessor, or when filling throws, the unfilled object is returned and the failure logged.
     */
    public CalibrationData getObservationCalibration(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj = mTopologyService.getObject(uniqueId);
        BaselineAccessorWrapper<CalibrationDataAccessor> cda = mBaselineManager.getCalibrationDataAccessor(topObj, observation);
        CalibrationData data = new CalibrationData(ctx.mFrom.getTime(), ctx.mTo.getTime(), ctx.mTo.getTime() - ctx.mFrom.getTime());
        if (cda != null) {
            try {
                cda.getAccessor().retrieveCalibrationData(data);
            } catch (Exception ex) {
                CAT.log("retrieveCalibrationDataFailed", new Object[]{topObj, observation, cda.getEngineName()}, ex);
            }
        }
        return data;
    }

    /**
     * One threshold handler and one baseline handler serve the whole list and receive it at the
     * end. Each value's ID is the shared prefix truncated back to its length plus the index,
     * giving /observations/<id>/<prop>/history/0, then /1 and so on.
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
        TopologyType valueType = (TopologyType) ((Property) prop.getTopologyType().getProperty("current")).getType();
        StringBuilder uniqueIdPrefix = new StringBuilder();
        uniqueIdPrefix.append("/").append(ROOT_PATH_OBSERVATION).append("/").append(topObj.getUniqueId()).append("/").append(prop.getName()).append("/").append(OBS_PATH_HISTORY).append("/");
        int prefixLength = uniqueIdPrefix.length();
        for (int i = 0; i < historyVals.size(); ++i) {
            ObservedValue value = historyVals.get(i);
            uniqueIdPrefix.setLength(prefixLength);
            uniqueIdPrefix.append(i);
            DataObject obsVal = marshalObservedValue(ctx, valueType, value, uniqueIdPrefix.toString(), thresholdHandler, baselineHandler);
            history.add(obsVal);
        }
        if (thresholdHandler != null) {
            thresholdHandler.setValues(history);
        }
        if (baselineHandler != null) {
            baselineHandler.setValues(history);
        }
        return history;
    }

    /**
     * Fetches bound values from mFrom to one millisecond past mTo, so a window ending at 5000 is
     * requested up to 5001, then builds threshold values per timestamp; a retrieval failure is
     * logged and gives an empty list.
     */
    public List<List<DataObject>> getThresholds(Object context, Threshold threshold, String uniqueId, List<Date> timestamps) {
        QueryContext ctx = (QueryContext) context;
        TopologyObject topObj = mTopologyService.getObject(uniqueId);
        List<ThresholdBoundValue> bounds;
        try {
            bounds = mThresholdService.getThresholdValues(threshold, topObj, ctx.mFrom, new Timestamp(ctx.mTo.getTime() + 1), ctx.mGranularity);
        } catch (RuntimeException e) {
            CAT.log("errorRetrievingThresholdValues", new Object[]{threshold}, e);
            return Collections.emptyList();
        }
        return getThresholds(ctx, threshold, uniqueId, timestamps, bounds);
    }

    /**
     * Bounds are an ordered list of edges where each edge with a state opens a band that ends at
     * the next edge, and the last edge only closes one. Per timestamp each band's edge values are
     * looked up; if they equal the previous timestamp's they reuse its object, otherwise a new
     * ThresholdValue with lower and upper Bound children is built.
     */
    private List<List<DataObject>> getThresholds(QueryContext ctx, Threshold threshold, String uniqueId, List<Date> timestamps, List<ThresholdBoundValue> bounds) {
        List<List<DataObject>> results = new ArrayList<List<DataObject>>();

        // We need to know which bounds don't have values so that we can exclude them from the values
        int numThresholds = 0;
        // Counts the bands, one per stateful edge before the last; the count sizes the list
        // capacity and the undefined flags.
        for (int j = 0; j < bounds.size() - 1; ++j) {
            ThresholdBoundValue bound = bounds.get(j);
            if (bound.getState() != null) {
                ++numThresholds;
            }
        }
        // A band is flagged when either of its edges has no value at any of the requested
        // timestamps; flagged bands are removed from the lists at the end.
        boolean[] undefinedBounds = new boolean[numThresholds];

        for (int i = 0; i < timestamps.size(); ++i) {
            Date timestamp = timestamps.get(i);
            // Each timestamp starts with the previous timestamp's list; it is copied on the first
            // changed band so the earlier timestamp's entries stay as they were.
            boolean uniqueList = false;
            List<DataObject> thresholds;
            if (i > 0) {
                thresholds = results.get(i - 1);
            } else {
                thresholds = new ArrayList<DataObject>(numThresholds);
                uniqueList = true;
            }
            int thresholdIndex = 0;
            for (int j = 0; j < bounds.size() - 1; ++j) {
                ThresholdBoundValue bound = bounds.get(j);
                if (bound.getState() != null) {
                    double lowerBound = getThresholdBound(bound, timestamp);
                    double upperBound = getThresholdBound(bounds.get(j + 1), timestamp);
                    if (Double.isNaN(lowerBound) || Double.isNaN(upperBound)) {
                        // undefined band
                        undefinedBounds[thresholdIndex] = true;
                    }
                    DataObject previousValue;
                    if (i > 0) {
                        previousValue = results.get(i - 1).get(thresholdIndex);
                    } else {
                        previousValue = null;
                    }
                    if (previousValue != null) {
                        if (!isEqual(previousValue.getDataObject("lowerBound"), lowerBound) || !isEqual(previousValue.getDataObject("upperBound"), upperBound)) {
                            previousValue = null;
                        }
                    }
                    if (previousValue == null) {
                        if (!uniqueList) {
                            thresholds = new ArrayList<DataObject>(thresholds);
                            uniqueList = true;
                        }
                        DataObject thresholdValue = getDataObject(ctx, "ThresholdValue");
                        // IDs follow /threshold/<thresholdID>/<object>/<state>/<millis>, which
                        // processThresholdQuery parses back; threshold T, object h1 and state s2
                        // at 5000 give /threshold/T/h1/s2/5000.
                        thresholdValue.setUniqueId("/" + ROOT_PATH_THRESHOLD + "/" + threshold.getID() + "/" + uniqueId + "/" + bound.getState().getUniqueId() + "/" + timestamp.getTime());
                        DataObject lower = getDataObject(ctx, "Bound");
                        lower.setUniqueId(thresholdValue.getUniqueId() + "/" + PATH_THRESHOLD_LOWER);
                        if (!Double.isNaN(lowerBound)) {
                            lower.set("value", lowerBound);
                        }
                        // The lower bound is marked exclusive when its own edge is not inclusive,
                        // and the upper bound exclusive when the next edge is inclusive.
                        lower.set("exclusive", !threshold.getBounds().get(j).isInclusive());
                        thresholdValue.set("lowerBound", lower);
                        DataObject upper = getDataObject(ctx, "Bound");
                        upper.setUniqueId(thresholdValue.getUniqueId() + "/" + PATH_THRESHOLD_UPPER);
                        if (!Double.isNaN(upperBound)) {
                            upper.set("value", upperBound);
                        }
                        upper.set("exclusive", threshold.getBounds().get(j + 1).isInclusive());
                        thresholdValue.set("upperBound", upper);
                        thresholdValue.set("state", bound.getState());
                        // The first timestamp appends bands in order; later timestamps replace the
                        // changed band's slot in their copied list.
                        if (thresholdIndex >= thresholds.size()) {
                            thresholds.add(thresholdValue);
                        } else {
                            thresholds.set(thresholdIndex, thresholdValue);
                        }
                    }
                    ++thresholdIndex;
                }
            }
            results.add(thresholds);
        }
        // Now, we need to remove all of the entries that that have an undefined value in them.
        for (List<DataObject> boundValues : results) {
            // Lists shorter than the flag array are skipped; flagged indexes are removed from the
            // highest down so lower indexes stay valid.
            if (boundValues.size() < undefinedBounds.length) {
                continue;
            }
            for (int i = undefinedBounds.length - 1; i >= 0; --i) {
                if (undefinedBounds[i]) {
                    boundValues.remove(i);
                }
            }
        }

        return results;
    }

    /**
     * Returns the value of the range containing the timestamp, start inclusive and end exclusive,
     * or NaN when none does; ranges [0,100) and [100,200) give the second range's value at 100.
     */
    private double getThresholdBound(ThresholdBoundValue boundValue, Date timestamp) {
        for (DateRangedValue value : boundValue.getValues()) {
            if (timestamp.getTime() >= value.getStartTime() && timestamp.getTime() < value.getEndTime()) {
                return ((Number) value.getValue()).doubleValue();
            }
        }
        return Double.NaN;
    }

    /**
     * NaN matches a Bound whose value was never set, since NaN values are not stored in it; any
     * other value compares by exact double equality.
     */
    private boolean isEqual(DataObject boundObj, double boundVal) {
        if (Double.isNaN(boundVal)) {
            return !boundObj.isSet("value");
        } else {
            return boundObj.getDouble("value") == boundVal;
        }
    }

    /**
     * Wraps one aggregate over the context window with threshold and baseline handlers under ID
     * .../period, or returns null when the data service has no aggregate.
     */
    public DataObject getObservationPeriod(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj = mTopologyService.getObject(uniqueId);

        ObservedValue agg = mDataService.retrieveAggregate(topObj, observation, ctx.mFrom, ctx.mTo);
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
            String uniqueID = "/" + ROOT_PATH_OBSERVATION + "/" + uniqueId + "/" + observation + "/" + "period";
            TopologyType valueType = (TopologyType) ((Property) (((Property) topObj.getTopologyType().getProperty(observation)).getType()).getProperty("current")).getType();
            DataObject obs = marshalObservedValue(ctx, valueType, agg, uniqueID, thresholdHandler, baselineHandler);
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
     * Takes the last value at or before mTo and returns it only when it reaches into the window
     * and, for ranges ending near the clock, is still fresh.
     */
    public DataObject getObservationCurrent(Object context, String uniqueId, String observation, SpecificTimeRange timeRange) {
        QueryContext ctx = getQueryContext(context, timeRange);
        TopologyObject topObj = mTopologyService.getObject(uniqueId);
        List<ObservedValue> vals = mDataService.retrieveLastNValues(topObj, observation, 1, ctx.mTo);

        if (!vals.isEmpty()) {
            ObservedValue val = vals.get(0);
            // With a window of 10000 to 20000, a last value whose period ended at 9000 gives null.
            if (val.getPeriodEnd() < ctx.mFrom.getTime()) {
                // The value returned is before the time range
                return null;
            }

            // When mTo equals the clock, ObservationHelper.isFresh decides with mFreshnessFactor;
            // when mTo is 120000 ms in the past the check is skipped, since 120000 is not below
            // 60000.
            long currentTime = System.currentTimeMillis();

            //  Only do freshness calculation if the end of the time range is within this delta of the current time
            if (Math.abs(currentTime - ctx.mTo.getTime()) < CURRENT_TIME_DELTA && !ObservationHelper.isFresh(val, currentTime, mFreshnessFactor)) {
                return null;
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
            String uniqueID = "/" + ROOT_PATH_OBSERVATION + "/" + uniqueId + "/" + observation + "/" + "current";
            TopologyType valueType = (TopologyType) ((Property) (((Property) topObj.getTopologyType().getProperty(observation)).getType()).getProperty("current")).getType();
            DataObject obs = marshalObservedValue(ctx, valueType, val, uniqueID, thresholdHandler, baselineHandler);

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
     * Builds an observation outside any query: a default-source, all-time context, the property's
     * type, attachment to obj under prop, the ID /observations/<id>/<prop>, history wrapped with
     * threshold and baseline handlers, and latest set from the last history entry.
     */
    public DataObject produceObservation(TopologyObject obj, TopologyProperty prop, List<ObservedValue> vals) {
        QueryContext ctx = createQueryContext(null, null, 0, "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);
        DataObjectImpl metric = getDataObject(ctx, prop.getType().getName());
        metric.setContainer(obj, prop);
        metric.setName(prop.getName());
        metric.setUniqueId("/" + ROOT_PATH_OBSERVATION + "/" + obj.getUniqueId() + "/" + prop.getName());

        BaselineAccessorWrapper<BaselineDataAccessor> bda = mBaselineManager.getBaselineDataAccessor(obj, prop.getName());
        List<DataObject> history = metric.getList("history");
        history.addAll(marshalHistory(ctx, obj, prop, vals, bda));
        // An empty vals list leaves history empty, and no latest value is set then.
        if (!history.isEmpty()) {
            // latest receives a copy so it is a separate object from the last history element.
            metric.set("latest", copyObject(ctx, history.get(history.size() - 1)));
        }
        return metric;
    }

    /**
     * Builds an anonymous observation from preloaded values without handlers: history entries get
     * IDs <anonymousId>/0, /1 and so on, period is the aggregate of all values, latest is the last
     * value, and current is that value again only when it is recent relative to endTime.
     */
    public DataObject produceObservation(DataObject obj, TopologyProperty prop, long startTime, long endTime, List<ObservedValue> vals) {
        QueryContext ctx = createQueryContext(null, null, 0, "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);
        DataObjectImpl obs = (DataObjectImpl) mTopologyService.createAnonymousDataObject((TopologyType) prop.getType());
        obs.setContainer(obj, prop);
        obs.setName(prop.getName());
        TopologyType valueType = (TopologyType) ((Property) prop.getTopologyType().getProperty("current")).getType();
        StringBuilder uniqueIdPrefix = new StringBuilder(obs.getUniqueId()).append('/');
        int prefixLength = uniqueIdPrefix.length();
        List<DataObject> history = (List<DataObject>) obs.get("history");
        for (int i = 0; i < vals.size(); ++i) {
            ObservedValue value = vals.get(i);
            uniqueIdPrefix.setLength(prefixLength);
            uniqueIdPrefix.append(i);
            DataObject obsVal = marshalObservedValue(ctx, valueType, value, uniqueIdPrefix.toString(), null, null);
            history.add(obsVal);
        }
        if (vals.size() > 0) {
            CanonicalFactory factory = mDataService.getCanonicalFactory();
            ObservedValue aggregate;
            // The first value's type picks the aggregation helper for all values: metric summaries
            // go through MetricHelper, anything else through ObservationHelper.
            if (vals.get(0).getValue() instanceof MetricSummary) {
                aggregate = MetricHelper.aggregate(null, null, vals, factory);
            } else {
                aggregate = ObservationHelper.aggregate(null, null, vals, factory);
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
            // With a sampled period of 60000, a latest period end of 1000000 and endTime 1150000,
            // the gap 150000 is below 180000, so current is set.
            if (endTime - latestVal.getPeriodEnd() < DEFAULT_FRESHNESS_FACTOR * latestVal.getSampledPeriod()) {
                obs.set("current", marshalObservedValue(ctx, valueType, latestVal, uniqueIdPrefix.toString(), null, null));
            }
        }
        return obs;
    }

    /**
     * Without a range the window is the last hour, 3600000 ms back from now; a null uniqueId lists
     * every alarm in the window, otherwise only that object's alarms.
     */
    @Override
    public List<DataObject> getAlarms(String uniqueId, SpecificTimeRange timeRange) {
        long endTime = timeRange != null ? timeRange.getEnd().getTime() : System.currentTimeMillis();
        long startTime = timeRange != null ? timeRange.getStart().getTime() : endTime - 3600000;
        if (uniqueId == null) {
            return getAllAlarms(startTime, endTime);
        } else {
            return getAlarms(startTime, endTime, uniqueId);
        }
    }

    public List<DataObject> getAlarms(String uniqueId, long startTime, long endTime) {
        if (uniqueId == null) {
            return getAllAlarms(startTime, endTime);
        } else {
            return getAlarms(startTime, endTime, uniqueId);
        }
    }

    private List<DataObject> getAlarms(long startTime, long endTime, String uniqueId) {
        AlarmQueryResult queryResult = getAlarmsQueryResult(startTime, endTime);
        return queryResult.getAlarms(startTime, endTime, uniqueId);
    }

    private List<DataObject> getAllAlarms(long startTime, long endTime) {
        AlarmQueryResult queryResult = getAlarmsQueryResult(startTime, endTime);
        return queryResult.getAllAlarms(startTime, endTime);
    }

    /**
     * Picks the cache entry for the slice containing endTime and rebuilds it when missing,
     * narrower than the requested duration, or flagged for requery; the check is repeated under a
     * striped lock so concurrent callers build one slice once. With a 3600000 ms span and endTime
     * 7300000, the slice is 2 and so is the lock; a later two-hour query in slice 2 replaces an
     * entry built for one hour.
     */
    private AlarmQueryResult getAlarmsQueryResult(long startTime, long endTime) {
        // Long division to get timeslice, which of mAlarmCacheDuration long duration timeslices this query falls into
        long timeslice = endTime / mAlarmCacheDuration;
        long duration = endTime - startTime;
        boolean forceRefresh = mAlarmUpdateStatus != null && mAlarmUpdateStatus.shouldRequeryAlarms();
        AlarmQueryResult queryResult = mAlarmQueryResults.get(timeslice);
        if (queryResult == null || queryResult.getDuration() < duration || forceRefresh) {
            Lock l = mAlarmQueryResultLocks[(int) (timeslice % NUM_ALARM_QUERY_LOCKS)];
            l.lock();
            try {
                queryResult = mAlarmQueryResults.get(timeslice);
                if (queryResult == null || queryResult.getDuration() < duration || forceRefresh) {
                    queryResult = new AlarmQueryResult(startTime, endTime);
                    mAlarmQueryResults.put(timeslice, queryResult);
                }
            } finally {
                l.unlock();
            }
        }

        // Each lookup refreshes the idle timestamp that performEviction compares against.
        queryResult.updateLastAccessed();

        return queryResult;
    }


    /**
     * Alarms for one timeslice, marshalled once and indexed by alarm ID in fetch order and by
     * topology object unique ID. Filtering runs under the read lock and notification updates under
     * the write lock, so a filter never sees a half-applied batch; the maps are built before
     * getAlarmsQueryResult publishes the entry.
     */
    private class AlarmQueryResult {
        private QueryContext mQueryContext;

        private long mStartTime;

        private long mEndTime;

        private long mDuration;

        private Map<String, DataObject> mAlarms;

        private Map<String, List<DataObject>> mAlarmsByObject;

        private ReadWriteLock mRWLock;

        /**
         * Wall-clock time of the last lookup, read by performEviction.
         */
        private long mLastAccessed;

        /**
         * The cached window is widened to cover the whole timeslice, plus the query duration
         * before the slice start. For example, with duration 300000, endTime 1000000 and a 3600000
         * span, the slice is 3, mStartTime is 900000 - 3600000 = -2700000, and mEndTime is
         * 1200000. Later notifications are matched against this wider window. The initial fetch
         * starts at the widened mStartTime and ends at the caller's endTime.
         */
        public AlarmQueryResult(long startTime, long endTime) {
            mQueryContext = createQueryContext(new Timestamp(startTime), new Timestamp(endTime), 0, "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);
            mLastAccessed = System.currentTimeMillis();
            mRWLock = new ReentrantReadWriteLock();
            // Normalize startTime to mAlarmCacheDuration long duration timeslices
            long timeslice = endTime / mAlarmCacheDuration;
            mDuration = endTime - startTime;
            mStartTime = (timeslice * mAlarmCacheDuration) - mDuration;
            mEndTime = (timeslice + 1) * mAlarmCacheDuration;
            List<Alarm> alarms;
            try {
                // If the fetch fails, the result becomes empty maps and its duration is marked
                // so that the next query for the slice rebuilds it.
                alarms = mAlarmServiceMBean.getAlarms(new Timestamp(mStartTime), mQueryContext.mTo);
            } catch (RuntimeException e) {
                CAT.errorUnexpected("Failed to retrieve alarms.", e);
                mAlarms = new LinkedHashMap<String, DataObject>(4);
                mAlarmsByObject = new HashMap<String, List<DataObject>>(4);
                mDuration = -1;
                return;
            }
            mAlarms = new LinkedHashMap<String, DataObject>(alarms.size());

            // Alarms whose topology object cannot be found are left out of the cache.
            for (Alarm alarm : alarms) {
                try {
                    mAlarms.put(alarm.getID(), marshalAlarm(mQueryContext, alarm));
                } catch (TopologyObjectNotFoundException e) {
                    CAT.debug("Topology object not found. ", e);
                    //Object has been removed from the topology
                }
            }
            mAlarmsByObject = new HashMap<String, List<DataObject>>(4);
            // The per-object index is built from the marshalled wrappers, keyed by the unique ID
            // of the topology object each alarm resolved to.
            for (DataObject alarm : mAlarms.values()) {
                String uniqueId = ((AlarmDataObjectAdapter) ((AdaptedDataObject) alarm).getAdapter()).getTopologyObject().getUniqueId();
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
         * Keeps alarms created at or before endTime that are still active or were cleared at or
         * after startTime, so they overlap the window; for 1000 to 2000 an alarm created at 500
         * and cleared at 1500 stays, one cleared at 900 goes. A null collection, as for an object
         * without alarms, gives an empty list.
         */
        private List<DataObject> filter(long startTime, long endTime, Collection<DataObject> alarms) {
            if (alarms == null) {
                return Collections.emptyList();
            }
            Lock l = mRWLock.readLock();
            l.lock();
            try {
                List<DataObject> results = new ArrayList<DataObject>(alarms.size());
                for (DataObject alarm : alarms) {
                    Alarm alarmObj = ((AlarmDataObjectAdapter) ((AdaptedDataObject) alarm).getAdapter()).getAlarm();

                    if (alarmObj.getCreatedTime().getTime() <= endTime && (!alarmObj.getIsCleared() || alarmObj.getClearedTime().getTime() >= startTime)) {
                        results.add(alarm);
                    }
                }
                return results;
            } finally {
                l.unlock();
            }
        }

        /**
         * Each changed alarm overlapping this entry's widened window is re-marshalled and stored
         * under its ID, keeping its original position in the insertion-ordered map, and appended
         * to the list under its topology object ID. Alarms outside the window or on a missing
         * object are skipped.
         */
        public void updateResults(Collection<Alarm> alarms) {
            Lock l = mRWLock.writeLock();
            l.lock();
            try {
                for (Alarm alarm : alarms) {
                    try {
                        if (alarm.getCreatedTime().getTime() <= mEndTime && (!alarm.getIsCleared() || alarm.getClearedTime().getTime() >= mStartTime)) {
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
                    } catch (TopologyObjectNotFoundException e) {
                        CAT.ignoreException("Topology object not found. ", e);
                    }
                }
            } finally {
                l.unlock();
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
     * Unwraps bridged notifications first, then pushes single alarms or delayed batches into every
     * cached slice, and forwards type add or delete events for ModelRoot subtypes to
     * handleModelRootChange; other notifications are ignored.
     */
    @Override
    public void handleNotification(Notification notification, Object handback) {
        if (notification instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification) notification).getWrapNotification();
        }

        if (notification instanceof AlarmNotification) {
            for (AlarmQueryResult queryResult : mAlarmQueryResults.values()) {
                queryResult.updateResults(Collections.singletonList(((AlarmNotification) notification).getAlarm()));
            }
        } else if (notification instanceof DelayedAlarmsNotification) {
            for (AlarmQueryResult queryResult : mAlarmQueryResults.values()) {
                queryResult.updateResults(((DelayedAlarmsNotification) notification).getAlarms());
            }
        } else if (notification instanceof TopologyTypeChangeNotification && ("topology.type.add".equals(notification.getType()) || "topology.type.delete".equals(notification.getType())) &&
                mModelRootType.isAssignableFrom((TopologyType) notification.getUserData())) {
            handleModelRootChange((TopologyTypeChangeNotification) notification);
        }
    }

    /**
     * Drops cache entries idle since before the cut-off, then lets the prepared query factory
     * evict its own entries; a period of 300 puts the cut-off 300000 ms before now. Removing while
     * iterating is allowed because the map is a ConcurrentHashMap.
     */
    private void performEviction() {
        long lastAccessedCutOff = System.currentTimeMillis() - mTimer.getTimerPeriod() * 1000L;
        for (Map.Entry<Long, AlarmQueryResult> entry : mAlarmQueryResults.entrySet()) {
            if (entry.getValue().getLastAccessed() < lastAccessedCutOff) {
                mAlarmQueryResults.remove(entry.getKey());
            }
        }
        mPreparedQueryFactory.performEviction();
    }

    /**
     * Empties only the alarm cache; enumerations and prepared queries are kept.
     */
    @Override
    public void clearCaches() {
        mAlarmQueryResults.clear();
    }

    /**
     * Copies each object for the caller, skipping those whose topology object has vanished; an
     * empty input gives an immutable empty list.
     */
    public List<DataObject> copyObjects(Object context, List<DataObject> objs) {
        QueryContext ctx = (QueryContext) context;
        if (objs.isEmpty()) {
            return Collections.emptyList();
        }

        List<DataObject> results = new ArrayList<DataObject>();
        for (DataObject object : objs)
        {
            try {
                results.add(copyObject(ctx, (DataObjectImpl) object));
            } catch (TopologyObjectNotFoundException tonfe) {
                CAT.ignoreException("Object not found.", tonfe);
            }
        }

        return results;
    }

    public DataObject copyObject(Object context, DataObject obj) {
        QueryContext ctx = (QueryContext) context;

        return copyObject(ctx, (DataObjectImpl) obj);
    }

    /**
     * Alarms get a new transient object over a copied adapter, so binding a graph to the copy
     * leaves the cached wrapper unchanged; everything else is deep-copied by ObjectCloner.
     */
    private DataObjectImpl copyObject(QueryContext ctx, DataObjectImpl obj) {
        TopologyType objType = obj.getType();
        if (mAlarmType.isAssignableFrom(objType)) {
            return (DataObjectImpl) mTopologyService.createTransientDataObject(obj.getType(), new AlarmDataObjectAdapter((AlarmDataObjectAdapter) ((AdaptedDataObject) obj).getAdapter()));
        } else {
            return (DataObjectImpl) ObjectCloner.deepCopy(obj);
        }
    }

    /**
     * Wraps the object in this query's graph and reads the named observation through it; a fourth
     * element names a child such as period, current or latest, and a fifth is a history index,
     * with an index past the end giving null. Other lengths are logged and give null.
     */
    private DataObject processObservationQuery(QueryContext ctx, TopologyGraph graph) {
        TopologyObject topObj = getTopologyObject(ctx, mTopologyService.getObject(ctx.mPathElements[1].mName), graph);
        DataObject observation = topObj.getDataObject(ctx.mPathElements[2].mName);

        if (ctx.mPathElements.length == 3) {
            // /observations/:uniqueid:/<obs-name>
            return observation;
        } else if (ctx.mPathElements.length == 4) {
            // /observations/:uniqueid:/<obs-name>/<period,current,latest>
            return observation.getDataObject(ctx.mPathElements[3].mName);
        } else if (ctx.mPathElements.length == 5) {
            // /observations/:uniqueid:/<obs-name>/history/<index>
            assert OBS_PATH_HISTORY.equals(ctx.mPathElements[3].mName);
            List<DataObject> history = observation.getList("history");
            int index = Integer.parseInt(ctx.mPathElements[4].mName);
            if (index < history.size()) {
                return history.get(index);
            }
        } else {
            CAT.errorUnexpected("Invalid Observation Query: " + ctx.mRootPath);
        }
        return null;
    }

    /**
     * The transient wrapper uses the subtype named by the AlarmSubtype annotation on the
     * user-defined data type, else Alarm, with ID /alarms/<id>, its topology object, its
     * AlarmSeverity enumeration object and the running rule when one is found. A missing topology
     * object ID is raised as TopologyObjectNotFoundException so callers skip the alarm.
     */
    private DataObjectImpl marshalAlarm(QueryContext ctx, Alarm alarm) throws TopologyObjectNotFoundException {
        if (alarm.getTopologyObjectID() == null) {
            throw new TopologyObjectNotFoundException("TopologyObject uniqueId not specified for alarm", null);
        }
        TopologyObject topObj = mTopologyService.getObject(alarm.getTopologyObjectID());
        DataObject userDefinedData = alarm.getUserDefinedData();
        String alarmType = null;
        if (userDefinedData != null) {
            alarmType = (String) userDefinedData.getType().getAnnotationValue(mAlarmSubtypeAnnot);
        }
        Rule rule = null;
        try {
            // A rule service that is not ready, or a deleted rule, only leaves the rule null; the
            // alarm is still marshalled.
            rule = mRuleService.getRunningRuleByID(alarm.getRuleID());
        } catch (IllegalStateException ise) {
            CAT.debug("Rule Service not found.", ise);
            // Rule service hasn't started yet
        } catch (RuleNotFoundException e) {
            CAT.ignoreException("Rule for Alarm not found.", e);
            // The alarm refers to a rule which has been deleted
            CAT.debug("Rule " + alarm.getRuleID() + " for Alarm " + alarm.getID() + " not found");
        }
        DataObject alarmObj = mTopologyService.createTransientDataObject(mTopologyService.getType((alarmType == null) ? "Alarm" : alarmType), new AlarmDataObjectAdapter(alarm, ALARM_ID_PREFIX + alarm.getID(), topObj, getEnumerationObject("AlarmSeverity", alarm.getSeverity()), rule));
        return (DataObjectImpl) alarmObj;
    }

    /**
     * Resolves /threshold/<thresholdID>/<object>/<state>/<millis>[/lower|upper] by recomputing the
     * threshold values for that instant over a 1 ms window and taking the last band whose state
     * equals the state object; with a sixth element the matching Bound child is returned instead.
     * No match gives null.
     */
    protected DataObject processThresholdQuery(QueryContext ctx) {
        Threshold threshold = mThresholdService.getThreshold(ctx.mPathElements[1].mName);
        long timestamp = Long.parseLong(ctx.mPathElements[4].mName);
        List<Date> timestamps = new ArrayList<Date>();
        timestamps.add(new Date(timestamp));
        QueryContext context = getQueryContext(ctx, new SpecificTimeRange(timestamps.get(0), new Date(timestamp + 1), 0, 500));
        List<List<DataObject>> thresholds = getThresholds(context, threshold, ctx.mPathElements[2].mName, timestamps);
        DataObject thresholdValue = null;
        if (!thresholds.isEmpty()) {
            TopologyObject state = mTopologyService.getObject(ctx.mPathElements[3].mName);
            if (state != null) {
                List<DataObject> thresholdValues = thresholds.get(0);
                for (DataObject value : thresholdValues) {
                    if (state.equals(value.get("state"))) {
                        thresholdValue = value;
                    }
                }
            }
        }
        if (thresholdValue != null && ctx.mPathElements.length == 6) {
            if (PATH_THRESHOLD_LOWER.equals(ctx.mPathElements[5].mName)) {
                return thresholdValue.getDataObject("lowerBound");
            } else {
                return thresholdValue.getDataObject("upperBound");
            }
        }

        return thresholdValue;
    }

    /**
     * Resolves /changeSummary/<object>/<startMillis>/<endMillis>/<index> by recomputing the
     * object's change summary for that range and returning the entry at the index, or an empty
     * list when the index is past the end.
     */
    protected List processChangeSummaryQuery(QueryContext ctx) {
        TopologyObject topObj = mTopologyService.getObject(ctx.mPathElements[1].mName);
        Timestamp startTime = new Timestamp(Long.parseLong(ctx.mPathElements[2].mName));
        Timestamp endTime = new Timestamp(Long.parseLong(ctx.mPathElements[3].mName));
        int index = Integer.parseInt(ctx.mPathElements[4].mName);
        List<DataObject> changes = TopologyHelper.getChangeSummary(ServiceLocatorFactory.getLocator().getTopologyService(), topObj, startTime, endTime);
        if (index < changes.size()) {
            List<DataObject> results = new ArrayList<DataObject>(1);
            results.add(changes.get(index));
            return results;
        }

        return Collections.EMPTY_LIST;
    }

    /**
     * Resolves /changeGroup/<object>/<start>/<end>/<groupWidth>/<groupObject>/<groupMillis> by
     * recomputing the object's change groups for the range and searching them depth first for the
     * group of that object at that exact time.
     */
    protected List processChangeGroupQuery(QueryContext ctx) {
        TopologyObject topObj = mTopologyService.getObject(ctx.mPathElements[1].mName);
        List<TopologyObject> rootObjs = new ArrayList<TopologyObject>();
        rootObjs.add(topObj);
        Date startTime = new Date(Long.parseLong(ctx.mPathElements[2].mName));
        Date endTime = new Date(Long.parseLong(ctx.mPathElements[3].mName));
        SpecificTimeRange timeRange = new SpecificTimeRange(startTime, endTime, 0, 500);
        long groupWidth = Long.parseLong(ctx.mPathElements[4].mName);
        String groupObjId = ctx.mPathElements[5].mName;
        Timestamp groupTime = new Timestamp(Long.parseLong(ctx.mPathElements[6].mName));

        List<DataObject> changeGroups = TopologyChangeGroupHelper.getTopologyChangeGroups(ServiceLocatorFactory.getLocator().getTopologyService(), rootObjs, timeRange, groupWidth);
        for (DataObject changeGroup : changeGroups) {
            DataObject matchingGroup = findChangeGroup(changeGroup, groupObjId, groupTime);
            if (matchingGroup != null) {
                List<DataObject> results = new ArrayList<DataObject>(1);
                results.add(matchingGroup);
                return results;
            }
        }

        return Collections.EMPTY_LIST;
    }

    /**
     * The group matches when both its topology object's unique ID and its timestamp equal the
     * targets; otherwise its subgroups are searched in order and the first hit is returned.
     */
    private DataObject findChangeGroup(DataObject changeGroup, String uniqueId, Date time) {
        if (changeGroup.getDataObject("topologyObject").getUniqueId().equals(uniqueId) && changeGroup.getDate("timestamp").equals(time)) {
            return changeGroup;
        }
        Iterator iter = changeGroup.getList("subgroups").iterator();
        while (iter.hasNext()) {
            DataObject obj = findChangeGroup((DataObject) iter.next(), uniqueId, time);
            if (obj != null) {
                return obj;
            }
        }
        return null;
    }

    private UIQueryServiceMBean getCallbackInterface() {
        return this;
    }

    @Override
    public DataObject resolveUniqueId(String dataSourceType,
                                      String dataSourceID,
                                      String uniqueId,
                                      SpecificTimeRange specificTimeRange) {
        // The unique ID itself is the query path, resolved under the range's window and
        // granularity; the first result or null is returned. Runtime failures are logged, as
        // errors in cartridge developer mode and quietly otherwise, and rethrown.
        try {
            List<DataObject> results = processQuery(specificTimeRange != null ? specificTimeRange.getStart() : null,
                    specificTimeRange != null ? specificTimeRange.getEnd() : null,
                    (int) (specificTimeRange != null ? specificTimeRange.getGranularity() : 0),
                    uniqueId,
                    "",
                    dataSourceType,
                    dataSourceID);

            if (results == null || results.isEmpty()) {
                return null;
            }

            return results.get(0);
        } catch (RuntimeException e) {
            if (TopologyHelper.IS_CARTRIDGE_DEVELOPER_MODE) {
                CAT.errorUnexpected("Error resolving uniqueId.", e);
            } else {
                CAT.ignoreException("Error resolving uniqueId: " + uniqueId, e);
            }
            throw e;
        }
    }

    @Override
    public DataObject retrieveTopologyRoot() {
        // Integer.MAX_VALUE as granularity survives createQueryContext, which only resets values
        // at or below zero; the first result is taken as the root.
        List results = processQuery(null, null, Integer.MAX_VALUE, "", "", null, null);

        if (!results.isEmpty()) {
            return (DataObject) results.get(0);
        }

        return null;
    }

    /**
     * Returns null for types whose instance class is not a TopologyObject, so only topology types
     * get a collection object.
     */
    protected DataObject getAllTypeInstancesObject(QueryContext ctx, String typeName, TopologyGraph graph) {
        TopologyType type = mTopologyService.getType(typeName);
        if (!(TopologyObject.class.isAssignableFrom(type.getInstanceClass()))) {
            return null;
        }

        return getAllTypeInstancesObject(ctx, type, graph);
    }

    /**
     * Creates a named AllTypeInstances object whose handler serves the type's instances, under the
     * ID /allTypeInstances/<type> that process dispatches on.
     */
    protected DataObject getAllTypeInstancesObject(QueryContext ctx, TopologyType type, TopologyGraph graph) {
        DataObject obj = getDataObject(ctx, "AllTypeInstances");
        ((DataObjectImpl) obj).setHandler(new AllTypeInstancesHandler(ctx, mCallbackInterface, graph));
        String typeName = type.getName();
        obj.setName(typeName);
        obj.setUniqueId("/" + ROOT_PATH_ALL_TYPE_INSTANCES + "/" + typeName);
        return obj;
    }

    /**
     * Keeps only immediate subtypes, those whose supertype name equals typeName, ordered by name
     * through the TreeMap, and wraps each as a collection object without a graph; descendants B of
     * A and C of B give only B for A.
     */
    public List<DataObject> getSubTypes(Object context, String typeName) {
        QueryContext ctx = (QueryContext) context;
        TopologyType type = mTopologyService.getType(typeName);
        Collection<TopologyType> subTypes = mTopologyService.getDescendentTypes(type);
        SortedMap<String, TopologyType> directSubTypes = new TreeMap<String, TopologyType>();
        for (TopologyType subType : subTypes) {
            if (typeName.equals(subType.getSuperType().getName())) {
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
     * runningState and healthState map the object's integer agentID through the agent manager to
     * enumeration objects, recentLogMessages lists the monitor log messages, and any other
     * property yields null.
     */
    @Override
    public Object performDerivation(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange, String expression) {
        if ("runningState".equals(prop.getName())) {
            int agentID = obj.getInt("agentID");
            return getAgentState(agentID);
        } else if ("healthState".equals(prop.getName())) {
            int agentID = obj.getInt("agentID");
            return getAgentHealthState(agentID);
        } else if ("recentLogMessages".equals(prop.getName())) {
            return getRecentLogMessages();
        } else {
            return null;
        }
    }

    public TopologyObject getAgentState(int agentId) {
        int state = mAgentManager.getAgentState(agentId);
        return getEnumerationObject("AgentState", state);
    }

    public TopologyObject getAgentHealthState(int agentId) {
        int state = mAgentManager.getAgentHealthState(agentId);
        return getEnumerationObject("AgentHealthState", state);
    }

    /**
     * Reads the log target registered as MONITOR and turns each localized message into an
     * anonymous LogMessage object; inserting at index 0 reverses the order, so the target's last
     * message comes first. Without that target the result is an immutable empty list.
     */
    public List<DataObject> getRecentLogMessages() {
        MonitoringLogTarget lt = (MonitoringLogTarget) LogManager.getInstance().getLogTarget("MONITOR");
        if (lt == null) {
            return Collections.EMPTY_LIST;
        }
        TopologyType lmType = mTopologyService.getType("LogMessage");
        List<DataObject> res = new LinkedList<DataObject>();
        for (LogMessage _lm : lt.getLogMessages()) {
            LogMessage lm = _lm.localize();
            DataObjectImpl obj = (DataObjectImpl) mTopologyService.createAnonymousDataObject(lmType);

            obj.set("logLevel", lm.getLevel().getName());
            obj.set("source", lm.getSource());
            obj.set("message", lm.getMessage());
            obj.set("timestamp", new Date(lm.getTimestamp()));
            obj.set("category", lm.getCategory());
            Throwable th = lm.getThrowable();
            if (th != null) {
                obj.set("exceptionMessage", th.getLocalizedMessage());
            }
            res.add(0, obj);
        }
        return res;
    }

    /**
     * Loads an enumeration on first use: each object of the type is keyed by its numeric value
     * truncated to int, so a value of 2.0 becomes key 2. Concurrent first calls for one type may
     * each load it, and the later put wins.
     */
    public IntegerHashMap getEnumerationObjects(String enumType) {
        IntegerHashMap values = mEnumerations.get(enumType);
        if (values == null) {
            values = new IntegerHashMap(4);
            Collection<TopologyObject> enums = getObjectsOfType(enumType);
            for (TopologyObject enumObj : enums) {
                Double enumValue = (Double) enumObj.getDouble("value");
                values.put(enumValue.intValue(), enumObj);
            }
            mEnumerations.put(enumType, values);
        }
        return values;
    }

    /**
     * Null when no enumeration object carries that value.
     */
    public TopologyObject getEnumerationObject(String enumType, int value) {
        IntegerHashMap values = getEnumerationObjects(enumType);
        return (TopologyObject) values.get(value);
    }

    /**
     * Marshals a service object by type name under a throwaway context whose window is the current
     * instant and whose source is the default; observed values get a random /anonymous/ ID that
     * process refuses to reload, and other combinations throw UnsupportedOperationException.
     */
    public DataObject wrapDataObject(String objectType, Object value) {
        QueryContext ctx = createQueryContext(new Date(), new Date(), 0, "", null, DFLT_DATASOURCE_TYPE, DFLT_DATASOURCE_ID);
        if ("Alarm".equals(objectType)) {
            return marshalAlarm(ctx, (Alarm) value);
        } else if ("Incident".equals(objectType)) {
            return marshalIncident(ctx, (Incident) value);
        } else if ("ProblemTicket".equals(objectType)) {
            return marshalProblemTicket(ctx, (ProblemTicket) value);
        } else if (value instanceof ObservedValue) {
            return marshalObservedValue(ctx, mTopologyService.getType(objectType), (ObservedValue) value, "/anonymous/" + UUID.randomUUID().toString(), null, null);
        } else {
            throw new UnsupportedOperationException("Type: " + objectType + " is not supported");
        }
    }

    /**
     * Ticket wrappers get the ID /problemTickets/<id> and a ProblemTicketHandler over the ticket.
     */
    private DataObject marshalProblemTicket(QueryContext ctx, ProblemTicket problemTicket) {
        DataObjectImpl dataObj = getDataObject(ctx, "ProblemTicket");
        dataObj.setHandler(new ProblemTicketHandler(problemTicket));
        dataObj.setUniqueId(PROBLEM_TICKET_ID_PREFIX + problemTicket.getID());
        return dataObj;
    }

    private DataObject marshalIncident(QueryContext ctx, Incident incident) {
        DataObjectImpl dataObj = getDataObject(ctx, "Incident");
        dataObj.setHandler(new IncidentHandler(incident));
        dataObj.setUniqueId(INCIDENT_ID_PREFIX + incident.getID());
        // Severity is set eagerly to the AlarmSeverity enumeration object matching the incident's
        // severity number.
        dataObj.set("severity", getEnumerationObject("AlarmSeverity", incident.getSeverity()));
        return dataObj;
    }

    public Alarm acknowledgeAlarm(String alarmId) {
        return mAlarmServiceMBean.acknowledgeAlarm(alarmId);
    }

    public Alarm autoAcknowledgeAlarm(String alarmId) {
        return mAlarmServiceMBean.autoAcknowledgeAlarm(alarmId);
    }

    public void acknowledgeAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objs) {
        updateAlarms(AlarmUpdate.Acknowledge, alarms, objs);
    }

    public void autoAcknowledgeAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objs) {
        updateAlarms(AlarmUpdate.AutoAcknowledge, alarms, objs);
    }

    public void clearAlarms(Collection<DataObject> alarms, Collection<TopologyObject> objs) {
        updateAlarms(AlarmUpdate.Clear, alarms, objs);
    }

    static enum AlarmUpdate {Acknowledge, Clear, AutoAcknowledge}

    /**
     * Applies the update to each alarm named by its /alarms/ unique ID, in order; the first object
     * without that prefix stops the loop with IllegalArgumentException after earlier updates were
     * applied. Then derived values of the given objects and all their ancestors are invalidated
     * once each.
     */
    private void updateAlarms(AlarmUpdate update, Collection<DataObject> alarms, Collection<TopologyObject> objs) {
        for (DataObject alarm : alarms) {
            String uniqueID = alarm.getString("uniqueId");
            if (uniqueID.startsWith(ALARM_ID_PREFIX)) {
                String alarmID = uniqueID.substring(ALARM_ID_PREFIX.length());
                if (AlarmUpdate.Acknowledge.equals(update)) {
                    mAlarmServiceMBean.acknowledgeAlarm(alarmID);
                } else if (AlarmUpdate.Clear.equals(update)) {
                    mAlarmServiceMBean.clearAlarm(alarmID);
                } else if (AlarmUpdate.AutoAcknowledge.equals(update)) {
                    mAlarmServiceMBean.autoAcknowledgeAlarm(alarmID);
                }
            } else {
                throw new IllegalArgumentException("DataObject has invalid unique ID for an Alarm: " + uniqueID);
            }
        }
        if (objs != null && !objs.isEmpty()) {
            HashSet<TopologyObject> processedObjs = new HashSet<TopologyObject>(4);
            for (TopologyObject obj : objs) {
                invalidateTopologyObjects(obj, processedObjs);
            }
        }
    }

    /**
     * Invalidates the object and recurses into each parent not yet visited; processedObjs is
     * shared across calls so an object reachable through several parents is handled once.
     */
    public void invalidateTopologyObjects(TopologyObject topObj, HashSet<TopologyObject> processedObjs) {
        mPropertyDerivationService.invalidateValues(topObj);
        processedObjs.add(topObj);
        Set<TopologyObject> containers = mTopologyService.getAllParents(topObj);
        for (TopologyObject container : containers) {
            if (!processedObjs.contains(container)) {
                invalidateTopologyObjects(container, processedObjs);
            }
        }
    }

    /**
     * Null is ignored; unlike invalidateTopologyObjects, parents are not invalidated.
     */
    public void refreshCachedValues(TopologyObject topObj) {
        if (topObj != null) {
            mPropertyDerivationService.invalidateValues(topObj);
        }
    }

    /**
     * Invalidates derived values on each Agent object with this agentID, so runningState and
     * healthState are derived again; a query that fails verification is only logged.
     */
    @Override
    public void updateAgent(Agent agent) {
        try {
            Set<TopologyObject> mObjects = ServiceLocatorFactory.getLocator().getQueryService().queryTopologyObjects("Agent : agentID = '" + agent.getId() + "'");
            for (TopologyObject mObject : mObjects) {
                mPropertyDerivationService.invalidateValues(mObject);
            }
        } catch (QueryVerificationException e) {
            CAT.debug("Exception trying to get objects for the agent: " + agent.getName(), e);
        }
    }

    /**
     * Earliest stored time for one observation, or across all the object's data when observation
     * is null; no data yields BEGINNING_OF_TIME.
     */
    @Override
    public Date getEarliestDate(String uniqueId, String observation) {
        TopologyObject obj = mTopologyService.getObject(uniqueId);
        Timestamp earliestTime;
        if (observation != null) {
            earliestTime = mDataService.retrieveEarliestTime(obj, observation);
        } else {
            earliestTime = mDataService.retrieveEarliestTime(obj);
        }
        if (earliestTime == null) {
            earliestTime = TopologyType.BEGINNING_OF_TIME;
        }
        return earliestTime;
    }

    /**
     * Returns the parent of the given TopologyObject.
     */
    @Override
    public TopologyObject getContainer(TopologyObject child) {
        return mTopologyService.getParent(child);
    }

    /**
     * Finds the objects of the domain root types whose long name contains any search token.
     */
    public SearchResult search(SearchCriteria criteria, SpecificTimeRange timeRange) {
        // Builds a query over the domain-root types after the fixed _nop_ entry, with a where
        // clause that starts false and ORs one longName substring test per token, so no tokens
        // find nothing; tokens db and web give where false or longName like "%db%" or longName
        // like "%web%".
        StringBuilder sb = new StringBuilder();
        sb.append("$objectsByType(_nop_");
        TopologyType topObjType = mTopologyService.getType("TopologyObject");
        Set<TopologyType> types = new HashSet<TopologyType>(mTopologyService.getDescendentTypes(topObjType));
        types.add(topObjType);
        for (TopologyType t : types) {
            if (t.isDomainRoot()) {
                sb.append(',').append(t.getName());
            }
        }
        sb.append(") where false ");
        for (String token : criteria.getSearchTokens()) {
            sb.append(" or longName like \"%");
            // quotes would end the string literal of the query
            sb.append(token != null ? token.replace("\"", "") : token);
            sb.append("%\"");
        }
        // Queries the current model when the range is absent, open-ended or includes now,
        // otherwise the model as of the range end.
        long effectiveTime = (timeRange == null || timeRange.includesPresent() || timeRange.getEnd() == null)
                ? TopologyServiceMBean.EFFECTIVE_DATE_CURRENT.getTime() : timeRange.getEnd().getTime();
        List<Object> listResult;
        try {
            Set<TopologyObject> found = mQueryService.queryTopologyObjects(sb.toString(), null, effectiveTime);
            // wrap the found topology objects
            listResult = processCustomQueryResults(timeRange, new ArrayList<TopologyObject>(found));
        }
        catch (QueryVerificationException e) {
            CAT.errorUnexpected("An error occurred while searching Monitoring Datasource", e);
            listResult = Collections.emptyList();
        }
        // The normalized list is viewed as the data-layer DataObject type through an unchecked
        // cast, and the SearchResult iterates it.
        final List<com.raldaro.wcf.data.wcfdo.DataObject> result = (List<com.raldaro.wcf.data.wcfdo.DataObject>) (List) listResult;
        return new SearchResult() {
            public Iterator<? extends com.raldaro.wcf.data.wcfdo.DataObject> getResultIterator() {
                return result.iterator();
            }
        };
    }
}
