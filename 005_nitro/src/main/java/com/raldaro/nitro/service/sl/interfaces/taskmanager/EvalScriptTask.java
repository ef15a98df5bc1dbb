/*
 * Joins EvalScriptTaskView's script text and bindings with Task's force-termination and
 * max-duration setters, adding no members of its own.
 */
package com.raldaro.nitro.service.sl.interfaces.taskmanager;

public interface EvalScriptTask extends EvalScriptTaskView, Task {

}
