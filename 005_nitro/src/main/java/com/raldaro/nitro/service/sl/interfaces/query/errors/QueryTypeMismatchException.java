package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 * This is a QueryException that has a problem with its typing (meaning it can't find a topology type for a path assignment).
 */
public class QueryTypeMismatchException extends QueryTypingException {

	/**
	 * Create a Query type mismatch exception
	 * 
	 * @param msg A description of the problem
	 */
	
	public QueryTypeMismatchException(String msg) {
		// Message only; no cause form.
		super(msg);
	}
	
	@Override
	public int getExceptionClassCode() {
	    // 0x13100000, the typing band 0x13000000 plus its own sub-step.
	    return QueryVerificationException.sQueryTypeMismatchException;
	}
}
