package com.raldaro.nitro.extension.baseline.engine;

import java.util.Locale;

public interface ThresholdBoundInfo  
{
	/**
	 * This id matches the boundId passed to ThresholdDataHolder.setBaselineBound.
	 */
	String getBoundId();
	
	/**
	 * Returns a user friendly bound name corresponding to the given locale.
	 */
	String getDisplayName(Locale locale);

	String getDescription(Locale locale);
}
