package com.raldaro.nitro.extension.baseline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Thrown when a {@code BaselineEngine} report the config is not valid
 *
 */
public class InvalidBaselineConfigException extends BaselineException 
{
	private final Collection<String> mInvalidPropertyNames;
	private final BaselineConfig mBaselineConfig;
	
	public InvalidBaselineConfigException() 
	{
		// With no config and no names, the message is "Invalid BaselineConfig" and the name list
		// is empty.
		this(null, null);
	}
	
	public InvalidBaselineConfigException(BaselineConfig baselineConfig, Collection<String> invalidPropertyNames)
	{				
		super(buildMessage(baselineConfig));
		mBaselineConfig = baselineConfig;
		// A null name list is treated as an empty one, so the getter never returns null.
		invalidPropertyNames = invalidPropertyNames == null ? Collections.<String>emptyList() : invalidPropertyNames;						                                           
        // Copying the names first means later changes to the caller's collection do not show
        // through the read-only view.
        mInvalidPropertyNames= Collections.unmodifiableCollection(new ArrayList<String>(invalidPropertyNames));	        
	}
	
	private static String buildMessage(BaselineConfig baselineConfig) {
		if (baselineConfig == null) {
			return "Invalid BaselineConfig";
		} else {
			// Example: a config of type "trend" for "cpu" gives "Invalid BaselineConfig: trend for
			// cpu on " followed by the topology type.
			return "Invalid BaselineConfig: " + baselineConfig.getBaselineType() + " for " + baselineConfig.getObservationName() + " on " + baselineConfig.getTopologyType();
		}
	}
	
	public final BaselineConfig getBaselineConfig(){
		return mBaselineConfig;
	}
	
	/**
	 * Returns a collection of invalid property names. Note that this is not necessarily the same as the names 
	 * of the individual parameters. Null and empty collection are equivalent.
	 */
	public final Collection<String> getInvalidPropertyNames(){
		return mInvalidPropertyNames;
	}
}
