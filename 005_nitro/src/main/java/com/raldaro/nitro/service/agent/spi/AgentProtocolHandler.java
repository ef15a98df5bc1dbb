/*
 * Protocol handler identified by a JMX ObjectName and a short name, whose activation and
 * deactivation may throw any checked exception.
 */
package com.raldaro.nitro.service.agent.spi;

import javax.management.ObjectName;

public interface AgentProtocolHandler {
	
	
	public
	ObjectName
	getServiceName();
	
	
	
	public
	String
	getSimpleName();
	
	

   public
   void
   activateInstance()
      throws Exception
      ;


   public
   void
   deactivateInstance()
      throws Exception
      ;
   
   
   
   
}
