package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * The controller is supplied by the task itself and never created by the queue, so set it before
 * submitting.
 */
public interface RunnableTask extends Task, RunnableTaskView {

    /**
     * Sets the controller to use during this task's execution.
     *
     * @param controller controller that is advanced as the runnable executes
     */
    void setController(RunnableTaskController controller);
}
