package com.raldaro.nitro.service.sl.interfaces.monitor;

/**
 * Defines methods for monitoring the state of this A Server localhost instance.
 * 
 */
public interface IServerSelfMonitor {

	/**
	 * Returns true if we can perform a simple query, otherwise, false.
	 */
	boolean isDatabaseOK();

}
