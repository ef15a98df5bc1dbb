package com.raldaro.nitro.service.agent.spi;

import java.net.SocketAddress;
import java.util.Locale;
import java.util.Map;

/**
 * Interface oriented to protocol services (such as JDBC service server or HTTP server),
 * utilized for the class registrations for agents. 
 * 
 */
public interface AgentProtocolInfo

	extends AgentProtocolHandler

{
   
	
	/**
	 * Map of endpoint keys to socket addresses; those keys are the endPoint values passed to
	 * getDisplayNameForEndPoint.
	 */
	public
	Map<String, SocketAddress>
	getEndPoints()
	;
	
	
	
	public
	String
	getDisplayNameForEndPoint(
			String endPoint,
			Locale userLocale)
			;
	
	
}
