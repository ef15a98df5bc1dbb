/*
 * Pairs a Schedulable task with its Recurrent timing and can cancel it.
 */
package com.raldaro.nitro.service.sl.interfaces.scheduler;

public interface Scheduled {

    Schedulable getSchedulable();

    Recurrent getSchedule();

    void cancel() throws SchedulerException;

}
