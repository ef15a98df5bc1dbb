/*
 * Derivation handler that evaluates a property's expression as a script through the scripting
 * service. performDerivation compiles the expression text, then runs the script with the topology
 * object, an argument array of property and time range, and an effective time, and returns the
 * script's result. Compile and run errors are logged once and give null. Injecting the property
 * derivation service registers this instance as one of its handlers.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

public class ScriptDerivationService extends AbstractNitrogenService implements ScriptDerivationServiceMBean {
    private static final LogCategory CAT = LogCategory.getInstance(ScriptDerivationService.class);

    protected ScriptingServiceMBean mScriptingService;

    protected String mExprType;

    public void setScriptingService(ScriptingServiceMBean scriptingServiceName) {
        mScriptingService = scriptingServiceName;
    }

    public String getExpressionType() {
        return mExprType;
    }

    public void setExpressionType(String expressionType) {
        mExprType = expressionType;
    }

    public Object performDerivation(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange, String expression) {
        Script script;
        try {
            // The expression text is compiled on every call.
            script = mScriptingService.compileScript(ScriptDescriptor.newDescriptor(expression));
        }
        catch (ScriptException e) {
            // Returning null here means the derivation produced no value.
            CAT.logOnce("errorCompilingScript", new Object[]{((Type) prop.getContainingType()).getName(), prop.getName(), expression}, e);
            return null;
        }

        try {
            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                CAT.debug("Evaluating script: " + ((Type) prop.getContainingType()).getName() + '.' + prop.getName());
            }

            // The script is evaluated at the end of the requested time range, or at the current
            // time when no range is given.
            long effectiveTime = timeRange != null ? timeRange.getEnd().getTime() : System.currentTimeMillis();

            Object result = script.run(obj, new Object[]{prop, timeRange}, effectiveTime);

            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                CAT.debug("Script " + ((Type) prop.getContainingType()).getName() + '.' + prop.getName() + " returned " + result);
            }
            return result;
        }
        catch (ScriptException e) {
            CAT.logOnce("errorEvaluatingScript", new Object[]{((Type) prop.getContainingType()).getName(), prop.getName(), expression}, e);
            return null;
        }
    }

    public void setPropertyDerivationService(PropertyDerivationService propertyDerivationService) {
        // Registration happens as a side effect of injection; the service reference itself is not
        // stored.
        propertyDerivationService.addHandler(this);
    }
}
