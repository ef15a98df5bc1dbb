package com.raldaro.nitro.service.sl.interfaces.derivation;

/**
 * This interface defines diagnostic information for derivation. Please note that this is global information and not per derivation. For per-derivation
 * diagnostic info, see {@link DerivationCalculationInfoInterface#getDerivationRulettesDiagnosticInfo()}
 *
 */
public interface DerivationDiagnosticsInfoInterface {
    /**
     * Global counters across all derivations, unlike the per-rulette diagnostics available on each
     * calculation.
     */
    int getNumComplexDerivation();

    int getNumDerivationRulette();

    int getNumErrorComplexDerivation();

    int getNumErrorDerivationRulette();

    /**
     * Counts complex derivations that currently have no rulette attached to them.
     */
    int getNumComplexDerivationWithoutRulette();
}
