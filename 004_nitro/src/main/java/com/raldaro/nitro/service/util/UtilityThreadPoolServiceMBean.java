package com.raldaro.nitro.service.util;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.Collection;
import java.util.concurrent.Future;

/**
 * Management interface of the utility thread pool service; setters take effect on the running pool
 * only after the service has started.
 */
public interface UtilityThreadPoolServiceMBean extends AbstractNitrogenServiceMBean {

	/**
	 * Negative values are replaced by 1 once the service has started.
	 */
	public abstract void setCoreThreadPoolSize(int coreThreadPoolSize);

	/**
	 * Values below the core size are raised to the core size once the service has started.
	 */
	public abstract void setMaxThreadPoolSize(int maxThreadPoolSize);

	/**
	 * Each available processor adds this many core threads; negative values become 0.
	 */
	public abstract void setCoreScaleFactor(int value);

	/**
	 * Each available processor adds this many threads above the core count; values below the core
	 * factor are raised to it.
	 */
	public abstract void setMaxScaleFactor(int value);

	public abstract int getCoreThreadPoolSize();

	public abstract int getMaxThreadPoolSize();

	public abstract int getCoreScaleFactor();

	public abstract int getMaxScaleFactor();

	/**
	 * Uses the foglight.threadpool.cpu.count system property when it is set to a nonzero number,
	 * otherwise the real processor count.
	 */
	public abstract int getEffectiveAvailableProcessors();

	public abstract int getEffectiveCoreThreadPoolSize();

	public abstract int getEffectiveMaxThreadPoolSize();

	public abstract Future submit(Runnable task);

	/**
	 * Get the current number of actively executing tasks.
	 * 
	 * @return the count of current active threads in this pool.
	 */
	public abstract int getActiveCount();

	/**
	 * Get the total number of tasks queued for execution from the time this
	 * pool was created.
	 * 
	 * @return Total submitted Task count
	 */
	public abstract long getTotalTaskCount();

	/**
	 * Get the total number of tasks queued and executed from the time this pool
	 * was created.
	 * 
	 * @return Total completed task count
	 */
	public abstract long getTotalCompletedTaskCount();

	/**
	 * Returns the number of Tasks submitted since the last
	 * prepareServiceabilityMetrics call.
	 * 
	 * @return the task count
	 */
	public abstract long getTaskCount();

	/**
	 * Returns the number of Tasks completed since the last
	 * prepareServiceabilityMetrics call.
	 * 
	 * @return the completed task count
	 */
	public abstract long getCompletedTaskCount();

	/**
	 * Submitted minus active minus completed tasks; approximate while tasks are moving.
	 */
	public abstract long getQueueLength();

	/**
	 * Updates the values returned by getTaskCount and getCompletedTaskCount.
	 */
	public abstract void prepareServiceabilityMetrics();

	/**
	 * This will wait for threads that have been handed off to the executor to
	 * complete processing, but does not finish tasks in the executor queue.
	 */
	public abstract void waitForCurrentTasks();

	/**
	 * User recommended method for quiescing the service.
	 */
	public abstract void waitForAllTasksToComplete();

	/**
	 * Swaps in a new pool, then waits up to timeout milliseconds for the old one before forcing it
	 * down.
	 */
	public abstract void waitForAllTasksToComplete(long timeout);

	/**
	 * Removes all queued tasks from the executor.
	 * 
	 * @return the drained tasks
	 */
	public abstract Collection<Runnable> drainQueue();

}
