/*
 * Registers a RemoteInstallerHelperTool MBean while this service runs and unregisters it on stop.
 * The tool is given the same MBeanRef instances that the two setters configure, so it resolves the
 * agent manager and installer repository through this service's settings. Its object name is kept
 * so that getToolMBean can report it and stopService can remove it.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.service.installer.InstallerRepositoryServiceMBean;
import com.raldaro.nitro.service.util.MBeanRef;

import javax.management.ObjectName;

/**
 * RemoteInstallerHelperService registers the tool mbean that installs packages
 * into a selected remote installer/agent
 */
public class RemoteInstallerHelperService extends NitrogenService implements RemoteInstallerHelperServiceMBean {

    private final MBeanRef<AgentManagerMBean> mAgentManager = new MBeanRef<>();
    private final MBeanRef<InstallerRepositoryServiceMBean> mInstallerRepository = new MBeanRef<>();

    private ObjectName mToolMBean;

    public void setAgentManager(ObjectName agentManager) {
        mAgentManager.setObjectName(agentManager);
    }

    public void setInstallerRepositoryService(ObjectName installerRepository) {
        mInstallerRepository.setObjectName(installerRepository);
    }

    public ObjectName getToolMBean() {
        return mToolMBean;
    }

    @Override
    protected void startService() throws Exception {
        super.startService();

        final ObjectName thisON = getServiceName();
        // Uses this service's domain with the single key type=RemoteInstallerHelper; for example,
        // d:service=x gives d:type=RemoteInstallerHelper. A second helper in the same domain would
        // therefore fail to register.
        final ObjectName toolMBean = new ObjectName(thisON.getDomain(),
                "type", "RemoteInstallerHelper");

        getServer().registerMBean(new RemoteInstallerHelperTool(
                mAgentManager, mInstallerRepository), toolMBean);

        // Assigned only after registration succeeds, so stopService never tries to unregister a
        // name that was never registered.
        mToolMBean = toolMBean;
    }

    @Override
    protected void stopService() throws Exception {
        super.stopService();
        // The null check lets stop run after a failed or absent start. Clearing the field allows a
        // later restart to register again.
        if (mToolMBean != null) {
            getServer().unregisterMBean(mToolMBean);
            mToolMBean = null;
        }
    }

}
