package com.raldaro.nitro.service.agent.spi;

/**
 * Base of the failures to manage an agent through the agent SPI.
 */
public class AgentManagementException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AgentManagementException()
    {
        super();
    }

    public AgentManagementException(String message)
    {
        super(message);
    }

    public AgentManagementException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public AgentManagementException(Throwable cause)
    {
        super(cause);
    }
}
