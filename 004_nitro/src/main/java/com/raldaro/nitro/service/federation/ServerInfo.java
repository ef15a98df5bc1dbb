/*
 * Captures four port numbers from the system properties of the JVM that constructs it and, being
 * serializable, carries them unchanged to the receiving side.
 */
package com.raldaro.nitro.service.federation;

import java.io.Serializable;

/**
 * Quick object for obtaining remote server information.
 *
 */
public class ServerInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private final int mHttpPort;
    private final int mHttpsPort;
    private final int mJnpPort;
    private final int mJnpHAPort;
    
    /**
     * Constructor.
     */
    public ServerInfo()
    {
        // Integer.parseInt throws NumberFormatException if a property is unset or not a decimal
        // integer, so construction fails unless all four properties are present and numeric.
        mHttpPort = Integer.parseInt(System.getProperty("foglight.http.port"));
        mHttpsPort = Integer.parseInt(System.getProperty("foglight.https.port"));
        mJnpPort = Integer.parseInt(System.getProperty("foglight.jndi.jnp.port"));
        mJnpHAPort = Integer.parseInt(System.getProperty("foglight.ha.jndi.jnp.port"));
    }
    
    public int getHttpPort()
    {
        return mHttpPort;
    }
    
    public int getHttpsPort()
    {
        return mHttpsPort;
    }
    
    public int getJnpPort()
    {
        return mJnpPort;
    }
    
    public int getJnpHAPort()
    {
        return mJnpHAPort;
    }
}
