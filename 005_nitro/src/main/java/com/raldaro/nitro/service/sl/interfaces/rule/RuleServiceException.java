/*
 * Base exception for rule service failures, built on ServiceLayerException. RuleService declares
 * it on getAllRulesInfo and getAllRules, and each of its four constructors passes its message and
 * cause straight to the superclass.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

public class RuleServiceException extends ServiceLayerException {
    private static final long serialVersionUID = -1269331001772666951L;

    public RuleServiceException() {
        super();
    }

    public RuleServiceException(String message) {
        super(message);
    }

    public RuleServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuleServiceException(Throwable cause) {
        super(cause);
    }
}
