package com.raldaro.nitro.service.monitor;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;

import javax.management.ObjectName;

/**
 * @jmx.mbean
 */
public interface NitrogenDataTransformFactoryMBean extends
    AbstractNitrogenServiceMBean
{
    /**
     * @jmx.managed-attribute
     *
     * @return Returns the transformConfigFile.
     */
    String getTransformConfigFile();

    /**
     * @jmx.managed-attribute
     *
     * @param transformConfigFile The transformConfigFile to set.
     */
    void setTransformConfigFile(String transformConfigFile);

    /**
     * This returns a fresh processor on each call.
     */
    TreeDataTransform getTransform();

    /**
     * Push and pop calls must be paired in nested order, or later nodes land at the wrong level.
     */
    void pushRootContext(TreeDataTransform transform);
    void popRootContext(TreeDataTransform transform);

    void pushServiceDetails(TreeDataTransform transform, String serviceType, ObjectName serviceName);
    void popServiceDetails(TreeDataTransform transform);

    /**
     * This is the same as pushServiceDetails plus an Attributes level, and it must be closed with
     * popServiceContext, not popServiceDetails.
     */
    void pushServiceContext(TreeDataTransform transform, String serviceType, ObjectName serviceName);
    void popServiceContext(TreeDataTransform transform);

    /**
     * This publishes whatever tree the transform has built so far, so all contexts should be
     * popped first.
     */
    void publishResults(TreeDataTransform transform);

    /**
     * Attempts to locate the topology object associated with this CDT.
     *
     * @param serviceType Type of this Service.
     * @param serviceName ObjectName of this Service.
     *
     * @return <code>null</code> if the corresponding Topology Object cannot be found.
     */
    TopologyObject resolveServiceObject(String serviceType, ObjectName serviceName);
}
