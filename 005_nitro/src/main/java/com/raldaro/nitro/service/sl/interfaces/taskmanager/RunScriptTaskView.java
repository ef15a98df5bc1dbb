package com.raldaro.nitro.service.sl.interfaces.taskmanager;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;

/**
 * The script text and execution params travel together, and the params reach every script the task
 * runs.
 */
public interface RunScriptTaskView extends TaskView {

    /**
     * Returns the execution parameters for the task. This data is passed to
     * any scripts run by this task.
     */
    ScriptExecutionParams getExecutionParams();

    /**
     * Returns the text of the script to run.
     */
    String getScriptText();

}
