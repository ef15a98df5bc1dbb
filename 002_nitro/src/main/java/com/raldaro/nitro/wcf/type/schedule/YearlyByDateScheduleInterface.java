package com.raldaro.nitro.wcf.type.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.YearlyRecurrenceScheduleInterface;

/**
 * Interface marks an abstract yearly-by-date schedule entity for WCF.
 * 
 */
public interface YearlyByDateScheduleInterface  extends YearlyRecurrenceScheduleInterface  {
}
