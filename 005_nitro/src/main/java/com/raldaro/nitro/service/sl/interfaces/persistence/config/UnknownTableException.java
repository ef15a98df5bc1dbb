package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * an exception that gets thrown when the schema table is unknown or not existent
 */
public class UnknownTableException extends InvalidConfigurationException {
    
    
    /**
     * Fixed message; the exception type identifies the failure.
     */
    private static final String fixedmessage = "Unknown Table.";
    
    /**
     * Create an unknown table exception
     */
    public UnknownTableException()
    {
        // Use when no underlying exception caused the lookup failure.
        super(fixedmessage);
    }

    /**
     * Create an unknown table exception
     * 
     * @param cause The inner exception which caused this exception
     */
    public UnknownTableException(Throwable cause)
    {
        // Keeps the fixed message and attaches the underlying cause.
        super(fixedmessage, cause);
    }
    

}
