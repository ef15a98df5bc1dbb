package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 *  MalformedQueryException is a class that represents any query that has problem with format that isn't a
 *  'parse' error, like QuerySyntaxException would be.
 * 
 */
public class MalformedQueryException extends QueryVerificationException {

	/**
	 * Create a malformed query exception
	 * 
	 * @param messageFromDeveloper The description of the problem
	 */
	
	public MalformedQueryException(String messageFromDeveloper) {
		// Message only; unlike QuerySyntaxException there is no cause form.
		super(messageFromDeveloper);
	}
	
	@Override
	public int getExceptionClassCode() {
	    // 0x11000000, one step above the base verification code.
	    return QueryVerificationException.sMalformedQueryException;
	}
}
