/*
 * Wraps a TreeDataTransform so that, when Debug.DEBUG is set, every node and value passed in is
 * written to a text file, and the wrapped transform's result tree is written after it.
 * createDiagnosticDumper builds an InputDumper around the transform, with one new file per call in
 * the install "logs" directory. InputDumper forwards each call after logging it. getResults then
 * walks the CanonicalDataHolder node tree with CanonicalDataDumper and closes the file. Callers
 * must push, process and pop values first and call getResults last, because the file is finished
 * and closed there. Loading the class deletes any earlier dump files.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.util.NodeVisitor;
import com.raldaro.nitro.model.canonical.util.NodeVisitorHelper;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.wcf.data.wcfdo.Property;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

// Utility used to create diagnostic dumps of the data passed through a TreeDataTransform
// when debug mode is on.
public class CDTDebugUtil {
    
    private static final LogCategory CAT = LogCategory.getInstance(CDTDebugUtil.class);
    
    private static final String PREFIX_STR="  ";
    private static final String DUMP_FILE_PREFIX="cdt-diagnostic-dump-";
    private static final String DUMP_FILE_SUFFIX=".txt";

    /**
     * Shared by all wrappers, so each dump in this process gets a distinct number, even when the
     * same agent id comes back. It starts at 0.
     */
    private static final AtomicInteger sInstanceCount=new AtomicInteger();
    
    /**
     * Serves both the startup cleanup and the new dump files.
     */
    private static final File sDumpFileBaseDir=QuestHome.getInstallFile("logs");
    
    static {
        // clean up old data dump files
        try {
            // Runs once, when the class is first loaded, so dumps from earlier runs are removed
            // before any new one is written. Any exception thrown while listing or deleting is
            // logged instead of thrown, so class initialization still completes.
            for (File file : sDumpFileBaseDir.listFiles()) {
                if (file.getName().startsWith(DUMP_FILE_PREFIX)) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to delete old CDT diagnostic dump files: "+ex, ex);
        }
    }
    
    /**
     * Wrap the supplied TreeDataTransform to create a diagnostic dump. If the debug mode flag isn't set, the
     * wrapper won't be created.
     * 
     * @param transform The wrapped transform.
     * @param agentInfo Info about the agent that produced these results.
     * @param agentId The id of the agent that produced these results.
     * @param cdtSystemId The identifier for the TDT.
     * @return The wrapped transform, or just the raw transform if debug mode isn't set.
     */
    public static TreeDataTransform createDiagnosticDumper(TreeDataTransform transform, Map agentInfo,
                                                           int agentId, String cdtSystemId) {
        // With debug off, no file is created and callers get the transform they passed in.
        if (!Debug.DEBUG) {
            return transform;
        }
        // Example: agentId 12 with a counter value of 2 gives "cdt-diagnostic-dump-12-2.txt".
        File dumpFile=new File(sDumpFileBaseDir, DUMP_FILE_PREFIX+agentId+"-"+sInstanceCount.getAndIncrement()+
                               DUMP_FILE_SUFFIX);
        try {
            // If the file cannot be opened, the raw transform is returned, so data collection
            // carries on without a dump.
            return new InputDumper(transform, agentInfo, agentId, dumpFile, cdtSystemId);
        }
        catch (FileNotFoundException ex) {
            CAT.errorUnexpected("Unable to create CDT dump file: "+ex, ex);
            return transform;
        }
    }

    /**
     * Indents two spaces per level; for example, depth 3 prints six spaces.
     */
    private static void emitPrefix(PrintStream output, int depth) {
        for (int i=0; i<depth; i++) {
            output.print(PREFIX_STR);
        }
    }

    /*
     * A TreeDataTransform that dumps the input data as it is passed on to the wrapped transform,
     * and the results of the wrapped transform afterwards.
     */
    private static final class InputDumper implements TreeDataTransform {
        
        private final TreeDataTransform mTransform;
        private final FileOutputStream mFileOutputStream;
        private final PrintStream mOutput;
        /**
         * Indentation level for the input tree. pushNode increments it and popNode decrements it,
         * so push and pop calls must be paired.
         */
        private int mDepth;
            
        /**
         * The header (system id, agent id, agent info, then the input tree marker) is written
         * before any node arrives, so it always comes first in the file.
         */
        private InputDumper(TreeDataTransform transform, Map agentInfo,
                            int agentId, File file, String cdtSystemId) throws FileNotFoundException {
            mTransform=transform;
            mFileOutputStream=new FileOutputStream(file);
            mOutput=new PrintStream(mFileOutputStream);
            
            mOutput.println("CDT System ID = "+cdtSystemId);
            mOutput.println("agentId = "+agentId);
            emitAgentInfo(agentInfo);
            
            mOutput.println("---- input node tree ----");
        }

        /**
         * Entries appear in the map's own iteration order, and a null map prints the single word
         * "null".
         */
        private void emitAgentInfo(Map<?, ?> agentInfo) {
            mOutput.println("---- agent info ----");
            if (agentInfo==null) {
                mOutput.println("null");
            } else {
                for (Map.Entry<?, ?> entry : agentInfo.entrySet()) {
                    mOutput.println(""+entry.getKey()+" = "+entry.getValue());
                }
            }
        }
        
        /**
         * The line is printed at the current depth before the depth is raised, so the node's
         * children and values indent one level deeper. Logging comes before forwarding, so the
         * line is in the file even if the wrapped transform throws.
         */
        public void pushNode(String name) {
            emitPrefix(mOutput, mDepth);
            mOutput.print("node: ");
            mOutput.println(name);
            mDepth++;
            
            mTransform.pushNode(name);
        }
        
        public void processValue(Unit unit, long sampleRateMillis, long timestamp,
                                 double value, Object nonScalarValue) {
            emitPrefix(mOutput, mDepth);
            mOutput.print("value: "+unit);
            mOutput.print(", sample rate: "+sampleRateMillis);
            mOutput.print(", timestamp: "+timestamp);
            // Reads timestamp as milliseconds since the epoch, so the raw number and a readable
            // date sit side by side.
            mOutput.print(" ("+new Date(timestamp)+")");
            mOutput.print(", double value: "+value);
            mOutput.print(", object value: "+nonScalarValue);
            mOutput.println();
            
            mTransform.processValue(unit, sampleRateMillis, timestamp, value, nonScalarValue);
        }
        
        /**
         * Prints nothing; it only restores the parent's indentation level before forwarding.
         */
        public void popNode() {
            mDepth--;
            mTransform.popNode();
        }

        /**
         * The wrapped transform's results are fetched first and returned unchanged. The dump casts
         * them to CanonicalDataHolder, so a different holder type, or any error during the walk,
         * is only logged. The end marker and close still follow, so this call finishes the file.
         */
        public DataHolder getResults() {
            DataHolder results=mTransform.getResults();
            
            try {
                mOutput.println("---- results ----");
                NodeVisitorHelper.visitNodeDepthFirst(((CanonicalDataHolder)results).getNode(), new CanonicalDataDumper(mOutput));
            }
            catch (Exception ex) {
                CAT.errorUnexpected("Unable to dump diagnostic info: "+ex, ex);
            }
            
            mOutput.println("---- end ----");
            close();
            
            return results;
        }
        
        /**
         * The print stream is closed first. An IOException from closing the file is logged, not
         * thrown, so getResults still returns its results.
         */
        private void close() {
            mOutput.close();
            try {
                mFileOutputStream.close();
            } catch (IOException ex) {
                CAT.errorUnexpected("Unable to close file: "+ex, ex);
            }
        }

    }

    /*
     * A NodeVisitor that dumps the contents of a tree to a PrintStream.
     */
    private static final class CanonicalDataDumper implements NodeVisitor {
        
        private final PrintStream mOutput;
        /**
         * Indentation for the result tree, separate from InputDumper's depth, and starting at 0.
         */
        private int mDepth;
        
        public CanonicalDataDumper(PrintStream output) {
            mOutput=output;
        }

        /**
         * Opens a brace line per node and indents one level for its contents. exit lowers the
         * depth before printing, so the closing brace lines up with the opening one.
         */
        public boolean enter(Node node) {
            emitPrefix(mOutput, mDepth);
            mOutput.println("{");
            mDepth++;
            return true;
        }

        public void exit(Node node) {
            mDepth--;
            emitPrefix(mOutput, mDepth);
            mOutput.println("}");
        }

        /**
         * Resolves to the one-argument DataObject overload, which prints the object's set
         * properties.
         */
        public boolean visit(TopologyObject obj) {
            dumpObject(obj);
            return true;
        }

        /**
         * A MetricSummary value prints on one line through its string form. Any other value goes
         * into a "Complex Observation" block, with collections expanded one level.
         */
        public void visit(Observation obs) {
            emitPrefix(mOutput, mDepth);
            mOutput.println("observation {");
            mDepth++;
                
            emitPrefix(mOutput, mDepth);
            mOutput.print("name = ");
            mOutput.println(obs.getObservationKey().getObservationName());
                
            ObservedValue obsVal=obs.getValue();
            if (obsVal.getValue() instanceof MetricSummary) {
                emitPrefix(mOutput, mDepth);
                mOutput.print("MetricSummary: ");
                mOutput.println(obsVal.getValue());
            } else {
                emitPrefix(mOutput, mDepth);
                mOutput.println("Complex Observation {");
                dumpObject(obsVal.getValue(), true);
                emitPrefix(mOutput, mDepth);
                mOutput.println("}");
            }
                
            mDepth--;
            emitPrefix(mOutput, mDepth);
            mOutput.println("}");
        }
            
        /**
         * A DataObject always gets the property dump, whatever expandCollections is. A Collection
         * or Object[] is expanded element by element only when the flag is true. Each element is
         * dumped with the flag false, so a nested collection prints through its string form.
         * Anything else prints one level deeper than the current depth.
         */
        private void dumpObject(Object obj, boolean expandCollections) {
            if (obj instanceof DataObject) {
                dumpObject((DataObject)obj);
            } else if (expandCollections && obj instanceof Collection) {
                int idx=0;
                for (Object o : (Collection)obj) {
                    dumpCollectionElement(idx++, o);
                }
            } else if (expandCollections && obj instanceof Object[]) {
                int idx=0;
                for (Object o : (Object[])obj) {
                    dumpCollectionElement(idx++, o);
                }
            } else {
                emitPrefix(mOutput, mDepth+1);
                mOutput.println(obj);
            }
        }

        /**
         * Raises the depth around one element, so "[idx] {" sits one level in. Plain element
         * values then land one level deeper still. For example, a list ["a","b"] at depth 2 prints
         * "[0] {" at depth 3 and "a" at depth 4.
         */
        private void dumpCollectionElement(int idx, Object o) {
            mDepth++;
            emitPrefix(mOutput, mDepth);
            mOutput.print("[");
            mOutput.print(idx);
            mOutput.println("] {");
            dumpObject(o, false);
            emitPrefix(mOutput, mDepth);
            mOutput.println("}");
            mDepth--;
        }
            
        /**
         * Only properties with isSet true are printed, in the order the type returns them, each
         * one level deeper than the header.
         */
        private void dumpObject(DataObject obj) {
            if (obj==null) {
                emitPrefix(mOutput, mDepth);
                mOutput.println("topology object: null");
                return;
            }
            
            emitPrefix(mOutput, mDepth);
            mOutput.print("topology object: type: ");
            mOutput.print(obj.getType());
            mOutput.println(" {");

            for (Property p : obj.getType().getProperties()) {
                if (!obj.isSet(p)) {
                    continue;
                }
                emitPrefix(mOutput, mDepth+1);
                mOutput.print(p.getName());
                mOutput.print(" = ");
                mOutput.print(obj.get(p));
                mOutput.println();
            }
                
            emitPrefix(mOutput, mDepth);
            mOutput.println("}");
        }

    }

}
