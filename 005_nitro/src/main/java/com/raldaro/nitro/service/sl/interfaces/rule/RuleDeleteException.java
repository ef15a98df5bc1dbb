/*
 * Reports a failed rule delete. RuleService declares it on deleteRule and deleteRules, and because
 * it extends RuleServiceRuntimeException, handlers for that parent type also catch it.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Exception raised by Rule Service when delete operation fails.
 */
public class RuleDeleteException extends RuleServiceRuntimeException {
    private static final long serialVersionUID = 2944927525365911615L;

    public RuleDeleteException() {
        super();
    }

    public RuleDeleteException(String message) {
        super(message);
    }

    public RuleDeleteException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuleDeleteException(Throwable cause) {
        super(cause);
    }

}
