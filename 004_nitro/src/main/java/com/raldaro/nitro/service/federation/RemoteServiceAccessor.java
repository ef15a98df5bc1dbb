/*
 * Remote calls for a server's federation version, clock in milliseconds, port information and
 * primary flag, each able to throw RemoteException.
 */
package com.raldaro.nitro.service.federation;

import java.rmi.RemoteException;

public interface RemoteServiceAccessor
{
    public FederationVersion retrieveFederationVersion() throws RemoteException;
    
    public long retrieveCurrentTimeMillis() throws RemoteException;

    public ServerInfo retrieveServerInfo() throws RemoteException;

    public boolean retrieveIsPrimary() throws RemoteException;

}
