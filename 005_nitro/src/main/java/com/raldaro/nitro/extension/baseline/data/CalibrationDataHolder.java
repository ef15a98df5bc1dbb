/*
 * Interval holder that receives calibrated minimum and maximum values.
 */
package com.raldaro.nitro.extension.baseline.data;

public interface CalibrationDataHolder extends IntervalDataHolder 
{
	public void setCalibratedMin(double value);
	public void setCalibratedMax(double value);
}
