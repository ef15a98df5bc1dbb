/*
 * Carries the state for one step of in-memory query evaluation: a collection of context topology
 * objects and their type, plus an IMMasterEnvironment that supplies scope and services and is
 * shared by every environment cloned from it. The context type comes from the first context object
 * whenever the context is non-empty, and falls back to the stored type only when it is empty.
 * Scope and service getters forward to the master.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.util.Collection;
import java.util.LinkedList;

public class IMEnvironment {
	private IMMasterEnvironment mMaster;
	private Collection<TopologyObject> mContext;
	private TopologyType mContextType;

	public IMEnvironment(IMMasterEnvironment master) {
		mMaster = master;
		mContext = new LinkedList<TopologyObject>();
		mContextType = null;
	}

	/**
	 * The passed collection is kept by reference, not copied. It must not be null, since isEmpty
	 * is called on it. An empty context leaves the type null.
	 */
	public IMEnvironment(IMMasterEnvironment master, Collection<TopologyObject> context) {
		mMaster = master;
		mContext = context;

		if (context.isEmpty()) {
			mContextType = null;
		} else {
			mContextType = ((TopologyObject)context.toArray()[0]).getTopologyType();
		}
	}

	public IMEnvironment(TopologyObject scope, TopologyServiceMBean topologyService, RegistryServiceMBean registryService,
			QueryServiceMBean queryService) {
		mMaster = new IMMasterEnvironment(scope, topologyService, registryService, queryService);
		mContext = new LinkedList<TopologyObject>();
		mContextType = null;
	}

	public IMEnvironment(TopologyType scopeType, TopologyServiceMBean topologyService, RegistryServiceMBean registryService,
			QueryServiceMBean queryService) {
		mMaster = new IMMasterEnvironment(scopeType, topologyService, registryService, queryService);
		mContext = new LinkedList<TopologyObject>();
		mContextType = null;
	}

	/**
	 * Used by deepClone so that an empty context keeps a type set earlier. A non-empty context
	 * overrides contextType with its first object's type.
	 */
	public IMEnvironment(IMMasterEnvironment master, Collection<TopologyObject> context, TopologyType contextType) {
		mMaster = master;
		mContext = context;

		if (context.isEmpty()) {
			mContextType = contextType;
		} else {
			mContextType = ((TopologyObject)context.toArray()[0]).getTopologyType();
		}
	}

	/**
	 * Only the list is copied. The master and the TopologyObjects inside it are shared with the
	 * original.
	 */
	public IMEnvironment deepClone() {
		return new IMEnvironment(mMaster, new LinkedList<TopologyObject>(mContext), mContextType);
	}

	public IMEnvironment contextFreeClone() {
		return new IMEnvironment(mMaster);
	}

	public Collection<TopologyObject> getContext() {
		return mContext;
	}

	/**
	 * Read live rather than from mContextType, so objects added through the collection returned by
	 * getContext change the answer, and setContextType has an effect only while the context is
	 * empty.
	 */
	public TopologyType getContextType() {
		if ((mContext != null) && !mContext.isEmpty()) {
			return ((TopologyObject)mContext.toArray()[0]).getTopologyType();
		} else {
			return mContextType;
		}
	}

	public void setContextType(TopologyType contextType) {
		mContextType = contextType;
	}

	public TopologyObject getScope() {
		return mMaster.getScope();
	}

	public TopologyType getScopingType() {
		return mMaster.getScopingType();
	}

	public TopologyServiceMBean getTopologyService() {
		return mMaster.getTopologyService();
	}

	public RegistryServiceMBean getRegistryService() {
		return mMaster.getRegistryService();
	}

	public QueryServiceMBean getQueryService() {
		return mMaster.getQueryService();
	}
}
