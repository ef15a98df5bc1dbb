package com.raldaro.common.support;

/**
 * Thrown when a bundle can not be generated for whatever reason. If 
 * specified, a bundle may still contain particular files.
 */
public class BundleException extends Exception {
    static final long serialVersionUID = 1138629491099907421L;

    /**
     * Creates a new <code>BundleException</code> with the given error message.
     *
     * @param msg the error message.
     */
    public BundleException(String msg)  {
        // A null message is replaced so getMessage never returns null.
        super(((msg == null) ? "<no message>" : msg));
    }
    
    /**
     * Creates a new <code>BundleException</code> with the given error message
     * and root cause.
     *
     * @param msg   the error message.
     * @param cause the cause of this exception.
     */
    public BundleException(String msg, Throwable cause) {
        super(((msg == null) ? "<no message>" : msg), cause);
    }
        
}
