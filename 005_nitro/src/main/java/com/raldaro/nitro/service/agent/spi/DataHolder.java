/*
 * Transformed data holder that also exposes a TreeDataTransform.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.cdt.TransformedDataHolder;
import com.raldaro.nitro.api.cdt.TreeDataTransform;

public interface DataHolder

	extends TransformedDataHolder

{
	public
	TreeDataTransform
	getTreeDataTransform();
	

}
