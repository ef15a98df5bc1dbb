/*
 * Walks a node tree with a visitor that counts nodes, topology objects and observations and, at
 * higher debug levels, writes an indented text dump into an in-memory buffer that dumpToLog emits
 * as one debug log entry. dumpToLog is the only entry point and creates a fresh instance per call,
 * so counters, nesting level and prefix are never shared between dumps. enter and exit move the
 * nesting level and prefix, and the visit methods print lines at the current prefix. Values inside
 * objects are dumped recursively through the debugDumpObject overloads and debugDumpProperty, cut
 * off at a fixed depth.
 */
package com.raldaro.nitro.model.canonical.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.wcf.data.wcfdo.Property;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Visits a node tree and writes a debug dump of it to the log.
 */
public class DebugUtil  implements NodeVisitor, Debug {
    private static final LogCategory CAT = LogCategory.getInstance(DebugUtil.class);
    /**
     * Tree output appears only above DEBUG_LEVEL 1: level 2 prints short descriptions, level 3
     * prints full object dumps limited to identity properties, and level 4 or above prints full
     * dumps with every property.
     */
    private static final boolean sShowTree = DEBUG_LEVEL > 1;
    private static final boolean sShowOnlyIdentityProps = DEBUG_LEVEL < 4; // when true we will include only properties that belong to the identity of a TopologyObject
    private static final boolean sShortDescriptions = DEBUG_LEVEL < 3; // when false we will fully dump each TopologyObject
    /**
     * Whenever the tree is shown DEBUG_LEVEL is at least 2, so dumps run with a limit of 7; the
     * limit of 3 only applies at levels where nothing is dumped.
     */
    private static final int sMaxValueDepth = DEBUG_LEVEL < 2 ? 3 : 7; // the maximum recursive depth we will go into when object values are encountered
    private final ByteArrayOutputStream mDebugBytes = new ByteArrayOutputStream();
    /**
     * A PrintWriter over an OutputStream buffers internally, so dumpToLog must flush before
     * reading the bytes.
     */
    private final PrintWriter mDebugOut = new PrintWriter(mDebugBytes);
    private int mNodes = 0;
    private int mMetrics = 0;
    private int mObjects = 0;
    private int mLevel = 0;
    private String mPrefix = "";

    private DebugUtil() {
        assert DEBUG;
    }

    public static void dumpToLog(Node node) {
        if (!DEBUG) return;

        if (node == null) {
            CAT.debug("debugDump: null node");
        } else {

            DebugUtil v = new DebugUtil();
            // Starts the buffer with a line break so the dump begins on its own line after the
            // summary in the log message.
            v.mDebugOut.println();
            NodeVisitorHelper.visitNodeDepthFirst(node, v);

            v.mDebugOut.flush();
            CAT.debug("debugDump: nodes: " + v.mNodes + ", objects: " + v.mObjects + ", metrics: " + v.mMetrics + ", msg: " + v.mDebugBytes.toString());
        }
    }

    /**
     * Counts every node; when the tree is shown it prints an opening brace at the current prefix,
     * then deepens the prefix for the node's contents.
     */
    public boolean enter(Node node) {
        if (sShowTree) {

            if (sShortDescriptions) {
                mDebugOut.println("debugDump: " + mPrefix + "{");
            } else {
                TopologyObject obj = node.getTopologyObject();
                String objId = "null top obj";
                if (obj != null) {
                    objId = obj.getUniqueId();
                }
                mDebugOut.println("debugDump: " + mPrefix + objId + " " + "{");
            }
            mLevel++;
            updatePrefix();
        }

        mNodes++;
        return true;
    }

    /**
     * Undoes the level change from enter before printing, so the closing brace lines up with its
     * opening one.
     */
    public void exit(Node node) {
        if (sShowTree) {
            mLevel--;
            updatePrefix();
            mDebugOut.println("debugDump: " + mPrefix + "}");
        }
    }

    public boolean visit(TopologyObject topologyObject) {
        if (sShowTree) {
            debugDump(topologyObject);
        }

        mObjects++;
        return true;
    }

    public void visit(Observation observation) {
        if (sShowTree) {
            debugDump(observation);
        }

        mMetrics++;
    }

    /**
     * Builds two spaces per level with a dot between groups: level 1 gives two spaces, and level 3
     * gives "  .  .  ".
     */
    private void updatePrefix() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mLevel; i++) {
            if (i != 0) {
                sb.append(".");
            }
            sb.append("  ");
        }
        mPrefix = sb.toString();
    }

    /**
     * Type name followed by the values of identity properties that are Strings; identity values of
     * other types are left out.
     */
    private static String getShortDescr(TopologyObject obj) {
        String descr = "obj: " + obj.getType().getName();
        Collection props = obj.getType().getProperties();

        for (Iterator it = props.iterator(); it.hasNext();) {
            TopologyProperty p = (TopologyProperty) it.next();
            if (p.isIdentity()) {
                Object val = obj.get(p);
                if (val instanceof String) {
                    descr += (", " + val);
                }
            }
        }
        return descr;
    }

    private void debugDump(TopologyObject obj) {
        if (obj == null) {
            return;

        }
        if (sShortDescriptions) {
            mDebugOut.println("debugDump: " + mPrefix + " " + getShortDescr(obj));
        } else {
            debugDumpObject(mPrefix, obj, 0);
        }
    }

    private void debugDumpObject(String info, Object[] arr, int level) {
        mDebugOut.println("debugDump: " + info + " array length = " + arr.length);

        for (int i = 0; i < arr.length; i++) {
            debugDumpProperty(info, "[" + i + "]", arr[i], level + 1);
        }
    }

    private void debugDumpObject(String info, List list, int level) {
        mDebugOut.println("debugDump: " + info + " list length = " + list.size());

        int i = 0;
        for (Iterator it = list.iterator(); it.hasNext();) {
            Object val = it.next();
            debugDumpProperty(info, "[" + i + "]", val, level + 1);
            i++;
        }
    }

    /**
     * Routes a value by runtime type to the array, list or DataObject dump, or else prints it with
     * its identity hash code, which tells apart distinct objects whose toString output matches.
     */
    private void debugDumpObject(String info, Object val, int level) {
        if (level >= sMaxValueDepth) {
            return;
        }

        if (val instanceof Object[]) {
            debugDumpObject(info, (Object[]) val, level);
        } else if (val instanceof List) {
            debugDumpObject(info, (List) val, level);
        } else if (val instanceof DataObject) {
            debugDumpObject(info, (DataObject) val, level);
        } else {
            mDebugOut.println("debugDump: " + info + " " + val + " hash code: " + System.identityHashCode(val));
        }
    }

    /**
     * Strings, numbers, dates and null print inline; any other value is opened in braces and
     * dumped one level deeper with two more spaces of indent. Because the object or array dump
     * adds one more level for each property or element, every nesting step costs two levels
     * against sMaxValueDepth.
     */
    private void debugDumpProperty(String prefix, String propName, Object val, int level) {
        if (level >= sMaxValueDepth) {
            return;
        }

        if (val != null && !(val instanceof String) && !(val instanceof Number) && !(val instanceof Date)) {
            mDebugOut.println("debugDump: " + prefix + " " + propName + " = {");
            debugDumpObject(prefix + "  ", val, level + 1);
            mDebugOut.println("debugDump: " + prefix + " }");
        } else {
            mDebugOut.println("debugDump: " + prefix + " " + propName + " = " + val);
        }
    }

    private void debugDumpObject(String prefix, DataObject obj, int level) {
        if (obj == null) {
            return;
        }

        if (level >= sMaxValueDepth) {
            return;
        }

        mDebugOut.println("debugDump: " + prefix + " obj: " + "type: " + obj.getType().getName() + " {");

        for (Property p : obj.getType().getProperties()) {
            // The identity filter applies only to topology properties of a TopologyObject;
            // properties of other data objects are always shown.
            if (p instanceof TopologyProperty && obj instanceof TopologyObject) {
                TopologyProperty topProp = (TopologyProperty) p;
                if (sShowOnlyIdentityProps && !topProp.isIdentity()) {
                    continue;
                }
            }
            Object val = obj.get(p);
            debugDumpProperty(prefix + "  ", p.getName(), val, level + 1);
        }

        mDebugOut.println("debugDump: " + prefix + " }");
    }

    private void debugDump(Observation obs) {
        ObservedValue obsVal = obs.getValue();
        // A metric summary prints as one statistics line, which adds the remaining fields and the
        // object id when short descriptions are off; any other value is dumped recursively from
        // depth 0 under a "  |" prefix.
        if (obsVal.getValue() instanceof MetricSummary) {
            String metricName = (obs.getObservationKey()).getObservationName();
            MetricSummary m = (MetricSummary) obsVal.getValue();

            if (sShortDescriptions) {
                mDebugOut.println("debugDump: " + mPrefix + " o: " + metricName + " avg: " + m.getAvg() + ", min: " + m.getMin() + ", max: " + m.getMax() + ", cnt: " + m.getCount());
            } else {
                mDebugOut.println("debugDump: " + mPrefix + " o: " + metricName + " avg: " + m.getAvg() + ", min: " + m.getMin() + ", max: " + m.getMax() + ", stddev: " + m.getStdDev() + ", sum: " + m.getSum() + ", sumSq: " + m.getSumSquares() + ", cnt: " + m.getCount() + ", obj: " + (obs.getObservationKey()).getTopologyObjectID());
            }
        } else {
            mDebugOut.println("debugDump: " + mPrefix + " obs: " + (obs.getObservationKey()).getObservationName() + " obj: " + (obs.getObservationKey()).getTopologyObjectID());

            debugDumpObject(mPrefix + "  |", obsVal.getValue(), 0);
        }
    }
}
