/*
 * Narrower DistributionConfigException for definition-history failures, so handlers catching the
 * parent type also receive these.
 */
package com.raldaro.nitro.service.sl.interfaces.distribution;

public class DistributionDefinitionHistoryException extends DistributionConfigException {
	private static final long serialVersionUID = -1729809663091448860L;

	public DistributionDefinitionHistoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public DistributionDefinitionHistoryException(String message) {
		super(message);
	}
}
