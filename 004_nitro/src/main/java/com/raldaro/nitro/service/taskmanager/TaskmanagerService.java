/*
 * Runs Runnables and scripts on bounded, per-name pools of threads, holds the tasks that cannot
 * start yet in one shared waiting list, and records each finished task as an observation published
 * through the data service. Named queues come from the limited_tasks setting read in startService
 * or from createQueue, and each has a fixed slot array, a thread group, an occupied count and a
 * stop timeout; any other name falls back to the "AnonymousTask" pool. addToQueue appends a
 * TaskThread to waitingQueue, and pushNextFromQueue moves the first waiting thread whose name has
 * a free slot into that slot, as long as the total across all names stays under maxThreadNum. When
 * a TaskRunnable notifies this observer, update frees its slot, registers the result and pushes
 * the next waiting task. Lookups search the running slots, then the waiting list, then tmpMap,
 * then the completed observations, and many public calls first cancel tasks that have been paused
 * longer than maxPauseTime.
 */
package com.raldaro.nitro.service.taskmanager;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigServiceMBean;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.EvalScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueue;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueueInfo;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.taskmanager.impl.TaskFactory;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.script.Bindings;

/**
 * Implements Observer so that each TaskRunnable, an Observable created with this service as an
 * argument, can report state changes to update.
 */
public class TaskmanagerService extends AbstractNitrogenService implements TaskmanagerServiceMBean, Observer {
    private static final LogCategory CAT = LogCategory.getInstance(TaskmanagerService.class);

    /**
     * Maps a queue name to its slot array: the array length is that name's concurrency limit and a
     * null entry is a free slot. Lookups find the name for a task id by testing
     * taskId.startsWith(key) in map iteration order, so an id has to begin with a key to be found.
     */
    private Map<String, AtomicReferenceArray<TaskThread>> taskMap = new ConcurrentHashMap<String, AtomicReferenceArray<TaskThread>>(4);
    /**
     * Each name gets its own group, so stopService can interrupt every thread of a name with one
     * call.
     */
    private Map<String, ThreadGroup> threadGroupMap = new ConcurrentHashMap<String, ThreadGroup>(4);
    /**
     * Filled-slot count per name: pushNextFromQueue adds one, update subtracts one and stopService
     * resets it to zero. getTotalRunningThreads sums these values to compare against maxThreadNum.
     */
    private Map<String, Integer> occupiedCounts = new ConcurrentHashMap<String, Integer>(4);
    /**
     * One FIFO list shared by all names. Iterating a synchronizedList needs a manual lock on the
     * list, so every scan below holds synchronized(waitingQueue).
     */
    private List<TaskThread> waitingQueue = Collections.synchronizedList(new ArrayList<TaskThread>());

    // Per task name timeout for waiting on a task's stop; each named task
    // may have a different value read from the limited_tasks configuration
    private Map<String, Long> stopMethodTimeout = new HashMap<String, Long>(4);

    /**
     * Cached set of named queues; null means it is rebuilt on the next call to
     * getPredefinedTaskNames.
     */
    private Set<String> predefinedTaskNames = null;
    /**
     * Global cap on running threads across all names, and also the slot count of the AnonymousTask
     * pool; the default of 10 is replaced by max_thread_num when that setting parses.
     */
    private int maxThreadNum = 10;

    /**
     * Used when a caller passes a max length of zero or less; Long.MAX_VALUE makes startThread
     * skip the cancel timer.
     */
    private long defaultMaxTaskLength = Long.MAX_VALUE;
    /**
     * In milliseconds (600000 is 10 minutes); a controller paused for longer than this gets its
     * task cancelled by _removeLongPauseAndAddFromQueue.
     */
    private long maxPauseTime = 600000;

    /**
     * A single Timer shared by every thread; it runs each thread's CancelTimerTask once that
     * thread's max running length has passed.
     */
    private Timer cancelTimers = new Timer();

    /**
     * Set in startService: the TaskManager type and its "CompletedTasksHolder" instance, the
     * TaskObservation type, and the "completed" observation key under which finished runnables are
     * published and read back.
     */
    private TopologyType taskManagerType = null;
    private TopologyObject taskManagerInstance = null;
    private TopologyType taskManagerObservationType = null;
    private ObservationKey taskManagerObservationKey = null;

    private DataServiceMBean mDataService;
    private CanonicalFactory mCanonicalFactory;
    private TopologyServiceMBean mTopologyService;
    private Scripting mScriptingService;
    private PersistenceServiceMBean mPersistenceService;
    private PersistenceConfigServiceMBean mPersistenceConfigService;

    /**
     * Builds the queue, status and task views. It is created in startService, so getQueue and the
     * status methods need startService to have run first.
     */
    private TaskFactory mFactory;

    /**
     * Holds a thread after it leaves its slot or the waiting list and before it appears among the
     * completed observations, so findTaskRunnable can still find it during that gap;
     * registerResult removes the entry once publishing succeeds.
     */
    private HashMap<String, TaskThread> tmpMap = new HashMap<String, TaskThread>(4);

    public Object getCurrentConfiguration(String configurationItem)
            throws NoSuchFieldException, SecurityException, IllegalAccessException {
        // Looks up a field declared directly on the runtime class; an unknown name throws
        // NoSuchFieldException. Private fields can be read here because the caller is this class
        // itself.
        Field field = this.getClass().getDeclaredField(configurationItem);
        Object simpleObject = field.get(this);

        // Primitive int and long fields come back boxed from Field.get, so "maxThreadNum" yields
        // 10 and "maxPauseTime" yields 600000. Object fields such as taskMap, and any null value,
        // fail both checks and raise SecurityException.
        if (simpleObject instanceof Integer || simpleObject instanceof Long) {
            return simpleObject;
        } else {
            throw new SecurityException("Not allowed to peek value of the field " + configurationItem);
        }

    }

    /**
     * Only defaultMaxTaskLength and maxPauseTime can be changed, and only with a Long: an Integer
     * value of 5 is rejected. The next startService overwrites both values whenever the configured
     * setting parses.
     */
    public void temporarySetConfigurationValue(String configurationItem, Object value) throws SecurityException {
        if (configurationItem == null || value == null) {
            throw new NullPointerException("configurationItem and value must be non null");
        }
        if (configurationItem.equals("defaultMaxTaskLength") && value instanceof Long) {
            defaultMaxTaskLength = (Long) value;
        } else if (configurationItem.equals("maxPauseTime") && value instanceof Long) {
            maxPauseTime = (Long) value;
        } else {
            throw new SecurityException("configuration item named " + configurationItem + " not supported or value is of incorrect type");
        }
    }

    /**
     * Built once from taskMap keys, so it must first be called after startService; createQueue
     * clears it, other later queue changes are not reflected.
     */
    public Set<String> getPredefinedTaskNames() {
        // The set is built lazily from the current taskMap keys. Callers receive the cached
        // instance itself, not a copy.
        if (predefinedTaskNames == null) {
            predefinedTaskNames = new HashSet<String>(4);
            predefinedTaskNames.addAll(taskMap.keySet());
            // AnonymousTask is kept out because it is the fallback pool: getQueueList appends it
            // separately, and schedule routes any name not in this set to it.
            predefinedTaskNames.remove("AnonymousTask");
        }
        return predefinedTaskNames;
    }

    /**
     * Returns the slot count of the named queue, which is its concurrency limit, or -1 for an
     * unknown name; "AnonymousTask" reports the maxThreadNum in force when its array was created.
     */
    public int getPredefinedTaskLimit(String taskName) {
        AtomicReferenceArray<TaskThread> array = taskMap.get(taskName);
        if (array == null) {
            return -1;
        }
        return array.length();
    }

    public TaskQueue getNamedQueue(String name) {
        return getQueue(name);
    }

    public TaskQueue getAnonymousQueue() {
        return getQueue("AnonymousTask");
    }

    /**
     * "GlobalQueue" has no entry in taskMap; the status methods below treat that name as covering
     * every queue.
     */
    public TaskQueueInfo getAggregatedQueuesInfo() {
        return getQueue("GlobalQueue");
    }

    public TaskQueue[] getQueueList() {
        Set<String> queueNames = getPredefinedTaskNames();
        // One extra element holds the anonymous queue at the end: with named queues A and B the
        // result is [A, B, Anonymous], with A and B in HashSet order.
        TaskQueue[] queueList = new TaskQueue[queueNames.size() + 1];
        int i = 0;
        for (String name : queueNames) {
            queueList[i] = getQueue(name);
            i++;
        }
        queueList[queueNames.size()] = getAnonymousQueue();

        return queueList;
    }

    public TaskQueue createQueue(String queueName, int maxSize, long stopTimeoutMillis) {
        // A maxSize of zero or less uses maxThreadNum. An existing name gets a fresh slot array,
        // thread group, count and timeout in place of its old ones.
        int slots = maxSize > 0 ? maxSize : maxThreadNum;
        stopMethodTimeout.put(queueName, stopTimeoutMillis);
        occupiedCounts.put(queueName, 0);
        threadGroupMap.put(queueName, new ThreadGroup(queueName));
        taskMap.put(queueName, new AtomicReferenceArray<TaskThread>(slots));
        // Clearing the cache makes the new name visible to schedule and getQueue.
        predefinedTaskNames = null;
        return getQueue(queueName);
    }

    private TaskQueue getQueue(String name) {
        // A null name and any unknown name both resolve to the anonymous queue; "GlobalQueue" is
        // passed through even though it is not a predefined name.
        if (name == null) {
            return mFactory.getTaskQueue("AnonymousTask", this);
        }
        if (name.equals("GlobalQueue")) {
            return mFactory.getTaskQueue(name, this);
        }
        if (getPredefinedTaskNames().contains(name)) {
            return mFactory.getTaskQueue(name, this);
        }
        return mFactory.getTaskQueue("AnonymousTask", this);
    }

    /**
     * These factory methods only build task objects; nothing is queued until a schedule call.
     */
    public RunScriptTask createRunScriptTask(String scriptText, ScriptExecutionParams params) throws TaskManagerException {
        return mFactory.getRunScriptTask(scriptText, params);
    }

    public EvalScriptTask createEvalScriptTask(String scriptText, Bindings bindings) throws TaskManagerException {
        return mFactory.getEvalScriptTask(scriptText, bindings);
    }

    public RunnableTask createRunnableTask(Runnable runnable) throws TaskManagerException {
        return mFactory.getRunnableTask(runnable);
    }

    public TaskStatus[] getWaitingTasks(TaskQueueInfo taskQueue) {
        List<TaskStatus> taskList = new ArrayList<TaskStatus>(4);
        // For "GlobalQueue" every waiting task is listed and tagged with its own queue; otherwise
        // the task name must equal the queue name exactly, and addToQueue has already rewritten
        // unknown names to "AnonymousTask".
        boolean isGlobal = taskQueue.getName().equals("GlobalQueue");
        Set<String> allNames = getPredefinedTaskNames();
        synchronized (waitingQueue) {
            for (TaskThread tThread : waitingQueue) {
                if (tThread != null) {
                    TaskRunnable tRunnable = tThread.getRunnable();
                    if (isGlobal || tRunnable.getTaskName().equals(taskQueue.getName())) {
                        TaskQueue myQueue = null;
                        if (isGlobal) {
                            if (allNames.contains(tRunnable.getTaskName())) {
                                myQueue = mFactory.getTaskQueue(tRunnable.getTaskName(), this);
                            } else {
                                myQueue = mFactory.getTaskQueue("AnonymousTask", this);
                            }
                        } else {
                            // For a non-global queue the caller's object is cast, so it must be a
                            // TaskQueue and not just a TaskQueueInfo.
                            myQueue = (TaskQueue) taskQueue;
                        }
                        taskList.add(mFactory.getTaskStatus(tRunnable, this, myQueue));
                    }
                }
            }
        }
        TaskStatus[] myReturnArray = new TaskStatus[taskList.size()];
        return taskList.toArray(myReturnArray);
    }

    public TaskStatus[] getCompletedTasks(TaskQueueInfo taskQueue) {
        List<TaskStatus> taskList = new ArrayList<TaskStatus>(4);
        // Reads every completed observation from the data service on each call and casts each
        // value to TaskRunnable before filtering by name.
        boolean isGlobal = taskQueue.getName().equals("GlobalQueue");
        Set<String> allNames = getPredefinedTaskNames();
        for (ObservedValue obs : getCompletedTasks()) {
            TaskRunnable rTask = (TaskRunnable) obs.getValue();
            if (isGlobal || rTask.getTaskName().equals(taskQueue.getName())) {
                TaskQueue myQueue = null;
                if (isGlobal) {
                    if (allNames.contains(rTask.getTaskName())) {
                        myQueue = mFactory.getTaskQueue(rTask.getTaskName(), this);
                    } else {
                        myQueue = mFactory.getTaskQueue("AnonymousTask", this);
                    }
                } else {
                    myQueue = (TaskQueue) taskQueue;
                }
                taskList.add(mFactory.getTaskStatus(rTask, this, myQueue));
            }
        }
        TaskStatus[] myReturnArray = new TaskStatus[taskList.size()];
        return taskList.toArray(myReturnArray);
    }

    public TaskStatus[] getRunningTasks(TaskQueueInfo taskQueue) {
        List<TaskStatus> taskList = new ArrayList<TaskStatus>(4);
        // The global view scans every slot array, AnonymousTask included; a named view scans only
        // its own array, and an unknown name gives an empty result.
        boolean isGlobal = taskQueue.getName().equals("GlobalQueue");
        if (isGlobal) {
            Set<String> allNames = getPredefinedTaskNames();
            for (AtomicReferenceArray<TaskThread> tList : taskMap.values()) {
                if (tList != null && tList.length() > 0) {
                    for (int i = 0; i < tList.length(); i++) {
                        TaskThread tThread = tList.get(i);
                        if (tThread != null) {
                            TaskQueue myQueue = null;
                            TaskRunnable tRunnable = tThread.getRunnable();
                            if (allNames.contains(tRunnable.getTaskName())) {
                                myQueue = mFactory.getTaskQueue(tRunnable.getTaskName(), this);
                            } else {
                                myQueue = mFactory.getTaskQueue("AnonymousTask", this);
                            }
                            taskList.add(mFactory.getTaskStatus(tRunnable, this, myQueue));
                        }
                    }
                }
            }
        } else {
            AtomicReferenceArray<TaskThread> tList = taskMap.get(taskQueue.getName());
            if (tList != null) {
                for (int i = 0; i < tList.length(); i++) {
                    TaskThread tThread = tList.get(i);
                    if (tThread != null) {
                        taskList.add(mFactory.getTaskStatus(tThread.getRunnable(), this, (TaskQueue) taskQueue));
                    }
                }
            }
        }

        TaskStatus[] myReturnArray = new TaskStatus[taskList.size()];
        return taskList.toArray(myReturnArray);
    }

    public String schedule(String taskName, Runnable runnable, RunnableTaskController controller, long maxtasklength, boolean forceTerminate,
            boolean exceptionOnWait) throws TaskManagerException {
        String realTaskName = taskName;
        // Unknown and null names are sent to the anonymous pool rather than rejected; the returned
        // value is the id of the new runnable.
        if (taskName == null || !getPredefinedTaskNames().contains(realTaskName)) {
            realTaskName = "AnonymousTask";
        }

        return addToQueue(realTaskName, runnable, controller, maxtasklength, forceTerminate, exceptionOnWait);
    }

    public String scheduleScriptingTask(String taskName, ScriptTaskInterface task, long maxtasklength, boolean isForce, boolean exceptionOnWait)
            throws TaskManagerException {
        String scriptText = task.getScriptText();

        // The script is verified before anything is queued, so invalid text fails here; null text
        // skips the check.
        if (scriptText != null) {
            try {
                getScriptingService().verifyScriptText(scriptText);
            } catch (Exception e) {
                throw new TaskManagerException(e);
            }
        }

        String realTaskName = taskName;
        if (taskName == null || !getPredefinedTaskNames().contains(realTaskName)) {
            realTaskName = "AnonymousTask";
        }

        try {
            ScriptRunnable sRunnable = new ScriptRunnable(task, getScriptingService());
            // The ScriptRunnable is passed both as the work and as its own controller, which makes
            // it eligible for the long-pause check.
            return addToQueue(realTaskName, sRunnable, sRunnable, maxtasklength, isForce, exceptionOnWait);
        } catch (Exception e) {
            // Any exception is wrapped, including a TaskManagerException thrown by addToQueue,
            // which ends up nested inside a new one.
            throw new TaskManagerException(e);
        }
    }

    /**
     * Restarts a task only when its slot still holds a thread that is no longer alive. It returns
     * false when the id is not in a slot or the thread is still running, and throws when no queue
     * name is a prefix of the id.
     */
    public boolean resumeTask(String taskId) throws TaskManagerException {
        if (taskId == null) {
            throw new TaskManagerException("taskId is null");
        }
        // This lock only orders this block against the other blocks that synchronize on taskMap;
        // the map's own operations do not take it.
        synchronized (taskMap) {
            String taskName = null;
            for (String key : taskMap.keySet()) {
                if (taskId.startsWith(key)) {
                    taskName = key;
                    break;
                }
            }
            if (taskName == null) {
                throw new TaskManagerException("taskId " + taskId + " does not seem to be a valid id format");
            }
            TaskThread mythread = null;
            AtomicReferenceArray<TaskThread> taskList = taskMap.get(taskName);
            if (taskList == null) {
                CAT.debug("task " + taskName + " does not have a list of threads associated with it");
                return false;
            }

            synchronized (taskList) {
                int threadIndex = -1;
                for (int i = 0; i < taskList.length(); i++) {
                    TaskThread t = taskList.get(i);
                    if (t != null && t.getRunnable().getId().equals(taskId)) {
                        mythread = t;
                        threadIndex = i;
                        break;
                    }
                }

                if (mythread == null) {
                    CAT.debug("taskId " + taskId + " was not found in current list");
                    return false;
                }
                if (mythread.isAlive()) {
                    CAT.debug("taskId " + taskId + " is currently alive ");
                    return false;
                }
                // We have a dead thread we can resume and start from where the
                // last one left off
                TaskRunnable currentRunnable = mythread.getRunnable();
                CancelTimerTask currentTimer = mythread.getTimerTask();
                long timeLength = mythread.getMaxrunninglength();
                ThreadGroup g = mythread.getThreadGroup();
                // The replacement keeps the same group, runnable, max length and timer task, so
                // the task continues inside the same slot and occupiedCounts does not change.
                TaskThread newThread = new TaskThread(g, currentRunnable, timeLength, currentTimer);

                // The reused timer task is already scheduled, so the thread is started without
                // scheduling it again.
                newThread.start();
                // Stores the new thread in the index the dead one held.
                taskList.set(threadIndex, newThread);
                taskMap.put(taskName, taskList);
                return true;
            }
        }
    }

    public TaskStatus findTask(String taskId) throws TaskManagerException {
        // Returns a thread while the task is running, waiting or in tmpMap, and a bare runnable
        // once it is only among the completed observations; the status is built from whichever was
        // found.
        TaskWrapper tWrapper = findTaskRunnable(taskId);
        TaskRunnable tRunnable = null;
        TaskThread tThread = null;
        if (tWrapper == null) {
            throw new TaskManagerException("Task with id " + taskId + " not found");
        }

        if (tWrapper instanceof TaskRunnable) {
            tRunnable = (TaskRunnable) tWrapper;
        } else if (tWrapper instanceof TaskThread) {
            tThread = (TaskThread) tWrapper;
            tRunnable = tThread.getRunnable();
        } else {
            throw new TaskManagerException("Task with id " + taskId + " caused invalid class to be returned, causing problem" + "processing it");
        }

        // The queue is derived from the task's own name, so a task from an unknown name reports
        // the anonymous queue.
        TaskQueue myQueue = getQueue(tRunnable.getTaskName());
        if (tThread == null) {
            return mFactory.getTaskStatus(tRunnable, this, myQueue);
        }
        return mFactory.getTaskStatus(tThread, this, myQueue);
    }

    /**
     * Unlike findTask, the caller supplies the queue; it must be "AnonymousTask", which accepts
     * any id, or have exactly the task's name, otherwise an exception is thrown.
     */
    public TaskStatus getStatus(String taskId, TaskQueue taskQueue) throws TaskManagerException {
        TaskWrapper tWrapper = findTaskRunnable(taskId);
        TaskRunnable tRunnable = null;
        TaskThread tThread = null;

        if (tWrapper == null) {
            throw new TaskManagerException("Task with ID " + taskId + " not found");
        } else if (tWrapper instanceof TaskRunnable) {
            tRunnable = (TaskRunnable) tWrapper;
        } else if (tWrapper instanceof TaskThread) {
            tThread = (TaskThread) tWrapper;
            tRunnable = tThread.getRunnable();
        }

        if (taskQueue.getName().equals("AnonymousTask") || tRunnable.getTaskName().equals(taskQueue.getName())) {
            if (tThread == null) {
                return mFactory.getTaskStatus(tRunnable, this, taskQueue);
            }
            return mFactory.getTaskStatus(tThread, this, taskQueue);
        } else {
            throw new TaskManagerException("The queue had name " + taskQueue.getName() + " which does not match with the task's name "
                    + tRunnable.getTaskName());
        }
    }

    private TaskWrapper findTaskRunnable(String taskId) throws TaskManagerException {
        // Search order: cancel tasks paused too long, which may move waiting tasks into slots,
        // then check the prefix-matched queue's slots, the whole waiting list, tmpMap and finally
        // the completed observations.
        if (taskId == null) {
            throw new TaskManagerException("taskId is null");
        }
        _removeLongPauseAndAddFromQueue();

        synchronized (taskMap) {
            String taskName = null;

            for (String key : taskMap.keySet()) {
                if (taskId.startsWith(key)) {
                    taskName = key;
                    break;
                }
            }

            // This check runs before the waiting list is scanned, so an id that does not start
            // with a queue name throws even if a matching task exists elsewhere.
            if (taskName == null) {
                throw new TaskManagerException("taskId " + taskId + " does not seem to be a valid id format");
            }

            TaskThread mythread = null;
            AtomicReferenceArray<TaskThread> taskList = taskMap.get(taskName);
            if (taskList != null) {
                synchronized (taskList) {
                    int threadIndex = -1;
                    for (int i = 0; i < taskList.length(); i++) {
                        TaskThread t = taskList.get(i);
                        if (t != null && t.getRunnable().getId().equals(taskId)) {
                            return t;
                        }
                    }
                }
            }
        }

        synchronized (waitingQueue) {
            // Waiting tasks of all names are scanned, not just the prefix-matched one.
            for (TaskThread t : waitingQueue) {
                if (t.getRunnable().getId().equals(taskId)) {
                    return t;
                }
            }
        }

        TaskThread t = tmpMap.get(taskId);
        if (t != null) {
            return (TaskWrapper) t;
        }
        // at this point we might have a completed task
        for (ObservedValue observed : getCompletedTasks()) {
            Object mValue = observed.getValue();
            if (mValue instanceof TaskRunnable) {
                TaskRunnable taskRunnable = (TaskRunnable) mValue;
                if (taskRunnable.getId().equals(taskId)) {
                    return (TaskWrapper) taskRunnable;
                }
            }
        }
        // On a miss, logs a dump of the slot arrays and completed tasks before returning null.
        CAT.debug("observed values were not null, but taskId " + taskId + " was not found.\n" + inspectTaskMapContent() + "\n"
                + inspectCompletedTasks());
        return null;
    }

    /**
     * Synchronized on this, the same monitor as pushNextFromQueue; the lock is reentrant, so
     * calling it below works. Ids are collected under the taskMap lock and cancelled afterwards.
     */
    private synchronized void _removeLongPauseAndAddFromQueue() {
        ArrayList<String> killCandidateIds = new ArrayList<String>(4);

        synchronized (taskMap) {
            for (Map.Entry<String, AtomicReferenceArray<TaskThread>> eSet : taskMap.entrySet()) {
                String taskName = eSet.getKey();
                AtomicReferenceArray<TaskThread> value = eSet.getValue();
                long currentTime = System.currentTimeMillis();
                for (int i = 0; i < value.length(); i++) {
                    TaskThread tThread = value.get(i);
                    if (tThread != null) {
                        TaskRunnable tRunnable = tThread.getRunnable();
                        if (tRunnable.getController() != null) {
                            RunnableTaskController controller = tRunnable.getController();
                            if (controller.isPaused()) {
                                // Strictly greater than: with maxPauseTime 600000, a task paused
                                // at time t is a candidate at t+600001 but not at t+600000.
                                if (currentTime - controller.getLastPaused().getTime() > maxPauseTime) {
                                    killCandidateIds.add(tRunnable.getId());
                                }
                            }
                        }
                    }
                }
            }
        }

        // After each cancel that reports success, tries to start a waiting task.
        if (killCandidateIds.size() > 0) {
            for (String killId : killCandidateIds) {
                if (cancelTask(killId)) {
                    pushNextFromQueue();
                }
            }
        }
    }

    /**
     * Same prefix and slot scan as findTaskRunnable, but it returns null instead of throwing when
     * no queue name matches the id.
     */
    private TaskThread _checkAndGetFromActiveThread(String taskId) {
        synchronized (taskMap) {

            String taskName = null;

            for (String key : taskMap.keySet()) {
                if (taskId.startsWith(key)) {
                    taskName = key;
                    break;
                }
            }
            if (taskName == null) {
                CAT.debug("taskId " + taskId + " does not seem to be a valid id format");
                return null;
            }

            TaskThread mythread = null;
            AtomicReferenceArray<TaskThread> taskList = taskMap.get(taskName);
            if (taskList != null) {
                synchronized (taskList) {
                    int threadIndex = -1;
                    for (int i = 0; i < taskList.length(); i++) {
                        TaskThread t = taskList.get(i);
                        if (t != null && t.getRunnable().getId().equals(taskId)) {
                            return t;
                        }
                    }
                }
            }
            return null;
        }
    }

    private boolean _checkAndRemoveFromWaitingQueue(String taskId) {
        TaskThread removingThread = null;
        // The thread is put into tmpMap before it leaves the list, so lookups never miss it in
        // between; stop is called after the lock is released.
        synchronized (waitingQueue) {
            for (TaskThread t : waitingQueue) {
                if (t.getRunnable().getId().equals(taskId)) {
                    removingThread = t;
                    break;
                }
            }
            if (removingThread != null) {
                tmpMap.put(taskId, removingThread);
                waitingQueue.remove(removingThread);
            }
        }
        if (removingThread != null) {
            TaskRunnable tRunnable = removingThread.getRunnable();
            // Returns stop's result; when it is false the cancel methods go on to check the slots,
            // where a task that was waiting will not be found.
            return tRunnable.stop();
        }
        return false;
    }

    /**
     * Returns true for a null id and for an id found nowhere, so "nothing left to cancel" counts
     * as success. A waiting task is stopped with stop(), and only a running one gets
     * forceStopTask.
     */
    public boolean forceCancelTask(String taskId) {
        if (taskId == null) {
            CAT.debug("taskId was null");
            return true;
        }

        if (_checkAndRemoveFromWaitingQueue(taskId)) {
            return true;
        }

        TaskThread t = _checkAndGetFromActiveThread(taskId);
        if (t != null) {
            return t.forceStopTask();
        }
        // if we get here, then the task was not found in any of the active or
        // waiting
        // list
        return true;
    }

    /**
     * Same path as forceCancelTask, but a running thread is asked to stop with stopTask.
     */
    public boolean cancelTask(String taskId) {
        if (taskId == null) {
            CAT.debug("taskId was null");
            return true;
        }

        if (_checkAndRemoveFromWaitingQueue(taskId)) {
            return true;
        }

        TaskThread t = _checkAndGetFromActiveThread(taskId);
        if (t != null) {
            return t.stopTask();
        }
        // if we get here, then the task was not found in any of the active or
        // waiting list
        return true;
    }

    private String addToQueue(String taskName, Runnable r, RunnableTaskController controller, long maxlength, boolean shouldForce, boolean exceptionOnWait)
            throws TaskManagerException {
        // Long-paused tasks are cancelled first so their slots can go to tasks already waiting.
        _removeLongPauseAndAddFromQueue();

        if (r == null) {
            throw new TaskManagerException("You can not schedule null task");
        }

        long scheduleTime = maxlength;
        // Zero or negative means use the default; for example 0 becomes defaultMaxTaskLength,
        // which at Long.MAX_VALUE means no cancel timer.
        if (maxlength <= 0) {
            scheduleTime = defaultMaxTaskLength;
        }

        String realTaskName = taskName;

        if (taskName == null) {
            realTaskName = "AnonymousTask";
        }

        // A name with no thread group also falls back to the anonymous pool, which covers names
        // schedule did not already rewrite.
        ThreadGroup tGroup = threadGroupMap.get(realTaskName);
        if (tGroup == null) {
            realTaskName = "AnonymousTask";
            tGroup = threadGroupMap.get(realTaskName);
        }
        TaskRunnable runnable = null;
        try {
            Long stopTimeout = stopMethodTimeout.get(realTaskName);
            if (stopTimeout == null) {
                // Named queues use the stop wait from their limited_tasks entry or createQueue;
                // other names use the constant default.
                stopTimeout = TaskmanagerConstants.DEFAULT_TASK_STOP_WAIT_MILLIS;
            }
            runnable = new TaskRunnable(realTaskName, r, this, scheduleTime, shouldForce, stopTimeout);
            // A null controller is allowed; such a task is never considered by the long-pause
            // check.
            runnable.setController(controller);
        } catch (Exception e) {
            throw new TaskManagerException(e);
        }

        TaskThread thread = new TaskThread(tGroup, runnable, scheduleTime);

        // the easier way out : add to waiting queue and pushNextFromQueue
        synchronized (waitingQueue) {
            // Each new task goes to the end of the list first, so it is only started through
            // pushNextFromQueue's ordering.
            waitingQueue.add(thread);
        }

        // The push may start an earlier waiting task instead. For example, with X for a full queue
        // A ahead of the new task Y for queue B with a free slot, X is skipped and Y starts, so
        // the returned id equals Y's.
        String myId = pushNextFromQueue();

        // When the new task did not start, it is taken back off the waiting list and never runs.
        if (exceptionOnWait && !runnable.getId().equals(myId)) {
            synchronized (waitingQueue) {
                waitingQueue.remove(thread);
            }
            throw new TaskManagerException("This task cannot run immediately");
        }
        return runnable.getId();
    }

    @Override
    protected void startService() throws Exception {
        // Order matters: the factory and maps are reset, numeric settings are read (a failed parse
        // is logged and the previous value kept), named queues are built, the anonymous pool is
        // added, then the topology object and retention policies are set up.
        mFactory = new TaskFactory();
        taskMap.clear();
        threadGroupMap.clear();

        // Kept outside each try so the log entry shows the raw text that failed to parse.
        String rawValue = "";
        try {
            rawValue = TaskmanagerConstants.taskConfig.getString("default_max_task_length");
            defaultMaxTaskLength = Long.parseLong(rawValue);
        } catch (Exception e) {
            CAT.log("errorReadingDefautMaxTaskLength", rawValue, e);
        }
        try {
            rawValue = TaskmanagerConstants.taskConfig.getString("max_thread_num");
            maxThreadNum = Integer.parseInt(rawValue);
        } catch (Exception e) {
            CAT.log("errorReadingMaxThreadNum", rawValue, e);
        }
        try {
            rawValue = TaskmanagerConstants.taskConfig.getString("max_pause");
            maxPauseTime = Long.parseLong(rawValue);
        } catch (Exception e) {
            CAT.log("errorReadingMaxPauseNum", rawValue, e);
        }
        // Entries are comma separated as name(max) or name(max stopWait). For "Report(3 5000)":
        // bracketBegin 6, spaceBegin 8 and bracketEnd 13 give max "3", stop wait "5000" and name
        // "Report". For "Import(2)", spaceBegin is -1, so max is "2" and the default stop wait
        // applies.
        StringTokenizer limitedTasks = new StringTokenizer(TaskmanagerConstants.taskConfig.getString("limited_tasks"), ",");
        while (limitedTasks.hasMoreTokens()) {
            String nameMax = limitedTasks.nextToken();
            try {
                int bracketBegin = nameMax.indexOf("(");
                int bracketEnd = nameMax.indexOf(")");
                int spaceBegin = nameMax.indexOf(" ", bracketBegin);
                int maxSize = Integer.parseInt(nameMax.substring(bracketBegin + 1, spaceBegin == -1 ? bracketEnd : spaceBegin));
                long maxStopWait = spaceBegin == -1 ? TaskmanagerConstants.DEFAULT_TASK_STOP_WAIT_MILLIS : Long
                        .parseLong(nameMax.substring(spaceBegin, bracketEnd).trim());
                // The name is everything before "(" and is not trimmed, so "A(1), B(2)" yields the
                // names "A" and " B".
                String taskName = nameMax.substring(0, bracketBegin);
                stopMethodTimeout.put(taskName, maxStopWait);
                taskMap.put(taskName, new AtomicReferenceArray<TaskThread>(maxSize));
                threadGroupMap.put(taskName, new ThreadGroup(taskName));
                occupiedCounts.put(taskName, 0);

            } catch (Exception e) {
                // A malformed entry throws inside the try and is logged and skipped; later entries
                // still load.
                CAT.log("errorReadingLimitedTask", new Object[] { nameMax }, e);
            }
        }
        // Added after the configured entries, so an entry named AnonymousTask has its slot array
        // replaced by one with maxThreadNum slots.
        taskMap.put("AnonymousTask", new AtomicReferenceArray<TaskThread>(maxThreadNum));
        threadGroupMap.put("AnonymousTask", new ThreadGroup("AnonymousTask"));
        occupiedCounts.put("AnonymousTask", 0);

        taskManagerObservationType = mTopologyService.getType("TaskObservation");
        taskManagerType = mTopologyService.getType("TaskManager");
        // mergeData turns the "CompletedTasksHolder" shell into the stored instance, whose unique
        // id then forms the observation key.
        taskManagerInstance = mTopologyService.getObjectShell(taskManagerType);
        taskManagerInstance.set("name", "CompletedTasksHolder");
        taskManagerInstance = mTopologyService.mergeData(taskManagerInstance);
        taskManagerObservationKey = mCanonicalFactory.createObservationKey(taskManagerInstance.getUniqueId(), "completed");

        rawValue = null;
        // The default retention age is 86400000 ms, which is 24 hours.
        long retentionAge = 86400000L;
        try {
            rawValue = TaskmanagerConstants.taskConfig.getString("retention_age");
        } catch (Exception e) {
            CAT.debug("couldn't find retention_age in configuration", e);
        }
        // Unlike the settings above, a non-numeric retention_age here is not caught, so
        // startService throws.
        if (rawValue != null) {
            retentionAge = Long.parseLong(rawValue.trim());
        }

        // retrieve the retention policies on the completed property
        TopologyProperty completedProperty = (TopologyProperty) taskManagerType.getPropertiesOfType(taskManagerObservationType).toArray()[0];
        Collection<RetentionPolicy> currentRetentionPolicies = mPersistenceConfigService.findRetentionPolicies(taskManagerType, completedProperty, false);
        Lifecycle newLifecycle = null;
        RetentionPolicy newRetention = null;
        // With no policy on that property, creates a lifecycle with a single period of
        // retentionAge and granularity Long.MAX_VALUE, then a policy that ties it to the
        // "completed" property.
        if (currentRetentionPolicies == null || currentRetentionPolicies.size() == 0) {
            // create a new lifecycle
            newLifecycle = mPersistenceConfigService.createLifecycle();
            newLifecycle.setName("TaskmanagerLifecycle");
            LifecyclePeriod newLifecyclePeriod = mPersistenceConfigService.createLifecyclePeriod();
            newLifecyclePeriod.setAge(retentionAge);
            newLifecyclePeriod.setGranularity(Long.MAX_VALUE);
            newLifecycle.addPeriod(newLifecyclePeriod);
            newLifecycle = mPersistenceConfigService.saveLifecycle(newLifecycle);
            // create a new retention policy
            newRetention = mPersistenceConfigService.createRetentionPolicy();
            newRetention.setTopologyType("TaskManager");
            newRetention.setName("TaskmanagerObservationRetentionPolicy");
            newRetention.setObservationProperty("completed");
            newRetention.setLifecycleID(newLifecycle.getId());
            mPersistenceConfigService.saveRetentionPolicy(newRetention);
        }

        // The second check looks for any policy for the type whose topology type is "TaskManager";
        // when none is found, the result is treated as empty.
        currentRetentionPolicies = mPersistenceConfigService.findRetentionPolicies(taskManagerType, null, false);
        if (currentRetentionPolicies != null) {
            boolean wasFound = false;
            for (RetentionPolicy policy : currentRetentionPolicies) {
                if (policy.getTopologyType().equals("TaskManager")) {
                    wasFound = true;
                    break;
                }
            }
            if (!wasFound) {
                currentRetentionPolicies = null;
            }
        }
        
        if (currentRetentionPolicies == null || currentRetentionPolicies.size() == 0) {
            // Reuses the lifecycle saved just above when there is one, so at most one lifecycle is
            // created per start.
            if (newLifecycle == null) {
                // create a new lifecycle
                newLifecycle = mPersistenceConfigService.createLifecycle();
                newLifecycle.setName("TaskmanagerLifecycle");
                LifecyclePeriod newLifecyclePeriod = mPersistenceConfigService.createLifecyclePeriod();
                newLifecyclePeriod.setAge(retentionAge);
                newLifecyclePeriod.setGranularity(Long.MAX_VALUE);
                newLifecycle.addPeriod(newLifecyclePeriod);
                newLifecycle = mPersistenceConfigService.saveLifecycle(newLifecycle);
            }
            newRetention = mPersistenceConfigService.createRetentionPolicy();
            newRetention.setTopologyType("TaskManager");
            newRetention.setName("TaskmanagerRetentionPolicy");
            newRetention.setLifecycleID(newLifecycle.getId());
            mPersistenceConfigService.saveRetentionPolicy(newRetention);
        }
    }

    @Override
    protected void stopService() throws Exception {
        // Interrupts every group that still has live threads, then empties the waiting list,
        // clears every slot and zeroes the counts; tmpMap and the completed observations are left
        // as they are.
        for (ThreadGroup tg : threadGroupMap.values()) {
            try {
                if (tg.activeCount() > 0) {
                    tg.interrupt();
                }
            } catch (Exception e) {
                CAT.debug("trying to stop everything in thread", e);
            }
        }
        waitingQueue.clear();
        synchronized (taskMap) {
            for (AtomicReferenceArray<TaskThread> list : taskMap.values()) {
                for (int i = 0; i < list.length(); i++) {
                    list.set(i, null);
                }
            }
        }
        synchronized (occupiedCounts) {
            for (String key : occupiedCounts.keySet()) {
                occupiedCounts.put(key, 0);
            }
        }

    }

    @Override
    public void diagnosticSnapshot(PrintStream os) {
        // Every section comes from the GlobalQueue view, so all queues are listed together.
        TaskQueueInfo queueInfo = getAggregatedQueuesInfo();
        os.print("\nWaiting Tasks\n");
        if (queueInfo.getWaitingTasks() != null) {
            for (TaskStatus taskInfo : queueInfo.getWaitingTasks()) {
                os.print("\t" + taskInfo.getId() + " status code: " + taskInfo.getStatusCode() + "\n");
            }
        } else {
            os.print("\tno tasks in this list\n");
        }
        os.print("Running Tasks\n");
        if (queueInfo.getRunningTasks() != null) {
            for (TaskStatus taskInfo : queueInfo.getRunningTasks()) {
                os.print("\t" + taskInfo.getId() + " status code: " + taskInfo.getStatusCode() + " start time: " + taskInfo.getStartTime().toString()
                        + (taskInfo.isPaused() ? " last paused at " + taskInfo.getLastPaused().toString() : "") + "\n");
            }
        } else {
            os.print("\tno tasks in this list\n");
        }
        os.print("Completed Tasks\n");
        if (queueInfo.getCompletedTasks() != null) {
            for (TaskStatus taskInfo : queueInfo.getCompletedTasks()) {
                os.print("\t" + taskInfo.getId() + " status code: " + taskInfo.getStatusCode() + " start time: " + taskInfo.getStartTime().toString()
                        + " end time: " + taskInfo.getEndTime().toString() + " result: " + String.valueOf(taskInfo.getTask().getResult()) + "\n");
            }
        } else {
            os.print("\tno tasks in this list\n");
        }

    }

    public void setPersistenceService(PersistenceServiceMBean persistenceService) {
        mPersistenceService = persistenceService;
        // The persistence service must be non-null, because its config service is fetched and
        // cached here.
        this.mPersistenceConfigService = persistenceService.getPersistenceConfigService();
    }

    public void setTopologyService(TopologyServiceMBean topologyService) {
        mTopologyService = topologyService;
    }

    public Scripting getScriptingService() {
        if (mScriptingService == null) {
            // Looked up lazily on first use and cached afterwards.
            mScriptingService = ServiceLocatorFactory.getInstance().getScriptingService();
        }
        return mScriptingService;
    }

    public void setDataService(DataServiceMBean dataService) {
        mDataService = dataService;
        // The canonical factory is cached here, so the data service must be set before
        // startService builds the observation key.
        this.mCanonicalFactory = mDataService.getCanonicalFactory();
    }

    private TaskThread startThread(TaskThread t) {
        // Long.MAX_VALUE means no limit, so no cancel timer is scheduled. A TimerTask can be
        // scheduled only once; resumeTask starts the resumed thread itself and reuses the timer task.
        if (t.getMaxrunninglength() != Long.MAX_VALUE) {
            CancelTimerTask cancelTask = t.getTimerTask();
            // The delay equals the thread's max running length in milliseconds: 30000 runs the
            // thread's cancel task 30 seconds after it is scheduled.
            cancelTimers.schedule(cancelTask, t.getMaxrunninglength());
        }
        t.start();
        // Returns the same thread so pushNextFromQueue can store it into the free slot in one
        // step.
        return t;
    }

    // the following method should be synchronized since there is a method call
    // to
    // pushNextFromQueue and we do not want it to be called again concurrently
    private synchronized String pushNextFromQueue() {
        // Starts at most one task per call and returns its id, or null when the list is empty, the
        // global cap is reached or no waiting task's name has a free slot.
        if (waitingQueue.size() == 0) {
            return null;
        }
        // if another task finishes up concurrently while this is running, we
        // are not thread-safe!
        int total = getTotalRunningThreads();
        // The cap is global: with maxThreadNum 10 and counts A=3, AnonymousTask=7, the total is 10
        // and nothing starts even if A still has free slots.
        if (total < maxThreadNum) {
            synchronized (waitingQueue) {
                TaskThread t = null;
                boolean wasFound = false;
                // Tasks are scanned in list order and the first one whose name has a free slot
                // wins; tasks ahead of it whose names are full stay where they are.
                for (int i = 0; i < waitingQueue.size(); i++) {
                    t = waitingQueue.get(i);
                    AtomicReferenceArray<TaskThread> threadList = taskMap.get(t.getRunnable().getTaskName());
                    if (threadList != null) {
                        for (int j = 0; j < threadList.length(); j++) {
                            if (threadList.get(j) == null) {
                                // The first null slot receives the started thread.
                                threadList.set(j, startThread(t));
                                wasFound = true;
                                break;
                            }
                        }
                        if (wasFound) {
                            String tName = t.getRunnable().getTaskName();
                            taskMap.put(tName, threadList);
                            synchronized (occupiedCounts) {
                                // Unboxes the stored count, so every name in taskMap must also
                                // have an entry in occupiedCounts.
                                int newCount = occupiedCounts.get(tName) + 1;
                                occupiedCounts.put(tName, newCount);
                            }
                            // break here so we don't keep processing the rest
                            // of the list
                            break;
                        }
                    } else {
                        CAT.debug("In pushNextFromQueue() threadList was null for " + t.getRunnable().getTaskName() + "(Unexpected value)\n"
                                + inspectTaskMapContent());
                    }
                }
                if (wasFound) {
                    // t still refers to the task that was started, because the loop broke right
                    // after it.
                    waitingQueue.remove(t);
                    return t.getRunnable().getId();
                }
            }
        }
        return null;
    }

    private int getTotalRunningThreads() {
        int total = 0;
        synchronized (occupiedCounts) {
            // The sum of filled slots across all names, compared with maxThreadNum in
            // pushNextFromQueue and getAvailableRoom.
            for (int i : occupiedCounts.values()) {
                total += i;
            }
        }
        return total;
    }

    public void update(Observable o, Object arg) {
        if (o instanceof TaskRunnable) {
            TaskRunnable updatedRunnable = (TaskRunnable) o;
            // A cancelled task is only registered; its slot is not searched or freed on this path.
            if (updatedRunnable.getStatusCode() != TaskStatus.StatusCode.CANCELED) {
                String tName = updatedRunnable.getTaskName();
                // The notification argument is taken to be an id and compared with the names of
                // the threads in the slots.
                String id = (String) arg;
                AtomicReferenceArray<TaskThread> threadList = taskMap.get(tName);
                if (threadList == null) {
                    CAT.debug("TaskmanagerService.update found taskMap does not contain a list for " + tName
                            + "\nUnexpected result exiting update. " + "Current taskMap has following info\n" + inspectTaskMapContent());
                    return;
                }

                int unoccupied = -1;
                synchronized (threadList) {
                    for (int i = 0; i < threadList.length(); i++) {
                        TaskThread tThread = threadList.get(i);
                        if (tThread != null && tThread.getName().equals(id)) {
                            // A paused notification leaves the thread in its slot, so the slot
                            // stays occupied.
                            if (!updatedRunnable.isPaused()) {
                                // Placed in tmpMap before publishing so lookups during the wait in
                                // registerResult still find the task.
                                tmpMap.put(id, tThread);
                                // registerResult can poll for up to about 20 seconds, and it runs
                                // while this thread list is locked.
                                registerResult(updatedRunnable);
                                threadList.set(i, null);
                                unoccupied = i;
                                synchronized (occupiedCounts) {
                                    int currentCount = occupiedCounts.get(tName) - 1;
                                    occupiedCounts.put(tName, currentCount);
                                }
                                taskMap.put(tName, threadList);
                            }
                            break;
                        }
                    }

                }

                // Only a freed slot triggers a push for the next waiting task.
                if (unoccupied != -1) {
                    pushNextFromQueue();
                }
            } else {
                // if the operation was canceled, register this anyway
                registerResult(updatedRunnable);
            }
        }
    }

    private void registerResult(TaskRunnable taskRunnable) {
        try {
            // The period start and end come from the runnable's times, with the current time used
            // for a missing one. The sampled period is end minus start, for example 4500 - 1000 =
            // 3500, or 0 when either time is missing.
            ObservedValue obv = mCanonicalFactory.createObservedValue();
            if (taskRunnable.getStartTime() != null) {
                obv.setPeriodStart(taskRunnable.getStartTime().getTime());
            } else {
                obv.setPeriodStart(System.currentTimeMillis());
            }
            if (taskRunnable.getEndTime() != null) {
                obv.setPeriodEnd(taskRunnable.getEndTime().getTime());
            } else {
                obv.setPeriodEnd(System.currentTimeMillis());
            }
            if (taskRunnable.getStartTime() != null && taskRunnable.getEndTime() != null) {
                obv.setSampledPeriod(taskRunnable.getEndTime().getTime() - taskRunnable.getStartTime().getTime());
            } else {
                obv.setSampledPeriod(0);
            }

            obv.setValue(taskRunnable);
            Observation obs = mCanonicalFactory.createObservation();
            obs.setObservationKey(taskManagerObservationKey);
            obs.setValue(obv);
            Node newNode = mCanonicalFactory.createNode();
            newNode.setTopologyObject(taskManagerInstance);
            newNode.getObservations().add(obs);
            mDataService.publish(newNode);
            int counter = 0;
            // Polls the completed observations until the new one can be read back, so that
            // findTaskRunnable can locate the task there before the tmpMap entry is removed.
            while (!isInCompletedTask(taskRunnable.getId())) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    CAT.ignoreException("Ignore", e);
                }
                // 200 polls of 100 ms give the 20-second limit named in the message.
                if (++counter > 200) {
                    CAT.debug("Something is wrong as taskId " + taskRunnable.getId() + " does not seem to be published over 20 seconds");
                    break;
                }
            }
            tmpMap.remove(taskRunnable.getId());
        } catch (Exception e) {
            // If an exception escapes, the tmpMap entry is not removed.
            CAT.log("errorRegister", e.getLocalizedMessage(), e);
        }
    }

    private boolean isInCompletedTask(String taskId) {
        // Scans every completed observation linearly on each poll.
        for (ObservedValue obs : getCompletedTasks()) {
            TaskRunnable rTask = (TaskRunnable) obs.getValue();
            if (rTask.getId().equals(taskId)) {
                return true;
            }
        }

        return false;
    }

    public List<ObservedValue> getCompletedTasks() {
        // Retrieves the entire "completed" history, from BEGINNING_OF_TIME up to now.
        return mDataService.retrieve(taskManagerInstance, "completed", TopologyType.BEGINNING_OF_TIME, new Timestamp(System.currentTimeMillis()));
    }

    public int getWaitingQueueSize() {
        _removeLongPauseAndAddFromQueue();
        return waitingQueue.size();
    }

    public int getAvailableRoom() {
        _removeLongPauseAndAddFromQueue();
        // Global room: with maxThreadNum 10 and seven filled slots in total, this returns 3.
        return maxThreadNum - getTotalRunningThreads();
    }

    public int getAvailableRoomForTask(String taskName) {
        _removeLongPauseAndAddFromQueue();
        // An unknown name reports the global room; a known name reports its own free slots, which
        // are not limited by the global cap.
        AtomicReferenceArray<TaskThread> namedTasks = taskMap.get(taskName);
        if (namedTasks == null) {
            return getAvailableRoom();
        }
        int availNum = 0;
        for (int i = 0; i < namedTasks.length(); i++) {
            if (namedTasks.get(i) == null) {
                availNum++;
            }
        }
        return availNum;
    }

    private String inspectTaskMapContent() {
        StringBuilder testMsgs = new StringBuilder();
        for (String key : taskMap.keySet()) {
            AtomicReferenceArray<TaskThread> tList = taskMap.get(key);
            if (tList != null) {
                // String.valueOf on an AtomicReferenceArray lists the current contents of its
                // slots.
                testMsgs.append(key + "=" + String.valueOf(tList) + " (size=" + tList.length() + ")\n");
            } else {
                testMsgs.append(key + "= null \n");
            }
        }
        return testMsgs.toString();
    }

    private String inspectCompletedTasks() {
        StringBuilder testMsgs = new StringBuilder();
        // Builds the completed-task list through the GlobalQueue view, for the debug message in
        // findTaskRunnable.
        TaskStatus[] completedTasks = getAggregatedQueuesInfo().getCompletedTasks();
        if (completedTasks != null) {
            for (TaskStatus taskInfo : completedTasks) {
                testMsgs.append(taskInfo.getId() + "=" + taskInfo.getStatusCode() + " (start at " + taskInfo.getStartTime().toString() + ", end at "
                        + taskInfo.getEndTime().toString() + " )\n");
            }
        }
        return testMsgs.toString();
    }
}
