/*
 * Periodically turns JMX MBean state into three UI hints: a minimum info refresh interval, a
 * minimum view refresh interval and a browser-performance flag. ui-load-feedback.config defines
 * named pairs of an ObjectName query and a script for each hint. On each monitor run, every script
 * runs against every MBean matching its query, and the largest integer result wins. Per-pair and
 * per-hint values are published as metrics, and the per-hint values are kept in volatile fields
 * that the getters read. loadConfig runs from the constructor and from reloadConfig, and it also
 * sets the monitor period.
 */
package com.raldaro.nitro.service.load;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.util.ServerHome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Estimates temporary and fixed UI load feedback metrics.
 * 
 */
public class UILoadFeedbackService extends AbstractMonitor implements UILoadFeedbackServiceMBean {

	private static final LogCategory CAT = LogCategory.getInstance(UILoadFeedbackService.class);

	private static final String MIN_VIEW_REFRESH = "MinViewRefreshInterval";
	private static final String MIN_INFO_REFRESH = "MinInfoRefreshInterval";
	private static final String MAXIMIZE_BROWSER_PERF = "MaximizeBrowserPerformance";

	private static final List<String> ALL_FUNCTIONS = Arrays.asList(MIN_INFO_REFRESH, MIN_VIEW_REFRESH,
			MAXIMIZE_BROWSER_PERF);

	private ScriptingService mScriptingService;

	/**
	 * Maps each hint name to its parsed query/script pairs. loadConfig replaces the entries one
	 * hint at a time.
	 */
	private final Map<String, Collection<PreProcessedConfig>> mConfig = new HashMap<String, Collection<PreProcessedConfig>>(
			3);

	/**
	 * Defaults returned by the getters until the first monitor run replaces them.
	 */
	private volatile int mMinViewRefresh = 10;
	private volatile int mMinInfoRefresh = 3;
	private volatile int mMaximizePerf = 1;

	public UILoadFeedbackService() {
		loadConfig();
	}

	public void setScriptingService(ScriptingService service) {
		mScriptingService = service;
	}

	public void reloadConfig() {
		loadConfig();
	}

	/**
	 * The config is fully loaded and validated before any entry is replaced. A failed load
	 * therefore throws IllegalStateException and leaves the previous entries and period in place.
	 */
	private void loadConfig() {
		UILoadFeedbackConfig config = UILoadFeedbackConfig.load();

		for (String name : ALL_FUNCTIONS) {
			mConfig.put(name, config.getScripts(name));
		}

		setMonitorPeriod(config.getMonitorPeriod());
	}

	public int getMinViewRefreshSeconds() {
		return mMinViewRefresh;
	}

	public int getMinInfoRefreshSeconds() {
		return mMinInfoRefresh;
	}

	public boolean getMaximizeBrowserPerformance() {
		return mMaximizePerf > 0;
	}

	public void monitor() {
		TreeDataTransform transform = getTransform();
		// The root and service contexts are pushed before metrics are added and popped in reverse
		// order. Results are published only after both pops.
		mCdtFactory.pushRootContext(transform);
		mCdtFactory.pushServiceContext(transform, getName(), getServiceName());

		mMinInfoRefresh = process(MIN_INFO_REFRESH, transform, Unit.SECOND);
		mMinViewRefresh = process(MIN_VIEW_REFRESH, transform, Unit.SECOND);
		mMaximizePerf = process(MAXIMIZE_BROWSER_PERF, transform, Unit.COUNT);

		mCdtFactory.popServiceContext(transform);
		mCdtFactory.popRootContext(transform);
		publish(transform.getResults());
	}

	/**
	 * Publishes each pair's value as <hint>_<name>, and the hint's value as the largest of them.
	 * Because the maximum starts at 0, negative results and a hint with no pairs both give 0;
	 * pairs returning 5 and 12 give 12.
	 */
	private int process(String functionName, TreeDataTransform transform, Unit unit) {
		Collection<PreProcessedConfig> cfgs = mConfig.get(functionName);

		int totalVal = 0;

		for (PreProcessedConfig cfg : cfgs) {
			int val = evaluate(cfg);

			addMetric(transform, functionName + "_" + cfg.getScriptName(), val, unit);
			totalVal = Math.max(totalVal, val);
		}

		addMetric(transform, functionName, totalVal, unit);

		return totalVal;
	}

	/**
	 * Takes the maximum over every MBean matching the query; no match gives 0. An exception is
	 * logged, and the maximum reached so far is returned.
	 */
	private int evaluate(PreProcessedConfig cfg) {
		int val = 0;
		try {
			MBeanServer srv = getServer();
			Set<ObjectName> names = srv.queryNames(cfg.getQuery(), null);
			for (ObjectName name : names) {
				Object mbean = JmxHelper.getMBeanImpl(srv, name);

				val = Math.max(val, evaluate(cfg, mbean));
			}
		} catch (Exception ex) {
			CAT.errorUnexpected("Load estimation formula evaluation failed: " + cfg.getScriptName(), ex);
		}
		return val;
	}

	/**
	 * The script receives the MBean implementation as its only argument. Numbers are clamped to
	 * the int range and truncated, so 2.9 gives 2 and -1.5 gives -1, and NaN gives 0. true gives 1
	 * and false gives 0. Any other result, a null result, or a failure gives 0; a failure includes
	 * an unset scripting service.
	 */
	private int evaluate(PreProcessedConfig cfg, Object mbean) {
		try {
			Object res = mScriptingService.runRemoteScript(cfg.getScript(), new Object[] { mbean });

			if (res instanceof Number) {
				double val = ((Number) res).doubleValue();
				if (Double.isNaN(val)) {
					return 0;
				}

				if (val > Integer.MAX_VALUE) {
					return Integer.MAX_VALUE;
				}
				if (val < Integer.MIN_VALUE) {
					return Integer.MIN_VALUE;
				}
				return (int) val;
			}

			if (res instanceof Boolean) {
				return ((Boolean) res).booleanValue() ? 1 : 0;
			}
		} catch (Exception ex) {
			CAT.errorUnexpected("Load estimation formula evaluation failed: " + cfg.getScriptName(), ex);
		}

		return 0;
	}

	private static final class PreProcessedConfig {

		private final String mScriptName;
		private final ObjectName mQuery;
		private final String mScript;

		private PreProcessedConfig(String scriptName, ObjectName query, String script) {
			mScriptName = scriptName;
			mQuery = query;
			mScript = script;
		}

		public String getScriptName() {
			return mScriptName;
		}

		public ObjectName getQuery() {
			return mQuery;
		}

		public String getScript() {
			return mScript;
		}
	}

	/**
	 * Typed view of ui-load-feedback.config: MonitorPeriod plus, for each hint, the keys
	 * <hint>.Query.<name> and <hint>.Script.<name>. For example, MinViewRefreshInterval.Query.grid
	 * and MinViewRefreshInterval.Script.grid form the pair named grid.
	 */
	private static final class UILoadFeedbackConfig extends AbstractConfigWrapper {

		private static final String QUERY_SUFFIX = ".Query.";
		private static final String SCRIPT_SUFFIX = ".Script.";

		static UILoadFeedbackConfig load() {
			try {
				Config config = new Config("UILoadFeedback", ServerHome.getConfigFile("ui-load-feedback.config"));
				return new UILoadFeedbackConfig(config);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}

		private UILoadFeedbackConfig(Config config) throws InvalidValueException {
			super(config);
			validate();
		}

		@Override
		protected void validate() throws InvalidValueException {
			// MonitorPeriod must be at least 1.
			validateLongRange("MonitorPeriod", 1, Long.MAX_VALUE);
			for (String name : ALL_FUNCTIONS) {
				// A name that appears with only a query or only a script is still collected by
				// getVars, so its missing half fails the not-empty check. A malformed query is
				// rethrown as IllegalArgumentException.
				for (String var : getVars(name)) {
					validateStringNotEmpty(name + QUERY_SUFFIX + var);
					validateStringNotEmpty(name + SCRIPT_SUFFIX + var);
					try {
						ObjectName.getInstance(mConfig.getStringValue(name + QUERY_SUFFIX + var));
					} catch (MalformedObjectNameException ex) {
						throw new IllegalArgumentException(ex);
					}
				}
			}

			super.validate();
		}

		public long getMonitorPeriod() {
			return mConfig.getLongValue("MonitorPeriod");
		}

		/**
		 * Unions the names left after stripping both prefixes, so each pair name appears once even
		 * though it has two keys.
		 */
		private Set<String> getVars(String functionName) {
			Set<String> vars = new HashSet<String>(4);
			vars.addAll(Config.stripPrefixFromNames(functionName + QUERY_SUFFIX,
					mConfig.getNamesStartingWith(functionName + QUERY_SUFFIX)));
			vars.addAll(Config.stripPrefixFromNames(functionName + SCRIPT_SUFFIX,
					mConfig.getNamesStartingWith(functionName + SCRIPT_SUFFIX)));
			return vars;
		}

		/**
		 * The pairs follow the iteration order of a HashSet, which is not defined, so the order in
		 * which metrics are published can vary.
		 */
		Collection<PreProcessedConfig> getScripts(String functionName) {

			Collection<PreProcessedConfig> res = new ArrayList<PreProcessedConfig>();

			for (String var : getVars(functionName)) {
				String query = mConfig.getStringValue(functionName + QUERY_SUFFIX + var);
				String script = mConfig.getStringValue(functionName + SCRIPT_SUFFIX + var);
				try {
					res.add(new PreProcessedConfig(var, ObjectName.getInstance(query), script));
				} catch (MalformedObjectNameException ex) {
					CAT.errorUnexpected("Invalid UILoadFeedback config entry: " + ex, ex);
				}
			}

			return Collections.unmodifiableCollection(res);
		}
	}
}
