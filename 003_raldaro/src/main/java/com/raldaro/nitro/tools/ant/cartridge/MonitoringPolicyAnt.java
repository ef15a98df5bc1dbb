/*
 * Component for monitoring policy files ending in monitoring-policy.xml, which contributes no
 * deployment item.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.util.List;

/**
 * Cartridge Monitoring Policy Ant task.
 */
public class MonitoringPolicyAnt extends AbstractMultiFileComponentAnt
{
	private String mDeploymentMethod = null;
	
	public MonitoringPolicyAnt()
	{
	}
	
	@Override
	public Item getDeploymentItem() 		
	{ 
		return null; 
	}

	@Override
	public String getType()
	{
		return "Monitoring Policy";
	}

	public boolean getForceDeployment()
	{
		return "force_deploy".equals(mDeploymentMethod);
	}
	
	public void setForceDeployment(boolean forceDeployment)
	{
		// The force deployment flag is kept as a deployment method string; listAttributes adds
		// DeploymentMethod=force_deploy only while it is set, and false removes it.
		mDeploymentMethod = forceDeployment ? "force_deploy" : null;
	}
	
	@Override
	public String getItemSuffix()
	{
		return "monitoring-policy.xml";
	}

	@Override
	public List<Attribute> listAttributes()
	{
		List<Attribute> attrs = super.listAttributes();
		if (mDeploymentMethod != null)
			attrs.add(new Attribute("DeploymentMethod", mDeploymentMethod));
		return attrs;
	}
};
