/*
 * Adds an asynchronous form of agent initialization that reports an Integer through a progress
 * object, beside the redeclared form that returns the agent directly.
 */
package com.raldaro.nitro.service.agent.spi;

public interface RemoteAgentManagerAsync
	extends RemoteAgentManager
{
	public
    ActivatableAgent
    initializeAgent(
            String pkgName,
            String configName)
            ;
	
	public
    void
    initializeAgent(
            String pkgName,
            String configName,
            AsyncOperationProgress<Integer> progress)
            ;
}
