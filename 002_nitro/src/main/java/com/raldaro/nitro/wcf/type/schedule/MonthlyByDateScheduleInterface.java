package com.raldaro.nitro.wcf.type.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.MonthlyRecurrenceScheduleInterface;

/**
 * Interface marks an abstract monthly-by-date schedule entity for WCF. 
 * 
 */
public interface MonthlyByDateScheduleInterface extends MonthlyRecurrenceScheduleInterface {
}
