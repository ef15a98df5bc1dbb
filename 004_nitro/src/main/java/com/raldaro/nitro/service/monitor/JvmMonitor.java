package com.raldaro.nitro.service.monitor;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.regexp.Regexp;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;

import java.io.StringReader;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The JvmMonitor gathers per-jvm metrics from the {@link ManagementFactory} and publishes them to the
 * {@link com.raldaro.nitro.service.data.DataService}.
 */
public class JvmMonitor extends AbstractMonitor implements JvmMonitorMBean, Debug {
    private static final LogCategory CAT = LogCategory.getInstance(JvmMonitor.class);

    /**
     * The number of ms in a second.
     */
    private static final int MS_IN_SECOND = 1000;

    /**
     * The string to use for the root node of the JVM metrics.
     */
    private static final String NODE_JVM_ROOT = "JvmMonitor";

    /**
     * The lock object used to synchronize access to the configuration timestamps and the sample tree.
     */
    private final Object mConfigLock = new Object();

    /**
     * The currently loaded configuration for the monitor.
     */
    private JvmMonitorConfig mConfig;

    /**
     * The timestamp of when the configuration was most recently set. The initial value of {@code -1} differs from the
     * update timestamp so that the sampling tree is created on the first run. This is checked against the configuration
     * update timestamp to know if the sampling tree is out of date with respect to the configuration.
     */
    private long mConfigSetTimestamp = -1;

    /**
     * The timestamp of when the sampling tree was last created. A value of {@code 0} means that the sampling tree has
     * not been created yet. This is checked against the configuration timestamp to know if the sampling tree is out of
     * date with respect to the configuration.
     */
    private long mConfigUpdateTimestamp = 0;

    /**
     * The root node of the SampleNode tree.
     */
    private Node mSampleTreeRoot;

    /**
     * Sets the configuration for the monitor.
     *
     * @param configText     The configuration, in {@link Config} format.
     * @throws InvalidConfigException thrown if the configuration is invalid for any reason.
     */
    public void setConfig(String configText) throws InvalidConfigException {
        // The timestamp and mConfig are written together under the lock, so a run always
        // rebuilds the tree from the config that matches the timestamp it marks as applied.
        Config config = new Config("JvmMonitorConfig", new StringReader(configText), System.currentTimeMillis());
        // InvalidConfigException can be thrown here if the config is bad.
        JvmMonitorConfig newConfig = new JvmMonitorConfig(config);
        synchronized (mConfigLock) {
            // We set the config set timestamp to the current time to make sure that 
            // it is different than the config update timestamp. That's the only way 
            // to know that the captured nodes were out of date with the new config.
            mConfigSetTimestamp = System.currentTimeMillis();
            mConfig = newConfig;
        }
    }

    @Override
    public void monitor() {
        long ts = 0;
        if (DEBUG && DEBUG_LEVEL >= 2) {
            ts = System.nanoTime();
        }     
        TreeDataTransform transform = getTransform();
        boolean emitExtraInfo = false;
        Node root;
        synchronized (mConfigLock) {
            // The two timestamps are equal only once the tree has been rebuilt for the latest
            // setConfig call. The starting values of -1 and 0 make the first run always build the
            // tree.
            if (mConfigSetTimestamp == mConfigUpdateTimestamp) {
                // Nothing to do. The config and sample tree are the same.
                root = mSampleTreeRoot;
            } else {
                // They are out of date. Recreate!
                mConfigUpdateTimestamp = mConfigSetTimestamp;
                // Node constructors read mConfig, so building the tree before any setConfig call
                // fails with a NullPointerException.
                mSampleTreeRoot = createSampleNodes();
                root = mSampleTreeRoot;
                // The config changed, so we should emit some relevant info.
                emitExtraInfo = true;
            }
        }
        // The root context has to be pushed before processing and popped before the results are
        // taken, so that every node path is rooted correctly.
        mCdtFactory.pushRootContext(transform);
        process(transform, root);
        // The JVM vendor, name and version are emitted only on the run right after the tree is
        // rebuilt, not on every run.
        if (emitExtraInfo) {
            //add in any extra info that should be displayed when the configuration changes
            pushJVMInfo(transform);
        }
        mCdtFactory.popRootContext(transform);
        publish(transform.getResults());
        
        if (DEBUG && DEBUG_LEVEL >= 2) {
            CAT.debug("collection time: " + (System.nanoTime() - ts) + " ns");
        }
    }

    private static void pushJVMInfo(TreeDataTransform transform) {
        long ts = System.currentTimeMillis();
        RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
        transform.pushNode(NODE_JVM_ROOT);
        {
            transform.pushNode("JvmInfo");
            {
                transform.pushNode("vendor");
                // These are informational string values sent with a period and a value of zero,
                // and Unit.COUNT is used only as a placeholder type.
                transform.processValue(Unit.COUNT, 0, ts, 0, rt.getVmVendor());
                transform.popNode();
                
                transform.pushNode("name");
                transform.processValue(Unit.COUNT, 0, ts, 0, rt.getVmName());
                transform.popNode();
                
                transform.pushNode("versionString");
                transform.processValue(Unit.COUNT, 0, ts, 0, rt.getVmVersion());
                transform.popNode();
            }
            transform.popNode();
        }
        transform.popNode();
    }

    /**
     * The recursive method for traversing the Sample tree, collecting the values, and emitting them through the
     * {@link TreeDataTransform}
     */
    private void process(TreeDataTransform op, Node node) {
        op.pushNode(node.getName());
        {
            // A memory pool source refreshes its MemoryUsage snapshot here, before its children
            // are sampled, so all children of the same pool read one consistent snapshot.
            if (node instanceof SampleSourceNode) {
                ((SampleSourceNode) node).update();
            }

            for (Node child : node.getChildren()) {
                process(op, child);
            }

            if (node instanceof SampleNode) {
                SampleNode sample = (SampleNode) node;
                // Each sample carries the period converted to milliseconds and the start time of
                // the current run.
                op.processValue(sample.getUnit(), (getMonitorPeriod() * MS_IN_SECOND), mMonitorTime, sample.sample(), null);
            }
        }
        op.popNode();
    }

    /**
     * Creates the tree under which we can harvest metrics. By creating a set of nodes for each piece of data that we
     * might want to export as a metric, we create a conceptual anchor for a get method via reflection. Each MBean object
     * that we want to harvest data from gets added as a parent. Then for each metric method, we add a child that will
     * use the parent object to get the data.
     *
     * @return the root node of the sample tree.
     */
    private Node createSampleNodes() {
        Node root = new Node(null, NODE_JVM_ROOT);
        {
            List<MemoryPoolMXBean> memPools = ManagementFactory.getMemoryPoolMXBeans();
            Node memPoolsNode = new Node(root, "MemoryPoolMXBean");
            // Each pool gets one source node, and its numeric getters come from MemoryUsage, such
            // as Used and Max, rather than from the pool bean itself.
            for (MemoryPoolMXBean bean : memPools) {
                MemoryPoolSourceNode src = new MemoryPoolSourceNode(memPoolsNode, bean);

                createMethodSampleNodes(src, MemoryUsage.class);
            }
        }
        {
            List<GarbageCollectorMXBean> gcMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
            Node gcNode = new Node(root, "GarbageCollectorMXBean");
            for (GarbageCollectorMXBean bean : gcMXBeans) {
                StaticSourceNode clSrcNode = new StaticSourceNode(gcNode, bean.getName(), bean);
                createMethodSampleNodes(clSrcNode, GarbageCollectorMXBean.class);
            }
        }
        {
            ClassLoadingMXBean clMXBean = ManagementFactory.getClassLoadingMXBean();
            StaticSourceNode clSrcNode = new StaticSourceNode(root, "ClassLoadingMXBean", clMXBean);

            createMethodSampleNodes(clSrcNode, ClassLoadingMXBean.class);
        }
        {
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            StaticSourceNode thrSrcNode = new StaticSourceNode(root, "ThreadMXBean", threadMXBean);
            try {
                // The thread bean exposes only ThreadCount instead of every numeric getter.
                new MethodSampleNode(thrSrcNode, "ThreadCount", ThreadMXBean.class.getDeclaredMethod("getThreadCount", (Class[]) null));
            } catch (NoSuchMethodException ex) {
                CAT.errorUnexpected("Unable to find getThreadCount() method", ex);
            }
        }
        {
            StaticSourceNode rtSrcNode = new StaticSourceNode(root, "RuntimeMemory", Runtime.getRuntime());
            try {
                new MethodSampleNode(rtSrcNode, "FreeMemory", Runtime.class.getDeclaredMethod("freeMemory", (Class[]) null));
            } catch (NoSuchMethodException ex) {
                CAT.errorUnexpected("Unable to find freeMemory() method", ex);
            }

            try {
                new MethodSampleNode(rtSrcNode, "TotalMemory", Runtime.class.getDeclaredMethod("totalMemory", (Class[]) null));
            } catch (NoSuchMethodException ex) {
                CAT.errorUnexpected("Unable to find totalMemory() method", ex);
            }

            try {
                new MethodSampleNode(rtSrcNode, "MaxMemory", Runtime.class.getDeclaredMethod("maxMemory", (Class[]) null));
            } catch (NoSuchMethodException ex) {
                CAT.errorUnexpected("Unable to find maxMemory() method", ex);
            }
        }
        return root;
    }

    private void createMethodSampleNodes(SampleSourceNode source, Class clazz) {
        /*
        * For each get* method, as long as we can reliably get a Number when we invoke the method on the source of this
        * node, we will add a method collection node. This approach bypasses a ton of issues with getting into extremely
        * heavy-weight objects like GarbageCollectorMXBean, but still fully exploits the native data exposed by the Java
        * JMX API.
        */
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            // Only getters that take no arguments can be invoked reflectively without input.
            if (method.getParameterTypes().length > 0) {
                continue;
            }
            String name = method.getName();
            if (name.startsWith("get")) {
                // The "get" prefix is dropped from the metric name, so getUsed becomes "Used".
                name = name.substring(3);
                /*
                * make sure we can get numbers from this guy - that's the only type of data I want to export right now.
                */
                try {
                    // The source is refreshed first so that a memory pool node has a non-null
                    // MemoryUsage to probe.
                    source.update();
                    Object val = method.invoke(source.getSource(), (Object[]) null);
                    // A getter is kept only if this single probe returns a Number. A null or
                    // non-numeric result drops it for good, until the tree is rebuilt.
                    if (Number.class.isInstance(val)) {
                        /*
                        * now that it works with this one, it's always safe to add the same thing without checking the value
                        * this time because the class of the GarbageCollectorMXBean is utterly consistent.
                        */
                        new MethodSampleNode(source, name, method);
                    }
                } catch (Exception ex) {
                    // A getter that throws is logged and skipped, and the rest of the tree is
                    // still built.
                    CAT.errorUnexpected("Unable to create method-based JVM metric: " + ex, ex);
                }
            }
        }
    }

    private class Node {
        private final List<Node> mChildren = new ArrayList<Node>();
        private final String mName;
        private final String mPath;

        protected Node(Node parent, String name) {
            mName = name;
            if (parent != null) {
                // The path is built from names joined with slashes, for example
                // "JvmMonitor/ClassLoadingMXBean/LoadedClassCount", and it is what the config
                // patterns are matched against.
                mPath = parent.getPath() + "/" + mName;
                // A node joins its parent only if the IncludedMetrics config matches its full
                // path. An excluded node still gets built, but it is unreachable, and so is
                // everything created under it.
                if (mConfig.isIncluded(mPath)) {
                    parent.addChild(this);
                }
            } else {
                mPath = name;
            }
        }

        public String getName() {
            return mName;
        }

        public String getPath() {
            return mPath;
        }

        void addChild(Node node) {
            mChildren.add(node);
        }

        public List<Node> getChildren() {
            return mChildren;
        }
    }

    private abstract class SampleNode extends Node {
        private final Unit mUnit;

        protected SampleNode(Node parent, String name) {
            super(parent, name);
            // The unit is resolved once, when the node is built, so changes to Units take effect
            // only after a rebuild.
            mUnit = mConfig.getUnit(getPath());
        }

        public Unit getUnit() {
            return mUnit;
        }

        public abstract double sample();
    }

    private abstract class SampleSourceNode extends Node {
        protected SampleSourceNode(Node parent, String name) {
            super(parent, name);
        }

        public abstract void update();

        protected abstract Object getSource();
    }

    private class StaticSourceNode extends SampleSourceNode {
        private final Object mSource;

        protected StaticSourceNode(Node parent, String name, Object source) {
            super(parent, name);
            mSource = source;
        }

        @Override
        public void update() {
            // no-op. there is no need to have dynamic sample source because 
            // it isn't meant to hold volatile data, but rather to hold a common source
            // for method-based data.
        }

        @Override
        protected Object getSource() {
            return mSource;
        }
    }

    private class MemoryPoolSourceNode extends SampleSourceNode {
        private final MemoryPoolMXBean mMBean;
        private MemoryUsage mSource;


        protected MemoryPoolSourceNode(Node parent, MemoryPoolMXBean mbean) {
            super(parent, mbean.getName());
            mMBean = mbean;
        }

        @Override
        public void update() {
            mSource = mMBean.getUsage();
        }


        @Override
        protected Object getSource() {
            return mSource;
        }
    }

    private class MethodSampleNode extends SampleNode {
        private final SampleSourceNode mSource;
        private final Method mMethod;


        public MethodSampleNode(SampleSourceNode parent, String name, Method metric) {
            super(parent, name);
            mMethod = metric;
            mSource = parent;
        }

        @Override
        public double sample() {
            try {
                Object value = mMethod.invoke(mSource.getSource(), (Object[]) null);
                return ((Number) value).doubleValue();
            } catch (Exception ex) {
                CAT.errorUnexpected("Failed to get JVM metric: " + mMethod, ex);
                // A failed read is logged and reported as 0, so the metric still gets a value
                // instead of aborting the traversal.
                return 0;
            }
        }
    }

    private static final class JvmMonitorConfig extends AbstractConfigWrapper {
        JvmMonitorConfig(Config config) {
            super(config);
        }

        @Override
        protected void validate() throws InvalidValueException {
            validateIsMap("IncludedMetrics", Regexp.class, Boolean.class);
            validateIsMap("Units", Regexp.class, String.class);
            super.validate();
        }

        boolean isIncluded(String metricPath) {
            Object val = mConfig.getMappedValueByKey("IncludedMetrics", metricPath);
            // A path is included only if a pattern matches it and maps to true. Paths with no
            // match are excluded.
            return val != null && ((Boolean) val).booleanValue();
        }

        Unit getUnit(String metricPath) {
            Object val = mConfig.getMappedValueByKey("Units", metricPath);
            if (val == null) {
                // Paths with no matching unit default to COUNT.
                return Unit.COUNT;
            }
            return Unit.getUnit((String) val);
        }
    }
}
