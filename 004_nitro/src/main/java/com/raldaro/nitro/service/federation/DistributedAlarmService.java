/*
 * Answers alarm queries by combining results from the local alarm service and every registered
 * remote server. Each query builds a merger, and performOperation submits one call per registered
 * AlarmAccessorHolder to that holder's DeferredExecutor and waits up to a timeout. The merger then
 * folds each returned value into one result: a sum, a maximum, a boolean OR, a bounded sorted
 * alarm list or a concatenated annotation list. Writes such as reporting, annotating and purging
 * go only to the local AlarmService. mAlarmUpdateMarker is shared with every AlarmUpdateStatus and
 * is raised when servers join or leave or a remote change is detected, so clients know to requery.
 * The setters must inject the collaborators before startService, which uses the local service, the
 * thread pool factory and the scheduler.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.alarm.AlarmNotification;
import com.raldaro.nitro.service.alarm.AlarmService;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.alarm.DelayedAlarmsNotification;
import com.raldaro.nitro.service.criterion.NitroCriteria;
import com.raldaro.nitro.service.criterion.NitroCriteriaRuntimeException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.alarm.AlreadyClearedRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;
import com.raldaro.nitro.service.sl.interfaces.alarm.AnnotationNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.util.DeferredExecutor;
import com.raldaro.nitro.service.util.DeferredWorkItem;
import com.raldaro.nitro.service.util.FallbackDistributedOperation;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.security.SecurityAssociation;

/**
 * Provides access to alarms distributed across the local and the remote federated servers.
 */
public class DistributedAlarmService extends AbstractNitrogenService
  implements DistributedAlarmServiceMBean, CoreSchemaConstants, Schedulable, NitrogenBroadcastingService {
  private static final LogCategory CAT = LogCategory.getInstance(DistributedAlarmService.class);

  private AlarmService mLocalAlarmService;
  private TopologyAssociationService mTopologyAssociationService;
  private FederationConfigService mFederationConfigService;
  private Scheduler mScheduler;
  private DistributedAccessThreadPoolService mThreadPoolFactory;
  /**
   * Holds the local accessor plus one holder per added remote server. A ConcurrentLinkedQueue lets
   * performOperation iterate while servers are added or removed, without a
   * ConcurrentModificationException.
   */
  private final Collection<AlarmAccessorHolder> mAlarmServices = new ConcurrentLinkedQueue<>();

  /**
   * Caps the size of every AlarmListMerger result; see BoundedAlarmListMerger for which alarms are
   * dropped.
   */
  private int mMaxAlarms = 10;
  /**
   * Only stored and exposed through its getter and setter in this class.
   */
  private int mMaxCachedAlarms = 100;
  /**
   * Passed to the scheduler once in startService, so a change made after start has no effect until
   * the service restarts.
   */
  private long mRefreshPeriod = -1;
  private long mAlarmFetchTimeout = 0L;
  private long mAlarmUpdateTimeout = 0L;
  /**
   * Counts performOperation timeouts, throttles the matching warning and supplies the per-interval
   * delta read by getNumTimeouts.
   */
  private final EventCounter mTimeoutCounter = new EventCounter();
  /**
   * Time of the last remote poll in processAlarmUpdateCheck; it is advanced only by compareAndSet,
   * so concurrent callers do not overwrite each other's timestamp.
   */
  private final AtomicLong mLastAlarmUpdateCheckTimestamp = new AtomicLong(0L);
  /**
   * Global generation counter. Every AlarmUpdateStatus compares its own copy against it to decide
   * whether its client must requery.
   */
  private final AtomicLong mAlarmUpdateMarker = new AtomicLong(0L);
  /**
   * Minimum gap between remote update polls. It is zero until reloadConfig first copies the value
   * from the federation config.
   */
  private AtomicLong mMaxAlarmUpdateCheckDelay = new AtomicLong();

  private LocalAlarmAccessor mLocalAlarmAccessor;


  @Override
  protected void startService() throws Exception {
    super.startService();
    // The local accessor is registered without alarm-update support, so processAlarmUpdateCheck
    // never polls it for a mark.
    mLocalAlarmAccessor = new LocalAlarmAccessor(mLocalAlarmService);
    DeferredExecutor deferredExecutor = mThreadPoolFactory.getExecutorForLocalServer(RemoteAlarmAccessor.class);
    addAlarmService(mLocalAlarmAccessor, false, "[local]", deferredExecutor);
    // Makes the scheduler call execute, which reloads the federation config and with it the poll
    // delay.
    mScheduler.schedule(this, mRefreshPeriod);
  }

  @Override
  protected void stopService() throws Exception {
    // Unscheduling first keeps a config reload from running while the local accessor is being
    // removed.
    mScheduler.unschedule(this);
    removeAlarmService(mLocalAlarmAccessor);
    super.stopService();
  }

  private void sendAlarmNotification(Alarm alarm) {
    sendNotification(new AlarmNotification(alarm));
  }

  /**
   * Receives alarm lists through AlarmAccessMethod.processLateValue. Single-alarm queries wrap a
   * possibly null answer in a singleton list, so nulls are dropped before topology IDs are rebound
   * and listeners are notified.
   */
  private void handleLateAlarms(List<Alarm> alarms) {
    List<Alarm> alarmsForNotification = new ArrayList<>(alarms.size());
    for(Alarm alarm : alarms) {
      if(alarm != null) {
        alarmsForNotification.add(alarm);
      }
    }

    replaceObjectIDs(alarmsForNotification);
    sendNotification(new DelayedAlarmsNotification(this, alarmsForNotification));
  }

  private void addAlarmService(RemoteAlarmAccessor alarmService, boolean supportsAlarmUpdate, String serverInfo,
                               DeferredExecutor executor)
  {
    mAlarmServices.add(new AlarmAccessorHolder(alarmService, supportsAlarmUpdate, serverInfo, executor));
    // Raising the marker makes every AlarmUpdateStatus see a value above its own on its next
    // check, so its client requeries and picks up the new server's alarms.
    mAlarmUpdateMarker.incrementAndGet();
  }

  private void removeAlarmService(RemoteAlarmAccessor alarmService) {
    Iterator<AlarmAccessorHolder> it = mAlarmServices.iterator();
    while(it.hasNext()) {
      AlarmAccessorHolder holder = it.next();
      // Matches by identity, so only the same accessor instance that was added is removed,
      // including any duplicate registrations of it.
      if(holder.getAlarmAccessor() == alarmService) {
        it.remove();
      }
    }

    // Forces clients to requery alarms
    mAlarmUpdateMarker.incrementAndGet();
  }

  public void addRemoteServer(RemoteServer remoteServer) {
    // Servers without this feature are never polled for an update mark; they contribute only
    // through the marker bump that occurs when they are added or removed.
    boolean supportsAlarmUpdate = remoteServer.getVersion()
      .isFeatureSupported("federation.feature.alarm.update");
    DeferredExecutor deferredExecutor = mThreadPoolFactory.getDeferredExecutor(remoteServer,
      RemoteAlarmAccessor.class);
    addAlarmService(remoteServer.getRemoteAlarmService(), supportsAlarmUpdate,
      remoteServer.getJndiURL(), deferredExecutor);
  }

  public void removeRemoteServer(RemoteServer remoteServer) {
    removeAlarmService(remoteServer.getRemoteAlarmService());
  }

  public void setLocalAlarmService(AlarmService service) {
    mLocalAlarmService = service;
  }

  public void setTopologyAssociationService(TopologyAssociationService service) {
    mTopologyAssociationService = service;
  }

  public void setScheduler(Scheduler service) {
    mScheduler = service;
  }

  public void setThreadPoolFactory(DistributedAccessThreadPoolService service) {
    mThreadPoolFactory = service;
  }

  public void setFederationConfigService(FederationConfigService service) {
    mFederationConfigService = service;
  }

  public long getRefreshPeriod() {
    return mRefreshPeriod;
  }

  /**
   * Period at which the federation configuration is reloaded.
   */
  public void setRefreshPeriod(long refreshPeriod) {
    mRefreshPeriod = refreshPeriod;
  }

  /**
   * Timeout for performing an alarm fetching operation in the alarm servers.
   */
  public void setAlarmFetchTimeout(long alarmFetchTimeout) {
    mAlarmFetchTimeout = alarmFetchTimeout;
  }

  /**
   * Timeout for performing an alarm updating operation in the alarm servers.
   */
  public void setAlarmUpdateTimeout(long alarmUpdateTimeout) {
    mAlarmUpdateTimeout = alarmUpdateTimeout;
  }

  /**
   * Minimum time between warning messages in case of timeout.
   */
  public void setMinTimeBetweenTimeoutWarnMessages(long time) {
    mTimeoutCounter.setMinTimeBetweenLogMessages(time);
  }

  public int getMaxAlarms() {
    return mMaxAlarms;
  }

  /**
   * Maximum number of alarms returned by a distributed alarm query.
   */
  public void setMaxAlarms(int maxAlarms) {
    mMaxAlarms = maxAlarms;
  }

  public int getMaxCachedAlarms() {
    return mMaxCachedAlarms;
  }

  public void setMaxCachedAlarms(int maxCachedAlarms) {
    mMaxCachedAlarms = maxCachedAlarms;
  }

  /**
   * Like the report, annotation and purge methods below, this only touches the local alarm service
   * and is not fanned out to remote servers.
   */
  public Alarm updateUserDefinedData(String alarmID, final DataObject userDefinedData) {
    return mLocalAlarmService.updateUserDefinedData(alarmID, userDefinedData);
  }

  public Alarm getLastAlarm(String topologyObjectID, String sourceID) {
    return mLocalAlarmService.getLastAlarm(topologyObjectID, sourceID);
  }

  public List<Alarm> getChain(final String alarmID) {
    // Pattern shared by the list queries: one call per server, results merged into a set sorted
    // and deduplicated by alarm ID, at most mMaxAlarms kept, then topology IDs rebound. Runtime
    // failures of single servers are logged, not thrown.
    AlarmListMerger merger = new AlarmListMerger(false);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().getChain(alarmID);
      }
    }, merger, mAlarmFetchTimeout);
    return merger.getResult();
  }

  public List<Alarm> getChain(final String alarmID, final int interval) {
    AlarmListMerger merger = new AlarmListMerger(false);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().getChain(alarmID, interval);
      }
    }, merger, mAlarmFetchTimeout);
    return merger.getResult();
  }

  public List<Alarm> getAlarms(final Date startTime, final Date endTime) {
    AlarmListMerger merger = new AlarmListMerger(false);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().getAlarms(startTime.getTime(), endTime.getTime());
      }
    }, merger, mAlarmFetchTimeout);
    return merger.getResult();
  }

  public Alarm getAlarm(final String id) {
    AlarmListMerger merger = new AlarmListMerger(false);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        // A server that does not know the ID yields a singleton holding null, which the merger
        // ignores. If no server knows it, the merged list is empty and null is returned.
        return Collections.singletonList(accessor.getAlarmAccessor().getAlarm(id));
      }
    }, merger, mAlarmFetchTimeout);

    List<Alarm> res = merger.getResult();
    if(res.isEmpty()) {
      return null;
    }
    return res.get(0);
  }
    
  /**
   * Captures the caller's name and password on the calling thread, before work moves to executor
   * threads, where LocalAlarmAccessor re-acquires a security context from them. A null credential
   * yields a null password; any credential that is not a String throws IllegalStateException.
   */
  private static UserInfo getCurrentUser() {
    SecUser principal = SecUtils.getSecSvcMBean().getCurrentPrincipal();
    Object credential = SecurityAssociation.getCredential();
    String pwd = null;
    if(credential != null) {
      if(credential instanceof String) {
        pwd = (String) credential;
      }
      else {
        throw new IllegalStateException("Unsupported credential type: " + credential.getClass().getName());
      }
    }

    return new UserInfo(principal.getUsername(), pwd);
  }

  public Alarm acknowledgeAlarm(final String id) {
    final UserInfo user = getCurrentUser();
    // Passing true keeps a server's RuntimeException in the merger instead of only logging it,
    // because this call changes alarm state.
    AlarmListMerger merger = new AlarmListMerger(true);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return Collections.singletonList(accessor.getAlarmAccessor().acknowledgeAlarm(id, user));
      }
    }, merger, mAlarmUpdateTimeout);

    List<Alarm> res = merger.getResult();
    if(res.isEmpty()) {
      return null;
    }
    Alarm alarm = res.get(0);
    // Listeners receive the merged alarm as returned by the server that acknowledged it.
    sendAlarmNotification(alarm);
    return alarm;
  }

  public Alarm autoAcknowledgeAlarm(final String id) {
    final UserInfo user = getCurrentUser();
    AlarmListMerger merger = new AlarmListMerger(true);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return Collections.singletonList(accessor.getAlarmAccessor().autoAcknowledgeAlarm(id, user));
      }
    }, merger, mAlarmUpdateTimeout);

    List<Alarm> res = merger.getResult();
    if(res.isEmpty()) {
      return null;
    }
    Alarm alarm = res.get(0);
    sendAlarmNotification(alarm);
    return alarm;
  }

  public Alarm clearAlarm(final String id) {
    final UserInfo user = getCurrentUser();
    AlarmListMerger merger = new AlarmListMerger(true);
    // A one-element array lets the anonymous access method, which may only capture effectively
    // final locals, record the exception for the caller.
    final AlreadyClearedRuntimeException[] exception = { null };
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        try {
          return Collections.singletonList(accessor.getAlarmAccessor().clearAlarm(id, user));
        }
        catch(AlreadyClearedRuntimeException ex) {
          CAT.ignoreException("To be re-thrown: " + ex, ex);
          exception[0] = ex;
          // Fetching the alarm instead keeps it in the merged result, so listeners are still
          // notified with its current state before the exception is rethrown.
          return Collections.singletonList(accessor.getAlarmAccessor().getAlarm(id));
        }
      }
    }, merger, mAlarmUpdateTimeout);

    List<Alarm> res = merger.getResult();
    if(res.isEmpty()) {
      return null;
    }
    Alarm alarm = res.get(0);
    sendAlarmNotification(alarm);
    if(exception[0] != null) {
      throw exception[0];
    }
    return alarm;
  }

  public int getAlarmCount(final int severity) {
    // Servers that fail or return null contribute nothing; with no answers at all the sum stays 0.
    SumIntMerger merger = new SumIntMerger(false);
    performOperation(new DataAccessMethod<Integer>() {
      Integer getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().getAlarmCount(severity);
      }
    }, merger, mAlarmFetchTimeout);
    return merger.getResult();
  }

  public List<Alarm> getAlarmsHistory(Date start, Date end) {
    // Logs a stack trace once under this key to show the query answers from local history only.
    CAT.logOnce("distributedCallNotMade", new Throwable("stack trace"));
    return mLocalAlarmService.getAlarmsHistory(start, end);
  }

  public List<Alarm> getAlarms(final Date startTime, final Date endTime, final String topologyObjectID) {
    AlarmListMerger merger = new AlarmListMerger(false);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().getAlarms(startTime.getTime(), endTime.getTime(), topologyObjectID);
      }
    }, merger, mAlarmFetchTimeout);
    return merger.getResult();
  }

  public List<Alarm> getCurrentAlarms(final String topologyObjectID) {
    AlarmListMerger merger = new AlarmListMerger(false);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().getCurrentAlarms(topologyObjectID);
      }
    }, merger, mAlarmFetchTimeout);
    return merger.getResult();
  }

  public List<Alarm> getAlarmsHistory(String topologyObjectID, Date start, Date end) {
    CAT.logOnce("distributedCallNotMade", new Throwable("stack trace"));
    return mLocalAlarmService.getAlarmsHistory(topologyObjectID, start, end);
  }

  public int getMaxSeverity(final String topologyObjectID) {
    // The merger yields null when no server answered; that case is reported as severity 0.
    MaxIntMerger merger = new MaxIntMerger(false);
    performOperation(new DataAccessMethod<Integer>() {
      Integer getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().getMaxSeverity(topologyObjectID);
      }
    }, merger, mAlarmFetchTimeout);

    Integer res = merger.getResult();
    if(res == null) {
      return 0;
    }
    return res;
  }

  public int getAlarmCount(String topologyObjectID, int severity) {
    CAT.logOnce("distributedCallNotMade", new Throwable("stack trace"));
    return mLocalAlarmService.getAlarmCount(topologyObjectID, severity);
  }

  public List<Alarm> retrieveCurrentAlarms() {
    // Because the result is capped at mMaxAlarms, with many current alarms only the
    // highest-ordered ones by AlarmComparator survive.
    AlarmListMerger merger = new AlarmListMerger(false);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().retrieveCurrentAlarms();
      }
    }, merger, mAlarmFetchTimeout);
    return merger.getResult();
  }

  public Alarm getCurrentAlarm(final String topologyObjectID, final String sourceID) {
    AlarmListMerger merger = new AlarmListMerger(false);
    performOperation(new AlarmAccessMethod<List<Alarm>>() {
      List<Alarm> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return Collections.singletonList(accessor.getAlarmAccessor().getCurrentAlarm(topologyObjectID, sourceID));
      }
    }, merger, mAlarmFetchTimeout);
    List<Alarm> res = merger.getResult();
    if(res.isEmpty()) {
      return null;
    }
    return res.get(0);
  }

  /**
   * New alarms are always raised on the local server; remote servers see them only through their
   * own federation.
   */
  public String reportAlarm(String sourceID, int severity, String topologyObjectID, String messageExpression) {
    return mLocalAlarmService.reportAlarm(sourceID, severity, topologyObjectID,
        messageExpression);
  }

  public void reportAlarm(String alarmID, String sourceID, int severity, String topologyObjectID,
      String messageExpression) {
    mLocalAlarmService.reportAlarm(alarmID, sourceID, severity, topologyObjectID, messageExpression);
  }

  public void reportAlarm(String alarmID, String sourceID, int severity, String topologyObjectID,
      String messageExpression, String sourceName, String ruleID) {
    mLocalAlarmService.reportAlarm(alarmID, sourceID, severity, topologyObjectID, messageExpression, sourceName, ruleID);
  }

  public String reportAlarm(String sourceID, int severity, String topologyObjectID, String messageExpression,
      String sourceName, String ruleID, DataObject userDefinedData) {
    return mLocalAlarmService.reportAlarm(sourceID, severity, topologyObjectID, messageExpression, sourceName, ruleID, userDefinedData);
  }

  public String reportAlarm(String sourceID, int severity, String topologyObjectID, String messageExpression,
      String sourceName, String ruleID) {
    return mLocalAlarmService.reportAlarm(sourceID, severity, topologyObjectID,
        messageExpression, sourceName, ruleID);
  }

  public void reportRuleAlarm(String alarmID, int severity, String topologyObjectID, String messageExpression, Map<String, Object> ruleExpressions) {
    mLocalAlarmService.reportRuleAlarm(alarmID, severity, topologyObjectID, messageExpression, ruleExpressions);
  }

  public List<Annotation> getAnnotations(final String alarmID) {
    // Annotations from all servers are concatenated in the order the answers are merged, without
    // deduplication or sorting.
    AnnotationListMerger merger = new AnnotationListMerger(false);
    performOperation(new DataAccessMethod<List<Annotation>>() {
      List<Annotation> getData(AlarmAccessorHolder accessor) throws RemoteException {
        return accessor.getAlarmAccessor().getAnnotations(alarmID);
      }
    }, merger, mAlarmFetchTimeout);
    return merger.getResult();
  }

  public void deleteAnnotation(String annotationID) {
    mLocalAlarmService.deleteAnnotation(annotationID);
  }

  public void updateAnnotation(String annotationID, String newText) throws AnnotationNotFoundException {
    mLocalAlarmService.updateAnnotation(annotationID, newText);
  }

  public Annotation createAnnotation(String text, String alarmID) {
    return mLocalAlarmService.createAnnotation(text, alarmID);
  }

  public Alarm getMostRecentAfter(Date after, String topologyObjectID, String sourceID) {
    return mLocalAlarmService.getMostRecentAfter(after, topologyObjectID, sourceID);
  }

  public Alarm getMostRecentBefore(Date before, String topologyObjectID, String sourceID) {
    return mLocalAlarmService.getMostRecentBefore(before, topologyObjectID, sourceID);
  }

  public void purgeAlarms(Date start, Date end) {
    mLocalAlarmService.purgeAlarms(start, end);
  }

  /**
   * Purges all of the alarms.
   */
  public void purgeAllAlarms() {
    mLocalAlarmService.purgeAllAlarms();
  }

  /**
   * Each status starts with mark 0. Since startService already raised the marker to at least 1,
   * the first shouldRequeryAlarms call on a running service returns true.
   */
  public AlarmUpdateStatus createAlarmUpdateStatus() {
    return new AlarmUpdateStatus();
  }

  public List list(NitroCriteria criteria) throws NitroCriteriaRuntimeException {
    return mLocalAlarmService.list(criteria);
  }

  public Object uniqueResult(NitroCriteria criteria) {
    return mLocalAlarmService.uniqueResult(criteria);
  }

  /**
   * Tells one client whether alarms may have changed since it last asked. A global marker above
   * the client's copy answers true at once. Otherwise remote servers are polled at most once per
   * mMaxAlarmUpdateCheckDelay. For example, with marker 3, client mark 3, last poll at 10000 and
   * delay 5000, a call at 14000 returns false without polling, while a call at 16000 polls every
   * update-capable server.
   */
  private boolean processAlarmUpdateCheck(AtomicLong markHolder, long curTimestamp) {
    long curMark = mAlarmUpdateMarker.get();
    if(curMark > markHolder.get()) {
      markHolder.set(curMark);
      return true;
    }
    long ts = mLastAlarmUpdateCheckTimestamp.get();
    // The gap must strictly exceed the delay, so a gap exactly equal to it still skips the poll.
    if(curTimestamp - ts <= mMaxAlarmUpdateCheckDelay.get()) {
      return false;
    }

    BooleanOrMerger merger = new BooleanOrMerger(false);
    performOperation(new DataAccessMethod<Boolean>() {
      Boolean getData(AlarmAccessorHolder accessor) throws RemoteException {
        if(!accessor.supportsAlarmUpdate()) {
          return false;
        }
        long mark = accessor.getAlarmAccessor().retrieveAlarmUpdateMark();
        // Each holder keeps the last mark it saw. Because that state is shared by all clients, a
        // detected change raises the global marker so other clients learn of it through the first
        // check.
        return accessor.processAlarmUpdateMark(mark);
      }
    }, merger, mAlarmFetchTimeout);

    boolean changeDetected = merger.getResult();
    if(changeDetected) {
      // Raising the marker first and copying it to this client means this client does not report
      // the same change twice, while clients still on the old value will requery.
      curMark = mAlarmUpdateMarker.incrementAndGet();
      markHolder.set(curMark);
    }
    // If another thread polled meanwhile and moved the timestamp, this compareAndSet fails and
    // leaves the newer value in place.
    mLastAlarmUpdateCheckTimestamp.compareAndSet(ts, curTimestamp);
    return changeDetected;
  }

  /**
   * Fans one access call out to every registered server through its own executor. Each call's
   * outcome goes to a work item the merger created, then the method waits on the merger for up to
   * the given timeout. A timeout or an interruption is only logged; callers read the merger
   * afterwards either way.
   */
  private <T> void performOperation(DataAccessMethod<T> accessMethod, MergeMethodBase<T> op, long timeout) {
    for(final AlarmAccessorHolder alarmService : mAlarmServices) {
      DeferredWorkItem<T> wi = op.newWorkItem(accessMethod, this);
      Callable<T> call = new Callable<T>() {
        public T call() throws Exception {
          return accessMethod.getData(alarmService);
        }
      };
      alarmService.getExecutor().submit(call, wi);
    }
    try {
      boolean done = op.await(timeout);
      if(!done) {
        // The counter decides whether this timeout is logged, which limits repeated warnings to
        // the configured minimum interval.
        if(mTimeoutCounter.reportEvent()) {
          CAT.log("performOperationTimedOut", Long.toString(timeout));
        }
      }
    }
    catch(InterruptedException e) {
      CAT.log("performOperationInterrupted", e);
    }
  }

  /**
   * Groups alarms that carry a remote topology object ID, so each distinct ID gets one binder and
   * is resolved once. For example, three alarms with remote IDs A, A and B produce two binders.
   * Alarms of other types, such as local ones, are skipped.
   */
  private void replaceObjectIDs(Collection<Alarm> alarms) {
    Map<String, TopologyIdBinder> binders = new HashMap<>(alarms.size());
    for(Alarm alarm : alarms) {
      if(alarm instanceof SerializableAlarm) {
        SerializableAlarm a = (SerializableAlarm) alarm;
        String remoteObjId = a.getRemoteTopologyObjectId();
        // The cast holds because this map only ever receives SerializableAlarmBinder instances.
        SerializableAlarmBinder bnd = (SerializableAlarmBinder) binders.get(remoteObjId);
        if(bnd == null) {
          bnd = new SerializableAlarmBinder();
          binders.put(remoteObjId, bnd);
        }
        bnd.addAlarm(a);
      }
    }

    mTopologyAssociationService.findLocalTopologyObjectIds(binders);
  }

  public void execute(long scheduledTime) {
    reloadConfig();
  }

  public void reloadConfig() {
    FederationConfig config = mFederationConfigService.reloadConfig();
    // Only the poll delay is taken from the reloaded config here.
    mMaxAlarmUpdateCheckDelay.set(config.getMaxAlarmUpdateDelayMillis());
  }

  @Override
  public void diagnosticSnapshot(PrintStream ps) {
    ps.println("---- Distributed Alarm Service ----");
    ps.println("timeouts: " + mTimeoutCounter);
    ps.println("cur. time: " + System.currentTimeMillis());
    for(AlarmAccessorHolder holder : mAlarmServices) {
      holder.diagnosticSnapshot(ps);
    }
  }

  /**
   * Starts a new metrics interval; getNumTimeouts then reports the timeouts counted since this
   * call.
   */
  public void prepareServiceabilityMetrics() {
    mTimeoutCounter.resetDelta();
  }

  public long getNumTimeouts() {
    return mTimeoutCounter.getDelta();
  }

  /**
   * Per-client change tracker. mUpdateMarker records the last global marker value this client has
   * already acted on.
   */
  public final class AlarmUpdateStatus {
    private final AtomicLong mUpdateMarker = new AtomicLong(0L);

    public boolean shouldRequeryAlarms() {
      long timestamp = System.currentTimeMillis();
      boolean res = processAlarmUpdateCheck(mUpdateMarker, timestamp);
      if(Debug.DEBUG) {
        if(Debug.DEBUG_LEVEL >= 2) {
          CAT.debug2("shouldRequeryAlarms: " + res + ", ts = " + timestamp);
        }
        if(res) {
          CAT.debug("shouldRequeryAlarms: detected alarms state change, ts = " + timestamp);
        }
      }
      return res;
    }
  }

  /**
   * Base for all mergers. It folds each server's non-null value through mergeImpl and either keeps
   * or logs exceptions, depending on whether the operation changes alarm state.
   */
  private abstract static class MergeMethodBase<T>
    extends FallbackDistributedOperation<T, T, DistributedAlarmService> {
    private final boolean mPropagateRuntimeExceptions;
    private Throwable mException;

    public MergeMethodBase(boolean propagateRuntimeExceptions) {
      mPropagateRuntimeExceptions = propagateRuntimeExceptions;
    }

    /**
     * Unchecked exceptions pass through unchanged; any other Throwable is wrapped in
     * IllegalStateException, so callers never deal with checked exceptions.
     */
    public final T getResult() {
      try {
        return super.retrieveResult();
      }
      catch(RuntimeException e) {
        throw e;
      }
      catch(Throwable th) {
        throw new IllegalStateException(th);
      }
    }

    /**
     * Runtime failures are stored when propagation is on and otherwise logged as an operation
     * failure. A later stored exception replaces an earlier one. Non-runtime failures are always
     * logged as unexpected.
     */
    protected final void mergeException(Throwable ex) {
      if(ex instanceof RuntimeException) {
        if(mPropagateRuntimeExceptions) {
          mException = ex;
        }
        else {
          CAT.log("alarmOperationFailed", ex);
        }
      }
      else {
        CAT.errorUnexpected("Failed to retrieve alarms: " + ex, ex);
      }
    }

    protected final Throwable getMergedException() {
      return mException;
    }

    /**
     * Null values, including the null fallback from DataAccessMethod, leave the merged state
     * unchanged.
     */
    protected final void merge(T val) {
      if(val != null) {
        mergeImpl(val);
      }
    }

    protected abstract void mergeImpl(T val);
  }

  /**
   * Describes one per-server call. Its fallback value is null, which merge ignores, and late
   * values are discarded unless a subclass overrides processLateValue.
   */
  private static abstract class DataAccessMethod<T>
    implements FallbackDistributedOperation.FallbackHandler<T, DistributedAlarmService> {
    abstract T getData(AlarmAccessorHolder accessor) throws RemoteException;

    public final T getFallbackValue(DistributedAlarmService handback) {
      return null;
    }

    public void processLateValue(T value, DistributedAlarmService handback) {
    }
  }

  private static abstract class AlarmAccessMethod<T extends List<Alarm>> extends DataAccessMethod<T> {
    /**
     * Late alarm lists are not lost: the service forwards them as a delayed alarms notification.
     */
    public final void processLateValue(T value, DistributedAlarmService handback) {
      handback.handleLateAlarms(value);
    }
  }

  private static class SumIntMerger extends MergeMethodBase<Integer> {
    private int mValue = 0;

    private SumIntMerger(boolean propagateRuntimeExceptions) {
      super(propagateRuntimeExceptions);
    }

    protected void mergeImpl(Integer val) {
      // Starts at 0, so answers of 3 and 4 from two servers give 7.
      mValue += val.intValue();
    }

    protected Integer getMergedValue() {
      return mValue;
    }
  }

  private static class BooleanOrMerger extends MergeMethodBase<Boolean> {
    private boolean mValue = false;

    private BooleanOrMerger(boolean propagateRuntimeExceptions) {
      super(propagateRuntimeExceptions);
    }

    protected void mergeImpl(Boolean val) {
      // True as soon as any server reports a change; false when none answered.
      mValue |= val;
    }

    protected Boolean getMergedValue() {
      return mValue;
    }
  }

  private static class MaxIntMerger extends MergeMethodBase<Integer> {
    /**
     * Integer.MIN_VALUE marks that no value was merged. For example, answers of 2 and 5 give 5,
     * and no answers give null.
     */
    private int mValue = Integer.MIN_VALUE;

    private MaxIntMerger(boolean propagateRuntimeExceptions) {
      super(propagateRuntimeExceptions);
    }

    protected void mergeImpl(Integer val) {
      mValue = Math.max(mValue, val.intValue());
    }

    protected Integer getMergedValue() {
      if(mValue == Integer.MIN_VALUE) {
        return null;
      }
      return mValue;
    }
  }

  /**
   * Keeps the mMaxSize greatest alarms under AlarmComparator, so uncleared alarms outrank cleared
   * ones and newer alarms outrank older ones. Alarms with the same ID collapse into the one added
   * first, because TreeSet.add does not replace an equal element.
   */
  static class BoundedAlarmListMerger extends MergeMethodBase<List<Alarm>> {
    private final TreeSet<Alarm> mSet = new TreeSet<>(new AlarmComparator());
    private final int mMaxSize;

    BoundedAlarmListMerger(int maxSize, boolean propagateRuntimeExceptions) {
      super(propagateRuntimeExceptions);
      mMaxSize = maxSize;
    }

    protected void mergeImpl(List<Alarm> val) {
      for(Alarm alarm : val) {
        if(alarm != null) {
          mSet.add(alarm);
          // With a maximum of 10, adding an 11th distinct alarm evicts the current smallest, which
          // may be the alarm just added.
          if(mSet.size() > mMaxSize) {
            mSet.remove(mSet.first());
          }
        }
      }
    }

    protected List<Alarm> getMergedValue() {
      // Returned in ascending comparator order: cleared alarms first, oldest first, then uncleared
      // ones, oldest first. getAlarm and similar methods therefore take the lowest-ordered
      // element.
      return Collections.unmodifiableList(new ArrayList<>(mSet));
    }
  }

  /**
   * Non-static so it can read the current getMaxAlarms value and call replaceObjectIDs on the
   * merged list.
   */
  private class AlarmListMerger extends BoundedAlarmListMerger {
    private AlarmListMerger(boolean propagateRuntimeExceptions) {
      super(getMaxAlarms(), propagateRuntimeExceptions);
    }

    public List<Alarm> getMergedValue() {
      List<Alarm> res = super.getMergedValue();
      // The returned list is unmodifiable, but the alarms inside it still receive their local
      // topology IDs.
      replaceObjectIDs(res);
      return res;
    }
  }

  private static class AnnotationListMerger extends MergeMethodBase<List<Annotation>> {
    private final List<Annotation> mAnnotations = new ArrayList<>();

    private AnnotationListMerger(boolean propagateRuntimeExceptions) {
      super(propagateRuntimeExceptions);
    }

    protected void mergeImpl(List<Annotation> val) {
      mAnnotations.addAll(val);
    }

    protected List<Annotation> getMergedValue() {
      return Collections.unmodifiableList(mAnnotations);
    }
  }

  /**
   * Alarms with equal IDs compare as 0 even when other fields differ, which is what deduplicates
   * them in the TreeSet. A null alarm sorts before any other.
   */
  static final class AlarmComparator implements Comparator<Alarm> {
    public int compare(Alarm a1, Alarm a2) {
      if(a1 == a2) {
        return 0;
      }
      else if(a1 == null) {
        return -1;
      }
      else if(a2 == null) {
        return 1;
      }
      else if(a1.getID().equals(a2.getID())) {
        return 0;
      }
      else {
        return compareSort(a1, a2);
      }
    }

    /**
     * Orders by cleared state, then created time, then cleared time, then ID, so distinct IDs
     * never compare as equal. For example, two uncleared alarms created at the same moment with
     * IDs a and b order a before b.
     */
    private static int compareSort(Alarm a1, Alarm a2) {
      if(!a1.getIsCleared() && a2.getIsCleared()) {
        return 1;
      }
      else if(a1.getIsCleared() && !a2.getIsCleared()) {
        return -1;
      }

      int cmp;
      cmp = a1.getCreatedTime().compareTo(a2.getCreatedTime());
      if(cmp != 0) {
        return cmp;
      }

      if(a1.getClearedTime() != null && a2.getClearedTime() != null) {
        cmp = a1.getClearedTime().compareTo(a2.getClearedTime());
        if(cmp != 0) {
          return cmp;
        }
      }
      else if(a1.getClearedTime() == null && a2.getClearedTime() != null) {
        return 1;
      }
      else if(a1.getClearedTime() != null && a2.getClearedTime() == null) {
        return -1;
      }

      return a1.getID().compareTo(a2.getID());
    }
  }

  /**
   * Bundles one server's accessor with its executor, its update-support flag, a label for
   * diagnostics and the last update mark seen from it.
   */
  private static final class AlarmAccessorHolder {
    private final DeferredExecutor mExecutor;
    private final RemoteAlarmAccessor mAlarmAccessor;
    private final boolean mSupportsAlarmUpdate;
    private final String mServerInfo;
    private final AtomicLong mAlarmUpdateMark = new AtomicLong(0L);

    private AlarmAccessorHolder(RemoteAlarmAccessor alarmAccessor, boolean supportsAlarmUpdate, String serverInfo,
                                DeferredExecutor executor) {
      mAlarmAccessor = alarmAccessor;
      mSupportsAlarmUpdate = supportsAlarmUpdate;
      mServerInfo = serverInfo;
      mExecutor = executor;
    }

    public RemoteAlarmAccessor getAlarmAccessor() {
      return mAlarmAccessor;
    }

    public DeferredExecutor getExecutor() {
      return mExecutor;
    }

    public boolean supportsAlarmUpdate() {
      return mSupportsAlarmUpdate;
    }

    public boolean processAlarmUpdateMark(long marker) {
      // Stores the new mark and reports whether it differs from the previous one. For example, a
      // previous mark of 7 gives false for 7 and true for 8. The first poll compares against 0.
      return mAlarmUpdateMark.getAndSet(marker) != marker;
    }

    private void diagnosticSnapshot(PrintStream ps) {
      ps.println("AlarmAccessorHolder: " + mServerInfo);
      ps.println("  supportsAlarmUpdate = " + mSupportsAlarmUpdate);
      ps.println("  alarmUpdateMark = " + mAlarmUpdateMark);
    }
  }

  /**
   * Adapts the local AlarmServiceMBean to the accessor interface so the local server is queried
   * through the same path as remote ones, converting millisecond timestamps to Date.
   */
  private final static class LocalAlarmAccessor implements RemoteAlarmAccessor {
    private final AlarmServiceMBean mAlarmService;

    public LocalAlarmAccessor(AlarmServiceMBean alarmService) {
      mAlarmService = alarmService;
    }

    public List<Alarm> getAlarms(long startTimestamp, long endTimestamp) {
      return mAlarmService.getAlarms(new Date(startTimestamp), new Date(endTimestamp));
    }

    public List<Alarm> getAlarms(long startTimestamp, long endTimestamp, String topologyObjectID) throws RemoteException {
      return mAlarmService.getAlarms(new Date(startTimestamp), new Date(endTimestamp), topologyObjectID);
    }

    public Alarm getAlarm(String id) {
      return mAlarmService.getAlarm(id);
    }

    public Alarm acknowledgeAlarm(String id, UserInfo user) {
      // The call runs on an executor thread, so the captured caller credentials are installed
      // here, and the finally block releases them even when the call throws.
      SecUtils.acquireSecurityContext(user.getUsername(), user.getPassword());
      try {
        return mAlarmService.acknowledgeAlarm(id);
      }
      finally {
        SecUtils.releaseSecurityContext();
      }
    }

    public Alarm autoAcknowledgeAlarm(String id, UserInfo user) {
      SecUtils.acquireSecurityContext(user.getUsername(), user.getPassword());
      try {
        return mAlarmService.autoAcknowledgeAlarm(id);
      }
      finally {
        SecUtils.releaseSecurityContext();
      }
    }

    public Alarm clearAlarm(String id, UserInfo user) {
      SecUtils.acquireSecurityContext(user.getUsername(), user.getPassword());
      try {
        return mAlarmService.clearAlarm(id);
      }
      finally {
        SecUtils.releaseSecurityContext();
      }
    }

    public int getAlarmCount(int severity) {
      return mAlarmService.getAlarmCount(severity);
    }

    public List<Alarm> getCurrentAlarms(String topologyObjectID) {
      return mAlarmService.getCurrentAlarms(topologyObjectID);
    }

    public List<Alarm> retrieveCurrentAlarms() {
      return mAlarmService.retrieveCurrentAlarms();
    }

    public Alarm getCurrentAlarm(String topologyObjectID, String sourceID) {
      return mAlarmService.getCurrentAlarm(topologyObjectID, sourceID);
    }

    public int getMaxSeverity(String topologyObjectID) {
      return mAlarmService.getMaxSeverity(topologyObjectID);
    }

    public List<Annotation> getAnnotations(String alarmID) {
      return mAlarmService.getAnnotations(alarmID);
    }

    public List<Alarm> getChain(String alarmId) {
      return mAlarmService.getChain(alarmId);
    }

    public List<Alarm> getChain(String alarmId, int interval) {
      return mAlarmService.getChain(alarmId, interval);
    }

    public long retrieveAlarmUpdateMark() throws RemoteException {
      // Constant 0; the local holder is registered without update support, so
      // processAlarmUpdateCheck never asks it for a mark.
      return 0L;
    }
  }

  /**
   * Collects every alarm sharing one remote topology object ID so the resolved local ID can be
   * applied to all of them at once.
   */
  private static final class SerializableAlarmBinder extends TopologyIdBinder {
    private final Collection<SerializableAlarm> mAlarms = new ArrayList<>(4);

    private void addAlarm(SerializableAlarm alarm) {
      mAlarms.add(alarm);
    }

    protected void handleLocalTopologyObjectId(String localId) {
      // When no local ID is resolved, the alarms keep their current topology object ID.
      if(localId != null) {
        for(SerializableAlarm alarm : mAlarms) {
          alarm.setLocalTopologyObjectId(localId);
        }
      }
    }
  }
}
