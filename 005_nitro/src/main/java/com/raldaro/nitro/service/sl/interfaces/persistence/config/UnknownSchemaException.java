package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * an exception that gets thrown when the schema is not known or non existent
 */
public class UnknownSchemaException extends InvalidConfigurationException {
    
    
    /**
     * Fixed message; the exception type identifies the failure.
     */
    private static final String fixedmessage = "Unknown Schema.";
    
    /**
     * Create an unknown schema exception
     */
    public UnknownSchemaException()
    {
        // Use when no underlying exception caused the lookup failure.
        super(fixedmessage);
    }

    /**
     * Create an unknown schema exception
     * 
     * @param cause The inner exception which caused this exception
     */
    public UnknownSchemaException(Throwable cause)
    {
        // Keeps the fixed message and attaches the underlying cause.
        super(fixedmessage, cause);
    }
    

}
