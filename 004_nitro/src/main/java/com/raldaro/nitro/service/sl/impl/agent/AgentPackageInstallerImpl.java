/*
 * Identifies one agent package installer on a remote client and describes its target platform. The
 * id joins the client id and installer name. OS name, version, architecture and locales come from
 * the PlatformInfo at call time.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.spi.PlatformInfo;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;

import java.util.Collection;

/**
 * Implementation of the {@link AgentPackageInstaller}
 */
public class AgentPackageInstallerImpl implements AgentPackageInstaller {

    private final String mId;
	private final RemoteClient mRemoteClient;
	private final String mName;
	private final PlatformInfo mPlatformInfo;
	
	
    /**
     * Package-private; rc must be non-null because its id is read to build mId.
     */
    AgentPackageInstallerImpl(RemoteClient rc, String name, PlatformInfo platformInfo) {
		mRemoteClient = rc;
		mName = name;
		mPlatformInfo = platformInfo;
		mId = getAgentPackageInstallerId(rc.getId(), name);
	}

	@Override
	public String getId() {
		return mId;
	}
	
	@Override
	public RemoteClient getRemoteClient() {
		return mRemoteClient;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getOSName() {
	    return mPlatformInfo.getOSName();
	}
	
	@Override
	public String getOSVersion() {
        return mPlatformInfo.getOSVersion();
	}

	@Override
	public String getArchitecture() {
		return mPlatformInfo.getArchitecture();
	}

	/**
	 * Returned straight from PlatformInfo, with no copy made here.
	 */
	@Override
	public Collection<String> getLocales() {
		return mPlatformInfo.getLocales();
	}
	
	
	/**
	 * Joins the two parts with '#', for example client "rc1" and name "win" give "rc1#win". It is
	 * static so the same id can be built without an instance.
	 */
	static String getAgentPackageInstallerId(String remoteClientId, String name) {
		return remoteClientId + "#" + name;
	}
}
