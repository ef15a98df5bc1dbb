/*
 * Unit of work whose execute method receives a time as a long.
 */
package com.raldaro.nitro.service.sl.interfaces.scheduler;

public interface Schedulable {

    void execute(final long time);

}
