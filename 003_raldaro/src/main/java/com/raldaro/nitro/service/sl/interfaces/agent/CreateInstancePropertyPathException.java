/*
 * Exception for failures while building an instance property path. Each constructor only forwards
 * its message and cause to ServiceLayerRuntimeException, so it adds no state of its own.
 */
package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * Exception thrown while creating an instance property path.
 * 
 */
public class CreateInstancePropertyPathException extends ServiceLayerRuntimeException {
	
	public CreateInstancePropertyPathException() { }

	public CreateInstancePropertyPathException(String message) {
		super(message);
	}

	public CreateInstancePropertyPathException(String message, Throwable cause) {
		super(message, cause);
	}

	public CreateInstancePropertyPathException(Throwable cause) {
		super(cause);
	}
	
}
