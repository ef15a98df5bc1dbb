/*
 * Computes how much an observed metric's maximum rose between its two latest stored values for one
 * topology object. The runner reads the object and data name from the query result, then fetches
 * the last two values through the data service found in the registry's service mapping. It rejects
 * too few values, stale data and drops by raising the optional-data-missing exception, which the
 * base class decorates with script context.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.FoglightServiceInterface;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.ScriptRuntime;
import com.raldaro.nitro.service.scripting.errors.noisy.OptionalDataMissingScriptServerException;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.interfaces.data.IDataService;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;

import java.util.List;
import java.util.Map;

public class PositiveDeltaHardcodedScript extends HardcodedScript
{

    public PositiveDeltaHardcodedScript(String scriptName, String scriptText, long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
                              List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
    {
        super(scriptName, scriptText, timeoutInMillis, description, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }

    @Override
    protected Object exec(ScriptRuntime runtime, Args args, boolean mapArgs2Vars) throws ScriptRuntimeException, ScriptNotAvailableException
    {
        return exec(new PositiveDeltaRunner(runtime, args, mapArgs2Vars));
    }

    protected class PositiveDeltaRunner extends Runner
    {
        public PositiveDeltaRunner(ScriptRuntime runtime, Args args, boolean mapArgs2Vars)
        {
            super(runtime, args, mapArgs2Vars);
        }

        @Override
        public Object run()
        {
            ObservedDataQueryResult observed = (ObservedDataQueryResult) getArgs().getAt(1);
            List topologyObjects = observed.getTopologyObjects();
            // Exactly one topology object is accepted; the IllegalArgumentException thrown here is
            // wrapped by the base class as an abort rather than reported as missing data.
            if(topologyObjects.size() != 1)
            {
                throw new IllegalArgumentException("positive_delta() is expecting an observation from a single topology object");
            }

            // Requires the registry's service mapping to hold a "DataService" entry whose
            // service-layer object is the data service, so registerServiceMapping must have run
            // first.
            FoglightServiceInterface dataServiceFSI = (FoglightServiceInterface) HardcodedScriptPier.v().getService("DataService");
            IDataService dataServiceSL = (IDataService) dataServiceFSI.getServiceLayerObject();
            List<ObservedValue> lastTwoObservedValues = dataServiceSL.retrieveLastNValues((TopologyObject)topologyObjects.get(0), observed.getObservedDataName(), 2);
            // Fewer than two stored values leaves nothing to subtract.
            if(lastTwoObservedValues.size() != 2)
            {
                throw new OptionalDataMissingScriptServerException("positive_delta() can not be calculate when only one observation is made");
            }

            // The code treats element 0 as the later sample and calls it stale when it ended more
            // than two sample periods ago. Example: with a 60000 ms period, a value that ended
            // 130000 ms ago exceeds 120000 and is rejected.
            if(System.currentTimeMillis() - lastTwoObservedValues.get(0).getEndTime().getTime() > 2L * lastTwoObservedValues.get(0).getSampledPeriod())
            {
                throw new OptionalDataMissingScriptServerException("positive_delta() can not be calculated with stale data");
            }
            // Only the max of each summary is compared; example: maxima 150 and 100 give a delta
            // of 50.
            double delta = ((MetricSummary)lastTwoObservedValues.get(0).getValue()).getMax() - ((MetricSummary)lastTwoObservedValues.get(1).getValue()).getMax();
            // A decrease is reported as missing data rather than returned; a delta of exactly zero
            // passes.
            if(delta < 0)
            {
            	throw new OptionalDataMissingScriptServerException("positive_delta() cannot be calculated with negative result");
            }
            return delta;
        }
    }
}
