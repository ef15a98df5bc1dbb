/*
 * Unchecked exception that carries a message and the names of secondary ASPs.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class ZombieSecondaryASPRuntimeException extends RuntimeException
{
	private List<String> mSecondaryAsps = null;

	public ZombieSecondaryASPRuntimeException(Set<String> secondaryAsps, String msg)
	{
		super(msg);
		// Copies the set into a list, so later changes to the set are not seen; the order is the
		// set's iteration order.
		mSecondaryAsps = new ArrayList<String>(secondaryAsps.size());
		mSecondaryAsps.addAll(secondaryAsps);
	}

	public List<String> getSecondaryAspNames()
	{
		// Returns the live list, so callers can change it.
		return mSecondaryAsps;
	}

}
