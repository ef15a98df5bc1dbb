package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 * This is a QueryException where a property can't resolved to a known type.
 * 
 */
public class QueryUnknownPropertyTypeException extends QueryUnknownTypeException
{
        /**
         * Create a Query unknown property type exception
         * 
         * @param msg A description of the problem
         */
        public QueryUnknownPropertyTypeException(String msg)
        {
                // Has no override of getExceptionClassCode, so it reports the unknown-type code
                // 0x13200000.
                super(msg);
        }
        
        /**
         * Create a Query unknown property type exception
         * 
         * @param cause An inner exception that is the cause of the problem
         */
        public QueryUnknownPropertyTypeException(Throwable cause)
        {
                // Wraps the underlying failure.
                super(cause);

        }
}
