/*
 * Reports the name of a host.
 */
package com.raldaro.nitro.service.agent.spi;

public interface HostInfoAware {
	
	public String getHostName();
		
}
