/*
 * Holds a script text and its variable bindings as a task to be queued, plus a result set on it
 * later. The live bindings are not serialized, but a HashMap copy made at construction is. When
 * the live object is null, getBindings rebuilds bindings from that copy on its first call.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.EvalScriptTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.taskmanager.ScriptTaskInterface;

import java.util.HashMap;

import javax.script.Bindings;
import javax.script.SimpleBindings;

public class EvalScriptTaskImpl extends TaskImpl implements EvalScriptTask, ScriptTaskInterface {

    private static final long serialVersionUID = 2527349184860595518L;

    private transient Bindings bindings;// do not serialize this object
    private HashMap<String, Object> bindingMap;// store in hashmap for serialization
    private String scriptText;
    private Object result;

    public EvalScriptTaskImpl() {
    }

    /**
     * Both arguments are required. Null bindings are checked before null text, so with both null
     * the bindings message is the one thrown.
     */
    protected EvalScriptTaskImpl(String sText, Bindings bind) throws TaskManagerException {
        if (bind == null) throw new TaskManagerException("Bindings can not be null");
        if (sText == null) throw new TaskManagerException("script text can not be null");
        setBindings(bind);
        this.scriptText = sText;        
    }
    
    private void setBindings(Bindings bind) {
        bindings = bind;
        bindingMap = new HashMap<String, Object>(bind);
    }
    
    public void setResult(Object r) {
        this.result = r;
    }

    public Bindings getBindings() {
        if (bindings == null && bindingMap != null) {
            // SimpleBindings uses the given map as its store, so writes to the rebuilt bindings
            // land in bindingMap itself.
            bindings = new SimpleBindings(bindingMap);
        }
        return bindings;
    }

    public String getScriptText() {
        return scriptText;
    }

    public Object getResult() {
        return result;
    }
}
