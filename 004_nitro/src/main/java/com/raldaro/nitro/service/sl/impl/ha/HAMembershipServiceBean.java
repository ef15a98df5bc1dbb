/*
 * Answers cluster membership, primary-server identity and system configuration queries for the
 * IHAMembershipService interface by forwarding every call to the HAMembershipServiceMBean held in
 * one field. The bean keeps no logic or state beyond that reference, so each result is exactly
 * what the MBean returns, with no caching or conversion here. The MBean must be injected through
 * setHaMembershipServiceMBean before any query runs; until then the field is null and every query
 * method throws NullPointerException.
 */
package com.raldaro.nitro.service.sl.impl.ha;

import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.ha.IHAMembershipService;

import java.util.Collection;
import java.util.Properties;

import javax.management.ObjectName;

public class HAMembershipServiceBean implements IHAMembershipService 
{
    /**
     * Sole dependency: every query reads through it, so setting a different MBean changes the
     * source of all later answers.
     */
    private HAMembershipServiceMBean mHAMembershipServiceMBean;


    public HAMembershipServiceMBean getHaMembershipServiceMBean()
    {
        return mHAMembershipServiceMBean;
    }
    
    public void setHaMembershipServiceMBean(HAMembershipServiceMBean HAMembershipServiceMBean) 
    {
        this.mHAMembershipServiceMBean = HAMembershipServiceMBean;
    }

    public boolean getIsPrimaryServer()
    {
        return this.mHAMembershipServiceMBean.getIsPrimaryServer();
    }

    public String getHostName()
    {
        return this.mHAMembershipServiceMBean.getHostName();
    }

    public String getPrimaryServerHostName()
    {
        return this.mHAMembershipServiceMBean.getPrimaryServerHostName();
    }

    public String getNodeName()
    {
        return this.mHAMembershipServiceMBean.getNodeName();
    }

    public String getPrimaryServerNodeName()
    {
        return this.mHAMembershipServiceMBean.getPrimaryServerNodeName();
    }

    /**
     * No copy is made here; the collection reference is handed back exactly as the MBean returns
     * it.
     */
    public Collection<String> getClusterMembers()
    {
        return this.mHAMembershipServiceMBean.getClusterMembers();
    }

    /**
     * The key is passed unchanged, and no default is applied here, so a missing key yields
     * whatever the MBean returns for it.
     */
    public String getSystemConfig(String configName)
    {
        return this.mHAMembershipServiceMBean.getSystemConfig(configName);        
    }

    public Properties getSystemConfigs()
    {
        return this.mHAMembershipServiceMBean.getSystemConfigs();
        
    }

    public String getPrimaryServerSystemConfig(String configName)
    {
        return this.mHAMembershipServiceMBean.getPrimaryServerSystemConfig(configName);        
    }

    public Properties getPrimaryServerSystemConfigs()
    {
        return this.mHAMembershipServiceMBean.getPrimaryServerSystemConfigs();        
    }

	@Override
	public boolean getClusterModeEnabled() {
		return this.mHAMembershipServiceMBean.getClusterModeEnabled();
	}

	@Override
	public boolean getClusterModeSupported() {
		return this.mHAMembershipServiceMBean.getClusterModeSupported();
	}

	@Override
	public ObjectName getClusterPartitionName() {
		return this.mHAMembershipServiceMBean.getClusterPartitionName();
	}
	
	public boolean getIsClusterTimeInSync() {
		return this.mHAMembershipServiceMBean.getIsClusterTimeInSync();
	}
}
