/*
 * Reports the calculation function names an accessor accepts.
 */
package com.raldaro.nitro.extension.baseline.engine;

import java.util.Set;

public interface CalculationAwareAccessor {
    Set<String> getSupportedCalculationFunctions();
}
