/*
 * Counts activity for one transform, identified by an id string. It records creations,
 * completions, exceptions, node, object and observation counts, and total transform time in
 * nanoseconds. The counters sit in one long array guarded by its own monitor. Both readers copy or
 * wrap the values under that lock and reset them to zero. transformStats writes them out as a node
 * tree, while harvestStats returns them as Value objects.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.util.NodeVisitor;
import com.raldaro.nitro.model.canonical.util.NodeVisitorHelper;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;

import java.util.Arrays;

/**
 * Class that collects and transmits stats on a Canonical Data Transform.
 */
public class CdtStats {

    /**
     * Indices into mStats, sStatNames and sUnits; all three arrays must keep this same order.
     */
    private static final int METRIC_CREATED=0, METRIC_COMPLETED=1, METRIC_EXCEPTIONS=2, METRIC_NODES=3, METRIC_OBJECTS=4;
    private static final int METRIC_OBSERVATIONS=5, METRIC_TIME=6;

    private static final String[] sStatNames=new String[] {"Created", "Completed", "Exceptions", "Nodes",
                                                           "Objects", "Observations", "TransformTime"};
    /**
     * Every stat is a count except TransformTime, which is in nanoseconds.
     */
    private static final Unit[] sUnits=new Unit[] {Unit.COUNT, Unit.COUNT, Unit.COUNT, Unit.COUNT,
                                                         Unit.COUNT, Unit.COUNT, Unit.NANOSECOND};
    
    private final String mCdtSystemId;
    
    // the stats values
    private final long[] mStats=new long[sStatNames.length];

    /**
     * Create a new CdtStats instance.
     * 
     * @param cdtSystemId The ID for the CDT.
     */
    CdtStats(String cdtSystemId) {
        mCdtSystemId=cdtSystemId;
    }

    /**
     * Get the CDT system id of this instance.
     * 
     * @see #CdtStats(String)
     */
    public String getCdtSystemId() {
        return mCdtSystemId;
    }
    
    public void reportTransformCreated() {
        add(METRIC_CREATED, 1);
    }
    
    public void reportException() {
        add(METRIC_EXCEPTIONS, 1);
    }
    
    /**
     * The tree is walked outside the lock. The five updates then happen inside one synchronized
     * block, so a harvest sees either all of them or none. Re-entering the same monitor in add is
     * allowed in Java.
     */
    public void reportTransformFinished(long transformTimeNanos, Node rootNode) {
        NodeTreeStatsCollector treeStats=new NodeTreeStatsCollector();
        NodeVisitorHelper.visitNodeDepthFirst(rootNode, treeStats);

        synchronized (mStats) {
            add(METRIC_TIME, transformTimeNanos);
            add(METRIC_COMPLETED, 1);
            add(METRIC_NODES, treeStats.getNodes());
            add(METRIC_OBJECTS, treeStats.getObjects());
            add(METRIC_OBSERVATIONS, treeStats.getObservations());
        }
    }
    
    /**
     * Each single update takes the lock, so counters can be bumped from several threads.
     */
    private void add(int metricIdx, long value) {
        synchronized (mStats) {
            mStats[metricIdx]+=value;
        }
    }

    /**
     * Transfers the stat values into a TDT with the given timestamp.<p>
     * 
     * Note: Resets the values in this instance to 0 after transferring. 
     */
    void transformStats(TreeDataTransform transform, long timestamp, long sampleRate) {
        // The values are copied and zeroed in one locked step, so no increment is lost between the
        // read and the reset. The transform is then fed outside the lock.
        long[] data=new long[sStatNames.length];

        synchronized (mStats) {
            System.arraycopy(mStats, 0, data, 0, data.length);
            Arrays.fill(mStats, 0);
        }
        
        // Output shape: pushNode(id), then for each stat pushNode(name), one processValue,
        // popNode, and a final popNode. For example, a Created count of 3 becomes node "Created"
        // with value 3 in COUNT.
        transform.pushNode(mCdtSystemId);

        for (int i=0; i<sStatNames.length; i++) {
            String name=sStatNames[i];
            transform.pushNode(name);
            transform.processValue(sUnits[i], sampleRate, timestamp, data[i], null);
            transform.popNode();
        }
        
        transform.popNode();
    }
    
    /**
     * Note: Resets the values in this instance to 0 after harvesting.
     * 
     * @return The current stat values, one per stat, each with its name and unit.
     */
    Value[] harvestStats() {
        // Each Value keeps only its index, and looks up its name and unit from the static arrays
        // when asked.
        Value[] res=new Value[sStatNames.length];
        
        synchronized (mStats) {
            for (int i=0; i<mStats.length; i++) {
                res[i]=new Value(mStats[i], i);
            }
            Arrays.fill(mStats, 0);
        }
        
        return res;
    }
    
    // -----------------------------------
    
    private static final class NodeTreeStatsCollector implements NodeVisitor {

        /**
         * Plain int counters filled during one depth-first walk; each collector belongs to a
         * single reportTransformFinished call.
         */
        private int mNodes=0, mObjects=0, mObservations=0;
        
        /**
         * Every node is counted, and returning true keeps the walk going.
         */
        public boolean enter(Node node) {
            mNodes++;
            
            return true;
        }
        
        public void exit(Node node) {
            // Nothing to do
        }
        
        public boolean visit(TopologyObject topologyObject) {
            mObjects++;
            
            return true;
        }
        
        public void visit(Observation observation) {
            mObservations++;
        }
        
        public int getNodes() {
            return mNodes;
        }
        
        public int getObjects() {
            return mObjects;
        }
        
        public int getObservations() {
            return mObservations;
        }
        
    }

    // -----------------------------------
    
    public static final class Value {
        
        private final long mValue;
        private final int mIndex;
        
        Value(long value, int index) {
            mValue=value;
            mIndex=index;
        }
        
        public long getValue() {
            return mValue;
        }
        
        public Unit getUnit() {
            return sUnits[mIndex];
        }
        
        public String getName() {
            return sStatNames[mIndex];
        }
        
    }
    
}
