/*
 * Creates task, status and queue objects for the task manager. Tasks and statuses are built fresh
 * on each call. Queues are cached by name, so every caller asking for the same name shares one
 * TaskQueueImpl.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.EvalScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueue;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.taskmanager.TaskRunnable;
import com.raldaro.nitro.service.taskmanager.TaskThread;
import com.raldaro.nitro.service.taskmanager.TaskmanagerService;

import java.util.Hashtable;

import javax.script.Bindings;

public class TaskFactory {
	/**
	 * Queue cache keyed by name; Hashtable synchronizes each method on its own and rejects null
	 * keys.
	 */
	private Hashtable<String, TaskQueueImpl> queueStorage;
	public TaskFactory(){
		  queueStorage = new Hashtable<String, TaskQueueImpl>(4);
	}
	
	public RunnableTask getRunnableTask(Runnable runnable) throws TaskManagerException {
	    return new RunnableTaskImpl(runnable);
	  }
	
	
	/**
	 * Tying the status to a thread lets its progress estimate check whether the thread is still
	 * alive.
	 */
	public TaskStatus getTaskStatus(TaskThread thread, TaskmanagerService taskmanager, TaskQueue queue) {
		return new TaskStatusImpl(thread,taskmanager, queue);
	}
	
	/**
	 * A status built without a thread always reports 100 percent progress.
	 */
	public TaskStatus getTaskStatus(TaskRunnable runnable, TaskmanagerService taskmanager, TaskQueue queue) {
		return new TaskStatusImpl(runnable,taskmanager, queue);
	}

	public  TaskQueue getTaskQueue(String name,TaskmanagerService taskmanager){
		TaskQueueImpl tque = queueStorage.get(name);
		  // The taskmanager argument is used only when the queue is first created. Later calls
		  // with the same name return the existing queue unchanged.
		  if(tque==null){
			  tque = new TaskQueueImpl(name,taskmanager);
			  queueStorage.put(name,tque);
		  }
		  return tque;
	}
	
	 public RunScriptTask getRunScriptTask(String scriptText, ScriptExecutionParams params)throws TaskManagerException{
	    return new RunScriptTaskImpl(scriptText,params);
	  }
	  
	  public EvalScriptTask getEvalScriptTask(String scriptText, Bindings bindings) throws TaskManagerException{
	    return new EvalScriptTaskImpl(scriptText,bindings);
	  }

}
