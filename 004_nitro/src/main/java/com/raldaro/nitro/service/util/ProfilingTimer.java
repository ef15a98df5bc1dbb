/*
 * Accumulates wall-clock milliseconds across paired start and stop calls, keeping the last
 * duration, the total and the call count.
 */
package com.raldaro.nitro.service.util;

public class ProfilingTimer {
   private String name;

	private long totalTime = 0;

	private long totalCalls = 0;

	private long lastCall = 0;

	public ProfilingTimer(String name) {
		this.name = name;
	}

	public void start() {
		lastCall = System.currentTimeMillis();
	}

	public void stop() {
		totalCalls++;
		// Turns start's timestamp into the elapsed time; stop without a prior start measures from
		// zero.
		lastCall = System.currentTimeMillis() - lastCall;
		totalTime += lastCall;
	}

	public String toString() {
		String s = "Timer [" + name + "] - last call:" + lastCall
				+ " totalTime:" + totalTime + " totalCalls:" + totalCalls;
		
		return s;
	}
}
