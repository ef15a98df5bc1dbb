/*
 * Computes a weighted memory load figure from JVM memory usage and feeds it to the load estimator.
 * memory-load.config is read into an immutable snapshot that holds one weighted expression for the
 * heap, one for each JVM memory pool mapped to a usage variable, and a rounding threshold.
 * startService registers the sensor with the injected estimator, which then calls calculateLoad.
 * Each call sums the weighted per-expression loads of the current snapshot. reloadConfig replaces
 * the whole snapshot in one assignment, so a reading always uses expressions and a threshold from
 * the same file load.
 */
package com.raldaro.nitro.service.load;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.regexp.Regexp;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Calculates memory load.
 * 
 */
public class MemoryLoadSensor extends AbstractNitrogenService implements MemoryLoadSensorMBean, LoadSensor, Debug {

	private static final LogCategory CAT = LogCategory.getInstance(MemoryLoadSensor.class);

	private LoadEstimatorMBean mLoadEstimator;

	private ScriptingServiceMBean mScriptingService;

	/**
	 * Built when the instance is created, so a missing or invalid memory-load.config makes
	 * construction fail with IllegalStateException.
	 */
	private PreProcessedConfig mConfig = loadConfig();

	@SuppressWarnings("deprecation")
	@Override
	protected void startService() throws Exception {
		super.startService();
		// setLoadEstimatorService must have been called before start. Registering the same sensor
		// twice makes the estimator throw IllegalStateException.
		mLoadEstimator.registerLoadSensor(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void stopService() throws Exception {
		// Unregisters before the base stop, so the estimator no longer includes this sensor while
		// it shuts down. Stopping a sensor that never registered makes the estimator throw.
		mLoadEstimator.unregisterLoadSensor(this);
		super.stopService();
	}

	@Override
	public double calculateLoad() {
		try {
			long nanos = 0;
			if (DEBUG && DEBUG_LEVEL >= 3) {
				nanos = System.nanoTime();
			}

			// Reads the snapshot once, so a concurrent reloadConfig cannot pair expressions from
			// one config with the threshold from another.
			PreProcessedConfig cfg = mConfig;

			double load = calculateLoadInternal(cfg.getExpressions(), cfg.getRoundingErrorThreshold());

			if (DEBUG && DEBUG_LEVEL >= 3) {
				nanos = System.nanoTime() - nanos;
				CAT.debug2("Calculated memory load metric in " + nanos + " ns, value = " + load);
			}
			return load;
		} catch (Exception ex) {
			// Any failure, such as an exception from an MXBean, is logged and reported as zero
			// load instead of being propagated to the estimator.
			CAT.errorUnexpected("Unable to estimate memory load: " + ex, ex);
			return 0.0;
		}
	}

	/**
	 * Sums the weighted load of each expression. The relative weights of all configured variables
	 * add up to 1. A sum above 1 minus the threshold snaps to 1.0, which absorbs floating-point
	 * drift: with threshold 0.001, a sum of 0.9995 returns 1.0 while 0.998 stays as it is.
	 * Negative sums return 0.
	 */
	static double calculateLoadInternal(Collection<MemoryPoolLoadExpr> expressions, double roundingErrorThreshold) {
		double load = 0;

		for (MemoryPoolLoadExpr expr : expressions) {
			load += expr.calcWeightedLoad();
		}

		if (load < 0) {
			return 0;
		}
		if (load > 1.0 - roundingErrorThreshold) {
			return 1.0;
		}
		return load;
	}

	@Override
	public void diagnosticSnapshot(PrintStream ps) {
		// The total comes from a separate calculateLoad call, so the printed total and the
		// per-expression lines below come from different memory samples.
		ps.println("Current memory load: " + calculateLoad());

		PreProcessedConfig config = mConfig;
		ps.println("Rounding error threshold: " + config.getRoundingErrorThreshold());
		for (MemoryPoolLoadExpr expr : config.getExpressions()) {
			expr.diagnosticSnapshot(ps);
		}
	}

	/**
	 * Injected service
	 * 
	 * @nitrogen.infra
	 */
	public void setLoadEstimatorService(LoadEstimatorMBean loadEstimator) {
		mLoadEstimator = loadEstimator;
	}

	/**
	 * Injected service
	 * 
	 * @nitrogen.infra
	 */
	public void setScriptingService(ScriptingServiceMBean service) {
		mScriptingService = service;
	}

	@Override
	public final void reloadConfig() {
		mConfig = loadConfig();
	}

	/**
	 * Builds the heap expression first, when HeapUsageVariable is set. It then builds one
	 * expression per JVM memory pool whose name maps to a variable in MemoryPoolUsage; pools with
	 * no mapping contribute nothing. Limits and weight are looked up by the variable name, not by
	 * the pool name.
	 */
	private static PreProcessedConfig loadConfig() {
		MemoryLoadConfig config = MemoryLoadConfig.load(ServerHome.getConfigFile("memory-load.config"));
		Collection<MemoryPoolLoadExpr> expr = new ArrayList<MemoryPoolLoadExpr>(4);

		if (config.getMemoryUsageVariableName() != null) {
			String usageVarName = config.getMemoryUsageVariableName();
			expr.add(new HeapLoadExpr(config, usageVarName));
		}

		for (MemoryPoolMXBean mxBean : ManagementFactory.getMemoryPoolMXBeans()) {
			String name = mxBean.getName();

			String usageVarName = config.getMemoryPoolUsageVariableName(name);

			if (usageVarName != null) {
				expr.add(new PoolLoadExpr(config, usageVarName, mxBean));
			}
		}

		return new PreProcessedConfig(Collections.unmodifiableCollection(expr), config.getRoundingErrorThreshold());
	}

	/**
	 * Immutable pair of the expression list and the rounding threshold, published as one reference
	 * so readers always see a matching pair.
	 */
	private static final class PreProcessedConfig {

		private final Collection<MemoryPoolLoadExpr> mExpressions;
		private final double mRoundingErrorThreshold;

		private PreProcessedConfig(Collection<MemoryPoolLoadExpr> expressions, double roundingErrorThreshold) {
			super();
			mRoundingErrorThreshold = roundingErrorThreshold;
			mExpressions = expressions;
		}

		public Collection<MemoryPoolLoadExpr> getExpressions() {
			return mExpressions;
		}

		public double getRoundingErrorThreshold() {
			return mRoundingErrorThreshold;
		}
	}

	/**
	 * Typed view of memory-load.config. The per-variable keys are UsageMinRatio.<var>,
	 * UsageMaxRatio.<var>, UsageMinFreeKB.<var> and LoadWeight.<var>, where <var> is the heap
	 * variable or a MemoryPoolUsage value. The poolName parameters below receive these variable
	 * names.
	 */
	static final class MemoryLoadConfig extends AbstractConfigWrapper {

		private static final int BYTES_IN_KB = 1024;

		/**
		 * Sum of LoadWeight over the distinct variable names. It is accumulated during validate
		 * and turns each weight into a fraction of the total.
		 */
		private double mOverallWeight = 0;

		static MemoryLoadConfig load(File file) {
			try {
				Config config = new Config("MemoryLoad", file);
				return new MemoryLoadConfig(config);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}

		private MemoryLoadConfig(Config config) throws InvalidValueException {
			super(config);
			validate();
		}

		@Override
		protected void validate() throws InvalidValueException {
			// A set, so a variable shared by several pools, or by the heap and a pool, is
			// validated and weighted only once.
			Set<String> pools = new HashSet<String>(2);
			if (mConfig.containsName("HeapUsageVariable")) {
				validateIsString("HeapUsageVariable");
				pools.add(mConfig.getStringValue("HeapUsageVariable"));
			}

			// MemoryPoolUsage maps pool names, given as strings or regular expressions, to usage
			// variable names.
			validateIsMap("MemoryPoolUsage", new Class[] { String.class, Regexp.class }, new Class[] { String.class });
			pools.addAll(mConfig.getMapValue("MemoryPoolUsage").values());
			for (String name : pools) {
				validateDoubleRange("UsageMinRatio." + name, 0.0, 1.0);
				validateDoubleRange("UsageMaxRatio." + name, 0.0, 1.0);
				validateLongRange("UsageMinFreeKB." + name, 0, Long.MAX_VALUE);
				validateDoubleRange("LoadWeight." + name, 0.0, Double.MAX_VALUE);

				// Example: a heap weight of 2 and one pool weight of 1 give a total of 3, so
				// getRelativeLoadWeight yields about 0.667 and 0.333.
				mOverallWeight += mConfig.getDoubleValue("LoadWeight." + name);
			}

			validateDoubleRange("RoundingErrorThreshold", 0.0d, Double.MAX_VALUE);

			super.validate();
		}

		String getMemoryUsageVariableName() {
			return mConfig.getStringValue("HeapUsageVariable");
		}

		String getMemoryPoolUsageVariableName(String name) {
			return (String) mConfig.getMappedValueByKey("MemoryPoolUsage", name);
		}

		double getUsageMinRatio(String poolName) {
			return mConfig.getDoubleValue("UsageMinRatio." + poolName);
		}

		double getUsageMaxRatio(String poolName) {
			return mConfig.getDoubleValue("UsageMaxRatio." + poolName);
		}

		long getUsageMinFreeBytes(String poolName) {
			// Converts the configured kilobytes to bytes; for example, 512 KB gives 524288.
			return mConfig.getLongValue("UsageMinFreeKB." + poolName) * BYTES_IN_KB;
		}

		double getRelativeLoadWeight(String poolName) {
			return mConfig.getDoubleValue("LoadWeight." + poolName) / mOverallWeight;
		}

		double getRoundingErrorThreshold() {
			return mConfig.getDoubleValue("RoundingErrorThreshold");
		}
	}

	/**
	 * One weighted contribution to the memory load. Subclasses supply the MemoryUsage sample, and
	 * this class maps it to a load using the configured ratios and minimum free space.
	 */
	static abstract class MemoryPoolLoadExpr {

		private final double mUsageMinRatio;
		private final double mUsageMaxRatio;
		private final long mUsageMinFreeBytes;
		private final double mWeigth;

		protected MemoryPoolLoadExpr(double usageMinRatio, double usageMaxRatio, long usageMinFreeBytes, double weigth) {
			super();
			mUsageMinRatio = usageMinRatio;
			mUsageMaxRatio = usageMaxRatio;
			mUsageMinFreeBytes = usageMinFreeBytes;
			mWeigth = weigth;
		}

		protected abstract MemoryUsage getMemoryUsage();

		final double calcWeightedLoad() {
			MemoryUsage usage = getMemoryUsage();

			long max = usage.getMax();
			long used = usage.getUsed();

			// The upper point is the smaller of maxRatio × max and max minus the minimum free
			// bytes. Example: max 1000 MB, max ratio 0.9 and 200 MB minimum free give 900 MB
			// against 800 MB, so the threshold is 800 MB.
			double threshold = mUsageMaxRatio * max;
			if (threshold > max - mUsageMinFreeBytes) {
				threshold = max - mUsageMinFreeBytes;
			}

			// Passes the used bytes, the lower point (minRatio × max, 0) and the upper point
			// (threshold, 1.0) to LoadMetric.slopedStep, then scales the result by the relative
			// weight.
			double load = LoadMetric.slopedStep(used, mUsageMinRatio * max, 0, threshold, 1.0);

			return load * mWeigth;
		}

		public void diagnosticSnapshot(PrintStream ps) {
			ps.println("Min: " + mUsageMinRatio);
			ps.println("Max: " + mUsageMaxRatio);
			ps.println("Min Free: " + mUsageMinFreeBytes);
			ps.println("Weight: " + mWeigth);

			// Samples usage again, and calcWeightedLoad below takes yet another sample, so the
			// printed max, used and load may not match exactly.
			MemoryUsage usage = getMemoryUsage();
			ps.println("Current max: " + usage.getMax());
			ps.println("Current used: " + usage.getUsed());

			ps.println("Current load: " + calcWeightedLoad());
		}
	}

	/**
	 * Reads the limits and relative weight for the given usage variable from the config at
	 * construction. A later config change needs new expressions built by loadConfig.
	 */
	private static abstract class ConfigurableMemoryPoolLoadExpr extends MemoryPoolLoadExpr {

		protected ConfigurableMemoryPoolLoadExpr(MemoryLoadConfig cfg, String usageVarName) {
			super(cfg.getUsageMinRatio(usageVarName), cfg.getUsageMaxRatio(usageVarName), cfg
					.getUsageMinFreeBytes(usageVarName), cfg.getRelativeLoadWeight(usageVarName));
		}
	}

	private static final class HeapLoadExpr extends ConfigurableMemoryPoolLoadExpr {

		private final MemoryMXBean mMemoryMXBean = ManagementFactory.getMemoryMXBean();

		private HeapLoadExpr(MemoryLoadConfig config, String usageVarName) {
			super(config, usageVarName);
		}

		/**
		 * Uses the JVM-wide heap usage from the MemoryMXBean rather than the usage of a single
		 * pool.
		 */
		protected MemoryUsage getMemoryUsage() {
			return mMemoryMXBean.getHeapMemoryUsage();
		}

		@Override
		public void diagnosticSnapshot(PrintStream ps) {
			ps.println("-- Heap --");
			super.diagnosticSnapshot(ps);
		}
	}

	private static final class PoolLoadExpr extends ConfigurableMemoryPoolLoadExpr {

		private final MemoryPoolMXBean mMemoryPoolMXBean;

		private PoolLoadExpr(MemoryLoadConfig config, String usageVarName, MemoryPoolMXBean mxBean) {
			super(config, usageVarName);
			mMemoryPoolMXBean = mxBean;
		}

		/**
		 * Usage of the one JVM memory pool this expression was built for.
		 */
		protected MemoryUsage getMemoryUsage() {
			return mMemoryPoolMXBean.getUsage();
		}

		@Override
		public void diagnosticSnapshot(PrintStream ps) {
			ps.println("-- Memory Pool '" + mMemoryPoolMXBean.getName() + "' --"); //$NON-NLS-2$
			super.diagnosticSnapshot(ps);
		}
	}
}
