/*
 * Wraps a submitted Runnable with the state the task manager reports: status code, start and end
 * times, remaining time and result. run executes the inner runnable and settles the final status.
 * stop cancels a waiting task or marks a paused one killed; for a running task it calls the
 * RunnableTaskController on a helper thread and waits up to stopTimeout. Observers receive the
 * task id when stop changes the status and when run ends, unless the controller is paused.
 * isReadyTobeKilled links stop, TaskThread's forced kill and run, so that a run ended by a kill
 * records END_KILLED rather than END_UNKNOWN.
 */
package com.raldaro.nitro.service.taskmanager;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class wraps the runnable that is submitted to the taskmanager. This
 * class is also an observable. Observers are notified with the task id when
 * the status of the task changes (cancelled, killed or finished).
 */
public class TaskRunnable extends Observable implements Runnable, TaskWrapper,
		Serializable {
	private static final long serialVersionUID = 6266774639412765350L;

	// logger
	private static final LogCategory CAT = LogCategory
			.getInstance(TaskRunnable.class);

	/**
	 * This is only useful on a single JVM. For remote communication, it cannot
	 * be serialized.
	 */
	private transient Runnable mainRunnable = null;

	private String id = null;

	private String taskName = null;

	private long stopTimeout = TaskmanagerConstants.DEFAULT_TASK_STOP_WAIT_MILLIS;

	private TaskStatus.StatusCode statuscode = TaskStatus.StatusCode.WAITING;

	private long starttime = -1;

	private long endtime = -1;

	private long maxtime = -1;

	private Object result;

	private boolean isForce = false;

	private int parentId = -1;

	/**
	 * Set from the stopping thread and read in the thread executing run, which is why it is
	 * atomic.
	 */
	private AtomicBoolean isReadyTobeKilled = new AtomicBoolean(false);

	private transient RunnableTaskController mController;

	/**
	 * Example id: name "report", hashCode 42, time 1000 gives "report:421000", because the hash
	 * and the time are joined without a separator. Only a ScriptRunnable becomes the controller
	 * automatically; any other runnable needs setController.
	 */
	public TaskRunnable(String taskName, Runnable runnable, Observer o,
			long maxtime, boolean isForce, long stopTimeout) throws Exception {
		if (runnable instanceof TaskRunnable) {
			throw new Exception("You can not pass TaskRunnable to TaskRunnable");
		}
		mainRunnable = runnable;
		id = taskName + ":" + String.valueOf(runnable.hashCode())
				+ String.valueOf(System.currentTimeMillis());
		this.taskName = taskName;
		this.maxtime = maxtime;
		this.isForce = isForce;
		this.stopTimeout = stopTimeout;
		if (mainRunnable instanceof ScriptRunnable) {
			setController((ScriptRunnable) runnable);
		}
		addObserver(o);
	}

	public void setController(RunnableTaskController controller) {
		mController = controller;
	}

	public RunnableTaskController getController() {
		return this.mController;
	}

	public boolean shouldForce() {
		return isForce;
	}

	public Date getLastPaused() {
		if (mController != null) {
			return mController.getLastPaused();
		}
		return null;
	}

	/**
	 * A killed task never counts as paused, even if its controller still says so; this lets run
	 * record an end time.
	 */
	public boolean isPaused() {
		if(this.statuscode==TaskStatus.StatusCode.END_KILLED){
			return false;
		}
		if (mController != null) {
			return mController.isPaused();
		}
		return false;
	}

	/**
	 * Only a RUNNING task is flagged. The flag makes run record END_KILLED when the inner runnable
	 * exits.
	 */
	protected void beforeKilled() {
		if (statuscode == TaskStatus.StatusCode.RUNNING)
			isReadyTobeKilled.set(true);
	}

	protected void afterKilled() {
		isReadyTobeKilled.set(false);
	}

	public boolean stop() {
		if (statuscode == TaskStatus.StatusCode.WAITING) {
			// if the runnable is just waiting
			statuscode = TaskStatus.StatusCode.CANCELED;
			setChanged();
			notifyObservers(id);
			return true;
		} else if (isPaused()) {
			// a paused task is stopped and marked as killed; it will not
			// resume
			if (mController != null) {
				KillingThread controllerStopThread = new KillingThread() {
					private boolean isKilled = false;

					public void run() {
						isKilled = mController.stop();
					}

					public boolean isKilled() {
						return isKilled;
					}
				};
				try {
					controllerStopThread.start();
					// join returns after stopTimeout whether or not the controller has stopped;
					// the paused task is marked END_KILLED either way.
					controllerStopThread.join(stopTimeout);
				} catch (InterruptedException e) {
					CAT.debug("stop thread interrupted", e);
				}				
			}	
			statuscode = TaskStatus.StatusCode.END_KILLED;			
			endtime = System.currentTimeMillis();
			setChanged();
			notifyObservers(id);
			return true;
		} else {
			if (mController != null) {
				// the status is only changed to killed if the controller
				// reports that it has stopped within the timeout
				boolean returnValue = false;
				beforeKilled();
				KillingThread controllerStopThread = new KillingThread() {
					private boolean isKilled = false;

					public void run() {
						isKilled = mController.stop();
					}

					public boolean isKilled() {
						return isKilled;
					}
				};
				
				try {
					controllerStopThread.start();
					controllerStopThread.join(stopTimeout);					
				} catch (InterruptedException e) {
					CAT.debug("stop thread interrupted", e);
				}					
				
				// isKilled is still false if the helper has not returned from mController.stop
				// when the join times out, so the status is left alone and false is returned.
				if (controllerStopThread.isKilled()) {
					// Only RUNNING becomes END_KILLED; a final status already set by run is kept.
					if (statuscode == TaskStatus.StatusCode.RUNNING) {
						statuscode = TaskStatus.StatusCode.END_KILLED;
					}
					if (endtime == -1) {
						endtime = System.currentTimeMillis();
					}
					setChanged();
					notifyObservers(id);
					returnValue = true;
				}
				afterKilled();
				return returnValue;
			}
			// Without a controller a running task cannot be stopped here; TaskThread.stopTask then
			// interrupts the thread.
			return false;
		}
	}

	public int getTotalTaskCount() {
		if (mController != null) {
			return mController.getTotalCount();
		}
		return -1;
	}

	public int getTaskCounter() {
		if (mController != null) {
			return mController.getCounter();
		}
		return -1;
	}

	public void run() {
		statuscode = TaskStatus.StatusCode.RUNNING;
		// A repeated run call keeps the first start time.
		if (starttime == -1) {
			starttime = System.currentTimeMillis();
		}
		boolean shouldNotify = true;

		try {
			mainRunnable.run();
		} catch (Exception e) {
			CAT.debug("Exception while running", e);
			if (isReadyTobeKilled.get())
				statuscode = TaskStatus.StatusCode.END_KILLED;
			else
				statuscode = TaskStatus.StatusCode.END_UNKNOWN;
		} finally {
			// Checked again here because the ThreadDeath raised by Thread.stop in
			// TaskThread.forceStopTask is an Error, not an Exception, and so bypasses the catch
			// block.
			if (isReadyTobeKilled.get())
				statuscode = TaskStatus.StatusCode.END_KILLED;

			if (statuscode == TaskStatus.StatusCode.RUNNING) {
				statuscode = TaskStatus.StatusCode.END_SUCCESS;
			}
			
			// A paused task gets no end time yet.
			if (!isPaused()) {
				endtime = System.currentTimeMillis();
			}
			
			if (mController != null) {
				result = mController.getResult();
				// While the controller is paused, observers are not told that the task ended.
				shouldNotify = !mController.isPaused();
			}
			afterKilled();
		}
		
		setChanged();
		if (shouldNotify)
			notifyObservers(id);
	}

	public TaskStatus.StatusCode getStatusCode() {
		return this.statuscode;
	}

	// to display
	public Date getStartTime() {
		if (starttime == -1)
			return null;
		return new Date(starttime);
	}

	public Date getEndTime() {
		if (endtime == -1)
			return null;
		return new Date(endtime);
	}

	/**
	 * Long.MAX_VALUE means no limit and gives -1. Example: maxtime 5000, started 2000 ms ago and
	 * not ended gives 3000; after 6000 ms it gives 0, and once ended it also gives 0.
	 */
	public long getRemaining() {
		if (maxtime == Long.MAX_VALUE) {
			return -1;
		}
		if (starttime == -1) {
			return maxtime;
		} else if (endtime == -1) {
			long remaining = maxtime - (System.currentTimeMillis() - starttime);
			if (remaining < 0)
				return 0;
			return remaining;
		} else {
			return 0;
		}
	}

	public String getId() {
		return this.id;
	}

	public String getTaskName() {
		return this.taskName;
	}

	public Object getResult() {
		return this.result;
	}

	public Runnable getOriginalRunnable() {
		return mainRunnable;
	}

	protected void setParentId(int pId) {
		parentId = pId;
	}

	public long getMaxTime() {
		return this.maxtime;
	}

	/**
	 * Helper thread whose isKilled returns what mController.stop returned. It is read after join,
	 * so it stays false if stop has not returned yet.
	 */
	abstract class KillingThread extends Thread {
		public abstract void run();

		public abstract boolean isKilled();
	}

}
