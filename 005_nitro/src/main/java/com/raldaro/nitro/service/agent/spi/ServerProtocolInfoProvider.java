package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;

import java.net.SocketAddress;
import java.util.Collection;

/**
 * Service for getting server protocol endpoints. 
 *  
 * 
 */

@CoreService
public interface ServerProtocolInfoProvider
{
	
	/**
	 * Only HTTP and HTTPS are defined; callers may receive an empty collection for any protocol
	 * that is not supported.
	 */
	public
	static
	enum
	ProtocolId
	{
		/**
		 * Represents the HTTP protocol.
		 */
		HTTP,
		
		
		HTTPS
	}
	
	
	
	/**
	 * @return list of primary {@link SocketAddress}'es 
	 * for a given {@link ProtocolId}, an empty list if none is available
	 * or a specified protocol is not supported. The primary set returned
	 * will always be a read-only set, however, returned result is not required
	 * to be {@link Collections#unmodifiableList(List) unmodifiable} - it can just
	 * be a copy. 
	 * 
	 * @param idx - an id type of interest {@link ProtocolId}
	 */
	public
	Collection<SocketAddress>
	getPrimaryEndPoints(
			ProtocolId idx)
			;
		
	
	
	/**
	 * @return list of standby {@link SocketAddress}'es 
	 * for a given {@link ProtocolId}, an empty list if none is available
	 * or a specified protocol is not supported. The primary set returned
	 * will always be a read-only set, however, returned result is not required
	 * to be {@link Collections#unmodifiableList(List) unmodifiable} - it can just
	 * be a copy. 
	 * 
	 * @param idx - an id type of interest {@link ProtocolId}
	 */
	public
	Collection<SocketAddress>
	getStandbyEndPoints(
			ProtocolId idx)
			;
	
	

	/**
	 * @return list of all {@link SocketAddress}'es 
	 * for a given {@link ProtocolId}, an empty collection if none is available
	 * or a specified protocol is not supported,  The primary set returned
	 * will always be a read-only set, however, returned result is not required
	 * to be {@link Collections#unmodifiableList(List) unmodifiable} - it can just
	 * be a copy. 
	 * 
	 * @param idx - an id type of interest {@link ProtocolId}
	 */
	public
	Collection<SocketAddress>
	getAllEndPoints(
			ProtocolId idx)
			;
	
}
