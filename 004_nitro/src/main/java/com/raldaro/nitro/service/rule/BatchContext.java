/*
 * Collects state for one batch: the rulettes touched so far, grouped under their owning rule, a
 * cache of observations, and an optional batch time. Callers add rulettes and observations while
 * processing, then read back the affected rules and each rule's rulettes.
 */
package com.raldaro.nitro.service.rule;

import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.rule.Rulette;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds context data of currently processed event batch (or a single event).
 *
 */
public class BatchContext {
    private HashMap<Rule, Set<Rulette>> mAffected = new HashMap<>(4);
    /**
     * Keyed by the model canonical ObservationKey type, not the ObservationKey class in this
     * package; getObservationCache hands out this map itself, not a copy.
     */
    private HashMap<com.raldaro.nitro.model.canonical.ObservationKey, Observation> mObservationCache = new HashMap<>(4);
    /**
     * Long.MIN_VALUE marks an unset batch time, and getBatchTimeUTC then falls back to the clock.
     */
    private long mBatchTime = Long.MIN_VALUE;

    public long getBatchTime() {
        return mBatchTime;
    }

    public void setBatchTime(long batchTime) {
        mBatchTime = batchTime;
    }

    public long getBatchTimeUTC() {
        if (mBatchTime == Long.MIN_VALUE)
            return System.currentTimeMillis();
        return mBatchTime;
    }

    /**
     * Creates the rule's set on first use, so a rule appears in getAffectedRules only after one of
     * its rulettes is added; adding the same rulette twice leaves one entry.
     */
    public void addAffectedRulette(Rulette rulette) {
        Rule rule = rulette.getRule();
        Set<Rulette> rulettes = mAffected.get(rule);
        if (rulettes == null) {
            rulettes = new HashSet<>(4);
            mAffected.put(rule, rulettes);
        }
        rulettes.add(rulette);
    }

    public Set<Rule> getAffectedRules() {
        return mAffected.keySet();
    }

    /**
     * Returns null for a rule that has no added rulettes.
     */
    public Set<Rulette> getAffectedRulettes(Rule r) {
        return mAffected.get(r);
    }

    public HashMap<com.raldaro.nitro.model.canonical.ObservationKey, Observation> getObservationCache() {
        return mObservationCache;
    }

    public void addToObservationCache(Observation observation) {
        mObservationCache.put(observation.getObservationKey(), observation);
    }
}
