/*
 * Adds the yearly-by-week marker interface on top of the inherited delegation, so it answers every
 * call from the wrapped yearly schedule.
 */
package com.raldaro.nitro.wcf.type.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.YearlyRecurrenceScheduleInterface;

/**
 * Yearly-by-week schedule entity for WCF. 
 * 
 */
public class YearlyByWeekSchedule 
                                   extends YearlyByDateSchedule
                                   implements YearlyByWeekScheduleInterface {

   private static final long serialVersionUID = 1L;
   
   public YearlyByWeekSchedule(YearlyRecurrenceScheduleInterface mSchedule) {
      // The parent constructor stores the schedule.
      super(mSchedule);
      
   }


}
