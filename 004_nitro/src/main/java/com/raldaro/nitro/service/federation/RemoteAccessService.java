/*
 * Answers basic remote queries about this server: the federation version, its current clock time,
 * a new ServerInfo, and whether it is the primary server. Only the primary check uses other state,
 * which is the injected membership service.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;

import java.rmi.RemoteException;

public class RemoteAccessService extends AbstractNitrogenService implements RemoteAccessServiceMBean
{

	/**
	 * Set through setHAMembershipService and read only by retrieveIsPrimary, so it must be
	 * injected before that method is called.
	 */
	private HAMembershipServiceMBean mHAMembershipService;

	// injected
	public void setHAMembershipService(HAMembershipServiceMBean HAMembershipService)
	{
		this.mHAMembershipService = HAMembershipService;
	}

	@Override
	public FederationVersion retrieveFederationVersion() throws RemoteException
	{
		return FederationVersion.createCurrent();
	}

	@Override
	public long retrieveCurrentTimeMillis() throws RemoteException
	{
		// This is the server's own wall-clock time, so a caller can compare it with its local
		// clock.
		return System.currentTimeMillis();
	}

	@Override
	public ServerInfo retrieveServerInfo() throws RemoteException
	{
		return new ServerInfo();
	}

	@Override
	public boolean retrieveIsPrimary() throws RemoteException
	{
		return mHAMembershipService.getIsPrimaryServer();
	}

}
