/*
 * Runs a script task through the Scripting service. The constructor accepts either a run-script
 * task, which must have execution parameters, or an eval task, which must have bindings. run calls
 * runScript or eval to match, and stores the result both in this object and on the task. Pause,
 * status and counter queries return fixed defaults, and stop always reports failure, so a
 * TaskRunnable wrapping this object cannot mark it killed through its controller.
 */
package com.raldaro.nitro.service.taskmanager;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.taskmanager.impl.EvalScriptTaskImpl;
import com.raldaro.nitro.service.taskmanager.impl.RunScriptTaskImpl;

import java.io.Serializable;
import java.util.Date;

import javax.script.Bindings;

public class ScriptRunnable implements Runnable, Serializable,
		RunnableTaskController {

	private static final long serialVersionUID = 2527349184864595518L;
	/**
	 * Not serialized; it is set only by the constructor.
	 */
	private transient Scripting scriptingService;
	private String scriptText;
	private Object scriptResult;
	private RunScriptTaskImpl runscript;
	private EvalScriptTaskImpl evalscript;

	/**
	 * A task of any other ScriptTaskInterface type leaves both runscript and evalscript null, so
	 * run does nothing and the result stays null.
	 */
	public ScriptRunnable(ScriptTaskInterface task, Scripting bean)
			throws TaskManagerException {
		this(bean);
		if (task instanceof RunScriptTaskImpl) {
			runscript = (RunScriptTaskImpl) task;
			scriptText = ((RunScriptTaskImpl) task).getScriptText();
			if (runscript.getExecutionParams() == null) {
				throw new TaskManagerException("Execution Parameters is null");
			}
		} else if (task instanceof EvalScriptTaskImpl) {
			evalscript = (EvalScriptTaskImpl) task;
			scriptText = ((EvalScriptTaskImpl) task).getScriptText();
			if (evalscript.getBindings() == null) {
				throw new TaskManagerException("Bindings is null");
			}
		}
	}

	private ScriptRunnable(Scripting bean) {
		scriptingService = bean;
	}

	public Bindings getBindings() {
		if (evalscript != null) {
			return evalscript.getBindings();
		} else {
			return null;
		}
	}

	public ScriptExecutionParams getExecutionParams() {
		if (runscript != null) {
			return runscript.getExecutionParams();
		} else {
			return null;
		}
	}

	public String getScriptText() {
		return scriptText;
	}

	public Object getResult() {
		return scriptResult;
	}

	public void run() {
		try {
			ScriptTaskInterface sInterface = null;
			if (runscript != null) {
				sInterface = runscript;
				scriptResult = scriptingService.runScript(runscript
						.getScriptText(), runscript.getExecutionParams());
			} else if (evalscript != null) {
				sInterface = evalscript;
				scriptResult = scriptingService.eval(evalscript.getScriptText(),
						evalscript.getBindings());
			}

			// sInterface is still null when neither task was set, so setResult is skipped.
			if (sInterface != null) {
				sInterface.setResult(scriptResult);
			}
		} catch (Exception e) {
			// Checked exceptions from the scripting service are wrapped so they can leave run;
			// TaskRunnable catches them and records END_UNKNOWN unless a kill is under way.
			throw new RuntimeException(e);
		}
	}

	public boolean stop() {
		return false;

	}

	public Date getLastPaused() {
		return null;
	}

	public boolean isPaused() {
		return false;
	}

	public int getStatusCode() {
		return Integer.MIN_VALUE;
	}

	public int getTotalCount() {
		return -1;
	}

	public int getCounter() {
		return -1;
	}
}
