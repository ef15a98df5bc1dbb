/*
 * Declares the entry point for task work. It hands out anonymous or named queues, wraps scripts
 * and Runnables as tasks, reports aggregated queue info, and finds a submitted task's status by
 * its id.
 */
package com.raldaro.nitro.service.sl.interfaces.taskmanager;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;

import javax.script.Bindings;

public interface TaskManagerService
{

    TaskQueue getAnonymousQueue();

    TaskQueue getNamedQueue(String name);

    RunScriptTask createRunScriptTask(String script, ScriptExecutionParams context) throws TaskManagerException;

    EvalScriptTask createEvalScriptTask(String script, Bindings context) throws TaskManagerException;

    RunnableTask createRunnableTask(Runnable runnable) throws TaskManagerException;

    TaskQueueInfo getAggregatedQueuesInfo();

    TaskQueue[] getQueueList();

    TaskStatus findTask(String taskId) throws TaskManagerException;

}
