/*
 * Exception for distribution configuration failures; both constructors hand their message, and
 * optionally a cause, straight to ServiceLayerRuntimeException.
 */
package com.raldaro.nitro.service.sl.interfaces.distribution;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

public class DistributionConfigException extends ServiceLayerRuntimeException {
	private static final long serialVersionUID = 2656388169104388836L;
	public DistributionConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public DistributionConfigException(String message) {
		super(message);
	}
}
