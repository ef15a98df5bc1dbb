/*
 * Incoming data batch that also carries its transformed data as a DataHolder.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.cdt.IncomingDataBatchWrapper;

public interface RawDataWrapper

	extends IncomingDataBatchWrapper

{


	public
	DataHolder
	getTransformedData();


}
