package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * A runnable task defines a simple java class that wraps a task to be executed.
 * Unlike the script tasks that involve some other object (e.g. the script engine)
 * for the execution of the task, a runnable task is completely self sufficient.
 * <p/>
 * A runnable task should define an internal means of controlling itself
 */
public interface RunnableTaskView extends TaskView {

    /**
     * The work to run; progress and stopping go through getController, not the Runnable.
     */
    Runnable getRunnable();

    /**
     * Gets the volatile controller object used to control the task.
     */
    RunnableTaskController getController();
}
