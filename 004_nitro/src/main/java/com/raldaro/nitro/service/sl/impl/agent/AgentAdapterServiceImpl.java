/*
 * Exposes the adapter registry MBean through the AgentAdapterService interface, with adapters
 * keyed by simple name. Each lookup scans the registry's current adapter list. Activation,
 * deactivation and endpoint queries then address the MBean by the matching adapter's JMX name.
 * Reads wrap registry entries in AgentAdapterImpl. The MBean must be injected through the setter
 * before any call.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.AdapterInfo;
import com.raldaro.nitro.service.agent.AdapterRegistryMBean;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapter;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapterService;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AgentAdapterServiceImpl implements AgentAdapterService {

    private AdapterRegistryMBean mAdapterRegistryMBean;

    public void setAdapterRegistryMBean(AdapterRegistryMBean service) {
      mAdapterRegistryMBean = service;  
    }
    
    /**
     * Linear scan where the first adapter with an equal simple name wins, and null means no match.
     * An adapter with a null simple name would throw NullPointerException here.
     */
    private AdapterInfo findBySimpleName(String adapterSimpleName) {
        for (AdapterInfo adapterInfo : mAdapterRegistryMBean.getAdapterInfo()) {
            if ( adapterInfo.getSimpleName().equals( adapterSimpleName ) ) {
                return adapterInfo;
            }
        }
        return null;
    }
    
    @Override
	public void activate(String adapterSimpleName) {
        AdapterInfo ai = findBySimpleName(adapterSimpleName);
        // An unknown name is ignored silently; nothing is thrown.
        if (ai != null) {
            mAdapterRegistryMBean.activateAdapter(ai.getJmxName());
        }
	}

    @Override
	public void deactivate(String adapterSimpleName) {
        AdapterInfo ai = findBySimpleName(adapterSimpleName);
        if (ai != null) {
            mAdapterRegistryMBean.deactivateAdapter(ai.getJmxName());
        }
	}

	@Override
	public AgentAdapter findById(String adapterSimpleName) {
        AdapterInfo ai = findBySimpleName(adapterSimpleName);
        if (ai != null) {
            // Builds a new wrapper on every call, so two lookups of the same adapter return
            // different objects.
            return new AgentAdapterImpl(ai);
        }
        return null;
	}

	@Override
	public List<AgentAdapter> findAll() {
        List<AgentAdapter> result = new ArrayList<AgentAdapter>(4);
        for (AdapterInfo adapterInfo : mAdapterRegistryMBean.getAdapterInfo()) {
            result.add( new AgentAdapterImpl(adapterInfo) );
        }
        // Read-only snapshot: later registry changes do not appear in it, and callers cannot add
        // to it.
        return Collections.unmodifiableList(result);
	}

    @Override
    public Collection<Map.Entry<String, SocketAddress>> getEndPointsInfo(String adapterName, Locale locale) {
        // Same first-match lookup as findBySimpleName, written inline.
        for(AdapterInfo info : mAdapterRegistryMBean.getAdapterInfo()) {
            if(info.getSimpleName().equals(adapterName)) {
                return mAdapterRegistryMBean.getEndPointsInfo(info.getJmxName(), locale);
            }
        }
        // The raw empty list, returned when no adapter has that name.
        return Collections.EMPTY_LIST;
    }
}
