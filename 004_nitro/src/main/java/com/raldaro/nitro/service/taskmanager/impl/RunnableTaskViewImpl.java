/*
 * Read-only view of a queued plain-Runnable task, reading the controller and the original runnable
 * from the task runnable on each call.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskView;
import com.raldaro.nitro.service.taskmanager.TaskRunnable;

public class RunnableTaskViewImpl extends TaskViewImpl implements RunnableTaskView {

    private static final long serialVersionUID = 2527349184863595518L;

    /**
     * Goes through the protected no-argument superclass constructor, so no nested view is built.
     */
    protected RunnableTaskViewImpl(TaskRunnable runnable) {
        this.setRunnable(runnable);
    }

    public RunnableTaskController getController() {
        return getTaskRunnable().getController();
    }
    
    public Runnable getRunnable() {
        return getTaskRunnable().getOriginalRunnable();
    }

}
