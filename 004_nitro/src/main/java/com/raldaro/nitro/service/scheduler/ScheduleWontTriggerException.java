/*
 * Signals that a schedule's trigger has no next fire time, so the job would never run.
 */
package com.raldaro.nitro.service.scheduler;

public class ScheduleWontTriggerException extends InternalSchedulerException {
   /**
    * Default message for the never-fires case.
    */
   public ScheduleWontTriggerException() {
      super("Based on configured schedule, the given trigger will never fire.");
   }

   public ScheduleWontTriggerException(Throwable cause) {
      super(cause);
   }

   public ScheduleWontTriggerException(String message) {
      super(message);
   }

   public ScheduleWontTriggerException(String message, Throwable cause) {
      super(message, cause);
   }
}
