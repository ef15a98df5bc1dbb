package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This service is used to manage/access adapters managing different types of
 * agents
 */
@ForgeService(name = { "AgentAdapterService" })
public interface AgentAdapterService
{

	/**
	 * Finds and returns the agent adapter with the specified name. Provides a
	 * convenient way to get a handle to the adapter for performing further
	 * operations dealing with the adapter.
	 * 
	 * @param adapterId
	 *            the unique identifier of the agent adapter
	 * @return the agent adapter, or null if no adapter was found
	 */
	public AgentAdapter findById(String adapterId);

	/**
	 * Retrieves a list of all the known agent adapters in the order they were
	 * defined.
	 */
	public List<AgentAdapter> findAll();

	// Activates the adapter with the given identifier, the same one accepted by findById.
	public void activate(String adapterId);

	// Counterpart of activate for the same adapter identifier.
	public void deactivate(String adapterId);

	// Each entry pairs a name with the socket address the adapter listens on; the locale selects
	// the language of the names.
	public Collection<Map.Entry<String, SocketAddress>> getEndPointsInfo(String adapterId, Locale locale);
}
