/*
 * Management interface exposing the deployer object name that the data source deployer invokes.
 */
package com.raldaro.nitro.service.deployer;

import com.raldaro.nitro.service.NitrogenServiceMBean;

import javax.management.ObjectName;

public interface NitroDynDataSourceDeployerMBean extends NitrogenServiceMBean 
{
    public ObjectName getMainDeployerName();
    public void setMainDeployerName(ObjectName name);
}
