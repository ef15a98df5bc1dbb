/*
 * Receives adapter error reports, each tied to the protocol handler involved and given either as
 * text or as a Throwable.
 */
package com.raldaro.nitro.service.agent.spi;

public interface AdapterManager {
	
	
   public
   void
   reportAdapterError(
      AgentProtocolHandler ah,
      String text)
      ;
   
   
   
   public
   void
   reportAdapterError(
      AgentProtocolHandler ah,
      Throwable th)
      ;


}
