/*
 * Remote agent that can list its log file names and carries a flag saying whether listing is
 * supported.
 */
package com.raldaro.nitro.service.agent.spi;

import java.util.List;

public interface LogAwareAgent

		extends RemoteAgent

{

	public List<String> listAgentLogFileNames();

	public boolean supportsListAgentLogFileNames();

}
