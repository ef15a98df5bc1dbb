package com.raldaro.nitro.service.scheduler;

import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

/**
 * Scheduling API. Recurring jobs are identified by their Schedulable object, and one-shot jobs by
 * a name the caller chooses.
 */
public interface Scheduler {


   /**
    * Schedule this job for recurrence.
    *
    * @param scheduled       The scheduled job.
    * @param firingInterval  The interval between executions.
    *
    * @throws InternalSchedulerException thrown if scheduling fails
    *
    * @see Scheduled#execute
    */
   void schedule(Schedulable scheduled, long firingInterval) throws InternalSchedulerException;

   /**
    * Schedule this job for recurrence.
    *
    * @param scheduled       The scheduled job.
    * @param startTime       The start time.
    * @param firingInterval  The interval between executions.
    *
    * @throws InternalSchedulerException thrown if scheduling fails
    *
    * @see Scheduled#execute
    */
   void schedule(Schedulable scheduled, long startTime, long firingInterval) throws InternalSchedulerException;

   /**
    * Schedule this job as it is described by the calls interface.
    *
    * @param scheduled  The scheduled job.
    * @param startTime       The start time.
    * @param repeatCount     The number times to fire.
    * @param firingInterval  The interval between executions.
    *
    * @throws InternalSchedulerException thrown if scheduling fails
    *
    * @see Scheduled#execute
    */
   void schedule(Schedulable scheduled, long startTime, int repeatCount, long firingInterval) throws InternalSchedulerException;

   /**
    * Schedule this job as it is described by the calls interface.
    *
    * @param schedulable  The scheduled job.
    * @param schedule   The job schedule.
    *
    * @throws InternalSchedulerException   If the job could not be scheduled.
    */
   void schedule(Schedulable schedulable, Recurrent schedule) throws InternalSchedulerException;


   /**
    * Unschedule a job.
    *
    * @param scheduled  The scheduled object to unschedule.
    */
   void unschedule( Schedulable scheduled ) throws InternalSchedulerException;

   /**
    * Schedule the job to run at the given runTime, as in one time only.
    *
    * @param jobName    A string providing a job name which is used to unschedule this later.
    * @param scheduled  The scheduled job.
    * @param runTime    Time stamp of when to run.
    *
    * @throws InternalSchedulerException   Thrown if scheduling fails.
    * @see Scheduled#execute
    */
   void scheduleOnce( String jobName, Schedulable scheduled, long runTime ) throws InternalSchedulerException;

   /**
    * Unschedule a job with the given name.  This is intended to be used in
    * conjunction with scheduleOnce so that the name can be managed by the caller.
    */
   void unschedule( String jobName ) throws InternalSchedulerException;

   /**
    * Unschedule jobs with a given prefix.
    */
   void unscheduleJobsWithPrefix(String jobNamePrefix) throws InternalSchedulerException;

   /**
    * Schedule this job for recurrence.
    *
    * @param scheduled       The scheduled job.
    * @param firingInterval  The interval between executions.
    *
    * @throws InternalSchedulerException thrown if scheduling fails
    *
    * @deprecated replaced by {@link #schedule(Schedulable, long)}.
    *
    * @see Scheduled#execute
    */
   @Deprecated
   void schedule(Scheduled scheduled, long firingInterval) throws InternalSchedulerException;           

   /**
    * Schedule this job for recurrence.
    *
    * @param scheduled       The scheduled job.
    * @param startTime       The start time.
    * @param firingInterval  The interval between executions.
    *
    * @throws InternalSchedulerException thrown if scheduling fails
    *
    * @deprecated replaced by {@link #schedule(Schedulable, long, long)}.
    *
    * @see Scheduled#execute
    */
   @Deprecated
   void schedule(Scheduled scheduled, long startTime, long firingInterval) throws InternalSchedulerException;   

   /**
    * Schedule a job with the given schedule.
    *
    * @param scheduled  The scheduled job.
    * @param schedule   The job schedule.
    *
    * @deprecated replaced by {@link #schedule(Schedulable, Recurrent)}.
    *
    * @throws InternalSchedulerException   If the job could not be scheduled.
    */
   @Deprecated
   void schedule(Scheduled scheduled, Schedule schedule) throws InternalSchedulerException;        

   /**
    * Schedule a job with the given schedule.
    *
    * @param scheduled  The scheduled job.
    * @param schedule   The job schedule.
    * @param timing     The trigger timing.
    *
    * @deprecated replaced by
    *              {@link QuartzSchedulerServiceMBean#schedule(Schedulable, com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface, ScheduleTrigger.TriggerTiming)}.
    *
    * @throws InternalSchedulerException   If the job could not be scheduled.
    */
   @Deprecated
   void schedule(Scheduled scheduled, Schedule schedule, ScheduleTrigger.TriggerTiming timing) throws InternalSchedulerException; 

   /**
    * Schedule this job as it is described by the calls interface.
    *
    * @param scheduled       The scheduled job.
    * @param startTime       The start time.
    * @param repeatCount     The number times to fire.
    * @param firingInterval  The interval between executions.
    *
    * @throws InternalSchedulerException thrown if scheduling fails
    *
    * @deprecated replaced by {@link #schedule(Schedulable, long, int, long)}.
    *
    * @see Scheduled#execute
    */
   @Deprecated
   void schedule( Scheduled scheduled, long startTime, int repeatCount, long firingInterval ) throws InternalSchedulerException;

   /**
    * Schedule the job to run at the given runTime, as in one time only.
    *
    * @param jobName    A string providing a job name which is used to unschedule this later.
    * @param scheduled  The scheduled object.
    * @param runTime    Time stamp of when to run.
    *
    * @throws InternalSchedulerException   Thrown if scheduling fails.
    * @see Scheduled#execute
    *
    * @deprecated replaced by {@link #scheduleOnce(String, Schedulable, long)}.
    */
   @Deprecated
   void scheduleOnce( String jobName, Scheduled scheduled, long runTime ) throws InternalSchedulerException;

   /**
    * Unschedule a job.
    *
    * @param scheduled  The scheduled object to unschedule.
    *
    * @deprecated replaced by {@link #unschedule(Schedulable)}.
    */
   @Deprecated
   void unschedule( Scheduled scheduled ) throws InternalSchedulerException;

}
