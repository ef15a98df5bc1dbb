/*
 * A named handle on the task manager's scheduling. Every query and every scheduling call goes to
 * the task manager with this queue's name or the queue itself. The queue keeps no tasks of its
 * own.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.Task;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueue;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.taskmanager.ScriptTaskInterface;
import com.raldaro.nitro.service.taskmanager.TaskmanagerService;

public class TaskQueueImpl implements TaskQueue {
	private TaskmanagerService mTaskmanager;
    private String name;
    protected TaskQueueImpl(String name,TaskmanagerService taskmanager) {
        this.name = name;
        mTaskmanager = taskmanager;
    }
    
    public String getName() {
        return name;
    }
    
    public int getAvailableRoom() {
		return mTaskmanager.getAvailableRoomForTask(this.name);
    	
    }
    
    public TaskStatus[] getRunningTasks() {
        return mTaskmanager.getRunningTasks(this);
    }
    
    public TaskStatus[] getWaitingTasks() {
        return mTaskmanager.getWaitingTasks(this);
    }
    
    public TaskStatus[] getCompletedTasks() {
        return mTaskmanager.getCompletedTasks(this);
    }
    
    /**
     * Plain-Runnable tasks are scheduled with their runnable and controller. Any other task must
     * implement ScriptTaskInterface, or the cast throws ClassCastException. Both paths pass the
     * task's duration limit and force flag, and the returned id is turned into a status tied to
     * this queue.
     */
    public TaskStatus submit(Task t) throws TaskManagerException {
        String taskId=null;
        if (t instanceof RunnableTask) {
            taskId = mTaskmanager.schedule(this.name, ((RunnableTask) t).getRunnable(), ((RunnableTask) t).getController(),t.getMaxDurationMillis(), t.getForceTerminate(), false);
        } else {
          taskId = mTaskmanager.scheduleScriptingTask(this.name, (ScriptTaskInterface) t, t.getMaxDurationMillis(),t.getForceTerminate(), false);
        }
           return mTaskmanager.getStatus(taskId,this);
    }
    
	/**
	 * Same routing as submit; the only difference is the final scheduling flag, which is true here
	 * and false there.
	 */
	public TaskStatus execute(Task t) throws TaskManagerException {
		String taskId=null;
		if (t instanceof RunnableTask) {
		      taskId = mTaskmanager.schedule(this.name, ((RunnableTask) t).getRunnable(), ((RunnableTask) t).getController(),t.getMaxDurationMillis(), t.getForceTerminate(), true);
		} else {
			taskId = mTaskmanager.scheduleScriptingTask(this.name, (ScriptTaskInterface) t, t.getMaxDurationMillis(),t.getForceTerminate(), true);
		}
		return mTaskmanager.getStatus(taskId,this);
    }
    




}
