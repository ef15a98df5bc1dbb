package com.raldaro.nitro.service.sl.interfaces.baseline;

/**
 * Describes one threshold bound a baseline config offers. The id is the key; display name and
 * description are for presentation.
 */
public interface BaselineBoundInfo {

	/**
	 * @return threshold bound identifier
	 */
	String getBoundId();

	/**
	 * @return display name of threshold bound
	 */
	String getDisplayName();
	
	/**
	 * @return description of threshold bound
	 */
	String getDescription();
}
