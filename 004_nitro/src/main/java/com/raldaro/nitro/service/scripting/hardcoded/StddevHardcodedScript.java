/*
 * Computes the standard deviation of all metric summaries in the observed-data query result passed
 * as argument 1. The runner pools the sums, sums of squares and counts of every value for every
 * topology object, then returns sqrt(sumSquares/count − mean²), which is the population form,
 * dividing by the count.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.ObservedData;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.ScriptRuntime;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;

import java.util.List;
import java.util.Map;

public class StddevHardcodedScript extends HardcodedScript {

    public StddevHardcodedScript(String scriptName, String scriptText, long timeoutInMillis,
                                 String description, List<QueryText> preprocessingQueries,
                                 List<ScriptCallDeclaration> callDeclarations,
                                 List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext) {
        super(scriptName, scriptText, timeoutInMillis, description, preprocessingQueries, callDeclarations,
                preprocessedVariables, scriptContext);
    }

    protected Object exec(ScriptRuntime runtime, Args args, boolean mapArgs2Vars) throws ScriptRuntimeException, ScriptNotAvailableException {
        return exec(new StddevRunner(runtime, args, mapArgs2Vars));
    }

    protected class StddevRunner extends Runner {

        public StddevRunner(ScriptRuntime runtime, Args args, boolean mapArgs2Vars) {
            super(runtime, args, mapArgs2Vars);
        }

        @Override
        public Object run() {
            // Summaries are merged by adding their totals, not by averaging their individual
            // deviations.
            double grandSum = 0.0;
            double grandSumSquares = 0.0;
            long totalCount = 0;
            // Argument 1 must be an ObservedDataQueryResult, and each value in it must wrap a
            // MetricSummary; anything else fails with ClassCastException.
            ObservedDataQueryResult queryResult = (ObservedDataQueryResult)getArgs().getAt(1);
            for (Object topObj : queryResult.getTopologyObjects()) {
                for (Object observedDataObj : queryResult.values(topObj)) {
                    MetricSummary metric = (MetricSummary)((ObservedData)observedDataObj).getValue();
                    grandSum += metric.getSum();
                    grandSumSquares += metric.getSumSquares();
                    totalCount += metric.getCount();
                }
            }
            // A total count of 0 or 1 returns 0.0, which avoids dividing by zero.
            if (totalCount <= 1)
                return 0.0;
            // For example, the summaries (sum 6, squares 20, count 2) and (sum 4, squares 16,
            // count 1) give 10, 36 and 3, a mean of 3.333 and 12 − 11.111 = 0.889, so the result
            // is about 0.943.
            double avg = grandSum/ (double) totalCount;
            // Rounding can make the difference slightly negative, and Math.sqrt would then return
            // NaN, so it is clamped to zero.
            return Math.sqrt(Math.max(0.0, grandSumSquares / (double)totalCount - avg*avg));
        }

    }

}
