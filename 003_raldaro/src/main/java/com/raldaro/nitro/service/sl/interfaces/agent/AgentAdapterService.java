package com.raldaro.nitro.service.sl.interfaces.agent;

import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Agent adapter interface for the Service Layer.
 * 
 */
public interface AgentAdapterService {

	/**
	 * Retrieves an adapter by its ID.
	 * 
	 */
	AgentAdapter findById(String id);

	/**
	 * Retrieves all adapters for the domain.
	 * 
	 * @return list of adapters
	 */
	List<AgentAdapter> findAll();

	/**
	 * Takes the adapter ID as returned by AgentAdapter lookups; deactivate below is its
	 * counterpart.
	 */
	void activate(String agentAdapterId);

	void deactivate(String agentAdapterId);

	/**
	 * Returns the adapter EndPointInformation (set of rows of names and bindings).
	 * 
	 */
	public Collection<Map.Entry<String, SocketAddress>> getEndPointsInfo(
			String agentAdapterId, Locale locale);
}
