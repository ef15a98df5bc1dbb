/*
 * Holds an immutable snapshot of one federated server, keyed by its JNDI URL. The host name is
 * parsed once from that URL at construction. A null disconnect timestamp means the server is
 * connected.
 */
package com.raldaro.nitro.service.sl.impl.federation;

import com.raldaro.nitro.service.federation.ServerInfo;
import com.raldaro.nitro.service.sl.interfaces.federation.FederatedServer;

import java.net.URI;
import java.net.URISyntaxException;

public class FederatedServerImpl implements FederatedServer 
{
    private final String mJndiURL;
    private final ServerInfo mServerInfo;
    private final String mHostName;
    private final String mServerVersion;
    private final Long mDisconnectTimestamp;
    
    public FederatedServerImpl (final String jndiURL, final ServerInfo serverInfo, final String serverVersion, final Long disconnectTimestamp ) 
    {
        mServerInfo = serverInfo;
        mServerVersion = serverVersion;
        mJndiURL = jndiURL;
        mDisconnectTimestamp = disconnectTimestamp;
        
        try 
        {
            // A URL with no authority part still parses but gives a null host; a syntax error
            // becomes an IllegalArgumentException, so a malformed URL never yields an instance.
            URI uri = new URI(jndiURL);
            mHostName = uri.getHost();
        }
        catch ( URISyntaxException ex ) 
        {
            throw new IllegalArgumentException(ex);
        }
    }
    
    public String getId() 
    {
        return mJndiURL;
    }
    
    public String getServerVersion() 
    {
        return mServerVersion;
    }
    
    public boolean isConnected() 
    {
        return (mDisconnectTimestamp == null);
    }
    
    public long getDisconnectTimestamp() 
    {
        // Long.MIN_VALUE is returned for the connected case, where there is no disconnect time to
        // report.
        return (mDisconnectTimestamp != null) ? mDisconnectTimestamp.longValue() : Long.MIN_VALUE;
    }
    
    public String getHostName() 
    {
        return mHostName;
    }
    
    public int getHttpPort() 
    {
        // Servers known only from a disconnect timestamp are built with no ServerInfo, so both
        // port getters report -1 for them.
        return (mServerInfo != null) ? mServerInfo.getHttpPort() : -1;
    }
    
    public int getHttpsPort() 
    {
        return (mServerInfo != null) ? mServerInfo.getHttpsPort() : -1;
    }
}
