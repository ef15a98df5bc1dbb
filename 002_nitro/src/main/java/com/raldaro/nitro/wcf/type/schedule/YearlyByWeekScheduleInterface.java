package com.raldaro.nitro.wcf.type.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.YearlyRecurrenceScheduleInterface;

/**
 * Interface marks an abstract yearly-by-week schedule entity for WCF. 
 * 
 */
public interface YearlyByWeekScheduleInterface extends YearlyRecurrenceScheduleInterface {
}
