/*
 * Looks up a named registry variable by walking through topology scopes taken from the script
 * arguments. exec wraps each call in a RegistryRunner. Its constructor fetches "RegistryService"
 * from the scripting service MBean's "HARDCODED" services and keeps that service's service-layer
 * object and MBean. run finds the primary scope and the variable name, then tries strict lookups
 * on the primary scope and on each extra scope argument in order, returning the first non-null
 * value. If none is found, it falls back to a non-strict lookup on the primary scope. Every lookup
 * helper prefers the service-layer object over the MBean.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.FoglightServiceInterface;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.ScriptRuntime;
import com.raldaro.nitro.service.scripting.TopologyQueryResult;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;

import java.util.List;
import java.util.Map;

public class RegistryHardcodedScript extends HardcodedScript {

    public RegistryHardcodedScript(String scriptName, String scriptText, long timeoutInMillis,
				   String description, List<QueryText> preprocessingQueries,
				   List<ScriptCallDeclaration> callDeclarations,
				   List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext) {
	super(scriptName, scriptText, timeoutInMillis, description, preprocessingQueries, callDeclarations,
	      preprocessedVariables, scriptContext);
    }

    protected Object exec(ScriptRuntime runtime, Args args, boolean mapArgs2Vars) throws ScriptRuntimeException, ScriptNotAvailableException {
	return exec(new RegistryRunner(runtime, args, mapArgs2Vars));
    }

    protected class RegistryRunner extends Runner {

	/**
	 * Either handle may be null; each helper checks the service-layer object first and then the
	 * MBean.
	 */
	private RegistryServiceInterface mRegServSL;
	private RegistryServiceMBean mRegServMBean;

	public RegistryRunner(ScriptRuntime runtime, Args args, boolean mapArgs2Vars) {
	    super(runtime, args, mapArgs2Vars);
	    FoglightServiceInterface regServInf =
		(FoglightServiceInterface) getScriptingServiceMBean().getServices("HARDCODED").get("RegistryService");
	    mRegServSL = (RegistryServiceInterface)regServInf.getServiceLayerObject();
	    mRegServMBean = (RegistryServiceMBean)regServInf.getMBean();
	}

	/**
	 * Strict lookup on one topology object. RegistryServiceException must be unchecked, because
	 * this method declares no throws clause; wrapping the checked RegistryException in it lets run
	 * call the helper directly.
	 */
	private Object strictLookup(TopologyObject topObj, String variableName, long currentEvalTime) {
	    if (mRegServSL != null)
		return mRegServSL.strictLookup(topObj, variableName, currentEvalTime);
	    // Without a service-layer object the MBean answers; with neither, null sends the caller
	    // on to the next scope.
	    if (mRegServMBean != null) {
		try {
		    return mRegServMBean.strictLookup(topObj, variableName, currentEvalTime);
		} catch (RegistryException e) {
		    throw new RegistryServiceException(e);
		}
	    }
	    return null;
	}

	/**
	 * Same order and null result as strictLookup, but keyed by a topology type instead of a single
	 * object; run uses it for type arguments and for types inside lists.
	 */
	private Object strictLookupByType(TopologyType topType, String variableName, long currentEvalTime) {
	    if (mRegServSL != null)
		return mRegServSL.strictLookupByType(topType, variableName, currentEvalTime);
	    if (mRegServMBean != null) {
		try {
		    return mRegServMBean.strictLookupByType(topType, variableName, currentEvalTime);
		} catch (RegistryException e) {
		    throw new RegistryServiceException(e);
		}
	    }
	    return null;
	}

	/**
	 * Non-strict lookup. Being private, it is used only as run's last step, and only for the
	 * primary scope.
	 */
	private Object lookup(TopologyObject topObj, String variableName, long currentEvalTime) {
	    if (mRegServSL != null)
		return mRegServSL.lookup(topObj, variableName, currentEvalTime);
	    if (mRegServMBean != null) {
		try {
		    return mRegServMBean.lookup(topObj, variableName, currentEvalTime);
		} catch (RegistryException e) {
		    throw new RegistryServiceException(e);
		}
	    }
	    return null;
	}

	@Override
	public Object run() {
	    // Index 0 is never read here; scanning starts at index 1, so args needs at least two
	    // elements.
	    Object[] args = getArgs().retrieveArrayView();
	    Object[] context = getArgs().getContext();
	    TopologyObject topObj;
	    // argn moves past a scope argument only when one is given, so the variable name sits at
	    // index 1 or 2. For example, [x, obj, "cpu", type] gives scope obj, name "cpu" and extra
	    // scopes from index 3; [x, "cpu"] takes the scope from context[0] and the name from index
	    // 1.
	    int argn = 1;
	    Object arg = args[argn];
	    if (arg instanceof TopologyQueryResult) {
		TopologyQueryResult queryResult = (TopologyQueryResult)arg;
		// A query result is accepted as the primary scope only when it holds exactly one object;
		// zero or several objects throw IllegalArgumentException.
		if (queryResult.getTopologyObjects().size() != 1)
		    throw new IllegalArgumentException("A single topology object is expected " +
						       "as scope for registry lookup");
		topObj = (TopologyObject)queryResult.getTopologyObjects().get(0);
		argn++;
	    } else if (arg instanceof TopologyObject) {
		topObj  = (TopologyObject)arg;
		argn++;
	    } else {
		// Without an explicit scope argument, context[0] is cast to TopologyObject and used as the
		// scope.
		topObj = (TopologyObject)context[0];
	    }
	    String variableName = (String)args[argn++];
	    // context[3] must be a Long; the same evaluation time is passed to every lookup below.
	    long currentEvalTime = ((Long)context[3]).longValue();
	    Object value = strictLookup(topObj, variableName, currentEvalTime);
	    if (value != null)
		return value;
	    // Each remaining argument is an alternative scope, tried in argument order. Null
	    // arguments, and arguments of any type other than those below, are skipped.
	    while (argn < args.length) {
		arg = args[argn];
		if (arg != null) {
		    if (arg instanceof TopologyQueryResult) {
			for (Object obj : ((TopologyQueryResult)arg).getTopologyObjects()) {
			    value = strictLookup((TopologyObject)obj, variableName, currentEvalTime);
			    if (value != null)
				return value;
			}
		    } else if (arg instanceof TopologyObject) {
			value = strictLookup((TopologyObject)arg, variableName, currentEvalTime);
			if (value != null)
			    return value;
		    } else if (arg instanceof TopologyType) {
			value = strictLookupByType((TopologyType)arg, variableName, currentEvalTime);
			if (value != null)
			    return value;
		    } else if (arg instanceof List) {
			// Items that are neither objects nor types leave value untouched. value is still null
			// here, because every earlier non-null value has already returned, so such items fall
			// through the check.
			for (Object obj : (List<?>)arg) {
			    if (obj instanceof TopologyObject)
				value = strictLookup((TopologyObject)obj, variableName, currentEvalTime);
			    else if (obj instanceof TopologyType)
				value = strictLookupByType((TopologyType)obj, variableName, currentEvalTime);
			    if (value != null)
				return value;
			}
		    }
		}
		argn++;
	    }
	    // Extra scopes get only strict lookups; the non-strict pass runs on the primary scope
	    // alone and may return null.
	    return lookup(topObj, variableName, currentEvalTime);
	}

    }

}
