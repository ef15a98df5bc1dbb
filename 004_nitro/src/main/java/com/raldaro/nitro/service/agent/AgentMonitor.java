/*
 * Gathers agent statistics from the agent manager and licensing data, then publishes them as one
 * metric tree each time monitor runs. Agent counts and host CPU figures are gathered only on the
 * active manager instance; licenses and CDT statistics are reported on every run.
 * collectAgentStats fills two maps that are local to the run, and reportStats turns them into
 * nested nodes under AgentFramework. The three setters must run before monitor, which uses their
 * values without null checks.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.StateAwareAgent;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.licensing.LicensingServiceMBean;
import com.raldaro.nitro.service.monitor.AbstractMonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Monitors the Agent Manager.
 */
public class AgentMonitor extends AbstractMonitor implements AgentMonitorMBean {
	private static final String NODE_AGENT_FRAMEWORK = "AgentFramework";
	private static final String NODE_AGENT_TYPES = "AgentTypes";
	private static final String NODE_AGENT_TYPE_LICENSES = "AgentTypeLicenses";
	private static final String NODE_CDT_STATS = "CdtStats";
	private static final String NODE_HOST_STATS = "MonitoredHosts";
	private static final String METRIC_NUM_CONNECTED = "ConnectedAgents";
	private static final String METRIC_NUM_RUNNING = "RunningAgents";
	private static final String METRIC_NUM_INSTANCES = "KnownInstances";
	private static final String METRIC_NUM_CPUS = "CpuCount";
	/**
	 * Fixed order in which the four counters are written under each agent group node.
	 */
	private static final String sAllMetricNames[] = new String[] { METRIC_NUM_CONNECTED,
					METRIC_NUM_RUNNING,
					METRIC_NUM_INSTANCES,
					METRIC_NUM_CPUS };
	private AgentManager mAgentManager;
	private TreeDataTransformFactory mMonitoredCdtFactory;
	private LicensingServiceMBean mLicensingService;

	public AgentMonitor() {
		super();
	}

	/**
	 * Specifies the <code>AgentManager</code>.
	 * 
	 * @param agentManager
	 */
	public void setAgentManager(final AgentManager agentManager) {
		mAgentManager = agentManager;
	}

	/**
	 * Specifies the <code>TreeDataTransformFactory</code> of the monitored CDTs.
	 * 
	 * @param cdtFactory The <code>TreeDataTransformFactory</code>.
	 */
	public void setMonitoredCdtFactory(final TreeDataTransformFactory cdtFactory) {
		mMonitoredCdtFactory = cdtFactory;
	}

	/**
	 * Specifies the <code>LicensingService</code>.
	 * 
	 * @param licensingService
	 */
	public void setLicensingService(final LicensingServiceMBean licensingService) {
		mLicensingService = licensingService;
	}

	/**
	 * The maps are created fresh on every run, so no count carries over between runs.
	 */
	@Override
	public void monitor() {
		// map of composite agent type names associated to their respective statistics
		final Map<String, CompositeAgentTypeStats> connectedAgentByType = new HashMap<String, CompositeAgentTypeStats>(4);
		// map of hosts that are running agents associated to the maximum number of CPUs found in any agent running on that host
		final Map<String, AtomicInteger> cpuCountByHost = new HashMap<String, AtomicInteger>(4);

		// On an inactive instance the maps stay empty, so the AgentTypes and MonitoredHosts nodes
		// are still pushed but hold no children.
		if (mAgentManager.isIsActiveInstance()) {
			collectAgentStats(connectedAgentByType, cpuCountByHost);
		}

		final List<CdtStats> cdtStats = mMonitoredCdtFactory.retrieveCdtStats();

		reportStats(cdtStats, connectedAgentByType, cpuCountByHost);
	}

	/**
	 * Groups agents by adapter, type and host, counting instances for every agent and connection,
	 * CPU and running figures only for active agents.
	 */
	private void collectAgentStats(final Map<String, CompositeAgentTypeStats> connectedAgentByType, final Map<String, AtomicInteger> cpuCountByHost) {
		final List<AgentInfo> agentInfo = mAgentManager.queryAllAgentInfo();
		for (final AgentInfo ai : agentInfo) {
			final String adapter = ai.getAdapterInfo().getSimpleName();
			final String agentNamespace = ai.getAgentNamespace();
			final String type = ai.getAgentType();
			final String hostName = ai.getHostName();
			// Agents without a host name appear in no group and in no host entry.
			if (hostName == null) {
				continue;
			}
			// Namespace is not part of the key; the group keeps the namespace of the first agent
			// seen for that key.
			final String key = adapter + type + hostName;
			CompositeAgentTypeStats stats = connectedAgentByType.get(key);
			if (stats == null) {
				stats = new CompositeAgentTypeStats(adapter, type, hostName, agentNamespace);
				connectedAgentByType.put(key, stats);
			}
			// Counted before the active check, so KnownInstances includes inactive agents.
			stats.getStat(METRIC_NUM_INSTANCES).incrementAndGet();

			if (!ai.isActive()) {
				continue;
			}
			stats.getStat(METRIC_NUM_CONNECTED).incrementAndGet();
			// CPU counts are summed within a group. For example, two active agents with 4 and 8
			// CPUs under one key report a CpuCount of 12.
			stats.getStat(METRIC_NUM_CPUS).getAndAdd(ai.getCpuCount());

			if (StateAwareAgent.StateUtil.isRunning(ai.getAgentState())) {
				stats.getStat(METRIC_NUM_RUNNING).incrementAndGet();
			}

			// collect the maximum number of CPUs per host
			AtomicInteger hostCPUCount = cpuCountByHost.get(hostName);
			if (hostCPUCount == null) {
				hostCPUCount = new AtomicInteger(0);
				cpuCountByHost.put(hostName, hostCPUCount);
			}
			// Per host the largest single count is kept, not the sum. The same two agents on one
			// host give a MonitoredHosts CpuCount of 8.
			if (hostCPUCount.get() < ai.getCpuCount()) {
				hostCPUCount.set(ai.getCpuCount());
			}
		}
	}

	/**
	 * Builds the tree strictly by push and pop, so every pushNode needs a matching popNode before
	 * the root context is popped and the results are published.
	 */
	private void reportStats(final List<CdtStats> cdtStats, final Map<String, CompositeAgentTypeStats> connectedAgentByType, final Map<String, AtomicInteger> cpuCountByHost) {
		final TreeDataTransform transform = getTransform();
		mCdtFactory.pushRootContext(transform);

		transform.pushNode(NODE_AGENT_FRAMEWORK);

		LicensingServiceMBean licSvc = mLicensingService;
		final Map<String, Integer> licenses = licSvc.getAgentTypeLicenses();
		// With no license map, the AgentTypeLicenses node is omitted entirely.
		if (licenses != null) {
			transform.pushNode(NODE_AGENT_TYPE_LICENSES);
			for (final Map.Entry<String, Integer> lic : licenses.entrySet()) {
				final String agentType = lic.getKey();
				final int cpuCount = lic.getValue();
				transform.pushNode(agentType);
				addMetric(transform, METRIC_NUM_CPUS, cpuCount, Unit.COUNT);
				transform.popNode();
			}
			transform.popNode();
		}

		transform.pushNode(NODE_AGENT_TYPES);
		// Each group yields the path adapter / namespace / type / host, with the metrics as
		// leaves.
		for (final CompositeAgentTypeStats stats : connectedAgentByType.values()) {
			transform.pushNode(stats.getAdapterName());
			transform.pushNode(stats.getAgentNamespace());
			transform.pushNode(stats.getAgentType());
			transform.pushNode(stats.getHostName());
			// getStat creates missing counters at zero, so every group reports all four metrics. A
			// group of only inactive agents shows ConnectedAgents 0.
			for (final String name : sAllMetricNames) {
				addMetric(transform, name, stats.getStat(name).get(), Unit.COUNT);
			}
			// These four pops undo the four pushes made for this group.
			transform.popNode();
			transform.popNode();
			transform.popNode();
			transform.popNode();
		}
		transform.popNode();

		transform.pushNode(NODE_HOST_STATS);
		for (final Map.Entry<String, AtomicInteger> entry : cpuCountByHost.entrySet()) {
			transform.pushNode(entry.getKey());
			addMetric(transform, METRIC_NUM_CPUS, entry.getValue().get(), Unit.COUNT);
			transform.popNode();
		}
		transform.popNode();

		transform.pushNode(NODE_CDT_STATS);
		for (final CdtStats stats : cdtStats) {
			final CdtStats.Value[] values = stats.harvestStats();
			transform.pushNode(stats.getCdtSystemId());
			for (final CdtStats.Value value : values) {
				addMetric(transform, value.getName(), value.getValue(), value.getUnit());
			}
			transform.popNode();
		}
		transform.popNode();

		// Closes AgentFramework, the node opened first.
		transform.popNode();
		mCdtFactory.popRootContext(transform);
		publish(transform.getResults());
	}

	/**
	 * Mutable per-group counters keyed by metric name, used only within a single monitor run.
	 */
	private static final class CompositeAgentTypeStats {
		private final String mAdapterName;
		private final String mAgentNamespace;
		private final String mAgentType;
		private final String mHostName;
		private final Map<String, AtomicInteger> mStats = new HashMap<String, AtomicInteger>(4);

		private CompositeAgentTypeStats(final String adapterName, final String agentType, final String hostName, final String agentNamespace) {
			mAdapterName = adapterName;
			mAgentType = agentType;
			mHostName = hostName;
			mAgentNamespace = agentNamespace;
		}

		public String getAdapterName() {
			return mAdapterName;
		}
		
		public String getAgentNamespace() {
			return mAgentNamespace;
		}

		public String getAgentType() {
			return mAgentType;
		}

		public String getHostName() {
			return mHostName;
		}

		/**
		 * Creates a counter at zero on first access, so callers can increment without checking
		 * whether it exists.
		 */
		public AtomicInteger getStat(final String name) {
			AtomicInteger stat = mStats.get(name);
			if (stat == null) {
				stat = new AtomicInteger(0);
				mStats.put(name, stat);
			}
			return stat;
		}
	}

}
