package com.raldaro.nitro.service.agent.spi;

/**
 * Represents a data collection service for specific external world objects. 
 * Also provides data to be displayed in the visualization. 
 * 
 */
public interface Agent {
	
   /**
    * @return Name of the agent that will be presented in different UI contexts. 
    */
   public
   String
   getAgentName();
   
   
   
   /**
    * Numeric identifier of the agent, in contrast to the display name returned by getAgentName.
    */
   public
   int
   getAgentID();
   
   
   /**
    * @return Name of the host machine where this agent runs. 
    */
   public
   String
   getHostName();
   
   
   /**
    * Returns number of CPU's on the host where this agent runs.
    * 
    * The method is optional; it may throw {@link UnsupportedOperationException},
    * however, that must be documented. 
    */
   public
   int
   getCPUCount();
   
   
   /**
    * Starts and stops the data collection this interface describes as the agent's purpose.
    */
   public
   void
   startDataCollection();
   
   
   public
   void
   stopDataCollection();
   
   
   
   
}
