/*
 * Adds a primary IP address and a collection of host addresses to host-name reporting.
 */
package com.raldaro.nitro.service.agent.spi;

import java.net.InetAddress;
import java.util.Collection;

public interface HostInetAddressAware

	extends HostInfoAware

{
	
	public InetAddress getPrimaryHostAddress();
	
	
	public Collection<InetAddress> getHostAddresses();
	

}
