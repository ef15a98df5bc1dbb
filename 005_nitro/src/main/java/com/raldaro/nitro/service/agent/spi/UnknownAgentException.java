/*
 * Exception that keeps a reference to the agent a management operation did not recognise; the
 * one-argument constructor uses that agent's ID as the message.
 */
package com.raldaro.nitro.service.agent.spi;

public class UnknownAgentException extends AgentManagementException
{
    private static final long serialVersionUID = -3347077952274654200L;

    /**
     * Transient, so the agent is left out of Java serialization and reads back as null afterwards.
     */
    private final transient Agent mAgent;

    public UnknownAgentException(Agent agent)
    {
        // The agent is dereferenced here, so a null agent throws NullPointerException.
        super(String.valueOf(agent.getAgentID()));
        mAgent = agent;
    }

    public UnknownAgentException(String message, Agent agent)
    {
        super(message);
        mAgent = agent;
    }

    public UnknownAgentException(String message, Throwable cause, Agent agent)
    {
        super(message, cause);
        mAgent = agent;
    }

    public Agent getAgent()
    {
        return mAgent;
    }
}
