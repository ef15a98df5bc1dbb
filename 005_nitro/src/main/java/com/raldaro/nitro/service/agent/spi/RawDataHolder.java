/*
 * Transformed data holder that also exposes its RawDataTransform.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.cdt.RawDataTransform;
import com.raldaro.nitro.api.cdt.TransformedDataHolder;

public interface RawDataHolder

	extends TransformedDataHolder

{
	
	public
	RawDataTransform
	getRawDataTransform();
	
	
}
