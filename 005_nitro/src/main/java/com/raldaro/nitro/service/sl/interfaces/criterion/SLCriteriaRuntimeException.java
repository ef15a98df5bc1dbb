package com.raldaro.nitro.service.sl.interfaces.criterion;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

import java.io.Serializable;

/**
 * This runtime exception is thrown by the Service Layer Criteria components in case they
 * encounter an un-recoverable error.
 * 
 *  
 */
public class SLCriteriaRuntimeException extends ServiceLayerRuntimeException implements Serializable {

    /**
     * Kept fixed so that serialized instances stay compatible with this class.
     */
    private static final long serialVersionUID = 1768508394668267176L;

    /**
     * Create a new SLCriteriaRuntimeException with no detail message and no cause.
     */
    public SLCriteriaRuntimeException() {
        // Neither a message nor a cause is set; the parent class defines any default.
        super();
    }

    /**
     * Create a new SLCriteriaRuntimeException with the specified detail message and cause.
     * 
     * @param message the detail message
     * @param cause the cause
     */
    public SLCriteriaRuntimeException(String message, Throwable cause) {
        // Keeps the original failure as the cause so that its stack trace is preserved.
        super(message, cause);
    }

    /**
     * Create a new SLCriteriaRuntimeException with the specified detail message.
     * 
     * @param message the detail message
     */
    public SLCriteriaRuntimeException(String message) {
        // Use this form when no underlying exception triggered the failure.
        super(message);
    }

    /**
     * Create a new SLCriteriaRuntimeException with the specified cause.
     * 
     * @param cause the cause
     */
    public SLCriteriaRuntimeException(Throwable cause) {
        // Wraps a lower-level failure; the detail message comes from the parent constructor.
        super(cause);
    }
}
