/*
 * Read-only diagnostic state of one derivation rulette: hit count and times, scoping object id,
 * triggering observations, enabled flag, last result and error details.
 */
package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.model.canonical.ObservationKey;

import java.util.Date;
import java.util.Set;

/**
 * Diagnostic state of a single derivation rulette.
 *
 */
public interface DerivationRuletteDiagnosticInfoInterface {
    Date getLastHitTimeStamp();

    long getNumHit();

    Date getResetTimeStamp();

    String getScopingTopologyObjectId();

    Set<ObservationKey> getTriggeringObservations();

    boolean isEnabled();

    /**
     * The result type is not fixed, so callers must check its runtime type before use.
     */
    Object getLastResult();

    boolean hasError();

    String getErrorMessage();

    String getDisableReason();
}
