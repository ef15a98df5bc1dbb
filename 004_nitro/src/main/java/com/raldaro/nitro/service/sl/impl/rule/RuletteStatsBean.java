package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.service.rule.rule.Rulette;
import com.raldaro.nitro.service.sl.interfaces.rule.RuletteStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Statistics of one engine rulette; counters are read live, and a time the rulette keeps as 0
 * (never happened) reads as null.
 */
public class RuletteStatsBean implements RuletteStats {

    private final Rulette mRulette;

    public RuletteStatsBean(Rulette rulette) {
        mRulette = rulette;
    }

    private static Date orNull(Date date) {
        return (date == null || date.getTime() == 0L) ? null : date;
    }

    public String getScopingTopologyObjectId() {
        return mRulette.getScopingTopologyObjectId();
    }

    public Date getLastFiredTime() {
        return orNull(mRulette.getLastFireTime());
    }

    public Date getLastHitTime() {
        return orNull(mRulette.getLastHitTime());
    }

    public Date getLastMissTime() {
        return orNull(mRulette.getLastMissTime());
    }

    public Date getResetTime() {
        return mRulette.getResetTime();
    }

    public long getNumFire() {
        return mRulette.getNumFire();
    }

    public long getNumHit() {
        return mRulette.getNumHit();
    }

    public long getNumMiss() {
        return mRulette.getNumMiss();
    }

    public long getNumTriggered() {
        return mRulette.getNumTriggered();
    }

    public Set<ObservationKey> getTriggeringObservationsKeys() {
        return mRulette.getTriggeringObservationsKeys();
    }

    /**
     * The severities of the rule this rulette evaluates, one entry per severity level.
     */
    public Collection<?> getSeveritiesInfo() {
        return new ArrayList<Object>(mRulette.getRule().getSeverities().values());
    }
}
