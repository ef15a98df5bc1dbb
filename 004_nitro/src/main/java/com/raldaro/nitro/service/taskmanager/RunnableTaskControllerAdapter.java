/*
 * Supplies default RunnableTaskController answers (no result, no pause date, never paused,
 * Integer.MIN_VALUE status, -1 counts), so a subclass only has to implement stop.
 */
package com.raldaro.nitro.service.taskmanager;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;

import java.util.Date;

public abstract class RunnableTaskControllerAdapter implements
		RunnableTaskController {

	public Object getResult() {
		return null;
	}

	public Date getLastPaused() {
		return null;
	}

	public boolean isPaused() {
		return false;
	}

	public abstract boolean stop();

	public int getStatusCode() {
		return Integer.MIN_VALUE;
	}

	public int getTotalCount() {
		return -1;
	}

	public int getCounter() {
		return -1;
	}
}
