package com.raldaro.nitro.service.util.freshness;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.service.cache.CacheServiceMBean;

/**
 * A freshness check which uses the cache service's next sample period to determine if a value is fresh
 */
public class AutoFreshnessCheck implements FreshnessCheck {
    /**
     * Grace period in milliseconds, read once at class load from the system property, so changing
     * the property later has no effect.
     */
    private static long GRACE_PERIOD = Long.getLong("server.data.next_sample_grace_period", 60000L);
    /**
     * Lower bound for the per-sample period derived from a metric summary; below it the full
     * sampled period is used instead.
     */
    private static long MIN_SAMPLED_PERIOD = 10000L;
    private CacheServiceMBean mCacheService;

    public CacheServiceMBean getCacheService() {
        return mCacheService;
    }

    public void setCacheService(CacheServiceMBean cacheService) {
        mCacheService = cacheService;
    }

    public boolean isFresh(Details details) {
        ObservedValue val = details.getObservedValue();

        //Calculate the difference between the effective time and period end
        long delta = details.getEffectiveTime() - val.getPeriodEnd();

        //Try to get the next sample period from the cache service
        long nextSamplePeriod = mCacheService.getNextSamplePeriod(details.getTopologyObject(), details.getObservationProperty());

        if (nextSamplePeriod >= 0L) {
            if (nextSamplePeriod > 0L) {
                //Fresh if difference is not negative and less than or equal to next sample period plus grace period
                return delta >= 0L && delta <= ( nextSamplePeriod + GRACE_PERIOD);
            }
            else {
                //Next sample period of zero - return that it is fresh.
                return true;
            }
        }
        else {
            //Negative next sample period - fall back to the value's own sampled period.
            long samplePeriod = val.getSampledPeriod();

            // Only metric summaries carry a count; any other value type keeps its own sampled
            // period unchanged.
            if (val.getValue() instanceof MetricSummary) {
                MetricSummary metric = (MetricSummary) val.getValue();
                if (metric.getCount() > 1) {
                    //For a metric summary, divide the sampled period by the count to get the period of one sample.
                    samplePeriod /= metric.getCount();

                    // Guards against tiny per-sample periods, e.g. 60000 over 20 samples gives
                    // 3000, which is below 10000, so 60000 is used again.
                    if (samplePeriod < MIN_SAMPLED_PERIOD) {
                        samplePeriod = val.getSampledPeriod();
                    }
                }
            }

            // Example: a sample period of 60000 with factor 3.0 stays fresh up to 180000 after the
            // period end.
            return delta >= 0L && delta <= samplePeriod * details.getFreshnessFactor();
        }
    }
}
