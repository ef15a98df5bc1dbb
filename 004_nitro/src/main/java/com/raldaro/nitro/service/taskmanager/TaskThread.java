package com.raldaro.nitro.service.taskmanager;

import com.raldaro.common.log.LogCategory;

/**
 * This class is a Thread wrapper that runs instances of the TaskRunnable
 * class
 */
public class TaskThread extends Thread implements TaskWrapper {

    // logger
    private static final LogCategory CAT = LogCategory.getInstance(TaskThread.class);
    private TaskRunnable mTarget;

    private CancelTimerTask timerTask;

    private long maxrunninglength = Long.MAX_VALUE;

    public TaskThread(ThreadGroup group, TaskRunnable target) {
        this(group, target, Long.MAX_VALUE);
    }

    public TaskThread(ThreadGroup group, TaskRunnable target, long maxrunninglength) {
        // The thread is named with the task id.
        super(group, target, target.getId());
        this.mTarget = target;
        this.timerTask = new CancelTimerTask(this);
        this.maxrunninglength = maxrunninglength;
        // The parent id is the hash code of this thread.
        target.setParentId(this.hashCode());
    }

    /**
     * This reuses an existing cancel timer task and points it at this thread, for example when a
     * task is resumed on a new thread.
     */
    public TaskThread(ThreadGroup group, TaskRunnable target, long maxrunninglength, CancelTimerTask timerTask) {
        this(group, target, maxrunninglength);
        this.timerTask = timerTask;
        timerTask.setNewParent(this);
        this.maxrunninglength = maxrunninglength;
        target.setParentId(this.hashCode());
    }

    /**
     * @return the max length a taskthread can run
     */
    public long getMaxrunninglength() {
        return maxrunninglength;
    }

    /**
     * @return the timertask that is designed for this task
     */
    public CancelTimerTask getTimerTask() {
        return timerTask;
    }

    public TaskRunnable getRunnable() {
        return mTarget;
    }

    /**
     * This method is protected and is only run when the timer task is canceled.
     * Here if the task is not stopped, it should be forcefully stopped
     *
     * @return true if stopped false otherwise
     */
    protected boolean stopFromCancelTimer() {
        boolean isStopped = stopTask();
        if (!isStopped && getRunnable().shouldForce()) {
            // A forced stop runs only when the cooperative stop failed and the task was created
            // with isForce.
            return forceStopTask();
        } else {
            return isStopped;
        }
    }

    /**
     * Tries to stop the task and, if it is not stopped, forcefully stops the
     * thread.
     *
     * @return true if stopped false otherwise
     */
    public boolean forceStopTask() {
        boolean isStopped = stopTask();
        if (!isStopped) {
            mTarget.beforeKilled();
            // Thread.stop is used as the last resort. The kill flag is set first so that run
            // records END_KILLED when ThreadDeath unwinds it.
            stop();
            try {
                // This gives the thread a fixed second to die before it is checked again.
                Thread.sleep(1000);
            } catch (Exception e) {
                CAT.debug("Exception while waiting for being killed", e);
            }
        }
        if (this.isAlive()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean stopTask() {
        // The thread is interrupted only when the runnable's own stop fails.
        if (mTarget != null && !mTarget.stop()) {
            if (this.isAlive()) {
                this.interrupt();
            }
        }
        if (this.isAlive()) {
            return false;
        }
        return true;
    }
}
