package com.raldaro.nitro.service.scheduler;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

/**
 * The management interface of QuartzSchedulerService. It adds start/stop control and counters on
 * top of Scheduler.
 */
public interface QuartzSchedulerServiceMBean extends AbstractNitrogenServiceMBean, Scheduler, DiagnosticListener {

   /**
    * Resumes all jobs and lets new ones run. Throws when the service has not been started.
    */
   void startScheduler() throws InternalSchedulerException;

   /**
    * Pauses all jobs, and jobs scheduled later start paused.
    */
   void stopScheduler() throws InternalSchedulerException;

   /**
    * Schedule this job as it is described by the calls interface.
    *
    * @param scheduled  The scheduled job.
    * @param schedule   The job schedule.
    *
    * @throws InternalSchedulerException   If the job could not be scheduled.
    */
   void schedule(Schedulable scheduled, Recurrent schedule) throws InternalSchedulerException;

   /**
    * Schedule this job as it is described by the calls interface.
    *
    * @param scheduled  The scheduled job.
    * @param schedule   The job schedule.
    * @param timing     The trigger timing.
    *
    * @throws InternalSchedulerException   If the job could not be scheduled.
    */
   void schedule(Schedulable scheduled, ScheduleInterface schedule, ScheduleTrigger.TriggerTiming timing) throws InternalSchedulerException;

   /**
    * The number of scheduled jobs in the service will be reported via JMX.
    *
    * @return the number of scheduled jobs
    */
   int getNumJobsScheduled();

   /**
    * The Quartz group that holds this service's jobs.
    */
   String getGroup();

   /**
    * Prepares serviceability metrics by updating the jobs and misfires executed
    * during the last request to gather metrics.
    */
   void prepareServiceabilityMetrics();

   /**
    * Return the number of jobs executed
    */
   int getNumJobsExecuted();

   /**
    * Return number jobs missed, i.e. jobs scheduled to go off, but missed the scheduled 
    * activation
    */
   int getNumTriggerMisfire();

   /**
    * Return number jobs currently running
    */
   int getNumActiveJobs();

   /**
    * Whether newly scheduled jobs run at once or start paused.
    */
   boolean getStartScheduler();

   void setStartScheduler(boolean startScheduler);

}
