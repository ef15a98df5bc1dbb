package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 * Represents a syntax exception for query strings
 * 
 */
public class QuerySyntaxException extends QueryVerificationException {
    
    /**
     * Create an Query Syntax problem exception
     * 
     * @param messageFromDeveloper The description of the problem
     */
    
    public QuerySyntaxException(String messageFromDeveloper) {
        // Message-only form for parse errors.
        super(messageFromDeveloper);
    }
	
    /**
     * Create a query exception
     * 
     * @param cause Error that caused the problem
     */
    
    public QuerySyntaxException(Throwable cause) {
        // Wraps the underlying parser error.
        super(cause);
    }

    /**
     * Create a query exception
     * 
     * @param msg Description of the error
     * @param cause Error that caused the problem
     * 
     */
    public QuerySyntaxException(String msg, Throwable cause) {
        // Keeps both a description and the parser error.
        super( msg, cause );
    }    
    
	@Override
	public int getExceptionClassCode() {
	    // 0x12000000, two steps above the base verification code.
	    return QueryVerificationException.sQuerySyntaxException;
	}
}
