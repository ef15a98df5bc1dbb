/*
 * JMX management interface for the activator: lifecycle operations, the activation flag and the
 * two ObjectName setters.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.NitrogenServiceMBean;

import javax.management.ObjectName;

public interface AgentFrameworkActivatorMBean extends NitrogenServiceMBean
{
    void activateInstance();
    void deactivateInstance();
    boolean isActivated();

    void setAgentManager(ObjectName on);
    void setAdapterRegistry(ObjectName on);
}
