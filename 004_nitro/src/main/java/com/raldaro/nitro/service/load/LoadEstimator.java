package com.raldaro.nitro.service.load;

import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.AbstractNitrogenService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Estimates current load, source of information is based on LoadSensor
 * objects.
 * 
 * @see LoadSensor
 */
public class LoadEstimator extends AbstractNitrogenService implements LoadEstimatorMBean, Debug {

	private static final String OVERALL_LOAD_METRIC_NAME = "Overall_Load";

	private static final String LOAD_SENSOR_METRIC_NAME_PREFIX = "LoadSensor:";

	/**
	 * Keyed by sensor instance; the value is the metric name, so two sensors of the same class
	 * share one name.
	 */
	private final Map<LoadSensor, String> mLoadSensors = new ConcurrentHashMap<LoadSensor, String>(4);

	/**
	 * To be called from LoadSensor.startService() method.
	 * 
	 * @throws IllegalStateException
	 *            if LoadSensor is already registered.
	 */
	@Override
	public void registerLoadSensor(LoadSensor sensor) {
		// Lock makes the check and the put one step, so two concurrent registrations of one sensor
		// cannot both succeed.
		synchronized (mLoadSensors) {
			if (mLoadSensors.get(sensor) != null) {
				throw new IllegalStateException("Load sensor already registered.");
			}
			mLoadSensors.put(sensor, generateName(sensor));
		}
	}

	/**
	 * To be called from LoadSensor.stopService() method.
	 * 
	 * @throws IllegalStateException
	 *            if LoadSensor is not registered.
	 */
	@Override
	public void unregisterLoadSensor(LoadSensor sensor) {
		synchronized (mLoadSensors) {
			if (mLoadSensors.get(sensor) == null) {
				throw new IllegalStateException("Load sensor not registered.");
			}
			mLoadSensors.remove(sensor);
		}
	}

	private static String generateName(LoadSensor obj) {
		return LOAD_SENSOR_METRIC_NAME_PREFIX + obj.getClass().getName();
	}

	@Override
	public Collection<LoadMetric> calculateLoadMetrics() {
		List<LoadMetric> res = new ArrayList<LoadMetric>();
		double overallLoad = 0;

		// Iteration over the concurrent map sees a consistent but possibly stale set while sensors
		// register or unregister.
		for (Map.Entry<LoadSensor, String> entry : mLoadSensors.entrySet()) {
			LoadSensor ls = entry.getKey();
			String metricName = entry.getValue();
			double load = calculateLoad(ls);

			// Combined like independent probabilities: 0.5 and 0.5 give 0.75, and one sensor at
			// 1.0 forces the total to 1.0.
			overallLoad = aggregateLoadMetric(overallLoad, load);

			res.add(new LoadMetric(metricName, load));
		}

		// Always appended last; with no sensors registered the list holds only this entry with
		// value 0.
		res.add(new LoadMetric(OVERALL_LOAD_METRIC_NAME, overallLoad));

		return Collections.unmodifiableList(res);
	}

	private static double calculateLoad(LoadSensor ls) {
		double val = ls.calculateLoad();

		// A NaN reading counts as no load rather than poisoning the aggregate.
		if (Double.isNaN(val)) {
			return 0.0;
		}

		// those are really ugly sensors which can return out-of bounds value
		// that's why we'll limit the returned value here
		if (val > 1.0) {
			return 1.0;
		}

		if (val < 0.0) {
			return 0.0;
		}

		return val;
	}

	@Override
	public double getOverallLoad() {
		double overallLoad = 0;

		for (LoadSensor ls : mLoadSensors.keySet()) {
			overallLoad = aggregateLoadMetric(overallLoad, calculateLoad(ls));
		}

		return overallLoad;
	}

	/**
	 * Aggregates 2 load metrics and returns resulting load metric. This method
	 * always return value between 0.0 and 1.0 (inclusive).
	 */
	private static double aggregateLoadMetric(double aggrValue, double value) {
		// Stays within [0, 1] only while both inputs are within [0, 1], which calculateLoad
		// enforces by clamping.
		return aggrValue + value - (aggrValue * value);
	}
}
