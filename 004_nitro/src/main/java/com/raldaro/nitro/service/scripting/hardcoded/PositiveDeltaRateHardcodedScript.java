/*
 * Computes the per-second rate at which an observed metric's maximum rose between its two latest
 * stored values for one topology object. The runner takes the object and data name from the query
 * result and fetches the values through the data service held in the registry's service mapping.
 * It then divides the change in maxima by the gap between the two end times. Too few values, stale
 * data and falling rates raise the optional-data-missing exception, while a wrong object count or
 * a zero gap raises IllegalArgumentException, which the base class wraps as an abort.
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

public class PositiveDeltaRateHardcodedScript extends HardcodedScript
{

    public PositiveDeltaRateHardcodedScript(String scriptName, String scriptText, long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
                              List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
    {
        super(scriptName, scriptText, timeoutInMillis, description, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }

    @Override
    protected Object exec(ScriptRuntime runtime, Args args, boolean mapArgs2Vars) throws ScriptRuntimeException, ScriptNotAvailableException
    {
        return exec(new PositiveDeltaRateRunner(runtime, args, mapArgs2Vars));
    }

    protected class PositiveDeltaRateRunner extends Runner
    {
        public PositiveDeltaRateRunner(ScriptRuntime runtime, Args args, boolean mapArgs2Vars)
        {
            super(runtime, args, mapArgs2Vars);
        }

        @Override
        public Object run()
        {
            ObservedDataQueryResult observed = (ObservedDataQueryResult) getArgs().getAt(1);
            List topologyObjects = observed.getTopologyObjects();
            // Exactly one topology object is accepted, because the values are fetched for that
            // single object.
            if(topologyObjects.size() != 1)
            {
                throw new IllegalArgumentException("positive_delta_rate() is expecting an observation from a single topology object");
            }

            // Requires the registry's service mapping to hold a "DataService" entry whose
            // service-layer object is the data service, so registerServiceMapping must have run
            // first.
            FoglightServiceInterface dataServiceFSI = (FoglightServiceInterface) HardcodedScriptPier.v().getService("DataService");
            IDataService dataServiceSL = (IDataService) dataServiceFSI.getServiceLayerObject();
            List<ObservedValue> lastTwoObservedValues = dataServiceSL.retrieveLastNValues((TopologyObject)topologyObjects.get(0), observed.getObservedDataName(), 2);
            // Fewer than two stored values gives no interval to measure.
            if(lastTwoObservedValues.size() != 2)
            {
                throw new OptionalDataMissingScriptServerException("positive_delta_rate() can not be calculate when only one observation is made");
            }

            // The code treats element 0 as the later sample and calls it stale when it ended more
            // than two sample periods ago. Example: with a 60000 ms period, a value that ended
            // 130000 ms ago exceeds 120000 and is rejected.
            if(System.currentTimeMillis() - lastTwoObservedValues.get(0).getEndTime().getTime() > 2L * lastTwoObservedValues.get(0).getSampledPeriod())
            {
                throw new OptionalDataMissingScriptServerException("positive_delta_rate() can not be calculated with stale data");
            }

            ObservedValue lastValue = lastTwoObservedValues.get(0);
            ObservedValue secondLastValue = lastTwoObservedValues.get(1);
            // The period is the gap between the two end times in milliseconds and serves as the
            // divisor below. Example: end times 5000 ms apart with maxima 150 and 100 give 50 /
            // 5000 * 1000 = 10 per second.
            long period = lastValue.getEndTime().getTime() - secondLastValue.getEndTime().getTime();
            // Equal end times would divide by zero and yield infinity or NaN, so they are rejected
            // before the division.
            if (period == 0L)
            {
                throw new IllegalArgumentException("positive_delta_rate() can not be calculate over a period of 0ms");
            }
            // change per second
            double rate = (((MetricSummary)lastValue.getValue()).getMax() - ((MetricSummary)secondLastValue.getValue()).getMax()) / (period) * 1000.0;

            // A falling maximum gives a negative rate, which is reported as missing data; a rate
            // of exactly zero is returned.
            if(rate < 0.0)
            {
            	throw new OptionalDataMissingScriptServerException("positive_delta_rate() cannot be calculated with negative result");
            }
            return rate;
        }
    }
}
