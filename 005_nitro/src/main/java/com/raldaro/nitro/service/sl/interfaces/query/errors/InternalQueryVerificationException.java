package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 * Represents an unchecked verification exception for query strings
 *  
 * These exceptions are objects that represents a query error in:
 * 1. execution - an error in "performing" the query
 * 2. parse
 * 3. semantic analysis 
 * 4. final evaluation of context Sets (problems in using the query)
 * 
 */
public class InternalQueryVerificationException extends RuntimeException {

    /**
     * Create an internal query exception
     * 
     * @param cause An inner exception that is the cause of the problem
     */
    public InternalQueryVerificationException(final Throwable cause) {
        // Unchecked counterpart of QueryVerificationException, so it can travel through code that
        // declares no checked exceptions.
        super(cause);
    }
    
    /**
     * Create an internal query exception
     * 
     * @param messageFromDeveloper A description of the problem
     */
    public InternalQueryVerificationException(String messageFromDeveloper ) {
        // Message-only form, for failures detected directly rather than caught.
        super( messageFromDeveloper );
    }

    /**
     * Create an internal query exception
     * 
     * @param messageFromDeveloper A description of the problem
     * @param cause An inner exception that is the cause of the problem
     */
    public InternalQueryVerificationException( String messageFromDeveloper, Throwable cause ) {
        // Keeps both the description and the underlying cause.
        super( messageFromDeveloper, cause );
    }
    
    
}
