package com.raldaro.nitro.service.cartridge.api;

/**
 * Constant names are stored as the match attribute text and read back with valueOf, so renaming a
 * constant breaks reading existing definitions.
 */
public enum DependencyMatchType {
    /**
     * Exactly matches specified value.
     */
    EXACT,
    /**
     * Generally the same as the requested, but may vary for minor changes in patch level.
     */
    SIMILAR,
    /**
     * Minimum version suffices, and minor updates with the range are acceptable.
     */
    MINORLATEST,
    /**
     * Minimum version suffices, and any updates with the range are acceptable.
     */
    LATEST,
    /**
     * Maximum version suffices, and any version below the maximum are acceptable.
     */
    OLDER,
    /**
     * Marker only to indicate any possible version is acceptable.
     */
    ALL;
}
