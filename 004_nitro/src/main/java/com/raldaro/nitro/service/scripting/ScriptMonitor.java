package com.raldaro.nitro.service.scripting;

import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;

import java.util.List;

/**
 * This monitor presents the loaded scripts (all of those above the thresholds, or a number of those with the highest
 * number of executions or that consume the most time).
 */
public class ScriptMonitor extends AbstractMonitor implements ScriptMonitorMBean, CoreSchemaConstants {

  /** The NODE_TYPE value of the ScriptMonitor. **/
  private static final String NODE_SCRIPT_MONITOR = "ScriptMonitor";

  /** Type of monitored node. **/
  private static final String NODE_METRICS = "Metrics";

  /** Type of monitored node. **/
  private static final String NODE_ATTRIBUTES = "Attributes";

  /** The name of the InvocationTime metric. **/
  private static final String METRIC_INVOCATION_TIME = "InvocationTime";

  /** The minimum count threshold value. **/
  private long mLowerCountThreshold = 100;

  /** The minimum time threshold value. **/
  private long mLowerTimeThreshold = 10000;

  /** Number of top invocation time and counts to report. **/
  private int mReportTopN = 10;

  /** Whether the top N are ranked on time rather than count. **/
  private boolean mReportTopNOnTime = true;

  /** The scripting service holding the list of scripts. **/
  private ScriptingService mScriptingService;

  /**
   * Set the scripting service.
   * 
   * @param scriptingService is the new scripting service.
   */
  public void setScriptingService(ScriptingService scriptingService) {
    mScriptingService = scriptingService;
  }

  /**
   * Set the count threshold.
   * 
   * @param count is the new count threshold.
   */
  public void setLowerCountThreshold(long count) {
    mLowerCountThreshold = count;
  }

  /**
   * Return the count threshold.
   * 
   * @return the count threshold.
   */
  public long getLowerCountThreshold() {
    return mLowerCountThreshold;
  }

  /**
   * Set the time threshold.
   * 
   * @param time is the new time threshold.
   */
  public void setLowerTimeThreshold(long time) {
    mLowerTimeThreshold = time;
  }

  /**
   * Return the time threshold.
   * 
   * @return the time threshold.
   */
  public long getLowerTimeThreshold() {
    return mLowerTimeThreshold;
  }

  /**
   * Set the top N value.
   * 
   * @param topn new value for top N.
   */
  public void setReportTopN(int topn) {
    mReportTopN = topn;
  }

  /**
   * Return the top N value.
   * 
   * @return the top N value.
   */
  public int getReportTopN() {
    return mReportTopN;
  }

  /**
   * Set whether the top N are ranked on time.
   * 
   * @param top true to rank on time, false to rank on count.
   */
  public void setReportTopNOnTime(boolean top) {
    mReportTopNOnTime = top;
  }

  /**
   * Return whether the top N are ranked on time.
   * 
   * @return true if ranked on time, false if ranked on count.
   */
  public boolean getReportTopNOnTime() {
    return mReportTopNOnTime;
  }

  /**
   * Implement the monitor method.
   */
  @Override
  public void monitor() {
    // One timestamp is shared by every attribute value in this sample.
    long timeStamp = System.currentTimeMillis();
    long sampleRateMillis = getMonitorPeriodMillis();
    double dummyValue = 0.0;

    List<Script> scripts = mScriptingService.getScriptLoader().getAllLoadedScripts();

    TreeDataTransform transform = getTransform();
    mCdtFactory.pushRootContext(transform);

    // A non-positive mReportTopN disables ranking, and every script passing the filters is
    // reported.
    Node[] topN = null;
    if (mReportTopN > 0) {
      topN = new Node[mReportTopN];
      for (int i = 0; i < mReportTopN; i++) {
        topN[i] = null;
      }
    }

    transform.pushNode(NODE_SCRIPT_MONITOR);

    // loop through all monitored scripts
    for (Script script : scripts) {
      // The reset getters are read once per cycle, so each sample covers the counts since the
      // previous one.
      long count = script.getResetInvocationCount();
      long time = script.getResetInvocationTime();

      // If necessary, check the count and time thresholds.
      if ((count < mLowerCountThreshold) && (time < mLowerTimeThreshold)) {
        continue;
      }

      // Don't add scripts with no invocations.
      if (count < 1) {
        continue;
      }

      if (topN != null) {
        loadScriptNode(topN, new Node(script, count, time));
      } else {
        buildScriptNode(transform, new Node(script, count, time), timeStamp, sampleRateMillis, dummyValue);
      }
    }

    // Report the top N nodes.
    if (topN != null) {
      for (int i = 0; i < topN.length; i++) {
        Node node = topN[i];
        if (node == null) {
          // Slots fill from the front, so the first null ends the filled part.
          break;
        }

        buildScriptNode(transform, node, timeStamp, sampleRateMillis, dummyValue);
      }
    }
    transform.popNode();
    mCdtFactory.popRootContext(transform);
    publish(transform.getResults());
  }

  /**
   * Load ScriptNode allowing only the top N within the set.
   * 
   * @param topN is the set of nodes.
   * @param node is the new ScriptNode to insert into the set.
   */
  private void loadScriptNode(Node[] topN, Node node) {
    // topN is kept in descending order of the chosen metric; ties keep the earlier entry ahead.
    for (int i = 0; i < topN.length; i++) {
      Node cur = topN[i];
      if (cur == null) {
        topN[i] = node;
        return;
      }

      // Sorted on count or time.
      boolean condition = mReportTopNOnTime ? cur.mTime < node.mTime : cur.mCount < node.mCount;
      if (condition) {
        // Shifts the remaining entries one slot down; the last one falls off when the array is
        // full. With [9,5,2] and 6 inserted, the result is [9,6,5].
        while (true) {
          topN[i] = node;
          if (cur == null) {
            return;
          }

          i++;
          if (i >= topN.length) {
            return;
          }

          node = cur;
          cur = topN[i];
        }
      }
    }
  }

  /**
   * Build a Script node to store the given script.
   * 
   * @param transform is the transform receiving the nodes.
   * @param node is the script node to store.
   * @param timeStamp is the time the script was captured.
   * @param sampleRateMillis is the rate that the script was sampled at.
   * @param dummyValue is the value passed with the attributes.
   */
  private void buildScriptNode(TreeDataTransform transform, Node node, long timeStamp, long sampleRateMillis,
      double dummyValue) {
    // The script node
    transform.pushNode(node.mScript.getClassName());
    // The metrics node
    transform.pushNode(NODE_METRICS);
    // execution time of scipt
    transform.pushNode(METRIC_INVOCATION_TIME);
    // Add Count field
    addMetricField(transform, "count", node.mCount, Unit.COUNT);
    // Add Sum Field
    addMetricField(transform, "sum", node.mTime, Unit.MILLISECOND);

    transform.popNode();
    transform.popNode();
    // The attributes Node.
    transform.pushNode(NODE_ATTRIBUTES);
    transform.pushNode("scriptID");
    // Attribute values carry dummyValue as their number; the real value is the trailing argument.
    transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp, dummyValue, node.mScript.getScriptID());
    transform.popNode();
    transform.pushNode("text");
    transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp, dummyValue, node.mScript.getText());
    transform.popNode();
    transform.pushNode("name");
    transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp, dummyValue, node.mScript.getName());
    transform.popNode();

    transform.popNode();
    transform.popNode();
  }

  /**
   * Help add field to metric node.
   * 
   * @param transform is the transform receiving the node.
   * @param field is the new field name.
   * @param value is the new value.
   * @param units is the unit of the value.
   */
  private void addMetricField(TreeDataTransform transform, String field, double value, Unit units) {
    // Add a 'field' node under the current metric node.
    transform.pushNode(field);
    // Uses the monitor's own time rather than the timestamp from monitor, so metric fields and
    // attributes may differ in time.
    transform.processValue(units, getMonitorPeriodMillis(), mMonitorTime, value, null);
    transform.popNode();
  }

  /**
   * Holds one cycle's snapshot of count and time, so ranking uses fixed values rather than
   * rereading the script.
   */
  private class Node {
    /** The script. **/
    public Script mScript;

    /** The count. **/
    public long mCount;

    /** The invocation time. **/
    public long mTime;

    /**
     * Construct a new ScriptNode.
     * 
     * @param script is the new script value.
     * @param count is the new count value.
     * @param time is the new time value.
     */
    public Node(Script script, long count, long time) {
      mScript = script;
      mCount = count;
      mTime = time;
    }
  }
}
