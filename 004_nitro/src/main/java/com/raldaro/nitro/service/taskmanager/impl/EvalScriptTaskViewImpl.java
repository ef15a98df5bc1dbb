/*
 * Read-only view of a queued eval-script task that reads the script text and bindings on each call
 * from the ScriptRunnable wrapped in a task runnable.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.EvalScriptTaskView;
import com.raldaro.nitro.service.taskmanager.ScriptRunnable;
import com.raldaro.nitro.service.taskmanager.TaskRunnable;

import javax.script.Bindings;

public class EvalScriptTaskViewImpl extends TaskViewImpl implements EvalScriptTaskView{

    private static final long serialVersionUID = 2527349184861595518L;
    private ScriptRunnable sRunnable;
    protected EvalScriptTaskViewImpl(TaskRunnable runnable) {
       setRunnable(runnable);
       // Throws ClassCastException unless the original runnable is a ScriptRunnable; TaskViewImpl
       // builds this view only for such runnables.
       sRunnable = (ScriptRunnable)runnable.getOriginalRunnable();
    }
    
    public Bindings getBindings() {
            return sRunnable.getBindings();
    }
    
    public String getScriptText() {
            return sRunnable.getScriptText();
    }
    
    

}
