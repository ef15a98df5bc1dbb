/*
 * Read-only view of a task runnable's limits and result. It also builds a typed view that matches
 * the kind of task behind the runnable.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskView;
import com.raldaro.nitro.service.taskmanager.ScriptRunnable;
import com.raldaro.nitro.service.taskmanager.TaskRunnable;

public class TaskViewImpl implements TaskView {

    private static final long serialVersionUID = 2527349184867595518L;
    private TaskRunnable mRunnable;
    private TaskView mTaskInfo;

    /**
     * A ScriptRunnable with bindings yields an eval-script view, one without bindings yields a
     * run-script view, and any other runnable yields a plain Runnable view.
     */
    public TaskViewImpl(TaskRunnable runnable) {
        setRunnable(runnable);
        Runnable original = mRunnable.getOriginalRunnable();
        if (original instanceof ScriptRunnable) {
            if (((ScriptRunnable) original).getBindings() != null) {
                mTaskInfo = new EvalScriptTaskViewImpl(mRunnable);
            } else {
                mTaskInfo = new RunScriptTaskViewImpl(mRunnable);
            }
        } else {
            mTaskInfo = new RunnableTaskViewImpl(mRunnable);
        }
    }
    
    protected void setRunnable(TaskRunnable runnable){
        this.mRunnable = runnable;
    }
    protected TaskRunnable getTaskRunnable(){
        return mRunnable;
    }
    
    /**
     * Used by the typed subclasses so that building one does not build another nested view. Their
     * own getTaskView therefore returns null.
     */
    protected TaskViewImpl() {
    }

    public TaskView getTaskView() {
        return mTaskInfo;
    }
    
    public boolean getForceTerminate() {
        return mRunnable.shouldForce();
    }
    
    public long getMaxDurationMillis() {
        return mRunnable.getMaxTime();
    }

    public Object getResult() {
       return mRunnable.getResult();
    }
}
