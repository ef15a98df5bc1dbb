/*
 * Holds the state for evaluating one derivation batch: the trigger time, the sample period, the
 * triggered rulettes and each rulette's trigger observation keys, re-keyed from dependency-graph
 * nodes to their rulettes. disableTrigger records a rulette's output key, and isDisabled reports a
 * rulette as disabled only when every one of its trigger keys has been recorded that way.
 */
package com.raldaro.nitro.service.derivation;

import com.raldaro.nitro.model.canonical.ObservationKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the context used to evaluate a derivation batch. It tracks the
 * triggered rulettes, their triggers, and the triggers that were disabled.
 */
public class DerivationBatchContext {

    // The time the trigger occurred (the trigger time)
    private long mTriggerTime;

    // The sample period since last evaluation of this batch.
    private long mSamplePeriod;

    private final List<DerivationRulette> mTriggeredRulettes;

    private final Map<DerivationRulette, Set<ObservationKey>> mRuletteTriggerMap;

    private final Set<ObservationKey> mDisabledTrigger = new HashSet<>(4);

    public DerivationBatchContext(List<DerivationRulette> triggeredRulettes, Map<DerivationDependencyGraph.DerivationNode, Set<ObservationKey>> nodeTriggerMap, long triggerTime, long samplePeriod) {
        mTriggeredRulettes = triggeredRulettes;
        mRuletteTriggerMap = new HashMap<>(nodeTriggerMap.size() * 2);
        for (Map.Entry<DerivationDependencyGraph.DerivationNode, Set<ObservationKey>> node : nodeTriggerMap.entrySet()) {
            mRuletteTriggerMap.put(node.getKey().getDerivationRulette(), node.getValue());
        }
        mTriggerTime = triggerTime;
        mSamplePeriod = samplePeriod;
    }

    public List<DerivationRulette> getTriggeredRulettes() {
        return mTriggeredRulettes;
    }

    public long getTriggerTime() {
        return mTriggerTime;
    }

    /**
     * Long.MIN_VALUE means no fixed trigger time, so the wall clock is read instead, and two calls
     * can then return different values.
     */
    public long getTriggerTimeUTC() {
        return mTriggerTime == Long.MIN_VALUE ? System.currentTimeMillis() : mTriggerTime;
    }

    public long getSamplePeriod() {
        return mSamplePeriod;
    }

    public void disableTrigger(DerivationRulette rulette) {
        mDisabledTrigger.add(rulette.getOutputObservationKey());
    }

    public boolean isDisabled(DerivationRulette rulette) {
        Set<ObservationKey> triggers = mRuletteTriggerMap.get(rulette);
        // Shortcut that relies on both being sets: with 3 trigger keys and only 2 disabled keys,
        // at least one trigger must still be live.
        if (triggers.size() > mDisabledTrigger.size()) {
            return false;
        }

        // A rulette with an empty trigger set falls through the loop and counts as disabled.
        for (ObservationKey trigger : triggers) {
            if (!mDisabledTrigger.contains(trigger)) {
                return false;
            }
        }

        return true;
    }
}
