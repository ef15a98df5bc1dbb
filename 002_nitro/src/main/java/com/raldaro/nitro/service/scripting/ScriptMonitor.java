/*
 * On each monitor run, reads the invocation count and total time of every loaded script and drops
 * scripts that reach neither threshold or have no invocations. It keeps either the top N by time
 * or by count, or, when N is not positive, every remaining script. It then writes one subtree per
 * script under a ScriptMonitor node and publishes the transform's results. The thresholds and
 * top-N settings are exposed as MBean attributes.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;

import java.util.List;

/**
 * This MBean monitors scripts that have been loaded. It computes:
 * <ul>
 * <li>total number of invocations</li>
 * <li>the sum of the amount time spent in each invocation</li>
 * </ul>
 * 
 * Filters within the monitors policy can be use to capture scripts of interest, either through counts,
 * amount of time spent or top N.
 * 
 *
 */
public class ScriptMonitor extends AbstractMonitor implements ScriptMonitorMBean, CoreSchemaConstants {
	private static final String NODE_SCRIPT_MONITOR = "ScriptMonitor";
	private static final String NODE_METRICS = "Metrics";
	private static final String NODE_ATTRIBUTES = "Attributes";
	private static final String METRIC_INVOCATION_TIME = "InvocationTime";

	private long mLowerCountThreshold = 100;
	/**
	 * A script is reported when its count reaches mLowerCountThreshold or its time reaches this
	 * value; only falling below both excludes it.
	 */
	private long mLowerTimeThreshold = 10000;
	/**
	 * Zero or a negative value disables the ranking and reports every script that passes the
	 * filters, in the loader's order.
	 */
	private int mReportTopN = 10;
	private boolean mReportTopNOnTime = true;
	private ScriptingService mScriptingService;

	/**
	 * Pairs a script with the count and time read once per run, so ranking and output use the same
	 * values.
	 */
	private static class Node {
		public Script mScript;
		public long mCount;
		public long mTime;

		public Node(Script script, long count, long time) {
			mScript = script;
			mCount = count;
			mTime = time;
		}
	}

	public ScriptMonitor() {
	}

	public void setScriptingService(ScriptingService scriptingService) {
		this.mScriptingService = scriptingService;
	}

	public void setLowerCountThreshold(long lowerCountThreshold) {
		this.mLowerCountThreshold = lowerCountThreshold;
	}

	public long getLowerCountThreshold() {
		return mLowerCountThreshold;
	}

	public void setLowerTimeThreshold(long lowerTimeThreshold) {
		this.mLowerTimeThreshold = lowerTimeThreshold;
	}

	public long getLowerTimeThreshold() {
		return mLowerTimeThreshold;
	}

	public void setReportTopN(int reportTopN) {
		this.mReportTopN = reportTopN;
	}

	public int getReportTopN() {
		return mReportTopN;
	}

	public void setReportTopNOnTime(boolean reportTopNOnTime) {
		this.mReportTopNOnTime = reportTopNOnTime;
	}

	public boolean getReportTopNOnTime() {
		return mReportTopNOnTime;
	}

	public void monitor() {
		long timeStamp = System.currentTimeMillis();
		long sampleRateMillis = getMonitorPeriodMillis();
		double dummyValue = 0.0;

		List<Script> scripts = mScriptingService.getScriptLoader()
				.getAllLoadedScripts();
		TreeDataTransform transform = getTransform();
		// The root context is pushed before any node and popped after the ScriptMonitor node is
		// closed; the push and pop pairs must stay balanced for the results to be well formed.
		mCdtFactory.pushRootContext(transform);
		Node[] topN = null;
		if (mReportTopN > 0) {
			topN = new Node[mReportTopN];
			for (int i = 0; i < mReportTopN; i++) {
				topN[i] = null;
			}
		}
		transform.pushNode(NODE_SCRIPT_MONITOR);
		for (Script script : scripts) {
			long count = script.getResetInvocationCount();
			long time = script.getResetInvocationTime();
			// With the defaults, a script with 50 calls taking 12000 ms passes because its time
			// reaches 10000, while 50 calls taking 500 ms is skipped.
			if (count < mLowerCountThreshold && time < mLowerTimeThreshold) {
				continue;
			}
			if (count < 1) {
				// skip zero counts
				continue;
			}
			// When ranking is on, nothing is emitted inside the loop; the ranked nodes are written
			// after it.
			if (topN != null) {
				loadScriptNode(topN, new Node(script, count, time));
				continue;
			}
			buildScriptNode(transform, new Node(script, count, time),
					timeStamp, sampleRateMillis, dummyValue);
		}
		if (topN != null) {
			for (int i = 0; i < topN.length; i++) {
				Node node = topN[i];
				// Slots fill from the front, so the first null marks the end of the ranked
				// entries.
				if (node == null) {
					break;
				}
				buildScriptNode(transform, node, timeStamp, sampleRateMillis,
						dummyValue);
			}
		}
		transform.popNode();
		mCdtFactory.popRootContext(transform);
		publish(transform.getResults());
	}

	/**
	 * Keeps topN sorted in descending order by time or count: the new node goes into the first
	 * slot it strictly beats, each displaced node moves one slot down, and the last one falls off
	 * when the array is full. With times 50, 30, empty, inserting 40 gives 50, 40, 30. Ties keep
	 * the node already present ahead.
	 */
	private void loadScriptNode(Node[] topN, Node node) {
		for (int i = 0; i < topN.length; i++) {
			Node cur = topN[i];
			if (cur == null) {
				topN[i] = node;
				return;
			}
			boolean condition;
			if (mReportTopNOnTime) {
				condition = cur.mTime < node.mTime;
			} else {
				condition = cur.mCount < node.mCount;
			}
			if (condition) {
				while (true) {
					topN[i] = node;
					if (cur == null) {
						return;
					}
					i++;
					if (i >= topN.length) {
						return;
					}
					node = cur; // push ejected node further down the line
					cur = topN[i];
				}
			}
		}
	}

	/**
	 * Produces className/Metrics/InvocationTime with count and sum fields, then
	 * className/Attributes with scriptID, text, name, cartridgeName and cartridgeVersion. The
	 * attributes are passed as object values alongside a 0.0 numeric value.
	 */
	private void buildScriptNode(TreeDataTransform transform, Node node,
			long timeStamp, long sampleRateMillis, double dummyValue) {

		transform.pushNode(node.mScript.getClassName());
		transform.pushNode(NODE_METRICS);
		transform.pushNode(METRIC_INVOCATION_TIME);

		addMetricField(transform, "count", node.mCount, Unit.COUNT);
		addMetricField(transform, "sum", node.mTime, Unit.MILLISECOND);
		transform.popNode(); // popping METRIC_INVOCATION_TIME
		transform.popNode(); // popping NODE_METRICS
		// adding the ATTRIBUTES node
		transform.pushNode(NODE_ATTRIBUTES);
		transform.pushNode("scriptID");
		transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp,
				dummyValue, node.mScript.getScriptID());
		transform.popNode();
		transform.pushNode("text");
		transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp,
				dummyValue, node.mScript.getText());
		transform.popNode();
		transform.pushNode("name");
		transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp,
				dummyValue, node.mScript.getClassName());
		transform.popNode();
		transform.pushNode("cartridgeName");
		transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp,
				dummyValue, safeEmptyStringValue(node.mScript.getCartridgeName()));
		transform.popNode();
		transform.pushNode("cartridgeVersion");
		transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp,
				dummyValue, safeEmptyStringValue(node.mScript.getCartridgeVersion()));
		transform.popNode();
		// popping the ATTRIBUTES node
		transform.popNode();

		// popping CLASS_NAME of the ScriptMetric
		transform.popNode();
		return;
	}

	private String safeEmptyStringValue(String value) {
		return (null == value ? "" : value);
	}
	
	private void addMetricField(TreeDataTransform transform,
			String field, double value, Unit units) {
		transform.pushNode(field);
		// Metric fields are stamped with mMonitorTime, while the attributes use the timestamp
		// captured at the start of monitor.
		transform.processValue(units, getMonitorPeriodMillis(), mMonitorTime,
				value, null);
		transform.popNode();
	}

}
