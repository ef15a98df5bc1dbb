/*
 * Lets ScriptRunnable read a task's script text and hand the script's result back.
 */
package com.raldaro.nitro.service.taskmanager;

public interface ScriptTaskInterface {
	public String getScriptText();

	public void setResult(Object result);
}
