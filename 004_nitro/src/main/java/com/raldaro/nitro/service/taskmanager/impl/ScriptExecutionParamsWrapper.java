/*
 * Turns script execution parameters into serializable form and back. setParams flattens them into
 * the scoping object's unique id, a map of variables keyed by plain name, and the argument array.
 * createScriptExecutionParams gets a fresh parameters object from the scripting service found
 * through ServiceLocatorFactory and refills it. It also looks the scoping object up again by id
 * through the topology service.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScriptExecutionParamsWrapper implements Serializable {

    private static final long serialVersionUID = 2527340184865595518L;
    private String scopingObjectId;
    private HashMap<String, Object> variables;
    private Object[] mListing;

    /**
     * A null argument leaves every field null, so the rebuilt parameters get no variables and no
     * scoping object.
     */
    public ScriptExecutionParamsWrapper(ScriptExecutionParams p) {
        this.setParams(p);
    }

    public ScriptExecutionParams createScriptExecutionParams() {
        ServiceLocator mFactory = ServiceLocatorFactory.getLocator();
        Scripting scriptingService = mFactory.getScriptingService();
        TopologyServiceInterface topologyService = mFactory.getTopologyService();
        ScriptExecutionParams target = scriptingService.createScriptExecutionParams();
        if (target == null) return null;
        
        if (this.variables != null) {
            target.addVariables(this.variables);
        }
        if (this.scopingObjectId != null) {
            target.setScopingObject(topologyService.getObject(this.scopingObjectId));
        }
        // Arguments are added even when none were stored, so a null array is handed on as is.
        target.addArgs(this.mListing);

        return target;
    }

    public void setParams(ScriptExecutionParams p) {
        // Resetting first means a second call never keeps values left over from earlier
        // parameters.
        resetAll();
        if (p == null) return;
        if (p.getScopingObject() != null) {
            this.scopingObjectId = p.getScopingObject().getUniqueId();
        }
        if (p.getVariables() != null) {
            // The params key the variables by VariableName; they are kept here by plain name.
            this.variables = new HashMap<String, Object>(p.getVariables().size());
            for (Map.Entry<VariableName, Object> entry : p.getVariables().entrySet()) {
                // Two keys with the same name collapse into one entry, and the later one in
                // iteration order wins.
                this.variables.put(entry.getKey().getName(), entry.getValue());
            }
        }

        Args args = p.getArgs();
        if (args != null) {
            this.mListing = args.retrieveArrayView();
        }

    }

    private void resetAll() {
        this.scopingObjectId = null;
        this.variables = null;
        this.mListing = null;

    }

}
