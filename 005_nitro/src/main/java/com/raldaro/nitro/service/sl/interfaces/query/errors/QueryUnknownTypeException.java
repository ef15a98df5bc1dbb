package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 * This is a QueryException where a type can't resolved to a known type.
 * 
 */
public class QueryUnknownTypeException extends QueryTypingException
{
        /**
         * Create a Query unknown type exception
         * 
         * @param msg A description of the problem
         */
        public QueryUnknownTypeException(String msg)
        {
                super(msg);
        }
        
        /**
         * Create a Query unknown type exception
         * 
         * @param cause An inner exception that is the cause of the problem
         */
        public QueryUnknownTypeException(Throwable cause)
        {
                super(cause);

        }
        
        @Override
        public int getExceptionClassCode() {
            // 0x13200000, the typing band plus 0x200000; also returned by
            // QueryUnknownPropertyTypeException.
            return QueryVerificationException.sQueryUnknownTypeException;
        }
         
}
