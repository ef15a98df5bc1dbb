/*
 * Adds the monthly-by-week marker interface on top of the inherited delegation, so it answers
 * every call from the wrapped monthly schedule.
 */
package com.raldaro.nitro.wcf.type.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.MonthlyRecurrenceScheduleInterface;

/**
 * Monthly-by-week schedule entity for WCF. 
 * 
 */
public class MonthlyByWeekSchedule
                              extends MonthlyByDateSchedule
                              implements MonthlyByWeekScheduleInterface {
   private static final long serialVersionUID = 1L;
   
   public MonthlyByWeekSchedule(MonthlyRecurrenceScheduleInterface mSchedule) {
      // The parent constructor stores the schedule.
      super(mSchedule);
      
   }

}
