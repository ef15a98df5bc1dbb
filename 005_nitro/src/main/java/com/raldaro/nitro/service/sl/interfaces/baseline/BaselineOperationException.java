/*
 * Checked exception thrown when a baseline operation, such as enabling or disabling computation,
 * is not performed. It adds no state beyond ServiceLayerException; its constructors forward their
 * arguments unchanged.
 */
package com.raldaro.nitro.service.sl.interfaces.baseline;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

public class BaselineOperationException extends ServiceLayerException {

	private static final long serialVersionUID = 4035317693471911748L;

	public BaselineOperationException(String message) {
		super(message);
	}

	public BaselineOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaselineOperationException(Throwable cause) {
		super(cause);
	}

}
