/*
 * Lists federated servers by merging the connection manager's live remote servers with its
 * recorded disconnect timestamps, and wraps the config service's current federation config. Both
 * collaborators are injected by setters, which must run before either query.
 */
package com.raldaro.nitro.service.sl.impl.federation;

import com.raldaro.nitro.service.federation.FederationConfigServiceMBean;
import com.raldaro.nitro.service.federation.FederationConnectionManagerMBean;
import com.raldaro.nitro.service.federation.RemoteServer;
import com.raldaro.nitro.service.sl.interfaces.federation.FederatedServer;
import com.raldaro.nitro.service.sl.interfaces.federation.FederationConfigInfo;
import com.raldaro.nitro.service.sl.interfaces.federation.FederationManagerService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FederationManagerServiceImpl implements FederationManagerService 
{
    private FederationConnectionManagerMBean mConnectionManager;
    private FederationConfigServiceMBean mConfigService;
    
    public void setFederationConnectionManager (final FederationConnectionManagerMBean connectionManager) 
    {
        mConnectionManager = connectionManager;
    }
    
    public void setFederationConfigService (final FederationConfigServiceMBean configService) 
    {
        mConfigService = configService;
    }
    
    public Collection<FederatedServer> listFederatedServers() 
    {
        final Collection<RemoteServer> servers = mConnectionManager.queryAllRemoteServers();
        // Copied into a new HashMap so matched entries can be removed without touching the
        // manager's map; whatever is left after the first loop belongs to servers missing from the
        // live list.
        final Map<String, Long> tsMap = new HashMap<String, Long>(mConnectionManager.queryDisconnectTimestamps());
        
        final Collection<FederatedServer> res = new ArrayList<FederatedServer>(servers.size());
        
        for ( final RemoteServer server : servers ) 
        {
            // A live server with a timestamp entry is reported as disconnected, and one without
            // gets null and counts as connected. For example, live URLs A and B with timestamps
            // for B and C give A connected, B disconnected, then C disconnected with no ServerInfo
            // or version.
            final Long ts = tsMap.remove(server.getJndiURL());
            res.add(new FederatedServerImpl(server.getJndiURL(), server.getServerInfo(), server.getVersion().getServerVersion(), ts));
        }
        
        for ( final Map.Entry<String, Long> entry : tsMap.entrySet() ) 
        {
            res.add(new FederatedServerImpl(entry.getKey(), null, null, entry.getValue()));
        }
        
        return Collections.unmodifiableCollection(res);
    }
    
    public FederationConfigInfo getFederationConfigInfo() 
    {
        return new FederationConfigInfoImpl(mConfigService.retrieveCurrentConfig());
    }
}
