/*
 * Agent that reports its state as one of the integer codes 0 to 8, with a helper that decides
 * which codes count as running.
 */
package com.raldaro.nitro.service.agent.spi;

public interface StateAwareAgent

		extends Agent {

	public int STATE_UNKNOWN = 0;

	public int STATE_NOT_RUNNING = 1;

	public int STATE_STARTING = 2;

	public int STATE_STOPPING = 3;

	public int STATE_RUNNING = 4;

	public int STATE_COLLECTING_DATA = 5;

	public int STATE_NOT_COLLECTING_DATA = 6;

	public int STATE_START_FAILED = 7;

	public int STATE_DATA_COLLECTION_FAILED = 8;

	public
	int
	getAgentState();

	public static final class StateUtil {

		private StateUtil() {
		}

		/**
		 * Codes 4, 5, 6 and 8 (running, collecting, not collecting, data collection failed) give
		 * true. Unknown, not running, starting, stopping and start failed give false.
		 */
		public static boolean isRunning(int state) {
			return (state == STATE_RUNNING) || (state == STATE_COLLECTING_DATA) || (state == STATE_NOT_COLLECTING_DATA) || (state == STATE_DATA_COLLECTION_FAILED);
		}

	}

}
