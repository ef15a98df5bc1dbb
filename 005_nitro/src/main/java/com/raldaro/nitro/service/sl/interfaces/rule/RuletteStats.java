package com.raldaro.nitro.service.sl.interfaces.rule;

import com.raldaro.nitro.model.canonical.ObservationKey;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Evaluation statistics of one rulette, the part of a rule that runs for one scoping topology
 * object. Times are null until the event first happened.
 */
public interface RuletteStats {

    String getScopingTopologyObjectId();

    Date getLastFiredTime();

    Date getLastHitTime();

    Date getLastMissTime();

    Date getResetTime();

    long getNumFire();

    long getNumHit();

    long getNumMiss();

    long getNumTriggered();

    Set<ObservationKey> getTriggeringObservationsKeys();

    /**
     * One entry per severity of the rule.
     */
    Collection<?> getSeveritiesInfo();
}
