/*
 * Accepts tasks by submit or execute, each returning a TaskStatus for tracking.
 */
package com.raldaro.nitro.service.sl.interfaces.taskmanager;

public interface TaskQueue extends TaskQueueInfo {
   TaskStatus submit(Task task) throws TaskManagerException;

   TaskStatus execute(Task task) throws TaskManagerException;
}
