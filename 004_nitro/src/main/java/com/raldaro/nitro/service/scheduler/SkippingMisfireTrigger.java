package com.raldaro.nitro.service.scheduler;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.Calendar;
import org.quartz.SimpleTrigger;

/**
 * Trivial extension of the Quartz SimpleTrigger.  It overrides the
 * updateAfterMisfire method to count skipped misfires.  It also notifies
 * the scheduler when a misfire occurs so the Scheduler can update its
 * stats on a periodic basis.
 */
public class SkippingMisfireTrigger extends SimpleTrigger {
   /**
    * May be null. In that case misfires are counted only locally.
    */
   private SchedulerTriggerListener mListener;

   private AtomicInteger mMisfireCount = new AtomicInteger( 0 );

   public SkippingMisfireTrigger( SchedulerTriggerListener listener,
                                  String name,
                                  String group,
                                  Date startTime,
                                  Date endTime,
                                  int repeatCount,
                                  long repeatInterval ) {
      // A repeatInterval of 0 with repeatCount 0 fires once.
      super( name, group, startTime, endTime, repeatCount, repeatInterval );

      Date currentTime = new Date();


      /* 
       * You want to be sure that the first trigger time is at a trigger 
       * interval. If startTime is in the middle an interval which is 
       * started in the past, the startTime you set does not generate a 
       * misfire, and the trigger doesn't adjust it. What this does is set 
       * the startTime to the next trigger time.  The logic for 
       * determining this matches the logic used when a trigger misfires
       */
      if ( startTime.before( currentTime ) && ( repeatInterval != 0 ) && ( repeatCount == REPEAT_INDEFINITELY )) {
         // Rounds the start up to the next interval boundary after now. For example, a start of
         // 1000, an interval of 500 and now of 2200 give 1000 + ((1199 / 500) + 1) * 500 = 2500.
         // The -1 keeps a now exactly on a boundary: now 2000 gives 2000.
         setStartTime(new Date( startTime.getTime() + 
                                (( ( ( currentTime.getTime() - 1 - startTime.getTime() ) / repeatInterval ) + 1 ) * repeatInterval ) ) );
      }

      mListener = listener;
   }

   @Override
   public void triggered( Calendar calendar ) {
      /* 
       * If the scheduled time and the next time the schedule would fire were both in the past, a misfire
       * has occurred.  Misfire instruction is ignored and we force the skip.
       */

      Date currentTime = new Date();
      // Now is captured before the superclass advances the trigger, so the check below compares
      // against the time of this firing.
      super.triggered(calendar);

      /*
       * If next fire time is before current, misfire occurred.
       */

      if (getNextFireTime() != null) {
         if (getNextFireTime().before( currentTime ) ) {
            // Forces a skip past the missed firings whatever the misfire instruction says.
            updateAfterMisfire(calendar);
         }
      }

   }

   @Override
   public void updateAfterMisfire( Calendar cal ) {
      /* The superclass adjusts the trigger properties such that there are no trigger
       * events that have occurred 'between' the last time the trigger executed and the 
       * current time.
       * 
       * @note: After calling super.updateAfterMisfire, getTimesTriggered will return the 
       *  number of times triggered up to and including the firing that failed to
       *  produce a successful trigger due to a misfire.
       */   
      int timeTriggered = getTimesTriggered();
      // The difference in times-triggered before and after this call is the number of firings
      // skipped.
      super.updateAfterMisfire( cal );
      int delta = getTimesTriggered() - timeTriggered;

      mMisfireCount.addAndGet( delta );

      /*
       * Inform the scheduler so it can update stats.  The scheduler gets
       * the delta so it can update the diagnostic stats.
       */
      if ( mListener != null ) {
         // Only the delta is reported, so the service's counter sums the skips across all
         // triggers.
         mListener.triggerMisfired( delta );
      }
   }

   public int getMisfireCount() {
      return mMisfireCount.get();
   }
}
