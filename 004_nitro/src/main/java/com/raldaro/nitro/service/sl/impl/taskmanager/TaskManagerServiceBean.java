/*
 * Exposes the task manager to the service layer by forwarding queue lookup, task creation and task
 * search to an injected TaskmanagerServiceMBean. The setter must run before any other forwarding
 * method, since each of them goes through that one field. Queue creation is the only step with
 * logic of its own: it rejects null or reserved names and names the manager already reports, then
 * passes the definition's name, maximum size and stop timeout on to the manager.
 */
package com.raldaro.nitro.service.sl.impl.taskmanager;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.DuplicateTaskQueueNameException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.EvalScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.ProhibitedTaskQueueNameException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerService;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueue;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueueDefinition;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueueInfo;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.taskmanager.TaskmanagerServiceMBean;
import com.raldaro.nitro.service.taskmanager.impl.TaskQueueDefinitionImpl;

import javax.script.Bindings;

public class TaskManagerServiceBean implements TaskManagerService
{
    /**
     * Set once through setTaskmanagerService. Every query and task factory below goes through this
     * field, so calling them before injection throws a NullPointerException.
     */
    private TaskmanagerServiceMBean mTaskmanager;

    /**
     * @param bean The task manager service to set.
     */
    public void setTaskmanagerService(TaskmanagerServiceMBean bean)
    {
        mTaskmanager = bean;
    }

    public TaskQueue getNamedQueue(String name)
    {
        return mTaskmanager.getNamedQueue(name);
    }

    public TaskQueue getAnonymousQueue()
    {
        return mTaskmanager.getAnonymousQueue();
    }

    public TaskQueueInfo getAggregatedQueuesInfo()
    {
        return mTaskmanager.getAggregatedQueuesInfo();
    }

    public RunScriptTask createRunScriptTask(String scriptText, ScriptExecutionParams params) throws TaskManagerException
    {
        return mTaskmanager.createRunScriptTask(scriptText, params);
    }

    public EvalScriptTask createEvalScriptTask(String scriptText, Bindings bindings) throws TaskManagerException
    {
        return mTaskmanager.createEvalScriptTask(scriptText, bindings);
    }

    public RunnableTask createRunnableTask(Runnable runnable) throws TaskManagerException
    {
        return mTaskmanager.createRunnableTask(runnable);
    }

    public TaskQueue[] getQueueList()
    {
        return mTaskmanager.getQueueList();
    }

    public TaskStatus findTask(String id)  throws TaskManagerException
    {
        return mTaskmanager.findTask(id);
    }

    public TaskQueueDefinition createTaskQueueDefinition(String name)
    {
        // Created here without contacting the manager. Nothing is registered until the definition
        // is passed to createQueue.
        return new TaskQueueDefinitionImpl(name);
    }

    /**
     * GlobalQueue and AnonymousTask are the manager's own queues and cannot be defined again.
     */
    public TaskQueue createQueue(TaskQueueDefinition def) throws DuplicateTaskQueueNameException, ProhibitedTaskQueueNameException, TaskManagerException
    {
        String name = def.getName();
        // A null name is rejected together with the reserved ones, so the same exception covers
        // both cases.
        if (name == null || "GlobalQueue".equals(name) || "AnonymousTask".equals(name))
        {
            throw new ProhibitedTaskQueueNameException(name);
        }
        // This check runs after the reserved-name test, so a reserved name is always reported as
        // prohibited, never as a duplicate.
        if (hasQueue(name))
        {
            throw new DuplicateTaskQueueNameException(name);
        }
        // Only the name, maximum size and stop timeout of the definition reach the manager.
        return mTaskmanager.createQueue(name, def.getMaxSize(), def.getStopTimeoutMills());
    }

    public boolean hasQueue(String taskQueueName)
    {
        // A name counts as taken only when the manager's predefined task names contain it. No
        // other source of queue names is consulted here.
        return mTaskmanager.getPredefinedTaskNames().contains(taskQueueName);
    }

}
