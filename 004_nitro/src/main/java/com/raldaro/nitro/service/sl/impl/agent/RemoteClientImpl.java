package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.AgentUtil;
import com.raldaro.nitro.service.agent.spi.PlatformInfo;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A remote client host together with the agent package installers available on it.
 */
public class RemoteClientImpl implements RemoteClient {

    /** host on which the remote client resides */
    private final String mHostName;

    /** display name */
    private final String mDisplayName;

    /** id */
    private final String mId;

    /** available package installers */
    private final List<AgentPackageInstaller> mInstallers = new ArrayList<AgentPackageInstaller>();

    /** platform info */
    private PlatformInfo mPlatformInfo;
    
    /** version reported by the remote agent */
    private String mClientVersion;

    /** build id of the client as provided by the client */
    private String mClientBuildId;

    /** The name of the adapter which first deployed this client */
    private String mAdapterName;

    private boolean mUpgradable;

    /**
     * @param rh remote agent home
     */
    public RemoteClientImpl(RemoteAgentHome rh) {
        mHostName = rh.getHostName();
        mDisplayName = rh.getDisplayName();
        // The id comes from AgentUtil and is not necessarily the same as the format of
        // getRemoteClientId.
        mId = AgentUtil.buildRemoteClientId(rh);
    }

    /** {@inheritDoc} */
    public String getId() {
        return mId;
    }

    /** {@inheritDoc} */
    public String getHostName() {
        return mHostName;
    }

    /** {@inheritDoc} */
    public String getDisplayName() {
        return mDisplayName;
    }

    /** {@inheritDoc} */
    public Collection<AgentPackageInstaller> getAgentPackageInstallers() {
        // Callers get a read-only view; installers are added only through the package-private
        // adder.
        return Collections.unmodifiableCollection(mInstallers);
    }

    /**
     * Adds an agent package installer to be used on this remote client.
     * 
     * @param installer the installer to be used
     */
    void addAgentPackageInstaller(AgentPackageInstaller installer) {
        mInstallers.add(installer);
    }

    /**
     * Retrieve the id for a remote agent system.
     * 
     * @param hostName the id's hostName
     * @param localId local id on the remote system
     * 
     * @return remote client id for the given hostName and id
     */
    static String getRemoteClientId(String hostName, String localId) {
        // Joins host and local id with '#'; for example host1 and 7 give "host1#7".
        return hostName + "#" + localId;
    }

    public String getOSName() {
        // Platform fields are null until setPlatformInfo is called.
        return mPlatformInfo != null ? mPlatformInfo.getOSName() : null;
    }

    public String getOSVersion() {
        return mPlatformInfo != null ? mPlatformInfo.getOSVersion() : null;
    }

    public String getArchitecture() {
        return mPlatformInfo != null ? mPlatformInfo.getArchitecture() : null;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    public String getClientBuildId() {
        return mClientBuildId;
    }

    public boolean isUpgradable() {
        return mUpgradable;
    }

    public void setUpgradable(boolean upgradable) {
        mUpgradable = upgradable;
    }

    /**
     * Sets the client version and build id.
     * 
     * @param version version of the client
     * @param buildId build id of the client
     */
    public void setVersionInfo(String version, String buildId) {
        // Version and build id are set together so that they always describe the same client
        // report.
        mClientVersion = version;
        mClientBuildId = buildId;
    }

    /**
     * Sets the platform info.
     * 
     * @param pi the platform info to set
     */
    public void setPlatformInfo(PlatformInfo pi) {
        mPlatformInfo = pi;
    }

    /**
     * @see RemoteClient#getAdapterName()
     */
    public String getAdapterName() {
        return mAdapterName;
    }

    /**
     * Sets the name of the adapter which first deployed this client
     *
     * @param adapterName the adapter name
     */
    void setAdapterName(String adapterName) {
        // Package-private, so only code in this package records the deploying adapter.
        mAdapterName = adapterName;
    }
}
