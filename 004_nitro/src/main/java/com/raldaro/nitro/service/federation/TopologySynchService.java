/*
 * Periodically copies topology types, property definitions, observation types and objects from the
 * primary remote federation servers into the local topology service. The scheduler calls execute,
 * which runs refresh; refresh queues a FetchTypesTask for each query on each server not yet
 * handled in the current cycle, on that server's executor. That task fetches a types-only section
 * and passes it to MergeTypesTask on the utility pool, which merges it and then queues a
 * QueryTask. The query's object IDs are split into batched FetchTasks, each followed by a
 * MergeTask, and a failed multi-ID merge is re-fetched one ID at a time. Metrics, kept errors and
 * the per-server cycle marks are shared by all these tasks and read by the diagnostic and accessor
 * methods.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.sl.interfaces.topology.IncompleteIdentityException;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.DeferredExecutor;
import com.raldaro.nitro.service.util.UtilityThreadPoolService;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All dependencies arrive through the setters and must be set before startService, because
 * startService, refresh and the tasks use them without null checks.
 */
public class TopologySynchService extends AbstractNitrogenService
   implements TopologySynchServiceMBean, Schedulable, CoreSchemaConstants, Debug {
   private static final LogCategory CAT = LogCategory.getInstance(TopologySynchService.class);

   private static final String CARTRIDGE_CORE = "Core";

   /**
    * Passed as the start time to getTopologySectionByTime when types are fetched, so the section
    * is requested from the earliest time TopologyType defines.
    */
   private static final long BEGINNING_OF_TIME = TopologyType.BEGINNING_OF_TIME.getTime();

   /**
    * Internal/debugging switch: topology type synchronization is disabled when the system property is set.
    */
   private static final boolean sTypeSynchEnabled = !Boolean.getBoolean("foglight.federation.type.synchronization.disabled");

   /**
    * Internal/debugging setting: max. number of synchronization errors that are kept for diagnostics.
    */
   private static final int sMaxKeptSynchErrorsCount = Integer.getInteger("foglight.federation.synchronization.errors.kept.max.count", 10);

   private TopologyService mLocalTopologyService;
   private FederationConnectionManager mConnectionManager;
   private UtilityThreadPoolService mThreadPool;
   private DistributedAccessThreadPoolService mThreadPoolFactory;
   private Scheduler mScheduler;
   private FederationConfigService mFederationConfigService;

   /**
    * Timing metrics receive System.nanoTime differences, so their values are nanoseconds; count
    * metrics receive item counts.
    */
   private final MetricWrapper mQueryExecCount = new MetricWrapper();
   private final MetricWrapper mQueryTotalTime = new MetricWrapper();
   private final MetricWrapper mQueryErrorCount = new MetricWrapper();
   private final MetricWrapper mFetchTotalTime = new MetricWrapper();
   private final MetricWrapper mMergedObjectsCount = new MetricWrapper();
   private final MetricWrapper mMergeTotalTime = new MetricWrapper();
   private final MetricWrapper mSynchErrorCount = new MetricWrapper();
   /**
    * Groups every metric so prepareServiceabilityMetrics can snapshot them together; a new metric
    * must also be listed here or its delta never changes.
    */
   private final MetricWrapper[] mMetrics = new MetricWrapper[]{
      mQueryExecCount,
      mQueryTotalTime,
      mQueryErrorCount,
      mFetchTotalTime,
      mMergedObjectsCount,
      mMergeTotalTime,
      mSynchErrorCount
   };

   /**
    * Maps a server's JNDI URL to the synch mark of the last refresh that saw it. A server with an
    * entry already has tasks dispatched, so refresh skips it until the map is cleared by
    * refreshAll, by a periodic reset in refresh, or by the server dropping out of the primary
    * list.
    */
   private final Map<String, Long> mMajorSynchServers = new ConcurrentHashMap<String, Long>(4);
   /**
    * Makes the refreshSkip message appear at most once between two successful periodic resets.
    */
   private final AtomicBoolean mMajorSynchWarnLogged = new AtomicBoolean();
   /**
    * Incremented once per refresh; the new value is always greater than every mark already stored
    * in mMajorSynchServers.
    */
   private final AtomicLong mSynchCount = new AtomicLong(0);
   /**
    * Holds the errors of the latest fetch that reported any, per server URL; a new such fetch
    * replaces the entry, and nothing here removes it.
    */
   private final Map<String, Collection<Throwable>> mFetchErrors = new ConcurrentHashMap<String, Collection<Throwable>>(4);
   private final Queue<Throwable> mSynchErrors = new ConcurrentLinkedQueue<Throwable>();

   /**
    * Handed to the scheduler in startService, so it must be set before the service starts.
    */
   private long mRefreshPeriod = -1;
   /**
    * Number of object IDs per FetchTask; a value of 1 or less yields one ID per task, because
    * processQuery's size check is met after every add.
    */
   private int mFetchBatchSize = 1;

   /**
    * Time of the last periodic reset in refresh; it starts at 0, so the first refresh always
    * reaches the reset check.
    */
   private final AtomicLong mLastRefreshTimestamp = new AtomicLong();
   /**
    * mergeType tries at most this many times; with the default -1, or with 0, its loop never runs
    * and it returns false for every type, so every type in a section is treated as excluded.
    */
   private int mMaxCreateTypeRetries = -1;

   @Override
   protected void startService() throws Exception {
      super.startService();
      // The scheduler then calls execute every mRefreshPeriod.
      mScheduler.schedule(this, mRefreshPeriod);
   }

   @Override
   protected void stopService() throws Exception {
      // Unscheduling first stops new refreshes from adding tasks while the utility pool is being
      // drained.
      mScheduler.unschedule(this);
      mThreadPool.waitForAllTasksToComplete();
      super.stopService();
   }

   @Override
   public void diagnosticSnapshot(java.io.PrintStream ps) {
      ps.println("---- major synch servers ----");
      for (String key : mMajorSynchServers.keySet()) {
         ps.println(key);
      }
      ps.println("---- fetch errors ----");
      for (Map.Entry<String, Collection<Throwable>> entry : mFetchErrors.entrySet()) {
         for (Throwable th : entry.getValue()) {
            ps.println("==== " + entry.getKey());
            th.printStackTrace(ps);
         }
      }
      ps.println("---- synch errors ----");
      int idx = 0;
      for (Throwable th : mSynchErrors) {
         ps.println("==== " + idx++);
         th.printStackTrace(ps);
      }
      ps.println("---- end ----");
   }

   /**
    * Catches every exception from refresh so a failed cycle is logged rather than thrown into the
    * scheduler.
    */
   public void execute(long scheduledTime) {
      try {
         refresh();
      }
      catch (Exception ex) {
         CAT.errorUnexpected("Refresh failed: " + ex, ex);
      }
   }

   /**
    * Clearing the marks makes every primary server look new, so refresh fetches types and reruns
    * all queries for each of them.
    */
   public void refreshAll() {
      mMajorSynchServers.clear();
      refresh();
   }

   public void refresh() {
      CAT.debug("refresh");

      // The configuration is reloaded on each call, so changed queries, exclusions and refresh
      // periods apply from the next refresh on.
      final FederationConfig config = mFederationConfigService.reloadConfig();

      UtilityThreadPoolServiceMBean threadPool = mThreadPool;
      long ts = System.currentTimeMillis();
      long lastTs = mLastRefreshTimestamp.get();

      // True once a full period has passed since the last reset, e.g. period 60000, last reset
      // 1000, now 62000: 1000 <= 2000, so the reset is considered.
      if (lastTs <= ts - config.getTopologyRefreshPeriodMillis()) {
         long queueLength = threadPool.getQueueLength();
         CAT.debug("refresh: Q size: " + queueLength);
         // The reset, which clears the marks so every server is synchronized again, happens only
         // when the utility pool has no queued work; otherwise servers stay marked and only newly
         // seen ones are dispatched.
         if (queueLength == 0) {
            mMajorSynchServers.clear();
            mLastRefreshTimestamp.set(ts);
            mMajorSynchWarnLogged.set(false);
         }
         else if (mMajorSynchWarnLogged.compareAndSet(false, true)) {
            CAT.log("refreshSkip", Long.toString(queueLength));
         }
         else {
            CAT.debug("refreshSkip: " + queueLength);
         }
      }

      final Collection<String> queries = config.getTopologyQueries();

      final Collection<RemoteServer> servers = mConnectionManager.queryPrimaryRemoteServers();

      final Long synchMark = mSynchCount.incrementAndGet();
      for (RemoteServer srv : servers) {
         // put returns null only for a server without an entry, so each server is dispatched at
         // most once per cycle, while already-marked servers just get the new mark.
         if (mMajorSynchServers.put(srv.getJndiURL(), synchMark) == null) {
            //we have a new / modified primary server to query
            for (String query : queries) {
               CAT.debug("refresh: " + srv.getJndiURL() + ", " + query);

               //Fetch types from remote server
               DeferredExecutor executor = getExecutor(srv);
               // Each query gets its own type fetch, so a server with three queries has its types
               // fetched and merged three times.
               executor.submit(new FetchTypesTask(srv, query));
            }
         }
      }
      // Entries still carrying an older mark belong to servers not returned as primary in this
      // refresh; dropping them means such a server is dispatched again if it returns.
      for (Iterator<Map.Entry<String, Long>> it = mMajorSynchServers.entrySet().iterator(); it.hasNext();) {
         if (it.next().getValue() < synchMark) {
            it.remove();
         }
      }
   }

   /**
    * Executes a given query on a given remote server and returns the TopologySection
    * containing results. Used for diagnostics only.
    */
   private static TopologySection diagnositcFetchTopologySection(RemoteServer remoteServer, String query, long startTimestamp)
      throws QueryVerificationException {

      if (startTimestamp < 0) {
         startTimestamp = System.currentTimeMillis() + startTimestamp;
      }
      try {
         final RemoteTopologyRetriever retriever = remoteServer.getRemoteTopologyAccessor();
         Collection<String> ids = retriever.getTopologyObjectIDsByQuery(query);
         return retriever.getTopologySectionByTime(ids, startTimestamp);
      }
      catch (Exception ex) {
         throw new IllegalStateException("Unable to fetch topology from '" + remoteServer.getJndiURL() + "': " + ex, ex);
      }
   }

   /**
    * Dumps one section per primary server into the returned text; the first exception ends the
    * loop and its stack trace is appended to the output.
    */
   public String diagnosticFetchTopologySection(String query, long startTimestamp) {
      StringWriter wr = new StringWriter();
      PrintWriter pw = new PrintWriter(wr);
      try {
         Collection<RemoteServer> servers = mConnectionManager.queryPrimaryRemoteServers();
         for (RemoteServer remoteServer : servers) {
            final TopologySection section = diagnositcFetchTopologySection(remoteServer, query, startTimestamp);
            dump(pw, remoteServer, section);
         }
      }
      catch (Exception ex) {
         ex.printStackTrace(pw);
      }

      pw.close();
      return wr.toString();
   }

   /**
    * Like diagnosticFetchTopologySection, but each section is first merged into the local
    * topology, so calling it changes local data.
    */
   public String diagnosticMergeTopologySection(String query, long startTimestamp) {
      StringWriter wr = new StringWriter();
      PrintWriter pw = new PrintWriter(wr);
      try {
         Collection<RemoteServer> servers = mConnectionManager.queryPrimaryRemoteServers();
         for (RemoteServer remoteServer : servers) {
            final TopologySection section = diagnositcFetchTopologySection(remoteServer, query, startTimestamp);
            merge(section, remoteServer);
            dump(pw, remoteServer, section);
         }
      }
      catch (Exception ex) {
         ex.printStackTrace(pw);
      }

      pw.close();
      return wr.toString();
   }

   /**
    * Reads one serialized TopologySection from the file and merges it into the local topology,
    * returning the dump or the stack trace of the failure as text.
    */
   public String mergeTopologySectionFromFile(File file) {
      StringWriter wr = new StringWriter();
      PrintWriter pw = new PrintWriter(wr);
      try {
         final FileInputStream fis = new java.io.FileInputStream(file);
         try {
            final java.io.ObjectInputStream ois = new java.io.ObjectInputStream(fis);
            final TopologySection section = (TopologySection)ois.readObject();
            // The RemoteServer is built from the file path and the default federation version, so
            // merge and dump have a server to report the file under.
            final RemoteServer dummySrv = new RemoteServer(null, file.toString(), null, null, null, null, FederationVersion.createDefault(), null, null);
            merge(section, dummySrv);
            pw.println("Merge completed. Section dump follows.");
            pw.println("----------------");
            dump(pw, dummySrv, section);
         }
         finally {
            // Closing the file stream in finally releases the file even when reading or merging
            // fails.
            fis.close();
         }
      }
      catch(Exception ex) {
         ex.printStackTrace(pw);
      }
      pw.close();
      return wr.toString();
   }

   public void setLocalTopologyService(TopologyService localTopologyService) {
      mLocalTopologyService = localTopologyService;
   }

   public void setConnectionManager(FederationConnectionManager connectionManager) {
      mConnectionManager = connectionManager;
   }

   public void setThreadPool(UtilityThreadPoolService threadPool) {
      mThreadPool = threadPool;
   }

   public void setThreadPoolFactory(DistributedAccessThreadPoolService threadPoolFactory) {
      mThreadPoolFactory = threadPoolFactory;
   }

   public void setScheduler(Scheduler scheduler) {
      mScheduler = scheduler;
   }

   public void setFederationConfigService(FederationConfigService federationConfigService) {
      mFederationConfigService = federationConfigService;
   }

   public void setRefreshPeriod(long refreshPeriod) {
      mRefreshPeriod = refreshPeriod;
   }

   public int getFetchBatchSize() {
      return mFetchBatchSize;
   }

   public void setFetchBatchSize(int fetchBatchSize) {
      mFetchBatchSize = fetchBatchSize;
   }

   public int getMaxCreateTypeRetries() {
      return mMaxCreateTypeRetries;
   }

   public void setMaxCreateTypeRetries(int maxCreateTypeRetries) {
      mMaxCreateTypeRetries = maxCreateTypeRetries;
   }

   /**
    * Adds then trims from the head, e.g. with a limit of 10 the 11th error removes the oldest.
    * Concurrent callers can each pass the size check, so the queue may briefly exceed the limit.
    */
   private void addSynchError(Throwable th) {
      mSynchErrors.add(th);

      //loosely enforce max length
      if (mSynchErrors.size() > sMaxKeptSynchErrorsCount) {
         mSynchErrors.remove();
      }
   }

   /**
    * Remote properties absent from the local type are dropped instead of being set on the shell.
    */
   private static boolean shouldMergeProperty(TopologyType type, String propName) {
      //merge only properties known to the local type
      return type.findProperty(propName) != null;
   }

   /**
    * Returns the node's cached shell when present; the shell is cached on the node before its
    * references are converted, so cyclic references end at the cached shell and a node referenced
    * from several places maps to one shell.
    */
   private static TopologyObject toShell(TopologySection.Node node, TopologyServiceMBean svcTop) {
      //recursively converts the node and the nodes it references to shells

      TopologyObject shell = node.getShell();
      if (shell != null) {
         return shell;
      }

      // The node's type must already exist locally; merge creates missing types before any node is
      // converted.
      TopologyType type = svcTop.getType(node.getTypeName());
      shell = svcTop.getObjectShell(type);
      node.setShell(shell);

      //attributes
      for (Map.Entry<String, Object> entry : node.getAttributes().entrySet()) {
         // Null remote values are skipped, so they are never set on the shell.
         if (shouldMergeProperty(type, entry.getKey()) && entry.getValue() != null) {
            shell.set(entry.getKey(), entry.getValue());
         }
      }

      //single refs.
      for (Map.Entry<String, TopologySection.Node> entry : node.getRefNodes().entrySet()) {
         if (shouldMergeProperty(type, entry.getKey())) {
            TopologyObject refdObj = toShell(entry.getValue(), svcTop);
            shell.set(entry.getKey(), refdObj);
         }
      }

      //MANY refs.
      for (Map.Entry<String, Collection<TopologySection.Node>> entry : node.getRefNodeLists().entrySet()) {
         if (!shouldMergeProperty(type, entry.getKey())) {
            continue;
         }
         List<TopologyObject> refdObjects = new ArrayList<TopologyObject>(entry.getValue().size());
         for (TopologySection.Node val : entry.getValue()) {
            TopologyObject refdObj = toShell(val, svcTop);
            refdObjects.add(refdObj);
         }
         shell.setList(entry.getKey(), refdObjects);
      }

      // Records the remote node's unique ID in the shell's sourceIds list.
      shell.getList("sourceIds").add(node.getUniqueId());

      return shell;
   }

   /**
    * Order matters: types are created first, then property definitions are committed, and only
    * then are nodes converted and merged, because getType is required to succeed for every type
    * the later steps use.
    */
   private void merge(TopologySection section, RemoteServer rs) {
      // Uses the configuration already loaded rather than reloading it, so one merge sees a single
      // set of exclusions.
      final FederationConfig config = mFederationConfigService.retrieveCurrentConfig();
      TopologyServiceMBean svcTop = mLocalTopologyService;

      final List<TopologySection.TypeInfo> types = section.getTopologyTypes();
      CAT.debug("merge: merging types: " + types.size());

      final Set<String> excludedTypeNames = new HashSet<String>(4);
      for (TopologySection.TypeInfo ti : types) {
         boolean included = false;
         //types can be excluded by the federation config
         if (!config.isTopologyTypeExcludedFromSync(ti.getTypeName())) {
            included = mergeType(ti, svcTop, rs);
         }
         // A type is excluded either by configuration or because mergeType returned false;
         // properties and observation types of excluded types are skipped below.
         if (!included) {
            excludedTypeNames.add(ti.getTypeName());
         }
      }

      //now - merge all type attributes and types, if there are any changes
      final Map<String, TopologyType> updatedTypes = new HashMap<String, TopologyType>(section.getTopologyTypes().size());
      for (TopologySection.PropertyType pt : section.getPropertyTypes()) {
         //exclude processing props on excluded types
         if (!excludedTypeNames.contains(pt.getDeclaringTypeName())) {
            mergeTypeProperty(updatedTypes, pt, svcTop, rs);
         }
      }

      int numUpdated = updatedTypes.size();
      CAT.debug("merge: updating type attributes: " + numUpdated);
      try {
         // On OptimisticLockException nothing from this section is merged after this point: nodes
         // and observation types are skipped for this server.
         svcTop.endUpdate(updatedTypes.values());
         if (numUpdated > 0)  {
            CAT.log("topTypeMergeSuccess", new Object[]{Integer.toString(numUpdated), rs.getJndiURL()});
         }
      }
      catch (OptimisticLockException ole) {
         //abandon the work for this server
         CAT.log("propUpdateFailed", rs.getJndiURL(), ole);
         return;
      }
      
      Collection<TopologySection.Node> nodes = section.getNodes();

      //first - transform all nodes to shell objects while recursively transforming refs to shells as well
      List<TopologyObject> shells = new ArrayList<TopologyObject>(nodes.size());
      for (TopologySection.Node node : nodes) {
         //filter excluded nodes by type
         if (config.isTopologyTypeExcludedFromSync(node.getTypeName())) {
            CAT.logOnce("objectExcludedByType", node.getTypeName());
            continue;
         }
         
         TopologyObject shell = toShell(node, svcTop);
         shells.add(shell);
      }    
      //add observation types
      for (TopologySection.ObservationType ot : section.getObservationTypes()) {
         //skip observations on excluded types
         if (excludedTypeNames.contains(ot.getTopologyTypeName()) || config.isTopologyTypeExcludedFromSync(ot.getTopologyTypeName())) {
            continue;
         }
         final TopologyType type = svcTop.getType(ot.getTopologyTypeName());
         svcTop.addObservationProperty(type, ot.getObservationName(), ot.getObservationType(), ot.getUnit(), false);
      }

      // now - merge objects
      svcTop.mergeData(shells);
      // Counts only the shells of the section's top-level nodes, not shells created for referenced
      // nodes.
      mMergedObjectsCount.add(shells.size());
   }

   /**
    * Adds a type to the schema, if necessary. returns true if the type is either already in the
    * schema, or was added.
    * returns false if the type must be excluded.
    */
   private boolean mergeType(final TopologySection.TypeInfo ti, final TopologyServiceMBean svcTop, final RemoteServer rs) {
      //create the type in the local schema if it is missing, retrying on optimistic lock failures

      OptimisticLockException updateException = null;
      int retryCount = 0;

      while (retryCount < mMaxCreateTypeRetries) {
         try {
            //if this type already exists, skip it.
            final TopologyType type = svcTop.getType(ti.getTypeName());
            if (DEBUG) {
               CAT.debug("mergeType: type already exists: " + type.getName() + ", from: " + type.getCartridgeName() + " " + type.getCartridgeVersion());
            }
            return true;
         }
         catch (TopologyTypeNotFoundException ex) {
            //add type
            CAT.ignoreException("Type not found, adding: " + ti.getTypeName(), ex);

            final String superTypeName = ti.getSuperTypeName();
            // A type without a supertype is not created and is reported as excluded.
            if (superTypeName == null) {
               if (DEBUG) {
                  CAT.debug("mergeType: null supertype for: " + ti.getTypeName());
               }
               return false;
            }

            if (CARTRIDGE_CORE.equals(ti.getCartridgeName())) {
               //core types are expected from core schema upgrades rather than federation data discovery;
               //log it and create the type anyway
               CAT.logOnce("coreCartridgeDuringMerge", new Object[] {rs.getJndiURL(), ti.getTypeName()});
            }

            final TopologyType superType = svcTop.getType(superTypeName);

            final TopologyType type = svcTop.createType(ti.getTypeName());
            //set cartridge data
            type.setCartridgeName(ti.getCartridgeName());
            type.setCartridgeVersion(ti.getCartridgeVersion());

            type.setSuperType(superType);

            try {
               // Commits the new type on its own, so it exists before later types that name it as
               // supertype are created.
               svcTop.endUpdate(Collections.singletonList(type));
               return true;
            }
            catch (OptimisticLockException ole) {
               updateException = ole;
               CAT.ignoreException("OptimisticLockException during type creation, retrying: " + retryCount, ole);
               //yield processor
               Thread.yield();
            }
         }
         retryCount++;
      }

      // Reached only after all passes hit optimistic lock failures; updateException is null when
      // the loop never ran.
      CAT.log("typeCreationFailed", new Object[]{ti.getTypeName(), rs.getJndiURL()}, updateException);
      return false;
   }

   /**
    * Matches by exact name among getContainedProperties only; returns null when none matches.
    */
   private static TopologyProperty getContainedProperty(String name, TopologyType type) {
      final Collection<? extends TopologyProperty> props = type.getContainedProperties();
      for (TopologyProperty p : props) {
         if (p.getName().equals(name)) {
            return p;
         }
      }
      return null;
   }

   /**
    * An existing property changes only when its local unit is null and the remote unit is not,
    * e.g. local null and remote "ms" gives the property unit "ms". Both units set and different,
    * say local "ms" and remote "s", logs once and keeps "ms". A null remote unit leaves the
    * property unchanged, and a property missing locally is added.
    */
   private static void mergeTypeProperty(Map<String, TopologyType> updatedTypes, TopologySection.PropertyType pt, TopologyServiceMBean svcTop, RemoteServer rs) {
      // A type already opened by an earlier property of this section is reused, so beginUpdate is
      // called once per type.
      TopologyType type = updatedTypes.get(pt.getDeclaringTypeName());
      boolean needsUpdate = false;
      if (type == null) {
         type = svcTop.getType(pt.getDeclaringTypeName());
         needsUpdate = true;
      }

      TopologyProperty prop = getContainedProperty(pt.getPropertyName(), type);

      //analyze existing property, if any
      if (prop != null) {
         if (pt.getUnit() == null) {
            //do nothing, since it would be overwritten otherwise
            return;
         }
         else if (prop.getUnitName() != null) {
            //the local and remote units may differ; keep the local one
            if (prop.getUnitName().equals(pt.getUnit())) {
               return;
            }
            CAT.logOnce("unitMismatch", new Object[] {
               rs.getJndiURL(),
               pt.getDeclaringTypeName(),
               pt.getPropertyName(),
               pt.getUnit(),
               prop.getUnitName()
            });
            return;
         }
         //otherwise - local unit is null, so it is set below
      }

      //now we know we'll in fact update the schema
      //must get an update and update the local variable
      if (needsUpdate) {
         // Both the map and the local variable must hold the returned working copy, or the change
         // would not be part of the endUpdate that merge performs.
         type = svcTop.beginUpdate(type);
         updatedTypes.put(type.getName(), type);
      }

      final String unit = pt.getUnit();

      final String name;
      final TopologyType valueType;
      final String desc;
      final boolean isMany;
      final boolean isContainment;
      final boolean isIdentity;
      final String defaultVal;

      if (prop == null) {
         name = pt.getPropertyName();
         // The value type of a new property must exist locally, or getType fails here.
         valueType = svcTop.getType(pt.getValueTypeName());
         desc = pt.getDescription();
         isMany = pt.isMany();
         isContainment = pt.isContainment();
         isIdentity = pt.isIdentity();
         defaultVal = null; //the remote section does not carry a default value
      }
      else {
         // An existing property is rebuilt from its own definition, so only its unit changes.
         name = prop.getName();
         valueType = prop.getTopologyType();
         desc = prop.getDescription();
         isMany = prop.isMany();
         isContainment = prop.isContainment();
         isIdentity = prop.isIdentity();
         defaultVal = prop.getDefaultValueLiteral();
         type.removeProperty(name); //since we will add to this type now.
      }

      type.addProperty(name, desc, valueType, isMany, isContainment, isIdentity, defaultVal, unit);
   }

   private void submitFetchTask(RemoteServer srv, Collection<String> topObjUIDs) {
      // Fetches go through the per-server executor, while the merge that follows runs on the
      // utility pool.
      DeferredExecutor exec = getExecutor(srv);
      FetchTask task = new FetchTask(topObjUIDs, srv);
      exec.submit(task);
   }

   private DeferredExecutor getExecutor(RemoteServer srv) {
      // Executors come from the distributed-access factory, keyed by server and
      // RemoteTopologyAccessor.
      return mThreadPoolFactory.getExecutor(srv, RemoteTopologyAccessor.class);
   }

   private void processSynchMerge(RemoteServer srv, Collection<String> topObjUIDs, TopologySection section) {
      // A null section means the fetch failed or the server was disconnected, and fetchTopology
      // has already handled it.
      if (section == null) {
	      return;
	   }

      // Only batches of more than one ID are retried, and retries always carry a single ID, so a
      // failing object is retried once and then dropped.
      boolean attemptRetry = topObjUIDs.size() > 1;

      boolean success = mergeTopology(srv, section, attemptRetry);
      if (success) {
         CAT.debug("processSynch: success: " + srv.getJndiURL() + ", num IDs: " + topObjUIDs.size());
      }
      else {
         //on merge failure, if it was an aggregated synch, just re-submit each object as a separate task.
         //this task is executed via a local thread pool, so it's not done synchronously.
         if (attemptRetry) {
            CAT.debug("processSynch: re-submitting topology synch tasks: " + srv.getJndiURL() + ", num IDs: " + topObjUIDs.size());
            // E.g. a failed batch of 5 IDs becomes 5 FetchTasks, each fetching and merging one
            // object, so one bad object no longer blocks the other four.
            for (String id : topObjUIDs) {
               submitFetchTask(srv, Collections.singletonList(id));
            }
         }
      }
   }

   private boolean mergeTopology(RemoteServer srv, TopologySection section, boolean willRetry) {
      try {
         // A disconnected server counts as success, so no per-ID retry is triggered.
         if (!mConnectionManager.isConnected(srv)) {
            CAT.debug("synchTopologyObjects: server not connected: " + srv.getJndiURL());
            return true;
         }

         long nanos = System.nanoTime();
         merge(section, srv);
         mMergeTotalTime.add(System.nanoTime() - nanos);
         return true;
      }
      catch (TopologyTypeNotFoundException ex) {
         CAT.logOnce("synchFailedBadType", new Object[]{srv.getJndiURL(), ex.getMessage()}, ex);
         mSynchErrorCount.add(1);
         addSynchError(ex);
      }
      catch (IncompleteIdentityException ex) {
         CAT.logOnce("synchFailedBadIdentity", new Object[]{srv.getJndiURL(), ex.getMessage()}, ex);
         mSynchErrorCount.add(1);
         addSynchError(ex);
      }
      catch (Exception ex) {
         //for now, report all
         if (willRetry) {
            CAT.logOnce("synchFailedWillRetry", srv.getJndiURL(), ex);
         }
         else {
            CAT.logOnce("synchFailed", srv.getJndiURL(), ex);
         }
         mSynchErrorCount.add(1);
         addSynchError(ex);
      }

      return false;
   }

   private TopologySection fetchTopology(RemoteServer srv, Collection<String> topologyObjectUIDs, boolean synchTypes) {
      try {
         // Returns null for a disconnected server or any exception; errors reported inside the
         // section do not make it null, so the section is still merged.
         if (!mConnectionManager.isConnected(srv)) {
            CAT.debug("synchTopologyObjects: server not connected: " + srv.getJndiURL());
            return null;
         }

         long nanos = System.nanoTime();
         TopologySection section = retrieveTopologySection(topologyObjectUIDs, srv, synchTypes);
         //check for errors
         Collection<? extends Throwable> rerr = section.getErrors();
         Collection<? extends Throwable> lerr = section.getLocalErrors();
         int errCount = rerr.size() + lerr.size();
         if (errCount > 0) {
            CAT.logOnce("fetchErrors", srv.getJndiURL());
            for (Throwable th : rerr) {
               CAT.debug("Remote fetch error from " + srv.getJndiURL() + ": " + th, th);
            }
            for (Throwable th : lerr) {
               CAT.debug("Local fetch error from " + srv.getJndiURL() + ": " + th, th);
            }

            Collection<Throwable> fetchErrors = new ArrayList<Throwable>(errCount);
            fetchErrors.addAll(rerr);
            fetchErrors.addAll(lerr);
            // Replaces any earlier errors recorded for this server.
            mFetchErrors.put(srv.getJndiURL(), Collections.unmodifiableCollection(fetchErrors));
         }

         // Fetch time is recorded only when the fetch completed without an exception.
         mFetchTotalTime.add(System.nanoTime() - nanos);
         return section;
      }
      catch (Exception ex) {
         //for now, report all
         CAT.logOnce("synchFailed", srv.getJndiURL(), ex);
         mSynchErrorCount.add(1);
         addSynchError(ex);
      }

      return null;
   }

   private static TopologySection retrieveTopologySection(Collection<String> topologyObjectUIDs, RemoteServer srv, boolean includeTypes) {
      RemoteTopologyRetriever retriever = srv.getRemoteTopologyAccessor();

      // Time-based retrieval from BEGINNING_OF_TIME is used only when the server supports it, type
      // synchronization is not disabled and types were requested; all other fetches retrieve by
      // IDs.
      if (srv.getVersion().isFeatureSupported(
         "federation.feature.timebased.topology.section") && sTypeSynchEnabled && includeTypes
         )
      {
         return retriever.getTopologySectionByTime(topologyObjectUIDs, BEGINNING_OF_TIME);
      }

      return retriever.getTopologySectionByIds(topologyObjectUIDs);
   }

   private void processQuery(RemoteServer srv, String query) {
      // Counted before the query runs, so failed queries are included in the execution count.
      mQueryExecCount.add(1);
      //run the query and aggregate results.

      final long nanos;
      final int batchSize;
      try {
         nanos = System.nanoTime();
         final RemoteTopologyRetriever retriever = srv.getRemoteTopologyAccessor();

         Collection<String> ids = retriever.getTopologyObjectIDsByQuery(query);
         //log total query time, without processing below
         long passed = System.nanoTime() - nanos;
         // Query time covers only the remote ID lookup, not the batching and task submission
         // below.
         mQueryTotalTime.add(passed);

         batchSize = mFetchBatchSize;
         final int size = ids.size();
         Collection<String> batch = null;
         // remaining reaches 0 at the last ID, which flushes a final partial batch, e.g. batch
         // size 3 and 7 IDs give batches of 3, 3 and 1; an empty result submits nothing.
         int remaining = size;

         for (String id : ids) {
            if (batch == null) {
               batch = new ArrayList<String>(batchSize);
            }
            batch.add(id);

            remaining--;
            if (batch.size() >= batchSize || remaining <= 0) {
               //send this batch for synchronization
               submitFetchTask(srv, batch);

               //start new batch:
               batch = null;
            }
         }
      }
      catch (QueryVerificationException ex) {
         CAT.logOnce("invalidTopQuery", new Object[]{srv.getJndiURL(), query}, ex);
         mQueryErrorCount.add(1);
      }
      catch (Exception ex) {
         CAT.log("topQueryFailed", new Object[]{srv.getJndiURL(), query}, ex);
         mQueryErrorCount.add(1);
      }
   }

   ////////////////////////////////////
   // service accessor methods
   ////////////////////////////////////

   public void prepareServiceabilityMetrics() {
      // Moves each metric's accumulated value into its delta and zeroes the accumulator, so the
      // getters below return totals since the previous call and repeat them until it is called
      // again.
      MetricWrapper[] metrics = mMetrics;
      for (int i = 0, len = metrics.length; i < len; ++i) {
         metrics[i].resetDelta();
      }
   }

   public long getQueryExecCount() {
      // Returns the delta from the last prepareServiceabilityMetrics call; the time getters that
      // follow report nanoseconds.
      return mQueryExecCount.getDelta();
   }

   public long getQueryErrorCount() {
      return mQueryErrorCount.getDelta();
   }

   public long getQueryTime() {
      return mQueryTotalTime.getDelta();
   }

   public long getFetchTime() {
      return mFetchTotalTime.getDelta();
   }

   public long getMergeTime() {
      return mMergeTotalTime.getDelta();
   }

   public long getMergedObjectsCount() {
      return mMergedObjectsCount.getDelta();
   }

   public long getSynchErrorCount() {
      return mSynchErrorCount.getDelta();
   }

   public long getTaskQueueLength() {
      // Reports the utility pool's queue only, the queue refresh checks before a periodic reset.
      return mThreadPool.getQueueLength();
   }

   public Date getLastRefreshTime() {
      // Returns the epoch start until refresh has performed its first reset.
      return new Date(mLastRefreshTimestamp.get());
   }

   /**
    * Writes nodes with their attributes and single references, then types, property types,
    * observation types and the remote and local errors.
    */
   private static void dump(PrintWriter pw, RemoteServer remoteServer, TopologySection section) {
      pw.println("---- topology section ----");
      pw.println("server: " + remoteServer.getJndiURL());
      pw.println("version: " + remoteServer.getVersion().getServerVersion());
      pw.println("fed. api version: " + remoteServer.getVersion().getFederationApiVersion());
      pw.println("---- nodes ----");
      for (TopologySection.Node node : section.getNodes()) {
         pw.println("Node: " + node + ", type: " + node.getTypeName() + ", uniqueId: " + node.getUniqueId());
         for (Map.Entry<String, Object> entry : node.getAttributes().entrySet()) {
            pw.println("  " + entry.getKey() + ": " + entry.getValue());
         }
         for (Map.Entry<String, TopologySection.Node> entry : node.getRefNodes().entrySet()) {
            pw.println("  " + entry.getKey() + ": " + entry.getValue());
         }
      }

      pw.println("---- types ----");
      for (TopologySection.TypeInfo ti : section.getTopologyTypes()) {
         pw.println(ti.getTypeName() + " : " + ti.getSuperTypeName() + " (" + ti.getCartridgeName() + " " + ti.getCartridgeVersion() + ")");
      }

      pw.println("---- property types ----");
      for (TopologySection.PropertyType pt : section.getPropertyTypes()) {
         pw.println(
            "Top. type: " + pt.getDeclaringTypeName() +
               ", name: "  + pt.getPropertyName() +
               ", value type: " + pt.getValueTypeName() +
               ", many: " + pt.isMany() +
               ", containment: " + pt.isContainment() +
               ", identity: " + pt.isIdentity() +
               ", unit: " + pt.getUnit() +
               ", desc: " + pt.getDescription()
         );
      }

      pw.println("---- observation types ----");
      for (TopologySection.ObservationType tp: section.getObservationTypes()) {
         pw.println(
            "Top. type: " + tp.getTopologyTypeName() +
               ", obs. name: "  + tp.getObservationName() +
               ", obs. type: " + tp.getObservationType() +
               ", unit: " + tp.getUnit()
         );
      }

      pw.println("---- remote errros ----");
      for (Throwable th : section.getErrors()) {
         th.printStackTrace(pw);
      }
      pw.println("---- local errros ----");
      for (Throwable th : section.getLocalErrors()) {
         th.printStackTrace(pw);
      }

      pw.println("---- end of section ----");
   }

   /////////////////////////////////////
   // inner types
   /////////////////////////////////////

   private final class QueryTask implements Callable {
      /**
       * Runs on the per-server executor, queued by MergeTypesTask after the types for this query's
       * server are merged.
       */
      private final String mQuery;
      private final RemoteServer mServer;

      public QueryTask(String query, RemoteServer server) {
         super();
         mServer = server;
         mQuery = query;
      }

      public Object call() throws Exception {
         try {
            processQuery(mServer, mQuery);
         }
         catch (Exception ex) {
            CAT.errorUnexpected("Remote Topology Query Task failed: " + ex, ex);
         }
         return null;
      }
   }

   /**
    * Runs on the per-server executor; fetches a section with an empty ID list and types requested,
    * and hands it to MergeTypesTask on the utility pool.
    */
   private final class FetchTypesTask implements Callable {
      private final String mQuery;
      private final RemoteServer mServer;

      private FetchTypesTask(RemoteServer server, String query) {
         mServer = server;
         mQuery = query;
      }

      public Object call() throws Exception {
         try {
            //fetch the types only (no objects) from the remote server
            TopologySection section = fetchTopology(mServer, Collections.EMPTY_LIST, true);
            if (section != null) {
               //merge the types on the utility thread pool
               mThreadPool.submit(new MergeTypesTask(mServer, section, mQuery));
            }
         }
         catch (Exception ex) {
            CAT.errorUnexpected("Remote Topology Query Task failed: " + ex, ex);
         }
         return null;
      }
   }

   /**
    * Always returns null; the fetched section reaches the merge through a MergeTask on the utility
    * pool.
    */
   private final class FetchTask implements Callable<TopologySection> {
      private final Collection<String> mTopologyObjectIds;
      private final RemoteServer mServer;

      private FetchTask(Collection<String> topologyObjectIds, RemoteServer server) {
         mTopologyObjectIds = topologyObjectIds;
         mServer = server;
      }

      public TopologySection call() throws Exception {
         try {
            //fetch topology info
            TopologySection section = fetchTopology(mServer, mTopologyObjectIds, false);
            if (section != null) {
               //run merge on utility thread pool
               mThreadPool.submit(new MergeTask(mTopologyObjectIds, mServer, section));
            }
         }
         catch (Exception ex) {
            CAT.errorUnexpected("Remote Topology Synch Task failed: " + ex, ex);
         }
         return null;
      }
   }

   /**
    * The query is queued whether or not the type merge succeeded, since mergeTopology's result is
    * not checked.
    */
   private final class MergeTypesTask implements Runnable {
      private final RemoteServer mServer;
      private final TopologySection mSection;
      private final String mQuery;

      private MergeTypesTask(RemoteServer server, TopologySection section, String query) {
         mServer = server;
         mSection = section;
         mQuery = query;
      }

      public void run() {
         try {
            //always attempt to merge types, even if nodes fail - all nodes will have
            //types defined in the section.
            mergeTopology(mServer, mSection, false);

            // now, that the types are merged, submit a task to run the query:
            DeferredExecutor executor = getExecutor(mServer);
            executor.submit(new QueryTask(mQuery, mServer));
         }
         catch (Exception ex) {
            CAT.errorUnexpected("Remote Topology Merge Task failed: " + ex, ex);
         }
      }
   }

   /**
    * Runs on the utility pool with a section already fetched, so the merge never waits on a remote
    * call.
    */
   private final class MergeTask implements Runnable {
      private final Collection<String> mTopologyObjectIds;
      private final RemoteServer mServer;
      private final TopologySection mSection;

      private MergeTask(Collection<String> topologyObjectIds, RemoteServer server, TopologySection section) {
         mTopologyObjectIds = topologyObjectIds;
         mServer = server;
         mSection = section;
      }

      public void run() {
         //we'll assume topo section exists if the tast is in Q
         try {
            processSynchMerge(mServer, mTopologyObjectIds, mSection);
         }
         catch (Exception ex) {
            CAT.errorUnexpected("Remote Topology Merge Task failed: " + ex, ex);
         }
      }
   }

   /**
    * add accumulates into mValue; resetDelta swaps it out into mDelta, e.g. add 5 and add 3 then
    * resetDelta gives a delta of 8 and a value of 0. An add between the swap and the set lands in
    * the next period.
    */
   private final static class MetricWrapper {
      private final AtomicLong mValue = new AtomicLong();
      private final AtomicLong mDelta = new AtomicLong();

      public void add(long value) {
         mValue.addAndGet(value);
      }

      public long getDelta() {
         return mDelta.get();
      }

      public void resetDelta() {
         long delta = mValue.getAndSet(0);
         mDelta.set(delta);
      }
   }
}
