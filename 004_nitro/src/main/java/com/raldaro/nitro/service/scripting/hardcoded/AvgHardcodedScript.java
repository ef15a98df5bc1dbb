/*
 * Computes an average over an observed-data query result without running any script text. exec
 * wraps the work in a runner and hands it to the base class, which sets up the thread context and
 * translates errors. The runner first averages each topology object's metric summaries into one
 * mean and then averages those means. As a result, every object that has data counts equally,
 * whatever its sample count.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.ObservedData;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.ScriptRuntime;
import com.raldaro.nitro.service.scripting.errors.noisy.OptionalDataMissingScriptServerException;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;

import java.util.List;
import java.util.Map;

public class AvgHardcodedScript extends HardcodedScript
{

    public AvgHardcodedScript(String scriptName, String scriptText, long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
                              List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
    {
        super(scriptName, scriptText, timeoutInMillis, description, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }

    @Override
    protected Object exec(ScriptRuntime runtime, Args args, boolean mapArgs2Vars) throws ScriptRuntimeException, ScriptNotAvailableException
    {
        // The base exec(Runner) owns registration and cleanup, so only the calculation lives in
        // the runner.
        return exec(new AvgRunner(runtime, args, mapArgs2Vars));
    }

    protected class AvgRunner extends Runner
    {
        public AvgRunner(ScriptRuntime runtime, Args args, boolean mapArgs2Vars)
        {
            super(runtime, args, mapArgs2Vars);
        }

        @Override
        public Object run()
        {
            double grandTotal = 0;
            int count = 0;

            // Argument 1 must be an observed-data query result whose values are metric summaries;
            // any other type fails the cast, which the base class turns into an abort.
            ObservedDataQueryResult queryResult = (ObservedDataQueryResult) getArgs().getAt(1);
            if (queryResult.getTopologyObjects().isEmpty())
            {
                throw new OptionalDataMissingScriptServerException("avg() cannot operate on empty topology set.");
            }

            for (Object topObj : queryResult.getTopologyObjects())
            {
                double subTotal = 0;
                long subCount = 0;
                for (Object observedDataObj : queryResult.values(topObj))
                {
                    MetricSummary metric = (MetricSummary) ((ObservedData) observedDataObj).getValue();
                    subTotal += metric.getSum();
                    subCount += metric.getCount();
                }
                // Objects whose summaries report no samples are skipped rather than counted as
                // zero. Example: object A with sums 10 and 20 over counts 2 and 3 gives 30/5 = 6,
                // and object B with sum 4 over count 1 gives 4, so the result is (6 + 4) / 2 = 5.
                if (subCount > 0)
                {
                    grandTotal += subTotal / subCount;
                    count++;
                }
            }
            // Reached when objects exist but none has a positive count; raising here instead of
            // dividing by zero keeps NaN out of the result.
            if (count == 0)
            {
                throw new OptionalDataMissingScriptServerException("avg() cannot operate on empty data set.");
            }
            return grandTotal / count;
        }
    }
}
