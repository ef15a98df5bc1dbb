package com.raldaro.nitro.service.util.freshness;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

public class FreshnessCheckHelper {
    public static final double DEFAULT_FRESHNESS_FACTOR = 3.0;
    /**
     * Read once at class load from an integer system property, defaulting to 1, so historic values
     * are fresh for one sampled period after their end.
     */
    public static final double HISTORIC_FRESHNESS_FACTOR
            = (double)(Integer.getInteger("server.data.historic_freshness_factor", 1).intValue());

    private AutoFreshnessCheck mAutoFreshnessCheck;
    private double mDefaultFreshnessFactor = DEFAULT_FRESHNESS_FACTOR;

    public AutoFreshnessCheck getAutoFreshnessCheck() {
        return mAutoFreshnessCheck;
    }

    public void setAutoFreshnessCheck(AutoFreshnessCheck autoFreshnessCheck) {
        mAutoFreshnessCheck = autoFreshnessCheck;
    }

    public double getDefaultFreshnessFactor() {
        return mDefaultFreshnessFactor;
    }

    public void setDefaultFreshnessFactor(double freshnessFactor) {
        mDefaultFreshnessFactor = freshnessFactor;
    }


    /**
     * Checks freshness with an explicit factor. Current values go through the auto check, which
     * may prefer the cache service's next sample period; historic values use the sampled period
     * times the factor.
     */
    public boolean isFresh(TopologyObject obj, String observationName, ObservedValue val, long effectiveTime, boolean isCurrent, double freshnessFactor) {
        // Must stay first: the later branches compare the delta against the sampled period, and a
        // zero period would make any value older than its end stale.
        if (val.getSampledPeriod() == 0L) {
            //If the value has no sampled period, return true, regardless of effective time, as freshness
            // can't be measured then.
            return true;
        }
        else if (isCurrent) {
            //Try to use the auto freshness check mechanism
            TopologyProperty obsProp = null;
            // With no topology object the property stays null and is still passed on to the auto
            // check.
            if (obj != null) {
                // The cast assumes findProperty returns a TopologyProperty; any other type throws
                // ClassCastException.
                obsProp = (TopologyProperty) obj.getType().findProperty(observationName);
            }
            FreshnessCheck.Details details = new DetailsImpl(obj, obsProp, effectiveTime, freshnessFactor, val);
            // Requires setAutoFreshnessCheck to have been called, otherwise this throws
            // NullPointerException for current values.
            return mAutoFreshnessCheck.isFresh(details);
        }
        else {
            long samplePeriod = val.getSampledPeriod();
            long delta = effectiveTime - val.getPeriodEnd();
            // A negative delta, an effective time before the period end, counts as not fresh.
            // Example: a period of 60000 with factor 1.0 stays fresh up to 60000.
            return delta >= 0L && delta <= samplePeriod * freshnessFactor;
        }
    }

    /**
     * Check if a given value with a given effective date is fresh, using the default freshness factor for current
     * values and the historic freshness factor otherwise.
     *
     * @param obj The topology object the value is associated with. Can be null.
     * @param observationName The name of the observation property.
     * @param val The observed value
     * @param effectiveTime The effective time of the value
     * @param isCurrent True if the value is a current value. If false, historic value freshness logic is used.
     */
    public boolean isFresh(TopologyObject obj, String observationName, ObservedValue val, long effectiveTime, boolean isCurrent) {

        return isFresh(obj, observationName, val, effectiveTime, isCurrent,
                isCurrent ? mDefaultFreshnessFactor : HISTORIC_FRESHNESS_FACTOR);
    }

    /**
     * Immutable holder that passes the arguments to the auto check.
     */
    private static class DetailsImpl implements FreshnessCheck.Details {
        private final TopologyObject mTopologyObject;
        private final TopologyProperty mObservationProperty;
        private final long mEffectiveTime;
        private final double mFreshnessFactor;
        private final ObservedValue mObservedValue;

        public DetailsImpl(TopologyObject topologyObject, TopologyProperty observationProperty, long effectiveTime, double freshnessFactor, ObservedValue observedValue) {
            mTopologyObject = topologyObject;
            mObservationProperty = observationProperty;
            mEffectiveTime = effectiveTime;
            mFreshnessFactor = freshnessFactor;
            mObservedValue = observedValue;
        }

        public TopologyObject getTopologyObject() {
            return mTopologyObject;
        }

        public TopologyProperty getObservationProperty() {
            return mObservationProperty;
        }

        public long getEffectiveTime() {
            return mEffectiveTime;
        }

        public double getFreshnessFactor() {
            return mFreshnessFactor;
        }

        public ObservedValue getObservedValue() {
            return mObservedValue;
        }
    }
}
