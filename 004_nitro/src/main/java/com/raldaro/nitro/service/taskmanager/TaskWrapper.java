/*
 * Marker interface with no methods; TaskRunnable and TaskThread implement it.
 */
package com.raldaro.nitro.service.taskmanager;

public interface TaskWrapper {
	
}
