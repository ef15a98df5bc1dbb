/*
 * Wraps another LogOncePolicy so that any Exception it throws is logged internally and the message
 * is let through, rather than the exception reaching the caller.
 */
package com.raldaro.common.log;

public final class ExceptionSafeLogOncePolicyWrapper
    implements LogOncePolicy {
    
    private final LogOncePolicy mLogOncePolicy;
    
    public ExceptionSafeLogOncePolicyWrapper(LogOncePolicy logOncePolicy) {
        // A null policy is not checked; each call would then throw NullPointerException, which is
        // caught and logged.
        mLogOncePolicy = logOncePolicy;
    }
    
    
    public boolean shouldLogMessage(String category, String messageId,
                                    Object[] params, Throwable throwable, 
                                    String source) {
        
        boolean result;
        
        try {
            result = mLogOncePolicy.shouldLogMessage(category, messageId, params, 
                                                   throwable, source);
        }
        catch (Exception ex) {
            InternalLog.error("LogOncePolicy threw exception: " + ex, ex);
            // A failing policy leads to logging, possibly repeated, rather than to a dropped
            // message.
            result = true;
        }

        return result;
    }
    
    public boolean shouldLogRawMessage(String category, String message,
                                       Throwable throwable, String source) {
        
        boolean result;
        
        try {
            // Only Exception is caught; an Error from the wrapped policy still propagates.
            result = mLogOncePolicy.shouldLogRawMessage(category, message, 
                                                      throwable, source);
        }
        catch (Exception ex) {
            InternalLog.error("LogOncePolicy threw exception: " + ex, ex);
            result = true;
        }

        return result;
    }

}
