package com.raldaro.nitro.service.derivation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;

/**
 * The data driven derivation rulette implements the rulette for data-driven
 * derivation definitions.
 */
public class DataDrivenDerivationRulette extends DerivationRulette {

    // The category for logging information
    private static final LogCategory CAT = LogCategory.getInstance(DataDrivenDerivationRulette.class);

    public DataDrivenDerivationRulette(CanonicalFactory canonicalFactory, String topologyObjectId, DerivationCalculation calculation) {
        super(canonicalFactory, topologyObjectId, calculation);
    }

    /**
     * Delegates to the base rulette; no additional state is kept here.
     */
    @Override
    protected void stop(DataServiceMBean dataService) {
        super.stop(dataService);
    }

    /**
     * While the Data Driven Derivation Rulette does not keep any state,
     * it does modify the return value from the 'trigger' function of the DerivationRulette
     * so as to incorporate time-period information from the batch context
     * passed to arm().
     */
    @Override
    protected Observation arm(
            ScriptingServiceMBean scriptingServiceMBean,
            CanonicalFactory canonicalFactory,
            DerivationBatchContext ctx) throws ScriptException, DerivationReturnTypeException {

        // Trigger time is passed in UTC, so a batch with Long.MIN_VALUE uses the current clock.
        Observation o = trigger(scriptingServiceMBean, canonicalFactory, ctx.getTriggerTimeUTC());

        if (null != o) {
            long periodEnd = ctx.getTriggerTimeUTC();
            long samplePeriod = ctx.getSamplePeriod();
            // Example: with a trigger time of 10000 and a sample period of 3000, the window starts
            // at 7000.
            long periodStart = periodEnd - samplePeriod;
            ObservedValue ov = o.getValue();
            long calculatedStart = ov.getPeriodStart();
            // The window is clipped so it never starts before the calculated value's own start.
            // Example: a start of 8000 narrows the window to 8000 through 10000 and the sample
            // period to 2000.
            if (periodStart < calculatedStart) {
                samplePeriod -= calculatedStart - periodStart;
                periodStart = calculatedStart;
            }
            ov.setPeriodEnd(periodEnd);
            ov.setPeriodStart(periodStart);
            ov.setSampledPeriod(samplePeriod);
        }

        return o;
    }
}
