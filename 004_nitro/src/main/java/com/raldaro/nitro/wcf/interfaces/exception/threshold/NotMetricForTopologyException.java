package com.raldaro.nitro.wcf.interfaces.exception.threshold;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class NotMetricForTopologyException extends InvalidValueException
{
	public static final int CAUSECODE = 1202;

	public NotMetricForTopologyException(String metricName, String topologyTypeName) {
		super("Metric " + metricName + " does not belong to topology type " + topologyTypeName, CAUSECODE);
	}
}
