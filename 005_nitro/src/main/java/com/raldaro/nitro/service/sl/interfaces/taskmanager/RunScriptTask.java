/*
 * Joins RunScriptTaskView's script text and execution parameters with Task's force-termination and
 * max-duration setters, adding no members.
 */
package com.raldaro.nitro.service.sl.interfaces.taskmanager;

public interface RunScriptTask extends RunScriptTaskView, Task {
}
