/*
 * Walks a node tree with NodeVisitorHelper, using itself as the visitor, to count nodes, topology
 * objects and observations and, at higher debug levels, to write an indented text dump into an
 * in-memory buffer that is logged as one debug message. dumpToLog builds a fresh instance per
 * call, so counters, indentation and buffer are never shared between dumps. enter and exit bracket
 * each node and move the indentation, the visit methods print at the current prefix, and the
 * private dump methods recurse through arrays, lists and data objects.
 */
package com.raldaro.nitro.model.canonical.util;

import com.raldaro.common.log.LogCategory;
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
import java.util.List;

public class DebugUtil implements NodeVisitor {
    private static final LogCategory CAT         = LogCategory.getInstance(DebugUtil.class);

    /**
     * These switches are read once when the class loads: level 2 shows the tree with short
     * descriptions, level 3 switches to full object dumps limited to identity properties, and
     * level 4 or more shows every property.
     */
    private static final boolean     sShowTree               = CAT.getDebugLevel() > 1;
    private static final boolean     sShowOnlyIdentityProps  = CAT.getDebugLevel() < 4;
    private static final boolean     sShortDescriptions      = CAT.getDebugLevel() < 3;
    /**
     * Each nesting step adds two to the depth, one for the property and one for its value, so with
     * a limit of 7 the third nested value prints only its header line and its own properties are
     * dropped silently.
     */
    private static final int         sMaxValueDepth          = CAT.getDebugLevel() < 2 ? 3 : 7;

    private final ByteArrayOutputStream    mDebugBytes            = new ByteArrayOutputStream();
    private final PrintWriter              mDebugOut              = new PrintWriter(mDebugBytes);
    private       int                      mNodes                 = 0;
    private       int                      mMetrics               = 0;
    private       int                      mObjects               = 0;
    private       int                      mLevel                 = 0;
    private       String                   mPrefix                = "";

    private DebugUtil() {
        assert CAT.isDebugEnabled();
    }

    /**
     * Returns at once unless debug logging is on, so no traversal happens in normal runs; a null
     * node logs a short note instead of a dump.
     */
    public static void dumpToLog(Node node) {
        if (!CAT.isDebugEnabled()) {
            return;
        }
        
        if (node == null) {
            CAT.debug("debugDump: null node");
            return;
        }
        
        DebugUtil v = new DebugUtil();
        v.mDebugOut.println();
        NodeVisitorHelper.visitNodeDepthFirst (node, v);
        // PrintWriter buffers internally, so without this flush the tail of the dump could be
        // missing from the bytes read next.
        v.mDebugOut.flush();
        CAT.debug("debugDump: nodes: " + v.mNodes + ", objects: " + v.mObjects + ", metrics: " + v.mMetrics + ", msg: " + v.mDebugBytes.toString());
    }
    
    /**
     * Counts every node but prints and deepens the indentation only when the tree is shown; exit
     * undoes the indentation under the same condition, so the two stay balanced.
     */
    @Override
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
                mDebugOut.println("debugDump: " + mPrefix + objId + " {");
            }
            mLevel++;
            updatePrefix();
        }
        mNodes++;
        return true;
    }

    /**
     * Decrements first so the closing brace uses the same prefix as the line that enter printed.
     */
    @Override
    public void exit(Node node) {
        if (sShowTree) {
            mLevel--;
            updatePrefix();
            mDebugOut.println("debugDump: " + mPrefix + "}");
        }
    }

    @Override
    public boolean visit(TopologyObject topologyObject) {
        if (sShowTree) {
            debugDump(topologyObject);
        }
        mObjects++;
        return true;
    }

    @Override
    public void visit(Observation observation) {
        if (sShowTree) {
            debugDump(observation);
        }
        mMetrics++;
    }

    /**
     * Two spaces per level with a dot between levels: level 1 gives two spaces, level 2 gives two
     * spaces, a dot and two more spaces.
     */
    private void updatePrefix() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mLevel; i++) {
            if (i != 0) {sb.append(".");}
            sb.append("  ");
        }
        mPrefix = sb.toString();
    }

    /**
     * Type name plus each identity property whose value is a String, comma-separated; every
     * property is cast to TopologyProperty, so a property of another class would throw
     * ClassCastException.
     */
    private static String getShortDescr (TopologyObject obj) {
        StringBuilder desc = new StringBuilder();
        desc.append ("obj: ").append (obj.getType().getName());
        Collection<Property> props = obj.getType().getProperties();
        for (Property p : props) {
            TopologyProperty tp = (TopologyProperty)p;
            if (tp.isIdentity()) {
                Object val = obj.get(tp);
                if (val instanceof String) {
                    desc.append (", ").append (val);
                }
            }
        }
        return desc.toString();
    }

    private void debugDump (TopologyObject obj) {
        if (obj == null) {
            return;
        }

        if (sShortDescriptions) {
            mDebugOut.println("debugDump: " + mPrefix + " " + getShortDescr (obj));
        } else {
            debugDumpObject (mPrefix, obj, 0);
        }
    }

    /**
     * Prints the length, then each element as a property named by its index, one level deeper; the
     * list overload does the same with a hand-counted index.
     */
    private void debugDumpObject (String info, Object[] arr, int level) {
        mDebugOut.println("debugDump: " + info + " array length = " + arr.length);
        for (int i = 0; i < arr.length; i++) {
            debugDumpProperty (info, "[" + i + "]", arr[i], level + 1);
        }
    }

    private void debugDumpObject (String info, List<?> list, int level) {
        mDebugOut.println("debugDump: " + info + " list length = " + list.size());

        int i = 0;
        for (Object val : list) {
            debugDumpProperty (info, "[" + i + "]", val, level + 1);
            i++;
        }
    }

    /**
     * Past the depth limit nothing prints; otherwise values other than arrays, lists and
     * DataObjects print their toString with the identity hash code, so one instance seen in
     * several places can be recognised.
     */
    private void debugDumpObject (String info, Object val, int level) {
        if (level >= sMaxValueDepth) {
            return;
        }
        if (val instanceof Object[]) {
            debugDumpObject (info, (Object[])val, level);
        } else if (val instanceof List) {
            debugDumpObject(info, (List) val, level);
        } else if (val instanceof DataObject) {
            debugDumpObject(info, (DataObject)val, level);
        } else {
            mDebugOut.println("debugDump: " + info + " " + val + " hash code: " + System.identityHashCode(val));
        }
    }

    /**
     * Null, String, Number and Date values print inline; anything else opens a brace block
     * indented two more spaces, and the braces still print even when the nested value is cut off
     * by the depth limit.
     */
    private void debugDumpProperty (String prefix, String propName, Object val, int level) {
        if (level >= sMaxValueDepth) {
            return;
        }
        if (val == null || val instanceof String || val instanceof Number || val instanceof Date) {
            mDebugOut.println("debugDump: " + prefix + " " + propName + " = " + val);
        } else {
            mDebugOut.println("debugDump: " + prefix + " " + propName + " = {");
            debugDumpObject (prefix + "  ", val, level + 1);
            mDebugOut.println("debugDump: " + prefix + " }");
        }
    }

    private void debugDumpObject (String prefix, DataObject obj, int level) {
        if (obj == null) {
            return;
        }
        if (level >= sMaxValueDepth) {
            return;
        }
        mDebugOut.println("debugDump: " + prefix + " obj: type: " + obj.getType().getName() + " {");
        for (Property p : obj.getType().getProperties()) {
            // The identity-only filter applies only when both the property and the object are
            // topology types; other data objects list all their properties.
            if ((p instanceof TopologyProperty) && (obj instanceof TopologyObject)) {
                TopologyProperty topProp = (TopologyProperty)p;
                if (sShowOnlyIdentityProps && !topProp.isIdentity()) {
                    continue;
                }
            }
            Object val = obj.get(p);
            debugDumpProperty(prefix + "  ", p.getName(), val, level + 1);
        }
        mDebugOut.println("debugDump: " + prefix + " }");
    }


    /**
     * The observation's value must be non-null; a MetricSummary prints as one statistics line,
     * with stddev, sums and object id left out in short mode, and any other value is dumped in
     * full under a prefix ending in a bar.
     */
    private void debugDump (Observation obs) {
        ObservedValue obsVal = obs.getValue();
        if (obsVal.getValue() instanceof MetricSummary) {
            String metricName = obs.getObservationKey().getObservationName();
            MetricSummary m = (MetricSummary)obsVal.getValue();
            if (sShortDescriptions) {
                mDebugOut.println("debugDump: " + mPrefix + " o: " + metricName + " avg: " + m.getAvg() + ", min: " + m.getMin() + ", max: " + m.getMax() + ", cnt: " + m.getCount());
            } else {
                mDebugOut.println("debugDump: " + mPrefix + " o: " + metricName + " avg: " + m.getAvg() + ", min: " + m.getMin() + ", max: " + m.getMax() + ", stddev: " + m.getStdDev() + ", sum: " + m.getSum() + ", sumSq: " + m.getSumSquares() + ", cnt: " + m.getCount() + ", obj: " + obs.getObservationKey().getTopologyObjectID());
            }

        } else {
            mDebugOut.println("debugDump: " + mPrefix + " obs: " + obs.getObservationKey().getObservationName() + " obj: " + obs.getObservationKey().getTopologyObjectID());
            debugDumpObject(mPrefix + "  |", obsVal.getValue(), 0);
        }
    }

}
