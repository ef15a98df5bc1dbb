/*
 * Turns MBean data into a tree through a CDT transform: startService builds one shared transform
 * configuration from mTransformConfigFile with the "CORE" adapter, and getTransform hands out a
 * fresh processor from it. Callers then nest nodes with the push/pop helpers: root and server
 * instance name, then ServiceType and its value, Service and the canonical MBean name, then
 * Attributes. Each pop helper removes exactly the levels its push partner added, so calls must
 * pair in reverse order. setCdtFactory and setDataService must be called before startService and
 * before the helpers are used.
 */
package com.raldaro.nitro.service.monitor;

import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.TreeDataTransformFactoryMBean;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.data.DataServiceMBean;

import javax.management.ObjectName;

/**
 * @jmx.mbean
 */
public class NitrogenDataTransformFactory extends AbstractNitrogenService
    implements NitrogenDataTransformFactoryMBean
{
    /** Name of the Adapter used for a CDT. */
    private static final String ADAPTER_NAME_FOR_CDT = "CORE";

    /**
     * First level of every path built by pushRootContext; the server instance name from the data
     * service sits directly under it.
     */
    public static final String NODE_ROOT = "CatalystServer";

    public static final String NODE_SERVICE_TYPE = "ServiceType";
    public static final String NODE_SERVICE = "Service";
    public static final String NODE_ATTRIBUTES = "Attributes";

    /**
     * Passed to createTransform in startService, so changing it after start has no effect on the
     * transform configuration already built.
     */
    protected String mTransformConfigFile;

    protected TreeDataTransformFactoryMBean mCDTFactory;
    protected TreeDataTransform.Config mTransformConfig;
    protected DataServiceMBean mDataService;


    /**
     * @jmx.managed-attribute
     *
     * @return Returns the transformConfigFile.
     */
    public String getTransformConfigFile() {
        return mTransformConfigFile;
    }

    /**
     * @jmx.managed-attribute
     *
     * @param transformConfigFile The transformConfigFile to set.
     */
    public void setTransformConfigFile(String transformConfigFile) {
        this.mTransformConfigFile = transformConfigFile;
    }

    @Override
    protected void startService() throws Exception {
        // Dereferences mCDTFactory, so the factory must already be injected through setCdtFactory
        // when the service starts.
        mTransformConfig =
            mCDTFactory.createTransform(mTransformConfigFile, ADAPTER_NAME_FOR_CDT);
    }

    public TreeDataTransform getTransform() {
        // Each call returns a new processor, so every monitoring pass keeps its own node stack and
        // results while sharing one configuration.
        return mTransformConfig.createProcessor(null, 0);
    }

    /**
     * Pushes two levels; popRootContext removes exactly these two.
     */
    public void pushRootContext(TreeDataTransform transform) {
        transform.pushNode(NODE_ROOT);
        transform.pushNode(mDataService.getServerInstanceName());
    }

    public void popRootContext(TreeDataTransform transform) {
        transform.popNode();
        transform.popNode();
    }

    /**
     * Pushes four levels. For example, type "T" and name "d:k=v" give the path
     * ServiceType/T/Service/d:k=v below the root context.
     */
    public void pushServiceDetails(TreeDataTransform transform, String serviceType, ObjectName serviceName) {
        transform.pushNode(NODE_SERVICE_TYPE);
        transform.pushNode(serviceType);

        transform.pushNode(NODE_SERVICE);
        transform.pushNode(serviceName.getCanonicalName());
    }

    /**
     * Pops the four levels from pushServiceDetails; an unmatched count would leave later pushes
     * under the wrong parent.
     */
    public void popServiceDetails(TreeDataTransform transform) {
        transform.popNode();
        transform.popNode();

        transform.popNode();
        transform.popNode();
    }

    /**
     * Adds Attributes as a fifth level so that values processed next land under the service;
     * popServiceContext pops it before the other four.
     */
    public void pushServiceContext(TreeDataTransform transform, String serviceType, ObjectName serviceName) {
        pushServiceDetails(transform, serviceType, serviceName);

        transform.pushNode(NODE_ATTRIBUTES);
    }

    public void popServiceContext(TreeDataTransform transform) {
        transform.popNode();

        popServiceDetails(transform);
    }

    public DataServiceMBean getDataService() {
        return mDataService;
    }

    /**
     * The transform's results must be a CanonicalDataHolder, because the cast fails otherwise.
     */
    public void publishResults(TreeDataTransform transform) {
        mDataService.publish(((CanonicalDataHolder)transform.getResults()).getNode());
    }


    /**
     * Walks the full service path without processing any value, so only what the transform
     * attaches to the path itself ends up in the result. It returns the root node's topology
     * object, then the first child's, and null when neither exists.
     */
    public TopologyObject resolveServiceObject(String serviceType, ObjectName serviceName) {
        TreeDataTransform transform = getTransform();
        pushRootContext(transform);
        pushServiceContext(transform, serviceType, serviceName);
        popServiceContext(transform);
        popRootContext(transform);

        Node node = ((CanonicalDataHolder)transform.getResults()).getNode();
        if (node.getTopologyObject() != null) {
            return node.getTopologyObject();
        }
        else if (!node.getChildren().isEmpty()) {
            return node.getChildren().get(0).getTopologyObject();
        }

        return null;
    }


    /**
     * @jmx.managed-attribute
     *
     * @param factory The CDT factory to set.
     */
    public void setCdtFactory(TreeDataTransformFactoryMBean factory) {
        this.mCDTFactory = factory;
    }

    /**
     * @jmx.managed-attribute
     *
     * @param dataService The dataService to set.
     */
    public void setDataService(DataServiceMBean dataService) {
        this.mDataService = dataService;
    }
}
