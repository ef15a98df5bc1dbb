package com.raldaro.nitro.service.sl.interfaces.taskmanager;

import java.io.Serializable;

import javax.script.Bindings;

/**
 * Unlike RunScriptTaskView this does not extend TaskView, so only through Task does it gain
 * duration and termination settings.
 */
public interface EvalScriptTaskView extends Serializable {

    /**
     * Returns the text of the script to run.
     */
    String getScriptText();

    /**
     * Returns the binding to use as the context during script evaluation.
     */
    Bindings getBindings();
}
