package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * an exception that gets thrown when the time periods in a lifecycle are not of divisible values of each other
 */
public class PeriodsNotDivisibleException extends InvalidConfigurationException {
    
    
    /**
     * One shared message for every instance, so callers tell this failure apart by exception type,
     * not by text.
     */
    private static final String fixedmessage = "Lifecycle periods not multiples.";
    
    /**
     * Create a periods not divisible exception
     */
    public PeriodsNotDivisibleException()
    {
        // A cause is not required; use the other constructor when wrapping an underlying error.
        super(fixedmessage);
    }

    /**
     * Create a periods not divisible exception
     * 
     * @param cause The inner exception which caused this exception
     */
    public PeriodsNotDivisibleException(Throwable cause)
    {
        super(fixedmessage, cause);
    }
    

}
