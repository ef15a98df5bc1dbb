/*
 * Wraps one RemoteClient as a grid row keyed by the client id, exposing its host, adapter,
 * installer, version and OS details as strings. Version, build and OS values that are null become
 * "-". The upgrade and deploy flags are fixed when the bean is built. The installed agent types
 * are fetched from the given service on first request and then cached.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;

import java.util.Collection;

import net.sf.json.JSONObject;

public class AgentHostBean extends GridDataRow {

    private final RemoteClient mClient;
    private final boolean mCanUpgrade;
    private final boolean mCanDeploy;

    public RemoteClient getClient() {
        return mClient;
    }

    /**
     * client must be non-null, since its id becomes the row id before anything else runs.
     */
    public AgentHostBean(RemoteClient client, boolean canUpgrade, boolean canDeploy) {
        super(client.getId());
        mClient = client;
        mCanUpgrade = canUpgrade;
        mCanDeploy = canDeploy;
    }

    /**
     * The "version" key holds only the client version, while "versionBuild" joins version and
     * build, for example "5.2.3:-" when no build id is set.
     */
    @Override
    public void fillJSONFields(JSONObject jsonObject) {
        jsonObject.put("hostName", getHostName());
        jsonObject.put("hostType", getHostType());
        jsonObject.put("clientId", getClientId());
        jsonObject.put("installerId", getInstallerId());
        jsonObject.put("version", getClientVersion());
        jsonObject.put("versionBuild", getVersionBuild());
        jsonObject.put("OSName", getOSName());
        jsonObject.put("OSVersion", getOSVersion());
        jsonObject.put("OSArch", getOSArch());
    }

    public String getHostName() {
        return getNonNull(mClient.getDisplayName());
    }

    public String getHostPlusAdapter() {
        return getHostName() + ":" + getNonNull(mClient.getAdapterName());
    }

    public String getHostType() {
        return getNonNull(mClient.getAdapterName());
    }

    public String getClientId() {
        return getNonNull(mClient.getId());
    }

    /**
     * Only the first installer the collection yields is reported; a client with none gives an
     * empty string.
     */
    public String getInstallerId() {
        final Collection<AgentPackageInstaller> installers = mClient.getAgentPackageInstallers();
        if (installers.isEmpty()) {
            return "";
        } else {
            return installers.iterator().next().getId();
        }
    }

    public String getClientVersion() {
        return getNonNull(mClient.getClientVersion(), "-");
    }

    /**
     * Version and build each fall back to "-", so a client with neither yields "-:-".
     */
    public String getVersionBuild() {
        return getClientVersion() + ":" + getNonNull(mClient.getClientBuildId(), "-");
    }

    public String getClientBuildId() {
        return getNonNull(mClient.getClientBuildId(), "-");
    }

    public String getOSName() {
        return getNonNull(mClient.getOSName(), "-");
    }

    public String getOSVersion() {
        return getNonNull(mClient.getOSVersion(), "-");
    }

    public String getOSArch() {
        return getNonNull(mClient.getArchitecture(), "-");
    }

    public boolean canDeploy() {
        return mCanDeploy;
    }

    public boolean canCreateAgent() {
        return true;
    }

    public boolean canUpgrade() {
        return mCanUpgrade;
    }

    /**
     * Cache for getInstalledAgentTypes; null means not fetched yet, so a null answer from the
     * service is fetched again on the next call.
     */
    Collection<String> mInstalledAgentTypes = null;

    /**
     * The service argument is used only while the cache is empty; later calls return the cached
     * collection and ignore it.
     */
    public Collection<String> getInstalledAgentTypes(RemoteAgentManagementService remoteAgentService) {
        if (mInstalledAgentTypes == null) {
            mInstalledAgentTypes = remoteAgentService.findInstalledAgentTypes(mClient.getId());
        }
        return mInstalledAgentTypes;
    }
}
