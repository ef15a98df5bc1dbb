/*
 * Reports on one scheduled task by reading its task runnable on each call, so status code, times
 * and pause state are current. Cancel and resume requests go to the task manager by task id. The
 * task view is built once at construction, and the optional thread is used only to estimate
 * progress.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueue;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskView;
import com.raldaro.nitro.service.taskmanager.TaskRunnable;
import com.raldaro.nitro.service.taskmanager.TaskThread;
import com.raldaro.nitro.service.taskmanager.TaskmanagerService;

import java.util.Date;

public class TaskStatusImpl implements TaskStatus {

    private TaskRunnable mRunnable;
    private TaskThread mThread;
    private TaskmanagerService mTaskmanager;
    private TaskQueue mQueue;
    private TaskView mTaskInfo;
    
    protected TaskStatusImpl(TaskThread thread, TaskmanagerService taskmanager, TaskQueue queue) {
        // The runnable is taken from the thread itself before the thread is stored, so the thread
        // must not be null.
        this(thread.getRunnable(), taskmanager, queue);
        this.mThread = thread;
    }
    
    protected TaskStatusImpl(TaskRunnable runnable,TaskmanagerService taskmanager, TaskQueue queue) {
        this.mRunnable = runnable;
        this.mTaskmanager = taskmanager;
        this.mQueue = queue;
        // The outer TaskViewImpl is thrown away; only the typed view it chose for this runnable is
        // kept.
        this.mTaskInfo= new TaskViewImpl(runnable).getTaskView();
    }
    
    public void setQueue(TaskQueue queue) throws TaskManagerException {
        // A queue is accepted only if its name matches the runnable's task name; a null queue is
        // rejected too.
        if (queue == null || !this.mRunnable.getTaskName().equals(queue.getName())) throw new TaskManagerException("Invalid queue for this task status");
        this.mQueue = queue;
    }
    
    public String getId() {
        return mRunnable.getId();
    }
    
    public TaskQueue getQueue() {
        return mQueue;
    }
    
    public StatusCode getStatusCode() {
        return this.mRunnable.getStatusCode();
    }
    
    public Date getStartTime() {
        return this.mRunnable.getStartTime();
    }
    
    public Date getEndTime() {
        return this.mRunnable.getEndTime();
    }
    
    public boolean isPaused() {
        return this.mRunnable.isPaused();
    }
    
    public Date getLastPaused() {
        return this.mRunnable.getLastPaused();
    }
    
    public long getTimeRemainingMillis() {
        if (getEndTime() == null) return 0L;   //no end time yet, thus return 0
        return  this.mRunnable.getRemaining();
    }

    public TaskView getTask() {
        return this.mTaskInfo;
    }
    
    /**
     * Force-cancel and plain cancel are separate manager calls, and both identify the task by its
     * id.
     */
    public boolean cancel(boolean forceTerminate) {
        if (forceTerminate) {
            return this.mTaskmanager.forceCancelTask(getId());
        }
        return this.mTaskmanager.cancelTask(getId());
    }
    
    
    public boolean resume() throws TaskManagerException {
        return this.mTaskmanager.resumeTask(this.getId());
    }
    
    /*
     * Calculate the percentage of a 100 of how much of this task is completed.
     * Note that this is only an estimate. While the thread is still alive a task never reports 100,
     * even if its counter has reached the total.
     */
    public int getProgressPercentage() {
      // Without a thread, as when the status is built from a runnable alone, progress is reported
      // as finished.
      if(this.mThread==null){
        return 100;
      }
      int totalNum = this.mRunnable.getTotalTaskCount();
      int progressCount=this.mRunnable.getTaskCounter();
      // Without a usable total or counter the estimate is all or nothing: 0 while the thread runs
      // or the runnable is paused, otherwise 100.
      if(totalNum<1 || progressCount==-1) {
        if (this.mThread.isAlive()) {
          return 0;
        }
        else if(this.mRunnable.isPaused()) {
          return 0;
        }
        else return 100;
      }
      else{
        // Integer division rounds down, so a counter of 3 out of 8 gives 300/8 = 37.
        int cPercent = progressCount*100/totalNum;
        if (cPercent<100) return cPercent;
        else if (this.mThread.isAlive() && cPercent>=100) return 99;
        else if (cPercent>=100) return 100;
        else if (this.mThread.isAlive()) return 0;
        else return 100;
      }
    }
}
