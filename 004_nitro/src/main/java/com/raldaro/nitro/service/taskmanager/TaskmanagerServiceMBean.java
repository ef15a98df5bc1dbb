package com.raldaro.nitro.service.taskmanager;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.EvalScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueue;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueueInfo;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;

import java.util.List;
import java.util.Set;

import javax.script.Bindings;

public interface TaskmanagerServiceMBean extends AbstractNitrogenServiceMBean {

    /**
     * The value is looked up by name, so the reflection exceptions reach the caller.
     */
    public Object getCurrentConfiguration(String pName) throws NoSuchFieldException, SecurityException, IllegalAccessException;
    
    /**
     * The value set here is only temporary
     *
     * @param pName
     * @param value
     */
    public void temporarySetConfigurationValue(String pName, Object value) throws SecurityException;

    public Set<String> getPredefinedTaskNames();

    public int getPredefinedTaskLimit(String taskName);


    public TaskQueue getNamedQueue(String queueName);

    public TaskQueue getAnonymousQueue();

    public TaskQueueInfo getAggregatedQueuesInfo();

    public TaskQueue[] getQueueList();

    /**
     * Adds a named queue with maxSize slots (0: as many as the global thread limit) and the given
     * stop wait in milliseconds.
     */
    public TaskQueue createQueue(String queueName, int maxSize, long stopTimeoutMillis);

    /**
     * The task returned here is what scheduleScriptingTask later expects as its tTaskInterface.
     */
    public RunScriptTask createRunScriptTask(String jsonquery, ScriptExecutionParams params) throws TaskManagerException;

    public EvalScriptTask createEvalScriptTask(String scriptText, Bindings bindings) throws TaskManagerException;

    /**
     * Create a generic RunnableTask.
     * @param runnable The object that is run when the task is run
     * @return representation of a TaskObject
     * @exception TaskManagerException
     */
    public RunnableTask createRunnableTask(Runnable runnable) throws TaskManagerException;

    /**
     * The task arrays are for the queue described by queueInfo.
     */
    public TaskStatus[] getWaitingTasks(TaskQueueInfo queueInfo);

    public TaskStatus[] getCompletedTasks(TaskQueueInfo queueInfo);

    public TaskStatus[] getRunningTasks(TaskQueueInfo queueInfo);

    /**
     * 
     * @param taskName task name generated from createRunScriptTask and
	 *            createEvalScriptTask, or without calling a create method but
	 *            still using a predefined task name
     * @param runnable
     * @param controller
     * @param maxTime max time a task is expected to run
	 * @param isForce whether it should be force stopped
	 * @param isCancelable whether it can be cancelled
     * @return the id of the scheduled task, which can be used to cancel the task
     */
    public String schedule(String taskName, Runnable runnable, RunnableTaskController controller, long maxTime, boolean isForce, boolean isCancelable) throws TaskManagerException;
    
    /**
     * 
	 * @param taskName task name generated from createRunScriptTask and
	 *            createEvalScriptTask, or without calling a create method but
	 *            still using a predefined task name
	 * @param tTaskInterface
	 *            see createRunScriptTask and createEvalScriptTask
     * @param maxTime max time a task should run
     * @return the id of the scheduled task, which can be used to cancel the task
     */
    public String scheduleScriptingTask(String taskName, ScriptTaskInterface tTaskInterface, long maxTime, boolean isForce, boolean isCancelable) throws TaskManagerException;


    /**
	 * resume a paused task; you should use getStatus and findTask() rather
	 * than the boolean return value for checking your task
     *
     * @param taskId
     * @return whether a task is successfully resumed or not
     */
    public boolean resumeTask(String taskId) throws TaskManagerException;

    /**
     * Find a task by its id
     * @param taskId
     * @return taskstatus
     * @exception TaskManagerException
     */
    public TaskStatus findTask(String taskId) throws TaskManagerException;

	/**
	 * get your task status by its id and the queue that it has been submitted
	 * to.
     *
     * @param taskId
     * @param queue
     * @return
     * @throws TaskManagerException
     */
    public TaskStatus getStatus(String taskId, TaskQueue queue) throws TaskManagerException;

    /**
     * This method force cancels the task.
     *
     * @param taskId
     * @return whether a task is successfully cancelled or not
     */
    public boolean forceCancelTask(String taskId);

    /**
     * This method cancels the task. To stop a running task and free the
     * thread resource, use {@link #forceCancelTask(String)}
     *
     * @param taskId
     * @return whether a task is successfully cancelled or not
     */
    public boolean cancelTask(String taskId);

    /**
     * Get all those tasks that are sitting in the completed queue
     *
     * @return list of all tasks in the completed queue
     */
    public List<ObservedValue> getCompletedTasks();

    public int getWaitingQueueSize();

    public int getAvailableRoom();

    /**
     * The argument is the task name, as given to createRunScriptTask.
     */
    public int getAvailableRoomForTask(String jsonquery);
}
