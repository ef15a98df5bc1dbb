/*
 * Starts and stops two agent-framework MBeans, reached by ObjectName, as one unit, and tracks
 * whether that unit is active. Activation brings up the agent manager before the adapter registry,
 * and deactivation reverses that order. The container lifecycle hooks drive both.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.service.util.MBeanRef;

import javax.management.ObjectName;

/**
 * A simple MBean to coordinate activation of AgentManager and AdapterRegistry in the agent framework.
 */
public class AgentFrameworkActivator extends NitrogenService implements AgentFrameworkActivatorMBean
{
    private static final LogCategory CAT = LogCategory.getInstance(AgentFrameworkActivator.class);

    private final MBeanRef<AgentManagerMBean> mAgentManager = new MBeanRef<AgentManagerMBean>();
    private final MBeanRef<AdapterRegistryMBean> mAdapterRegistry = new MBeanRef<AdapterRegistryMBean>();
    private boolean mActivated;

    @Override
    protected void startService() throws Exception
    {
        CAT.debug("startService");
        // The base service starts first, so activation runs only after it has succeeded.
        super.startService();
        activateInstance();
    }

    @Override
    protected void stopService() throws Exception
    {
        CAT.debug("stopService");
        // Deactivates before the base service stops, which is the reverse of startService.
        deactivateInstance();
        super.stopService();
    }

    public void activateInstance()
    {
        CAT.debug("activateInstance");
        mAgentManager.ref().activateInstance();
        mAdapterRegistry.ref().activateInstance();
        // Set only after both calls return. If either call throws, the flag keeps its old value.
        mActivated = true;
    }

    public void deactivateInstance()
    {
        CAT.debug("deactivateInstance");
        mAdapterRegistry.ref().deactivateInstance();
        mAgentManager.ref().deactivateInstance();
        mActivated = false;
    }

    public boolean isActivated()
    {
        return mActivated;
    }

    /**
     * Both setters must be called before the service starts, because activateInstance goes through
     * these references.
     */
    public void setAgentManager(ObjectName on)
    {
        mAgentManager.setObjectName(on);
    }

    public void setAdapterRegistry(ObjectName on)
    {
        mAdapterRegistry.setObjectName(on);
    }
}
