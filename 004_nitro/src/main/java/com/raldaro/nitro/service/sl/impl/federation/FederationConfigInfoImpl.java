/*
 * Gives a read-only view of a FederationConfig through the FederationConfigInfo interface, passing
 * each getter straight to the config. Collections are returned exactly as the config returns them,
 * with no wrapping here.
 */
package com.raldaro.nitro.service.sl.impl.federation;

import com.raldaro.nitro.service.federation.FederationConfig;
import com.raldaro.nitro.service.sl.interfaces.federation.FederationConfigInfo;

import java.util.Collection;

final class FederationConfigInfoImpl implements FederationConfigInfo 
{
    private final FederationConfig mConfig;
    
    /**
     * Package-private: FederationManagerServiceImpl builds a new one on each call from the config
     * service's current config.
     */
    FederationConfigInfoImpl ( final FederationConfig config ) 
    {
        mConfig = config;
    }
    
    public Collection<String> getConnectionURLs() 
    {
        return mConfig.getJndiURLs();
    }
    
    public Collection<String> getTopologyQueries() 
    {
        return mConfig.getTopologyQueries();
    }
    
    public long getMaxAlarmUpdateDelayMillis() 
    {
        return mConfig.getMaxAlarmUpdateDelayMillis();
    }
    
    public long getMaxSystemTimeDifferenceMillis() 
    {
        return mConfig.getMaxSystemTimeDifferenceMillis();
    }
    
    public long getTopologyRefreshPeriodMillis() 
    {
        return mConfig.getTopologyRefreshPeriodMillis();
    }
}
