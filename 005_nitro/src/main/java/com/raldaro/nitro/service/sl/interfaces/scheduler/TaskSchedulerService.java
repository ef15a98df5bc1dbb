/*
 * Binds a Schedulable to a Recurrent, yielding a Scheduled handle; handles can be listed.
 */
package com.raldaro.nitro.service.sl.interfaces.scheduler;

public interface TaskSchedulerService {

    Scheduled schedule(final Schedulable schedulable, final Recurrent recurrent) throws SchedulerException;

    Scheduled[] getAllScheduled();

    Scheduled[] getScheduled(final Schedulable schedulable);

}
