/*
 * Baseline handler that also exposes an accessor for calibration data.
 */
package com.raldaro.nitro.extension.baseline.engine;

public interface CalibrationAwareHandler extends BaselineHandler {
	public CalibrationDataAccessor getCalibrationDataAccessor();
}
