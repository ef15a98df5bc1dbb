/*
 * Calibration accessor that can also retrieve calibration data using a named calculation function.
 */
package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.data.CalibrationDataHolder;

/**
 * Keeps the inherited one-argument retrieveCalibrationData alongside the function-aware overload.
 */
public interface CalculatedCalibrationDataAccessor extends CalibrationDataAccessor, CalculationAwareAccessor {
    /**
     * @param calculationFunction obtained from @see CalculationAwareAccessor.getSupportedCalculationFunctions()
     */
    void retrieveCalibrationData(CalibrationDataHolder holder, String calculationFunction);

}
