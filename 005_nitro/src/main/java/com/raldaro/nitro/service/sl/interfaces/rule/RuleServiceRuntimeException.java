/*
 * Runtime counterpart of RuleServiceException, extending ServiceLayerRuntimeException, with
 * RuleDeleteException built on it.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * Runtime exception raised by the Rule Service.
 *
 */

public class RuleServiceRuntimeException extends ServiceLayerRuntimeException {
    private static final long serialVersionUID = 7445873394756308658L;

    /**
     * Unlike the other constructors, this one makes no explicit super call, so Java inserts an
     * implicit call to the superclass no-arg constructor.
     */
    public RuleServiceRuntimeException() {
    }
    
    public RuleServiceRuntimeException(String message) {
        super(message);
    }
    
    public RuleServiceRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public RuleServiceRuntimeException(Throwable cause) {
        super(cause);
    }
}
