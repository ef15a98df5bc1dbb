package com.raldaro.nitro.service.sl.interfaces.taskmanager;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;

import javax.script.Bindings;

/**
 * Queues are looked up by name. getNamedQueue silently creates a missing queue with default
 * parameters, whereas createQueue throws on a duplicate or prohibited name. Use hasQueue to check
 * for a queue without creating one. Tasks come from the create methods, which build them without
 * running them; they run only once submitted or executed on a TaskQueue. findTask throws on an
 * unknown id rather than returning null. The anonymous queue is shared, so its statistics merge
 * every task placed on it.
 */
public interface TaskManagerService {

    /**
     * Every instance of the task manager has a single anonymous queue in which
     * to run tasks that do not need their own dedicated queue. Queue
     * statistics are combined for this queue into a single collection of
     * tasks.
     *
     * @return anonymous task queue
     */
    TaskQueue getAnonymousQueue();

    /**
     * Retrieves an existing named task queue or creates one if the given name doesn't exist.
     * The queue will use the default queue parameters.
     *
     * @param name name for the queue
     * @return task queue
     */
    TaskQueue getNamedQueue(String name);

    /**
     * Creates an empty task queue definition. This builder factory can be used
     * to specify the parameters of a new task queue.
     *
     * @param name name of the queue to build
     * @return the created queue definition
     */
    TaskQueueDefinition createTaskQueueDefinition(String name);

    /**
     * Creates a new task queue from the given definition.
     *
     * @param def task queue definition specifying how to create the queue
     * @return task queue instance
     * @throws DuplicateTaskQueueNameException, ProhibitedTaskQueueNameException, TaskManagerException
     */
    TaskQueue createQueue(TaskQueueDefinition def) throws DuplicateTaskQueueNameException, ProhibitedTaskQueueNameException, TaskManagerException;

    /**
     * Creates a new task for running the script with the given execution parameters.
     *
     * @param scriptText text of the script to execute
     * @param params     execution parameters for the task
     * @return task description
     */
    RunScriptTask createRunScriptTask(String scriptText, ScriptExecutionParams params) throws TaskManagerException;

    /**
     * Creates a new task to run a script evaluation against the provided binding.
     *
     * @param scriptText text of the script to evaluate
     * @param bindings   binding to use when evaluating the script
     * @return task description
     */
    EvalScriptTask createEvalScriptTask(String scriptText, Bindings bindings) throws TaskManagerException;

    /**
     * Creates a simple runnable task.
     *
     * @return runnable task description
     */
    RunnableTask createRunnableTask(Runnable runnable) throws TaskManagerException;

    /**
     * Returns an object describing the current status of the agent's task queues. All of
     * the currently completed, running, and waiting tasks are aggregated into batches
     * based on their state.
     *
     * @return aggregated queue info
     */
    TaskQueueInfo getAggregatedQueuesInfo();

    /**
     * Returns an array of task queues.
     *
     * @return all task queues
     */
    TaskQueue[] getQueueList();

    /**
     * Finds the task with the given id.
     *
     * @param id id of the task
     * @return task information
     * @throws TaskManagerException if task with id doesn't exist
     */
    TaskStatus findTask(String id) throws TaskManagerException;

    /**
     * Returns if the task manager contains a task queue with the given name.
     *
     * @param taskQueueName name of the task queue to check
     * @return <code>true</code> if the task queue is found, <code>false</code> otherwise
     */
    boolean hasQueue(String taskQueueName);
}
