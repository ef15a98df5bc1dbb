package com.raldaro.nitro.service.scheduler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * Schedules Schedulable jobs into one injected Quartz scheduler, all under the group from
 * getGroup(). Jobs scheduled while startScheduler is false are paused at once and run only after
 * startScheduler() resumes them.
 */
public class QuartzSchedulerService extends AbstractNitrogenService implements QuartzSchedulerServiceMBean,
      SchedulerTriggerListener {

   private static final LogCategory CAT = LogCategory.getInstance(QuartzSchedulerService.class);

   /**
    * Job parameter used to hold the Scheduled job
    */
   private static final String PARAM_SCHEDULED = "scheduled";

   /**
    * Whether newly scheduled jobs may run; if false they are paused.
    */
   private boolean startScheduler = false;

   /**
    * Set through setScheduler before startService and nulled by stopService. Every public method
    * that uses it assumes it is non-null, and only the start, stop and isStarted methods check.
    */
   private org.quartz.Scheduler mScheduler;

   /**
    * Scheduler job listener to track stats on scheduled jobs.
    */
   private SchedulerJobListener mJobListener;

   /**
    * Map for all jobs' names that are scheduled by this service.
    * this map is the backup of the job running in the quartz
    * scheduler.
    */
   private final Map<Schedulable, String> mJobMap = new HashMap<Schedulable, String>(4);

   /**
    * Autoincrement used to create job names for service.
    */
   private AtomicLong mNextJobSequenceNum = new AtomicLong(0);

   /**
    * Number of jobs executed by the schedule.
    */
   private AtomicInteger mNumJobsExecuted = new AtomicInteger( 0 );

   /**
    * This is a snapshot of the number of jobs executed during the last time
    * interval.
    */
   private int mNumJobsExecutedSnapshot;

   /**
    * Number of trigger misfire.
    */
   private AtomicInteger mNumTriggerMisfire = new AtomicInteger( 0 );

   /**
    * This is a snapshot of the trigger misfire.
    */
   private int mNumTriggerMisfireSnapshot;


   /**
    * The listener is registered before start so that no execution goes uncounted in
    * mNumJobsExecuted.
    */
   @Override
   public void startService() throws Exception {
      super.startService();

      mJobListener = new SchedulerJobListener();
      mScheduler.addGlobalJobListener( mJobListener );
      mScheduler.start();
   }

   @Override
   public void stopService() throws Exception {
      // The listener is removed by the name it reports. That name is read from mScheduler, so this
      // must run before shutdown and before the field is nulled.
      mScheduler.removeJobListener( mJobListener.getName() );
      mScheduler.shutdown();
      mScheduler = null;
      super.stopService();
   }

   /**
    * Sets the flag before resuming, so a job scheduled concurrently (which checks the flag under
    * the same lock) is not paused after resumeAll. The flag stays true even when this throws
    * because the scheduler is absent.
    */
   public synchronized void startScheduler() throws InternalSchedulerException {
      setStartScheduler(true);
      if (mScheduler != null) {
         try {
            mScheduler.resumeAll();
         }
         catch (org.quartz.SchedulerException e) {
            CAT.errorUnexpected("Start to start quartz scheduler", e);
            throw new InternalSchedulerException(e);
         }
         return;
      }

      throw new InternalSchedulerException("Quartz scheduler service not started.");
   }

   /**
    * Mirror of startScheduler(). The flag is cleared first, so jobs scheduled afterwards are
    * paused too. The flag stays false even when this throws.
    */
   public synchronized void stopScheduler() throws InternalSchedulerException {
      setStartScheduler(false);
      if (mScheduler != null) {
         try {
            mScheduler.pauseAll();
         }
         catch (org.quartz.SchedulerException e) {
            CAT.errorUnexpected("Start to start quartz scheduler", e);
            throw new InternalSchedulerException(e);
         }
         return;
      }

      throw new InternalSchedulerException("Quartz scheduler service not started.");
   }

   public boolean isStarted() throws InternalSchedulerException {
      if (mScheduler != null) {
         try {
            return mScheduler.isStarted();
         }
         catch (org.quartz.SchedulerException e) {
            throw new InternalSchedulerException(e);
         }
      }

      throw new InternalSchedulerException("Quartz scheduler service not started.");
   }

   /**
    * @deprecated   Replaced by {@link #schedule(Schedulable, long)}.
    */
   @Deprecated
   public void schedule(Scheduled scheduled, long firingInterval) throws InternalSchedulerException {
      schedule((Schedulable) scheduled, firingInterval);
   }

   /**
    * The first run is one interval from now, not immediate. For example, an interval of 60000 ms
    * gives a first fire 60 s after the call, repeating without end.
    */
   public void schedule(Schedulable scheduled, long firingInterval) throws InternalSchedulerException {
      schedule(scheduled, System.currentTimeMillis() + firingInterval, firingInterval);
   }

   /**
    * @deprecated   Replaced by {@link #schedule(Schedulable, long, long)}.
    */
   @Deprecated
   public void schedule(Scheduled scheduled, long startTime, long firingInterval) throws InternalSchedulerException {
      schedule((Schedulable) scheduled, startTime, firingInterval);
   }

   public void schedule(Schedulable scheduled, long startTime, long firingInterval) throws InternalSchedulerException {
      schedule(scheduled, startTime, SimpleTrigger.REPEAT_INDEFINITELY, firingInterval);
   }

   /**
    * @deprecated   Replaced by {@link #schedule(Schedulable, Recurrent)}.
    */
   @Deprecated
   public void schedule(Scheduled scheduled, final Schedule schedule) throws InternalSchedulerException {
      schedule((Schedulable)scheduled, (Recurrent) schedule);
   }

   /**
    * Throws when the trigger has no next fire time, before a job name is reserved, so a schedule
    * that never fires leaves no entry in mJobMap.
    */
   public void schedule(Schedulable scheduled, final Recurrent schedule) throws InternalSchedulerException {
      Trigger trigger = QuartzTriggerFactory.createTrigger(newScheduleTriggerName(), getGroup(), schedule);
      if (trigger.getNextFireTime() == null) {
         throw new ScheduleWontTriggerException();
      }
      // Reuses the existing name when this object is already mapped. Quartz then rejects a second
      // job under that name unless the first was unscheduled.
      String jobName = getJobName(scheduled, true);
      schedule(jobName, scheduled, trigger);
   }

   /**
    * @deprecated   Replaced by {@link #schedule(Schedulable, ScheduleInterface, ScheduleTrigger.TriggerTiming)}.
    */
   @Deprecated
   public void schedule(Scheduled scheduled, final Schedule schedule, ScheduleTrigger.TriggerTiming timing) throws InternalSchedulerException {
      schedule((Schedulable) scheduled, (ScheduleInterface) schedule, timing);
   }

   /**
    * Same as the Recurrent overload, with the timing passed through to the trigger factory.
    */
   public void schedule(Schedulable scheduled, final ScheduleInterface schedule, ScheduleTrigger.TriggerTiming timing) throws InternalSchedulerException {
      Trigger trigger = QuartzTriggerFactory.createTrigger(newScheduleTriggerName(), getGroup(), schedule, timing);
      if (trigger.getNextFireTime() == null) {
         throw new ScheduleWontTriggerException();
      }
      String jobName = getJobName(scheduled, true);
      schedule(jobName, scheduled, trigger);
   }

   /**
    * Shares the sequence with job names, so a trigger and a job never get the same number.
    */
   private String newScheduleTriggerName() {
      return "ScheduleTrigger" + mNextJobSequenceNum.getAndIncrement();
   }

   /**
    * Schedule a job to repeat at the given interval.
    *
    * @param scheduled       Scheduled interface
    * @param startTime       The start time.
    * @param repeatCount     The number of times to repeat.
    * @param firingInterval  The interval between the executions.
    *
    * @throws InternalSchedulerException thrown if scheduling fails
    * @see Scheduled#execute
    *
    * @deprecated   Replaced by {@link #schedule(Schedulable, long, int, long)}.
    */
   @Deprecated
   public void schedule(Scheduled scheduled, long startTime, int repeatCount, long firingInterval) throws InternalSchedulerException {
      schedule((Schedulable) scheduled, startTime, repeatCount, firingInterval);
   }

   /**
    * The trigger is named after the job, so unscheduling by job name also removes this trigger.
    */
   public void schedule(Schedulable scheduled, long startTime, int repeatCount, long firingInterval) throws InternalSchedulerException {
      String jobName = getJobName(scheduled, true);

      // No end time is set, so repeatCount alone bounds the firings.
      Trigger trigger = new SkippingMisfireTrigger(this, jobName, getGroup(), new Date( startTime ), null, repeatCount, firingInterval );
      schedule(jobName, scheduled, trigger);
   }

   /**
    * Schedule a job to run once at the given time.
    *
    * @param jobName   The name of the job.
    * @param scheduled Scheduled Interface
    * @param runTime   The run time.
    *
    * @exception InternalSchedulerException thrown if scheduling fails
    * @see Scheduled#execute
    *
    * @deprecated   Replaced by {@link #scheduleOnce(String, Schedulable, long)}.
    */
   @Deprecated
   public void scheduleOnce(String jobName, Scheduled scheduled, long runTime) throws InternalSchedulerException {
      scheduleOnce(jobName, (Schedulable)scheduled, runTime);
   }

   /**
    * The caller-chosen name is not recorded in mJobMap, so such jobs can be removed only with
    * unschedule(String) or by prefix. The repeat count and interval are 0, so the trigger fires
    * once.
    */
   public void scheduleOnce(String jobName, Schedulable scheduled, long runTime) throws InternalSchedulerException {
      Trigger trigger = new SkippingMisfireTrigger(this, jobName, getGroup(), new Date( runTime ), null, 0, 0 );
      schedule( jobName, scheduled, trigger );
   }

   /**
    * Scheduling and pausing are two separate steps. A trigger due at once could fire before
    * pauseJob runs, while the flag is false.
    */
   private void schedule(String jobName, Schedulable scheduled, Trigger trigger) throws InternalSchedulerException {
      JobDetail jobDetail = new JobDetail(jobName, getGroup(), ScheduleJob.class);
      // This key must equal PARAM_SCHEDULED, which ScheduleJob and diagnosticSnapshot read back.
      jobDetail.getJobDataMap().put("scheduled", scheduled);

      try {
         mScheduler.scheduleJob(jobDetail, trigger);

         // Locked on this, like start/stopScheduler, so the flag cannot change between this check
         // and the pause.
         synchronized (this) {
            if (!getStartScheduler()) {
               mScheduler.pauseJob(jobName, getGroup());
            }
         }
      }
      catch (org.quartz.SchedulerException e) {
         throw new InternalSchedulerException(e);
      }
   }

   /**
    * Pre: scheduled must not be null
    *
    * @param scheduled        The Scheduled job.
    * @param createNewEntry   If true and no prior entry is found, one is created for scheduled.  Otherwise an exception is thrown.
    * @return The name of the job in the scheduler
    * @throws InternalSchedulerException if there is no job and
    * createNewEntry is false.
    */
   private synchronized String getJobName(Schedulable scheduled, boolean createNewEntry ) throws InternalSchedulerException {
      // Entries are keyed by the object's equals/hashCode. Two equal Schedulables share one job
      // name.
      String jobName = mJobMap.get(scheduled);
      if (jobName == null) {
         if (createNewEntry) {
            return newJobName(scheduled);
         }
         else {
            throw new InternalSchedulerException("Schedule job does not exist: " + scheduled);
         }
      }
      else {
         return jobName;
      }
   }

   private synchronized String newJobName(Schedulable scheduled) {
      // Names look like "<group>:<n>", e.g. "svc:7". A prefix passed to unscheduleJobsWithPrefix
      // that matches the group therefore catches every mapped job.
      String newJobName = getGroup() + ':' + mNextJobSequenceNum.getAndIncrement();
      mJobMap.put(scheduled, newJobName);
      return newJobName;
   }

   private synchronized void removeJobName(Schedulable scheduled) {
      mJobMap.remove(scheduled);
   }

   /**
    * Unschedule a job.
    *
    * @param scheduled The scheduled object.
    *
    * @exception InternalSchedulerException thrown if unscheduling fails
    *
    * @deprecated   Replaced by {@link #unschedule(Schedulable)}.
    */
   @Deprecated
   public void unschedule(Scheduled scheduled) throws InternalSchedulerException {
      unschedule((Schedulable) scheduled);
   }

   public void unschedule(Schedulable scheduled) throws InternalSchedulerException {
      try {
         // The mapping is removed only after Quartz deletes the job. If the deletion throws, the
         // entry stays. An unknown object throws before Quartz is called.
         mScheduler.deleteJob(getJobName(scheduled, false), getGroup());
         removeJobName(scheduled);
      }
      catch (org.quartz.SchedulerException e) {
         throw new InternalSchedulerException(e);
      }
   }

   /**
    * Finds a Quartz Job by the given name and unschedules it.
    *
    * @param jobName   The name of the Quartz Job to unschedule.
    * @throws InternalSchedulerException   If an unexpected exception occurred when trying to unschedule the job.
    */
   public void unschedule(String jobName) throws InternalSchedulerException {
      try {
         mScheduler.deleteJob(jobName, getGroup());
      }
      catch (org.quartz.SchedulerException e) {
         throw new InternalSchedulerException(e);
      }
   }

   /**
    * Finds all Quartz Jobs with a name that starts with the given prefix and unschedules it.
    *
    * @param jobNamePrefix   The prefix of the name of the Quartz Jobs to unschedule.
    * @throws InternalSchedulerException   If an unexpected exception occurred when trying to unschedule the job.
    */
   public void unscheduleJobsWithPrefix(String jobNamePrefix) throws InternalSchedulerException {
      // Keeps deleting after a failure and rethrows only the last error, after every matching job
      // has been tried.
      org.quartz.SchedulerException lastException = null;
      
      String[] jobNames;
      try {
         jobNames = mScheduler.getJobNames(getGroup());
         
         for (String jobName : jobNames) {
            // An empty prefix matches every job in the group.
            if (jobName.startsWith(jobNamePrefix)) {
               try {
                  mScheduler.deleteJob(jobName, getGroup());
               }
               catch (org.quartz.SchedulerException e) {
                  CAT.errorUnexpected("exception while deleting a job", e);
                  lastException = e;
               }
            }
         }
      } 
      catch (org.quartz.SchedulerException e) {
         throw new InternalSchedulerException(e);
      }
      
      
      if (null != lastException) {
         throw new InternalSchedulerException(lastException);
      }
   }

   /**
    * Returns the default group in which this scheduler operates.
    *
    * @return    the default group (the canonical service name)
    */
   public String getGroup() {
      return getServiceName().getCanonicalName();
   }

   /**
    * Instantiated by Quartz per firing. It needs a public no-arg constructor and must stay a
    * static nested class.
    */
   public static class ScheduleJob implements Job {

      public void execute(JobExecutionContext context) throws JobExecutionException {
         JobDataMap dataMap = context.getJobDetail().getJobDataMap();

         // If a service job is run and a service context had not been set, push a default.
         if (!SecUtils.subjectExists()) {
            SecUtils.pushServiceSecurityContext();
         }

         Schedulable scheduled = (Schedulable) dataMap.get(PARAM_SCHEDULED);
         // All exceptions are logged and swallowed, so Quartz never sees a failed job and the
         // trigger keeps firing.
         try {
            // Passes the planned fire time, not the actual start time. The two differ when the job
            // runs late.
            scheduled.execute(context.getScheduledFireTime().getTime());
         } catch (Exception ex) {
            CAT.errorUnexpected("Scheduled task failed: " + ex, ex);
         }
      }

   }

   /**
    * Counts every job run by this scheduler, in any group, whether it succeeded or not.
    */
   private class SchedulerJobListener implements JobListener {

      public String getName() {
         try {
            return mScheduler.getSchedulerName() + " Listener";
         } catch (org.quartz.SchedulerException e) {
            CAT.errorUnexpected("Error installing listeners.", e);
         }
         // Returns null only when the scheduler name cannot be read.
         return null;
      }

      public void jobExecutionVetoed(JobExecutionContext context) {
      }

      public void jobToBeExecuted(JobExecutionContext context) {
      }

      public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
         mNumJobsExecuted.incrementAndGet();
      }
   }

   /**
    * The number of scheduled jobs in the service will be reported via JMX.
    *
    * @return the number of scheduled jobs
    */
   public int getNumJobsScheduled() {
      // Counts jobs in all groups of the shared Quartz scheduler, not just this service's group.
      int result = 0;
      try {
         String[] allGroupNames = mScheduler.getJobGroupNames();

         for (String groupName : allGroupNames) {
            result += mScheduler.getJobNames(groupName).length;
         }

      } catch (org.quartz.SchedulerException e) {
         throw new RuntimeException("Error determining the number of scheduled jobs.", e);

      }

      return result;
   }

   /**
    * Atomically moves the counters into the snapshots and resets them, so each event lands in
    * exactly one interval. The getters return these snapshots, not live counts.
    */
   public void prepareServiceabilityMetrics() {
      mNumJobsExecutedSnapshot = mNumJobsExecuted.getAndSet( 0 );
      mNumTriggerMisfireSnapshot = mNumTriggerMisfire.getAndSet( 0 );
   }

   /**
    *
    * @return    the number of executed jobs since the last request to collect the metrics
    */
   public int getNumJobsExecuted() {
      return mNumJobsExecutedSnapshot;
   }

   /**
    * @return Number of trigger misfires since the last request to collect the metrics.
    */
   public int getNumTriggerMisfire() {
      return mNumTriggerMisfireSnapshot;
   }

   /**
    * Called by SkippingMisfireTrigger with the number of skipped firings.
    */
   public void triggerMisfired( int misfireCount ) {
      mNumTriggerMisfire.addAndGet( misfireCount );
   }

   /**
    * Return number of jobs currently running
    */
   public int getNumActiveJobs() {
      List<JobExecutionContext> jobs = null;
      try {         
         jobs = mScheduler.getCurrentlyExecutingJobs();
      }
      catch ( org.quartz.SchedulerException e ) {
         CAT.errorUnexpected( "Error listing the active jobs.", e );
      }
      // Returns 0 when the list cannot be read, and logs the error.
      return jobs != null ? jobs.size() : 0;
   }

   /**
    * Output the dynamic part of the scheduler state from all the groups
    * handled by the scheduler.
    * 
    * <p>This is the list of groups, jobs and triggers under each group. At the
    * very minimum, this data should contain the job name and a reference to the
    * object that is executed by the job. This would let us correlate scheduled
    * objects to job name to determine if numerous scheduled objects is really
    * an issue.</p>
    * 
    * <p>Each scheduled object should also override the <code>toString</code>
    * method to provide information about what the job is actually doing.</p>
    * 
    * @param os Object to output data to.
    */
   @Override
   public void diagnosticSnapshot( PrintStream os ) {
      // Prints every group on the shared scheduler. An error stops the output part way, but
      // whatever was printed is kept.
      try {

         String[] groupNames = mScheduler.getJobGroupNames();
         for (String groupName : groupNames) {

            os.println("========================================");
            os.println("Group: " + groupName + "\n");

            String[] jobNames = mScheduler.getJobNames(groupName);

            for (String jobName : jobNames) {
               os.println("----------------------------------------");
               os.println("Job: " + jobName);

               JobDetail detail = this.mScheduler.getJobDetail(jobName, groupName);

               os.print("Detail: ");
               // The detail may be null if the job is deleted between listing and lookup.
               if (detail != null) {
                  JobDataMap data = detail.getJobDataMap();
                  Schedulable scheduled = (Schedulable) data.get(PARAM_SCHEDULED);
                  os.print(scheduled);
               } else {
                  os.print("<no detail available>");
               }

               Trigger[] triggers = this.mScheduler.getTriggersOfJob(jobName, groupName);
               os.println("\nTriggers:");
               for (Trigger trigger : triggers) {
                  os.println("  - Last Fired: " + trigger.getPreviousFireTime());
                  os.print("  - Next Fire: " + trigger.getNextFireTime());

                  if (trigger instanceof SimpleTrigger) {

                     SimpleTrigger simpTrig = (SimpleTrigger)trigger;

                     os.print("\n  - Interval: " + simpTrig.getRepeatInterval());
                     os.print("\n  - Times Triggered: " + simpTrig.getTimesTriggered());
                  }

                  if (trigger instanceof SkippingMisfireTrigger) {
                     SkippingMisfireTrigger skipTrig = (SkippingMisfireTrigger)trigger;
                     os.print("\n  - Misfire: " + skipTrig.getMisfireCount());
                  }

                  os.println("\n");

               }
            }
            os.println("\n");
         }
         os.println("========================================");
      }
      catch (org.quartz.SchedulerException e) {
         CAT.errorUnexpected( "Error listing scheduled jobs.", e );
         // Fall-through will show the data that was managed to be collected.
      }
   }

   /**
    * Must be called before startService.
    */
   public void setScheduler( org.quartz.Scheduler scheduler ) {
      mScheduler = scheduler;
   }

   public boolean getStartScheduler() {
      return startScheduler;    
   }

   public void setStartScheduler( boolean startScheduler ) {
      this.startScheduler = startScheduler;
   }
}
