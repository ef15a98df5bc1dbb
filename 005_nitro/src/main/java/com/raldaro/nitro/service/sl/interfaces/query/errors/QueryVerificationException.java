package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 * Represents a verification exception for query strings
 *  
 * These exceptions are objects that represents a query error in:
 * 1. execution - an error in "performing" the query
 * 2. parse
 * 3. semantic analysis 
 * 4. final evaluation of context Sets (problems in using the query)
 * 
 */
public class QueryVerificationException extends QueryException {

	
    /**
     * Create an query verification exception
     * 
     * @param messageFromDeveloper A description of the problem
     */
    
    public QueryVerificationException(String messageFromDeveloper) {
        super(messageFromDeveloper);
    }
    
    /**
     * Create an query Verification exception
     * 
     * @param cause An inner exception that is the cause of the problem
     */
    public QueryVerificationException(final Throwable cause) {
        super(cause);
    }

    /**
     * Create an query exception
     * 
     * @param messageFromDeveloper A description of the problem
     * @param cause An inner exception that caused this exception
     */
    public QueryVerificationException( String messageFromDeveloper, Throwable cause ) {
        super( messageFromDeveloper, cause );
    }
        
    // Code identifying the concrete exception class
     public int getExceptionClassCode() {
         // Subclasses override this so callers can switch on an int instead of instanceof.
         return QueryVerificationException.sQueryVerificationException;
     }
         
     /**
      * Base code; each subclass code is derived from it, so changing it shifts every code below.
      */
     public static final int sQueryVerificationException = 0x10000000;
     /**
      * Top-level kinds step by 0x1000000: 0x10000000 + 0x1000000 = 0x11000000.
      */
     public static final int sMalformedQueryException = sQueryVerificationException + 0x1000000;
     public static final int sQuerySyntaxException = sMalformedQueryException + 0x1000000;
     /**
      * Typing band is 0x13000000; its subtypes add smaller steps within it.
      */
     public static final int sQueryTypingException = sQuerySyntaxException + 0x1000000;
     /**
      * 0x13000000 + 0x100000 = 0x13100000, staying inside the typing band.
      */
     public static final int sQueryTypeMismatchException = sQueryTypingException + 0x100000;
     /**
      * 0x13000000 + 0x200000 = 0x13200000, distinct from the mismatch code.
      */
     public static final int sQueryUnknownTypeException= sQueryTypingException + 0x200000;
}
