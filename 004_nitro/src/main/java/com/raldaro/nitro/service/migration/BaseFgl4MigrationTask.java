package com.raldaro.nitro.service.migration;

import com.raldaro.common.log.LogCategory;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A single run of a migration action on one target. Its progress and outcome are recorded in an
 * Fgl4MigrationLogEntry.
 */
public class BaseFgl4MigrationTask implements Fgl4MigrationTask {
    /**
     * Construct a new task instance with given information. Generate and record
     * the task id.
     *
     * @param action     : the action that the task was created from.
     * @param target     : the target on which the action is applied.
     * @param parameters: if the task is being created from a user, the parameter is
     *                   the parameters passed to the user action found in the action
     *                   object.
     * @param comment    : any comments
     */
    public BaseFgl4MigrationTask(Fgl4MigrationAction action,
                                 Fgl4MigrationItem target,
                                 String comment, Map<String, Object> parameters)
            throws Fgl4MigrationException {
        mAction = action;
        mTarget = target;
        // A null parameter map becomes empty, so getParameter never fails on it. A non-null map is
        // kept as given, not copied.
        mParameters = parameters == null ? new HashMap<String, Object>(4)
                : parameters;
        mId = new TaskId();
        mLog = new Fgl4MigrationLogEntry(mAction.getName(), comment, target);
        mLog.appendLogMessage("Entering in queue", this.toString()
                + " is being scheduled");
    }

    public Fgl4MigrationTask.TaskId getId() {
        return mId;
    }

    public Fgl4MigrationAction getAction() {
        return mAction;
    }

    public Fgl4MigrationItem getTarget() {
        return mTarget;
    }

    public Fgl4MigrationLogEntry getLog() {
        return mLog;
    }

    public Object getParameter(String paramName) {
        return mParameters.get(paramName);
    }

    public Object sendCommand(String command) throws Fgl4MigrationException {
        if (command.equalsIgnoreCase("stop")) {
            this.stop();
            return "Task " + this.toString() + " is being stopped.";
        }
        return null;
    }

    public void start() throws Fgl4MigrationException {
        synchronized (this) {
            // The running thread is recorded under the lock, so stop() can interrupt it.
            mThread = Thread.currentThread();
            mLog.appendLogMessage("Running", "task started");
        }

        Throwable error = null;

        try {
            mAction.execute(this);
            // The action may already have completed the log with its own result; that result is
            // kept.
            if (!mLog.isCompleted())
                mLog.complete("Completed with success");
        } catch (InterruptedException ie) {
            CAT.ignoreException("Thread interrupted, stopping the task", ie);
            mLog.appendLogMessage("Interrupted", "task interrupted");
            mLog.complete("Stopped");
        } catch (Throwable t) {
            mLog.appendLogMessage("Error", "The task encountered the following error: " + t);
            error = t;
        } finally {
            // The finally block always clears the thread and marks the task stopped. Any outcome
            // that did not complete the log is recorded as an error, and the message includes the
            // Throwable, or null if there was none.
            synchronized (this) {
                mThread = null;
                mStopped = true;
                if (!mLog.isCompleted())
                    mLog.complete("Completed with error: " + error);
            }
        }
    }

    public synchronized void stop() throws Fgl4MigrationException {
        // A running task is only interrupted; start() completes its log once the interrupt is
        // seen. A task that has not started yet is completed here instead.
        if (mThread != null) {
            mLog.appendLogMessage("stopping", "The task has been cancelled by the user");
            mThread.interrupt();
        } else {
            // If the thread is not in working yet, we should stop the action.
            mAction.stopped(this);
            mLog.complete("Stopped");
        }
        mStopped = true;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public String getStatusMessage() {
        return toString() + ": " + mLog.getResult();
    }

    public String toString() {
        return "Task (" + getId() + ") : " + mAction.getName() + " on "
                + mTarget.toString();
    }

    public void diagnosticSnapshot(PrintStream os) {
        os.println(this);
        mLog.dump(os);
    }

    // Member fields ///////////////////////////////////////////////////////////////////////

    private Fgl4MigrationAction mAction;
    private TaskId mId;
    private Fgl4MigrationItem mTarget;
    private Map<String, Object> mParameters;
    private Fgl4MigrationLogEntry mLog;
    private Thread mThread = null;
    private boolean mStopped = false;
    private static final LogCategory CAT = LogCategory.getInstance(BaseFgl4MigrationTask.class);
}
