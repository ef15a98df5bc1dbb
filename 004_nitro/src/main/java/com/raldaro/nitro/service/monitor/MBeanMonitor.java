package com.raldaro.nitro.service.monitor;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Reads the requested MBeans / attributes at a specified interval and sits them
 * into the CDT for processing.
 *
 * @jmx.mbean
 */
public class MBeanMonitor extends AbstractMonitor implements MBeanMonitorMBean {
    private static final LogCategory CAT = LogCategory.getInstance(MBeanMonitor.class);

    private static final String SERVICE_TYPE_UNKNOWN = "Unknown Service Type";

    /** Suffix value for MBean attribute which contains the query for the MBeans to be monitored. */
    private static final String MBEAN_SUFFIX = ".Query";

    /** Suffix value for MBean attribute which contains the name of the method to be invoked
     * prior to actually reading the MBean's attributes. */
    private static final String PREPARE_METHOD_SUFFIX = ".PrepareMethod";

    /** Suffix value for MBean attribute which contains the name of the method to be invoked
     * to collect the 'Raw Metrics' associated with the MBean. */
    private static final String RAW_METRICS_METHOD_SUFFIX = ".RawMetricsMethod";

    private static final String METRIC_NUM_MBEANS           = "Num MBeans Processed";

    /** Name of the MBean attribute which will be used to retrieve the name of the
     * 'ServiceType' for the object being monitored. */
    protected String mServiceTypeAttribute;
    /** Configuration information. */
    protected Properties mConfiguration;

    /** The MBeans which will be monitored. */
    protected List<MonitoredMBean> mMonitoredMBeans;

    /** Factory for CanonicalModels. */
    protected CanonicalFactory mCanonicalFactory;
    /** Keeps track of the number of MBeans that were processed. */
    protected int mNumMBeans;

    /** If one or more MBeans expose 'Raw values' we will keep them here. */
    protected Map<String, Node> mRawValues;

    /** When collecting the mbeans for an iteration we keep track of the start time. */
    protected long mMBeanCollectionTime;

    /**
     * @jmx.managed-attribute
     *
     * @return Returns the serviceTypeAttribute.
     */
    public String getServiceTypeAttribute() {
        return this.mServiceTypeAttribute;
    }

    /**
     * @jmx.managed-attribute
     *
     * @param serviceTypeAttribute The serviceTypeAttribute to set.
     */
    public void setServiceTypeAttribute(String serviceTypeAttribute) {
        this.mServiceTypeAttribute = serviceTypeAttribute;
    }

    /**
     * @jmx.managed-attribute
     *
     * @return Returns the services.
     */
    public Properties getConfiguration() {
        return mConfiguration;
    }

    /**
     * @jmx.managed-attribute
     *
     * @param services The services to set.
     */
    public void setConfiguration(Properties services) {
        this.mConfiguration = services;
    }

    @Override
    protected void startService() throws Exception {
        super.startService();

        parseConfiguration();
        mCanonicalFactory = mDataService.getCanonicalFactory();
    }


    /**
     * Convenience method which will walk the Properties and generate the list of
     * MBeans to monitor and the attributes for each MBean.
     *
     * @throws Exception
     */
    private void parseConfiguration()
        throws Exception
    {
        // The list is rebuilt from scratch on every start, so a restart picks up a changed
        // configuration instead of adding duplicates. Property order is the Properties hash order,
        // so MBeans are not read in file order.
        mMonitoredMBeans = new ArrayList<MonitoredMBean>();
        for (Map.Entry<Object, Object> entry: mConfiguration.entrySet()) {
            String key = (String)entry.getKey();
            if (key.endsWith(MBEAN_SUFFIX)) {
                // A key "Pool.Query" yields the prefix "Pool", which then finds
                // "Pool.PrepareMethod", "Pool.RawMetricsMethod" and the attribute keys
                // "Pool.<attr>".
                String mbean = key.substring(0, key.length() - MBEAN_SUFFIX.length());
                MonitoredMBean monitoredMBean = new MonitoredMBean();
                // A malformed query string throws here and aborts startService.
                monitoredMBean.mQuery = ObjectName.getInstance((String)entry.getValue());
                String prepareMethod = mConfiguration.getProperty(mbean + PREPARE_METHOD_SUFFIX);
                // Blank or whitespace-only method names leave the field null, which later means no
                // call is made.
                if (prepareMethod != null && prepareMethod.trim().length() > 0) {
                    monitoredMBean.mPrepareMethod = prepareMethod.trim();
                }
                String rawMetricsMethod = mConfiguration.getProperty(mbean + RAW_METRICS_METHOD_SUFFIX);
                if (rawMetricsMethod != null && rawMetricsMethod.trim().length() > 0) {
                    monitoredMBean.mRawMetricsMethod = rawMetricsMethod.trim();
                }

                extractAttributes(mbean, monitoredMBean);
                mMonitoredMBeans.add(monitoredMBean);
            }
        }
    }

    /**
     * Convenience method which will extract from the configuration properties the
     * attributes (name and unit) to be monitored for an individual MBean.
     * The generated lists will be stored off in the 'target' MonitoredMBean instance.
     *
     * @param mbeanName Name of the current MBean being processed.
     * @param mbean Hold onto the generated values.
     */
    private void extractAttributes(String mbeanName, MonitoredMBean mbean) {
        // Every key under the prefix other than the three reserved suffixes is an attribute, and
        // its value is a unit name. A blank value stores a null unit.
        mbean.mAttributeUnits = new HashMap<String, Unit>(4);

        String mbeanPrefix = mbeanName + ".";
        List<String> attrNames = new ArrayList<String>();
        for (Map.Entry<Object, Object> entry: mConfiguration.entrySet()) {
            String key = (String)entry.getKey();
            // A prefix that is itself a prefix of another MBean name, such as "A." against
            // "A.B.Query", would also match that MBean's keys, so MBean names must not nest this
            // way.
            if (key.startsWith(mbeanPrefix) &&
                !(key.endsWith(MBEAN_SUFFIX) || key.endsWith(PREPARE_METHOD_SUFFIX)
                    || key.endsWith(RAW_METRICS_METHOD_SUFFIX)))
            {
                String attribute = key.substring(mbeanPrefix.length());
                String unitName = ((String)entry.getValue()).trim();
                Unit unit = unitName.length() > 0 ? Unit.getUnit(unitName) : null;
                mbean.mAttributeUnits.put(attribute, unit);
                attrNames.add(attribute);
            }
        }
        // An MBean with no attribute keys gets an empty array, and addMBeanAttributes then skips
        // it entirely.
        mbean.mAttributeNames = attrNames.toArray(new String[attrNames.size()]);
    }


    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.monitor.AbstractMonitor#monitor()
     */
    @Override
    public synchronized void monitor() {
        TreeDataTransform transform = getTransform();

        // Counters and raw values are reset per run. The method is synchronized because these
        // shared fields are rewritten during the run.
        mNumMBeans = 0;
        mRawValues = new HashMap<String, Node>(4);
        mCdtFactory.pushRootContext(transform);
        for (MonitoredMBean mbean: mMonitoredMBeans) {
            addMBeans(transform, mbean);
        }

        // The summary metrics are pushed only after all MBean nodes, under this monitor's own
        // service context, so the push and pop calls must stay balanced around them.
        mCdtFactory.pushServiceContext(transform, getName(), getServiceName());
        addMetric(transform, METRIC_NUM_MBEANS, mNumMBeans, Unit.COUNT);
        // This assumes mMonitorTime was set at the start of this run by the base class.
        addMetric(transform, "Processing Time", System.currentTimeMillis() - mMonitorTime, Unit.MILLISECOND);
        mCdtFactory.popServiceContext(transform);
        mCdtFactory.popRootContext(transform);

        Node metrics = ((CanonicalDataHolder)transform.getResults()).getNode();
        publish(metrics);

        // Raw observations are published as a separate tree, and only when some MBean returned raw
        // metrics.
        if (!mRawValues.isEmpty()) {
            Node node = mCanonicalFactory.createNode();
            node.getChildren().addAll(mRawValues.values());
            publish(node);
        }
    }

    /**
     * Reads the MBeans of interest via the supplied MonitoredMBean instance and
     * the attributes of interest.  These values will be added to the 'transform'.
     *
     * @param transform
     * @param mbean
     */
    private void addMBeans(TreeDataTransform transform, MonitoredMBean mbean) {
        MBeanServer server = getServer();

        Set<ObjectInstance> instances = server.queryMBeans(mbean.mQuery, null);
        for (ObjectInstance instance: instances) {
            ObjectName instanceName = instance.getObjectName();
            // The counter rises for every matched instance, including those whose attributes later
            // fail to read.
            mNumMBeans++;
            // The time is taken per instance, so every value and raw observation of one MBean
            // shares the same period end.
            mMBeanCollectionTime = System.currentTimeMillis();

            // Prepare must run before the attributes are read. Its failure is only logged, and
            // collection still goes on.
            prepareForCollection(mbean, instanceName);
            addMBeanAttributes(transform, mbean, instanceName);
            collectRawMetrics(mbean, instanceName);
        }
    }

    /**
     * Convenience method which will invoke the 'prepare' method, if one was provided,
     * before reading the MBean's attributes.
     *
     * @param mbean
     * @param mbeanInstance
     */
    private void prepareForCollection(MonitoredMBean mbean, ObjectName mbeanInstance) {
        if (mbean.mPrepareMethod != null) {
            try {
                getServer().invoke(mbeanInstance, mbean.mPrepareMethod, null, null);
            } catch (Exception e) {
                CAT.errorUnexpected("Error invoking MBean's prepare method.", e);
            }
        }
    }

    /**
     * Will read in a single MBean's attributes.
     *
     * @param transform
     * @param mbean
     * @param mbeanInstance
     */
    private void addMBeanAttributes(TreeDataTransform transform, MonitoredMBean mbean, ObjectName mbeanInstance) {
        AttributeList attrList;
        // Returning here skips the ServiceType push, so nothing needs popping.
        if (mbean.mAttributeNames.length == 0) {
            // No attributes to be read.
            return;
        }

        String serviceType;
        try {
            if (mServiceTypeAttribute != null) {
                // A non-String attribute value throws ClassCastException, which is caught and
                // falls back to the unknown service type.
                serviceType = (String)getServer().getAttribute(mbeanInstance, mServiceTypeAttribute);
            } else {
                serviceType = getServer().getMBeanInfo(mbeanInstance).getClassName();
            }
        } catch (Exception e) {
            CAT.errorUnexpected("Unable to determine service type: " + e, e);
            serviceType = SERVICE_TYPE_UNKNOWN;
        }
        // This pushes four levels (ServiceType, type, Service, name) plus Attributes. Every exit
        // path must pop exactly what was pushed, as the failure branch below does with its two
        // pops.
        transform.pushNode("ServiceType");
        transform.pushNode(serviceType);

        try {
            attrList = getServer().getAttributes(mbeanInstance, mbean.mAttributeNames);
        } catch (Exception e) {
            CAT.errorUnexpected("Error reading MBean attributes.", e);
            // pop ServiceType nodes
            transform.popNode();
            transform.popNode();

            return;
        }

        transform.pushNode("Service");
        transform.pushNode(mbeanInstance.getCanonicalName());

        transform.pushNode("Attributes");
        for (Object o: attrList) {
            Attribute attr = (Attribute)o;
            transform.pushNode(attr.getName());

            // Keep any value of type Number but MetricSummary instances which have a 0 count should be ignored.
            Object attrVal = attr.getValue();
            // Numbers go in as a double. Other objects are passed as-is, with 0.0 as the numeric
            // value, and MetricSummary values with a count of 0 are dropped.
            if (attrVal instanceof Number) {
                transform.processValue(
                    mbean.mAttributeUnits.get(attr.getName()),
                    getMonitorPeriod() * 1000L,
                    mMBeanCollectionTime,
                    ((Number)attrVal).doubleValue(),
                    null);
            }
            else if (!(attrVal instanceof MetricSummary) || 0 < ((MetricSummary)attrVal).getCount())
            {
                transform.processValue(
                    mbean.mAttributeUnits.get(attr.getName()),
                    getMonitorPeriod() * 1000L,
                    mMBeanCollectionTime,
                    0.0,
                    attrVal);
            }
            // This pop runs for every attribute, even a skipped one, to match the pushNode above.
            transform.popNode();
        }
        transform.popNode();

        transform.popNode();    // MBean name
        transform.popNode();    // Service
        transform.popNode();    // ServiceType nodes
        transform.popNode();
    }

    /**
     * Will collect the raw metrics for the provided MBean and add them to the
     * internal holding area for later processing.
     * @param mbean
     * @param mbeanInstance
     */
    @SuppressWarnings("unchecked")
    private void collectRawMetrics(MonitoredMBean mbean, ObjectName mbeanInstance) {
        Map<ObservationKey, Object> metrics = null;
        if (mbean.mRawMetricsMethod != null) {
            try {
                // The invoked method must return a Map keyed by ObservationKey. Any other type
                // fails the cast and is logged as an error.
                metrics = (Map<ObservationKey, Object>)getServer().invoke(mbeanInstance, mbean.mRawMetricsMethod, null, null);
            } catch (Exception e) {
                CAT.errorUnexpected("Error collecting the raw metrics.", e);
            }
        }

        if (metrics != null) {
            for (Map.Entry<ObservationKey, Object> entry: metrics.entrySet()) {
                // Create or locate exists node.
                Node node = getNodeForObject(entry.getKey().getTopologyObjectID());
                // Add the observations to that node.
                addObservation(node, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * This groups observations by topology object ID, creating one node per ID per run, so two
     * MBeans reporting the same ID share a node.
     */
    private Node getNodeForObject(String uniqueID) {
        Node node = mRawValues.get(uniqueID);
        if (node == null) {
            node = mCanonicalFactory.createNode();
            node.setTopologyObject(mTopologyService.getObject(uniqueID));
            mRawValues.put(uniqueID, node);
        }

        return node;
    }


    /**
     * Convenience method for creating an observation.
     *
     * @param node Container for the observation.
     * @param obsKey Descriptive information.
     * @param value Values being observed.
     */
    private void addObservation(Node node, ObservationKey obsKey, Object value) {
        ObservedValue val = mCanonicalFactory.createObservedValue();
        val.setSampledPeriod(getMonitorPeriod() * 1000L);
        val.setPeriodEnd(mMBeanCollectionTime);
        // The period covers the monitor period before collection. For example, an end of 100000
        // with a period of 60 s gives a start of 40000.
        val.setPeriodStart(mMBeanCollectionTime - val.getSampledPeriod());
        val.setValue(value);

        Observation obs = mCanonicalFactory.createObservation();
        obs.setObservationKey(obsKey);
        obs.setValue(val);

        node.getObservations().add(obs);
    }

    /**
     * This is per-query configuration built by parseConfiguration. The attribute names and units
     * come from the same keys, so they stay in step.
     */
    private static class MonitoredMBean {
        ObjectName mQuery;
        String[] mAttributeNames;
        Map<String, Unit> mAttributeUnits;
        String mPrepareMethod;
        String mRawMetricsMethod;
    }
}
