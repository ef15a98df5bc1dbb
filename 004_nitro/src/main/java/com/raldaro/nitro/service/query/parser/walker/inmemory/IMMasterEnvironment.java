/*
 * Stores the scope and three services once, at construction. No setter exists, so every
 * IMEnvironment sharing an instance sees the same values.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

/**
 * Holds services and objects that are shared across many environments.
 */
public class IMMasterEnvironment {
	/**
	 * mScopeType is either taken from mScope or given directly, depending on the constructor used.
	 */
	private TopologyObject mScope;
	private TopologyType mScopeType;

	private TopologyServiceMBean mTopologyService;
	private RegistryServiceMBean mRegistryService;
	private QueryServiceMBean mQueryService;

	/**
	 * A null scope is accepted and then leaves the scoping type null as well.
	 */
	public IMMasterEnvironment(TopologyObject scope, TopologyServiceMBean topologyService, RegistryServiceMBean registryService,
			QueryServiceMBean queryService) {
		mScope = scope;

		if (scope != null) {
			mScopeType = scope.getTopologyType();
		} else {
			mScopeType = null;
		}

		mTopologyService = topologyService;
		mRegistryService = registryService;
		mQueryService = queryService;
	}

	/**
	 * Type-only scoping: getScope returns null here while getScopingType returns the given type,
	 * so callers must not expect an object whenever a type is set.
	 */
	public IMMasterEnvironment(TopologyType scopeType, TopologyServiceMBean topologyService,
			RegistryServiceMBean registryService, QueryServiceMBean queryService) {
		mScope = null;
		mScopeType = scopeType;

		mTopologyService = topologyService;
		mRegistryService = registryService;
		mQueryService = queryService;
	}

	public TopologyObject getScope() {
		return mScope;
	}

	public TopologyType getScopingType() {
		return mScopeType;
	}

	public TopologyServiceMBean getTopologyService() {
		return mTopologyService;
	}

	public RegistryServiceMBean getRegistryService() {
		return mRegistryService;
	}

	public QueryServiceMBean getQueryService() {
		return mQueryService;
	}
}
