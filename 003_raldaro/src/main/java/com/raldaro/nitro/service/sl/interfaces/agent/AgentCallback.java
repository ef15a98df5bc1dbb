package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.List;

/**
 * Model object for representing an agent callback.
 * 
 */
public interface AgentCallback {

  /**
   * Returns the id of the agent over which this callback has been obtained.
   * @return the id of the agent
   */
  public int getAgentId();

  /**
   * Returns the name of the callback.
   * @return the name of the callback.
   */
  public String getName();

  /**
   * Returns the parameter types for the callback.
   * @return the list of parameter types
   */
  public List<Class> getParameterTypes();

  /**
   * Invokes the callback over the agent.  
   * @param params an object array that contains the parameters for calling the callback.
   */
  public void invoke( Object... params );

}
