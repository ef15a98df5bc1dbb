package com.raldaro.nitro.service.taskmanager;

import com.raldaro.common.log.LogCategory;

import java.util.TimerTask;

/**
 * This class is a timer task that is executed when it is time to cancel a task.
 * This task should evaluate the state of its parent thread(TaskThread) and
 * cancel/stop the thread if it is still alive
 */
public class CancelTimerTask extends TimerTask {

	// logger
	private static final LogCategory CAT = LogCategory.getInstance(CancelTimerTask.class);
	private TaskThread parent;

	public CancelTimerTask(TaskThread taskThread) {
		parent = taskThread;
	}

	/**
	 * sets the parent taskthread whose state this cancel timer task evaluates
	 * once it is run.
	 * 
	 * @param newParent
	 *            the new parent taskthread for this cancel timer task
	 */
	public void setNewParent(TaskThread newParent) {
		parent = newParent;
	}

	@Override
	public void run() {
		// A paused task's thread is no longer alive, so the alive check alone would never stop it;
		// the paused task is stopped through its runnable instead.
		if (!parent.isAlive() && parent.getRunnable().isPaused()) {
			parent.getRunnable().stop();
			CAT.debug("stopped thread with id: " + parent.getRunnable().getId() + " during pause.");
		}

		// if the thread is still alive, stop it (forcefully if the task allows
		// it). If it is still alive afterwards, stopping has failed.
		if (parent.isAlive()) {
			// Stopping goes through the thread first, and only falls back to a forced stop when
			// the task allows it.
			parent.stopFromCancelTimer();
		}
		if (parent.isAlive()) {
			CAT.log("errorStopThread", new Object[] { parent.getRunnable().getId() });
		}
	}

}
