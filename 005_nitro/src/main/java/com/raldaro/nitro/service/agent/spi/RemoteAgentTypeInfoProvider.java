/*
 * Remote agent manager that can also query full agent type descriptions asynchronously, alongside
 * the set of installed type names.
 */
package com.raldaro.nitro.service.agent.spi;

import java.util.Collection;
import java.util.Set;

public interface RemoteAgentTypeInfoProvider extends RemoteAgentManager {

	public Set<String> getInstalledAgentTypes();

	public void queryInstalledAgentTypes(AsyncOperationProgress<Collection<AgentTypeInfo>> progress);

}
