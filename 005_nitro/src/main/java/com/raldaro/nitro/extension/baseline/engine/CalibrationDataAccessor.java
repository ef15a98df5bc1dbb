package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.data.CalibrationDataHolder;

/**
 * A calibration data accessor provides the calibration data used to compute the current baseline. 
 */
public interface CalibrationDataAccessor 
{
	/**
	 * Fills the holder with the calibration data used for the current baseline.
	 */
	public void retrieveCalibrationData(CalibrationDataHolder holder);
}
