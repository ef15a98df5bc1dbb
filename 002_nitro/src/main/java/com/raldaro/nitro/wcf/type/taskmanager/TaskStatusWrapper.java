/*
 * Exposes a task status through plain getters, each forwarding straight to the TaskStatusImpl
 * given to the constructor; nothing is cached or copied here.
 */
package com.raldaro.nitro.wcf.type.taskmanager;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueue;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskView;
import com.raldaro.nitro.service.taskmanager.impl.TaskStatusImpl;

import java.util.Date;

public class TaskStatusWrapper
{
   /**
    * Set once in the constructor and never reassigned.
    */
   private TaskStatusImpl original = null;

   public TaskStatusWrapper(TaskStatus status)
   {
      // instanceof is false for null, so a null status also ends in this RuntimeException; once
      // construction succeeds, the getters never see a null original.
      if (!(status instanceof TaskStatusImpl))
         throw new RuntimeException("Not expected value");
      original = (TaskStatusImpl)status;
   }

   public String getId()
   {
      return original.getId();
   }

   public TaskQueue getQueue()
   {
      return original.getQueue();
   }

   public TaskStatus.StatusCode getStatusCode()
   {
      return original.getStatusCode();
   }

   public Date getStartTime()
   {
      return original.getStartTime();
   }

   public Date getEndTime()
   {
      return original.getEndTime();
   }

   public Date getLastPaused()
   {
      return original.getLastPaused();
   }

   public long getTimeRemainingMillis()
   {
      return original.getTimeRemainingMillis();
   }

   public boolean isPaused()
   {
      return original.isPaused();
   }

   public TaskView getTask()
   {
      return original.getTask();
   }

   public int getProgressPercentage()
   {
      return original.getProgressPercentage();
   }
}
