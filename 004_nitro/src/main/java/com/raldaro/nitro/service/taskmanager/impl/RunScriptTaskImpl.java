/*
 * Holds a script text and its execution parameters as a task to be queued, plus a result set on it
 * later. The parameters are kept in serializable form as a ScriptExecutionParamsWrapper built at
 * construction. When the live parameters are null, getExecutionParams rebuilds a parameters object
 * from the wrapper.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.taskmanager.ScriptTaskInterface;

public class RunScriptTaskImpl extends TaskImpl implements RunScriptTask, ScriptTaskInterface {
    
    private static final long serialVersionUID = 2527349184865595518L;

    //script execution params are not serialized directly, thus use the serializable wrapper iArgs here
    private transient ScriptExecutionParams inputArgs;
    private ScriptExecutionParamsWrapper iArgs;

    private String scriptText;
    private Object result;
    
    /**
     * Leaves every field null, so both getters return null.
     */
    public RunScriptTaskImpl() {
    }

    /**
     * Parameters are checked before text, so with both null the parameters message is the one
     * thrown.
     */
    protected RunScriptTaskImpl(String sText, ScriptExecutionParams params) throws TaskManagerException {
        if (params == null) throw new TaskManagerException("ScriptExceutionParameters can not be null");
        if (sText == null) throw new TaskManagerException("script text can not be null");
        setInputArgs(params);
        this.scriptText = sText;        
    }
    
    private void setInputArgs(ScriptExecutionParams params) {
        this.inputArgs = params;
        if (params != null) {
            iArgs = new ScriptExecutionParamsWrapper(params);
        }
    }

    public ScriptExecutionParams getExecutionParams() {
        // If the wrapper yields null because no parameters object could be created, inputArgs
        // stays null and the next call tries the rebuild again.
        if (inputArgs == null  && iArgs != null) {
            inputArgs = iArgs.createScriptExecutionParams();
        }
        return inputArgs;
    }
    
    public void setResult(Object r) {
        this.result = r;
    }

    public String getScriptText() {
        return scriptText;
    }

    public Object getResult() {
        return result;
    }

   

}
