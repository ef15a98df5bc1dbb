/*
 * Read-only view of a queued run-script task. Script text and execution parameters come live from
 * the ScriptRunnable wrapped in the given task runnable.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunScriptTaskView;
import com.raldaro.nitro.service.taskmanager.ScriptRunnable;
import com.raldaro.nitro.service.taskmanager.TaskRunnable;

public class RunScriptTaskViewImpl extends TaskViewImpl implements RunScriptTaskView {

    private static final long serialVersionUID = 2527349184866595518L;
    private ScriptRunnable sRunnable;
    protected RunScriptTaskViewImpl(TaskRunnable runnable) {
        setRunnable(runnable);
        // The cast requires the original runnable to be a ScriptRunnable; TaskViewImpl picks this
        // view only for one whose bindings are null.
        sRunnable = (ScriptRunnable)runnable.getOriginalRunnable();
    }

    public ScriptExecutionParams getExecutionParams() {
        return sRunnable.getExecutionParams();
    }

    public String getScriptText() {
        return sRunnable.getScriptText();
    }


}
