package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Thrown when a rule configuration cannot be read or applied.
 */
public class RuleConfigurationException extends RuleServiceException
{
    private static final long serialVersionUID = 1L;

    public RuleConfigurationException()
    {
        super();
    }

    public RuleConfigurationException(String message)
    {
        super(message);
    }

    public RuleConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RuleConfigurationException(Throwable cause)
    {
        super(cause);
    }
}
