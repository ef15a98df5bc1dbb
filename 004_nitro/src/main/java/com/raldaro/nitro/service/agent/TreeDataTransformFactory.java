package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.MetricValueFactory;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates node data transformers for agents.
 */
public class TreeDataTransformFactory extends AbstractNitrogenService
        implements TreeDataTransformFactoryMBean {

    private static final LogCategory CAT = LogCategory.getInstance(TreeDataTransformFactory.class);

    private static final File CDT_BASE_DIR =
            ServerHome.getFile("state//cartridge.exploded");

    private static final char CDT_ID_PATH_SEPARATOR = '/';

    private static final boolean sCdtDumpEnabled = Debug.DEBUG;

    private static final boolean sDumpAllCdts = System.getProperty("quest.debug.cdtinput") != null;

    private final List<WeakReference<CdtStats>> mCdtStats = new ArrayList<>();

    private final CanonicalFactory mCanonicalFactory;

    private final TopologyServiceMBean mTopologyServiceInstance;

    private final QueryServiceMBean mQueryServiceInstance;

    private final ScriptingServiceMBean mScriptingService;

    private final MetricValueFactoryImpl mMetricValueFactory;

    private int[] mDiagnosticAgentIds = null;

    private ConcurrentHashMap<TreeDataTransform.Consumer, Boolean> mCdtDataConsumers =
            new ConcurrentHashMap<>(4);

    private String[] mCdtIdExclusionPrefixes;

    private String[] mCdtIdExclusionSuffixes;

    private String[] mAdapterNameExclusionPrefixes;

    private String[] mAdapterNameExclusionSuffixes;

    public TreeDataTransformFactory(
            CanonicalFactoryService canonicalFactoryService,
            TopologyServiceMBean topologyService,
            QueryServiceMBean queryService,
            ScriptingServiceMBean scriptingService) {
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
        mTopologyServiceInstance = topologyService;
        mQueryServiceInstance = queryService;
        mScriptingService = scriptingService;

        mMetricValueFactory = new MetricValueFactoryImpl(mCanonicalFactory);
    }

    @Override
    public TreeDataTransform.Config createTransform(String configFileName) {
        return createTransform(configFileName, "unknown");
    }

    @Override
    public void addCdtDataSubscriber(TreeDataTransform.Consumer subscriber) {
        mCdtDataConsumers.put(subscriber, Boolean.TRUE);
    }

    @Override
    public void removeCdtDataSubscriber(TreeDataTransform.Consumer subscriber) {
        mCdtDataConsumers.remove(subscriber);
    }

    @Override
    public TreeDataTransform.Config createTransform(String configFileName, String agentAdapterName) {
        if (agentAdapterName == null) {
            throw new IllegalArgumentException("Null agent adapter name");
        }

        TopologyAdapterConfig parser = new TopologyAdapterConfig();
        TopologyAdapter.ActionHolder transformActions = parser.parse(configFileName);

        if (parser.getParseExceptions().size() > 0) {
            throw new IllegalArgumentException(
                    "Transform config parsing failed ("
                            + parser.getParseExceptions().size()
                            + " errors).");
        }

        // Globally unique identifier of CDT comprising adapter name and
        // relative CDT config file path. This is not strictly precise as the CDT
        // can be included from other elements and such, but should be enough
        // for uniquely identifying the CDT.
        String cdtSystemId = getSystemCdtId(configFileName, agentAdapterName);

        CdtStats stats = new CdtStats(cdtSystemId);

        synchronized (mCdtStats) {
            retrieveCdtStats();
            mCdtStats.add(new WeakReference(stats));
        }
        TreeDataTransform.Config transform;

        boolean excluded = false;

        // Check CDT id against exclusion prefix list.
        for (String prefix : mCdtIdExclusionPrefixes) {
            if (cdtSystemId.startsWith(prefix)) {
                excluded = true;
                break;
            }
        }

        // Check CDT id against exclusion suffix list.
        if (!excluded) {
            for (String suffix : mCdtIdExclusionSuffixes) {
                if (cdtSystemId.endsWith(suffix)) {
                    excluded = true;
                    break;
                }
            }
        }

        // Check CDT adapter identifier against exclusion prefix list.
        if (!excluded) {
            for (String prefix : mAdapterNameExclusionPrefixes) {
                if (agentAdapterName.startsWith(prefix)) {
                    excluded = true;
                    break;
                }
            }
        }
        // Check CDT adapter identifier against exclusion suffix list.
        if (!excluded) {
            for (String suffix : mAdapterNameExclusionSuffixes) {
                if (agentAdapterName.endsWith(suffix)) {
                    excluded = true;
                    break;
                }
            }
        }

        if (excluded) {
            transform =
                    new TopologyAdapter.ConfigImpl(
                            mCanonicalFactory,
                            mQueryServiceInstance,
                            mTopologyServiceInstance,
                            mScriptingService,
                            transformActions,
                            cdtSystemId,
                            stats);
        } else {
            TopologyAdapter.ConfigImpl config =
                    new TopologyAdapter.ConfigImpl(
                            mCanonicalFactory,
                            mQueryServiceInstance,
                            mTopologyServiceInstance,
                            mScriptingService,
                            transformActions,
                            cdtSystemId,
                            stats);

            String[] strs = cdtSystemId.split("::", 2);

            if (strs.length != 2) {
                CAT.debug("Strange cdtSystemId found: " + cdtSystemId);
                strs = cdtSystemId.split(":", 2);
            }

            String relPath = strs[1];
            String adapterName = strs[0];

            transform = new TransformConfigWrapper(config, relPath, adapterName);
        }

        if (sCdtDumpEnabled) {
            return new DiagnosticCdtConfig(transform, cdtSystemId);
        }

        return transform;
    }

    @Override
    public MetricValueFactory getMetricValueFactory(String agentAdapterName) {
        return mMetricValueFactory;
    }

    private class TransformConfigWrapper implements TreeDataTransform.Config {
        String mConfigFileRelPath;
        String mAdapterName;

        TreeDataTransform.Config mTransformConfig;

        public TransformConfigWrapper(
                TreeDataTransform.Config config, String configFileRelPath, String adapterName) {
            mConfigFileRelPath = configFileRelPath;
            mAdapterName = adapterName;
            mTransformConfig = config;
        }

        @Override
        public TreeDataTransform createProcessor(Map agentInfo, int agentId) {
            ArrayList<TreeDataTransform> cdtProcessors = new ArrayList<>(5);
            for (TreeDataTransform.Consumer c : mCdtDataConsumers.keySet()) {
                TreeDataTransform cdtProc =
                        c.createProcessor(agentInfo, agentId, mConfigFileRelPath, mAdapterName);
                if (cdtProc != null) cdtProcessors.add(cdtProc);
            }
            TreeDataTransform realCdt = mTransformConfig.createProcessor(agentInfo, agentId);
            return new CdtProcessorWrapper(realCdt, cdtProcessors);
        }
    }

    private class CdtProcessorWrapper implements TreeDataTransform {
        TreeDataTransform mCdt;
        List<TreeDataTransform> mCdtProcessors;

        public CdtProcessorWrapper(
                TreeDataTransform cdt, List<TreeDataTransform> cdtProcessors) {
            mCdt = cdt;
            mCdtProcessors = cdtProcessors;
        }

        @Override
        public DataHolder getResults() {
            DataHolder result = mCdt.getResults();
            for (TreeDataTransform cdt : mCdtProcessors) cdt.getResults();
            return result;
        }

        @Override
        public void popNode() {
            mCdt.popNode();
            for (TreeDataTransform cdt : mCdtProcessors) cdt.popNode();
        }

        @Override
        public void processValue(
                Unit unit,
                long sampleRateMillis,
                long timestamp,
                double value,
                Object nonScalarValue) {
            mCdt.processValue(unit, sampleRateMillis, timestamp, value, nonScalarValue);
            for (TreeDataTransform cdt : mCdtProcessors)
                cdt.processValue(unit, sampleRateMillis, timestamp, value, nonScalarValue);
        }

        @Override
        public void pushNode(String name) {
            mCdt.pushNode(name);
            for (TreeDataTransform cdt : mCdtProcessors) cdt.pushNode(name);
        }
    }

    /**
     * Builds the system-wide id of a CDT from the adapter name and the CDT config path. Paths
     * under the CDTs root folder are made relative to it and normalized to always contain '/'
     * for all path segment separators.
     *
     * @param configFileName the path to the CDT config file
     * @param agentAdapterName the name of the agent adapter
     * @return system-wide unique id for the CDT
     */
    private static String getSystemCdtId(String configFileName, String agentAdapterName) {
        File configFile = new File(configFileName);

        if (configFile.isAbsolute()) {
            try {
                String filePath = configFile.getCanonicalPath();
                String basePath = CDT_BASE_DIR.getCanonicalPath();

                if (filePath.startsWith(basePath)) {
                    filePath = filePath.substring(basePath.length() + 1);
                    filePath = filePath.replace(File.separatorChar, CDT_ID_PATH_SEPARATOR);

                    return agentAdapterName + "::" + filePath;
                }
            } catch (IOException ex) {
                CAT.ignoreException(
                        "Could not get canonical CDT config path. "
                                + "Will use the provided file path: "
                                + configFileName,
                        ex);
            }
        }

        return agentAdapterName + ":" + configFileName;
    }

    @Override
    public List<CdtStats> retrieveCdtStats() {
        List<CdtStats> res;

        synchronized (mCdtStats) {
            res = new ArrayList<>(mCdtStats.size());

            Iterator<WeakReference<CdtStats>> it = mCdtStats.iterator();

            while (it.hasNext()) {
                WeakReference<CdtStats> ref = it.next();

                CdtStats stats = ref.get();

                if (stats == null) {
                    // The reference has been GC'ed.
                    it.remove();

                    continue;
                }

                res.add(stats);
            }
        }

        return res;
    }

    @Override
    public int[] getDiagnosticAgentIds() {
        return mDiagnosticAgentIds;
    }

    @Override
    public void requestCdtDiagnosticsForAgentIds(int[] agentIds) {
        mDiagnosticAgentIds = agentIds;
    }

    /**
     * Wrapper for the &quot;real&quot; CDT config implementation intended for diagnostic purposes.
     */
    private class DiagnosticCdtConfig implements TreeDataTransform.Config {

        private final TreeDataTransform.Config mTransformConfig;

        private final String mCdtSystemId;

        public DiagnosticCdtConfig(
                TreeDataTransform.Config transformConfig, String cdtSystemId) {
            mTransformConfig = transformConfig;
            mCdtSystemId = cdtSystemId;
        }

        @Override
        public TreeDataTransform createProcessor(Map agentInfo, int agentId) {
            TreeDataTransform transform = mTransformConfig.createProcessor(agentInfo, agentId);

            int[] ids = getDiagnosticAgentIds();

            if (sDumpAllCdts || (ids != null && Arrays.binarySearch(ids, agentId) >= 0)) {
                return CDTDebugUtil.createDiagnosticDumper(
                        transform, agentInfo, agentId, mCdtSystemId);
            }

            return transform;
        }
    }

    @Override
    public String[] getCdtIdExclusionPrefixes() {
        return mCdtIdExclusionPrefixes;
    }

    @Override
    public void setCdtIdExclusionPrefixes(String[] exclusionPrefixes) {
        mCdtIdExclusionPrefixes = exclusionPrefixes;
    }

    @Override
    public String[] getCdtIdExclusionSuffixes() {
        return mCdtIdExclusionSuffixes;
    }

    @Override
    public void setCdtIdExclusionSuffixes(String[] exclusionSuffixes) {
        mCdtIdExclusionSuffixes = exclusionSuffixes;
    }

    @Override
    public String[] getAdapterNameExclusionPrefixes() {
        return mAdapterNameExclusionPrefixes;
    }

    @Override
    public void setAdapterNameExclusionPrefixes(String[] exclusionPrefixes) {
        mAdapterNameExclusionPrefixes = exclusionPrefixes;
    }

    @Override
    public String[] getAdapterNameExclusionSuffixes() {
        return mAdapterNameExclusionSuffixes;
    }

    @Override
    public void setAdapterNameExclusionSuffixes(String[] exclusionSuffixes) {
        mAdapterNameExclusionSuffixes = exclusionSuffixes;
    }

}
