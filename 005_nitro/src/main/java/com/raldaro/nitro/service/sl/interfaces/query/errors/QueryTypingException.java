package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 * Represents a type checking exception for query strings
 * 
 */
public abstract class QueryTypingException extends QueryVerificationException  {
    
    public QueryTypingException(String msg)
    {
        // Abstract, so only subclasses are thrown.
        super(msg);
    }

    public QueryTypingException(Throwable cause) {
        // Wraps the underlying typing failure.
        super(cause);
    }
    
    
}
