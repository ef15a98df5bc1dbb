/*
 * Base for tasks, holding the two run limits that TaskQueueImpl passes to the task manager on
 * submit or execute: the maximum duration and whether to force termination.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.Task;

public abstract class TaskImpl implements Task {
  
  private boolean forceTerminate = false;
  private long maxDurationMillisecond = Long.MAX_VALUE; // no limit by default
  
  public void setMaxDurationMillis(long millisecond) {
    this.maxDurationMillisecond = millisecond;
  }
  
  public long getMaxDurationMillis() {
    return this.maxDurationMillisecond;
  }
  
  public boolean getForceTerminate() {
    return this.forceTerminate;
  }
  
  public void setForceTerminate(boolean forceTerminate) {
    this.forceTerminate = forceTerminate;
  }
}
