/*
 * Deprecated empty interface that only extends Schedulable, adding no members.
 */
package com.raldaro.nitro.service.scheduler;

import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

@Deprecated
public interface Scheduled extends Schedulable
{
}
