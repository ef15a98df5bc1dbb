package com.raldaro.nitro.service.sl.interfaces.query.errors;

/**
 * <p>Indicates that something went wrong during the verification of the query
 * on the server.
 * <p>Class codes have one of the following types (sub exceptions) with the
 * corresponding codes:
 * <ul>
 * <li>{@link QueryMalformedException}</li>
 * <code>0x1100_0000</code> ({@link #sMalformedQueryException})</li>
 * <li>{@link QuerySyntaxException}</li>
 * <code>0x1200_0000</code> ({@link #sQuerySyntaxException})</li>
 * <li>{@link QueryTypingException}</li>
 * <code>0x1300_0000</code> ({@link #sQueryTypingException})</li>
 * <li>{@link QueryTypeMismatchException}</li>
 * <code>0x1310_0000</code> ({@link #sQueryTypeMismatchException})</li>
 * <li>{@link QueryUnknownTypeException}</li>
 * <code>0x1320_0000</code> ({@link #sQueryUnknownTypeException})</li>
 * </ul>
 */
public abstract class QueryVerificationException extends Exception
{
    /**
     * Base exception code for <b>any</b> verification problem in the query
     * language.
     * <p>Value: <code>0x1000_0000</code></p>
     */
    public static final int sQueryVerificationException = 0x1000_0000;

    /**
     * Exception code for an error while parsing the query file structure.
     * <p>Value: <code>0x1100_0000</code></p>
     */
    public static final int sMalformedQueryException = 0x1100_0000;

    /**
     * Exception code for error in parsing the syntax of the query language.
     * <p>Value: <code>0x1200_0000</code></p>
     */
    public static final int sQuerySyntaxException = 0x1200_0000;

    /**
     * Exception code for an error in typing in the query language.
     * <p>Value: <code>0x1300_0000</code></p>
     */
    public static final int sQueryTypingException = 0x1300_0000;

    /**
     * Exception code for a type mismatch in the query language.
     * <p>Value: <code>0x1310_0000</code></p>
     */
    public static final int sQueryTypeMismatchException = 0x1310_0000;

    /**
     * Exception code for an unknown type in the query language.
     * <p>Value: <code>0x1320_0000</code></p>
     */
    public static final int sQueryUnknownTypeException = 0x1320_0000;

    /**
     * Constructs a new exception with the specified detail message.
     * @param msg the detail message.
     */
    public QueryVerificationException(String msg) {
        // Subclasses must still supply a class code through getExceptionClassCode.
        super(msg);
    }

    /**
     * Constructs a new exception with the specified cause.
     * @param throwable the cause of this exception.
     * @see #QueryVerificationException(String, Throwable)
     */
    public QueryVerificationException(Throwable throwable) {
        // The detail message is taken from the cause.
        super(throwable);
    }

    /**
     * Constructs a new exception with the detail message and cause.
     * @param msg the detail message.
     * @param throwable the cause of this exception.
     */
    public QueryVerificationException(final String msg,
        final Throwable throwable) {
        // Keeps both the caller's message and the underlying cause.
        super(msg, throwable);
    }

    /**
     * Gets the exception code associated with the exception.
     * @return The exception code for the corresponding exception.
     */
    public abstract int getExceptionClassCode();
}
