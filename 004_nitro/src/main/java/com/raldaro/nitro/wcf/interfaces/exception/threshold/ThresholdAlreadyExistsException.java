package com.raldaro.nitro.wcf.interfaces.exception.threshold;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class ThresholdAlreadyExistsException extends InvalidValueException
{
	public static final int CAUSECODE = 1203;

	public ThresholdAlreadyExistsException(String metricName, String topologyTypeName) {
		super("A threshold for metric " + metricName + " of topology type " + topologyTypeName + " already exists", CAUSECODE);
	}
}
