/*
 * Agent contract adding activation and deactivation on top of remote-home and state reporting.
 */
package com.raldaro.nitro.service.agent.spi;

public interface ActivatableAgent

	extends RemoteAgent, StateAwareAgent

{


	public
	void
	activate()
		;



	public
	void
	deactivate()
		;


}
