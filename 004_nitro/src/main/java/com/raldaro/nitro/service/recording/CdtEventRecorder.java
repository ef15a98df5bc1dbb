/*
 * Records a stream of tree-walk calls (push node, value, pop node) as a list of event objects, so
 * they can be replayed later into another TreeDataTransform. It also writes that list as a
 * line-oriented text batch and reads it back. Calls arrive through pushNode, processValue and
 * popNode; getResults or close ends recording, and after that runCdt or getTransformedData replays
 * every event in order into a target processor. During replay, value timestamps are shifted by the
 * difference set through setTimestamp. serializeEvents writes a header of batch fields and the
 * agent-info map, then one line per event; deserializeEvents reads the same layout back into a
 * recorder built with the no-argument constructor. Object values are stored as a kind code plus
 * either inline text or a Base64 block produced by the Encoding helper.
 */
package com.raldaro.nitro.service.recording;

import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.RawDataWrapper;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.internal.soa.esb.util.Encoding;

/**
 * Acts as both the recording sink and the raw data source: the TreeDataTransform side collects
 * events, and the RawDataWrapper side turns them into a DataHolder by replaying them.
 */
public class CdtEventRecorder implements TreeDataTransform, RawDataWrapper {
    
    /**
     * The map bounds, batch bounds and header bounds each fill a whole line on their own, while
     * the header field prefixes below are followed directly by their value on the same line.
     */
    private static final String MARKER_MAP_START = "-m";
    private static final String MARKER_MAP_END = "m-";
    
    private static final String MARKER_BATCH_HEADER_END = "h-";
    private static final String MARKER_BATCH_AGENT_ID = "-i";
    private static final String MARKER_BATCH_CFG_FILE_PATH = "-c";
    private static final String MARKER_BATCH_ADAPTER_NAME = "-a";
    private static final String MARKER_BATCH_TS = "-t";
    private static final String MARKER_BATCH_SEQ_NUM = "-s";
    private static final String MARKER_BATCH_HEADER_START = "-h";
    private static final String BATCH_START = "-0";
    private static final String BATCH_END = "0-";
    
    private static final String MARKER_B64_END = "b64-";
    private static final String MARKER_B64_START = "-b64";
    
    /**
     * Object kind codes are printed as decimal text and read back by parsing exactly three
     * characters, so each must print as three characters, such as -16.
     */
    private static final int MARKER_URI_VALUE = -18;
    private static final int MARKER_BAD_VALUE = -17;
    
    private static final int MARKER_NULL_VALUE = -16;
    private static final int MARKER_OTHER_VALUE = -15;
    
    private static final int MARKER_STR_VALUE = -14;
    /**
     * Event kind codes are read back from the first two characters of an event line, so each must
     * print as exactly two characters.
     */
    private static final int MARKER_VALUE_EVENT = -3;
    
    private static final int MARKER_POP_EVENT = -2;
    private static final int MARKER_PUSH_EVENT = -1;
    
    /**
     * Events are kept in call order; replay and serialization both walk this list front to back,
     * so pushes and pops stay correctly nested.
     */
    private final List<CdtEvent> mCdtEventSequence = new ArrayList<CdtEvent>();
    
    public long getSeqNum() {
        return mSeqNum;
    }
    
    public long getTimestamp() {
        return mTimestamp;
    }
    
    public String getConfigFileRelPath() {
        return mConfigFileRelPath;
    }
    
    public Map getAgentInfo() {
        return mAgentInfo;
    }
    
    public int getAgentId() {
        return mAgentId;
    }
    
    public String getAgentAdapterName() {
        return mAgentAdapterName;
    }

    /**
     * Set by close; after that, addEvent refuses any new event with IllegalStateException.
     */
    private boolean mClosed = false;
    
    /**
     * Keeps the previous timestamp as the base, so runCdt can move every value event by new minus
     * old; if this is called twice, the intermediate value becomes the base.
     */
    public void setTimestamp(long timestamp) {
        mBaseTimestamp = mTimestamp;
        mTimestamp = timestamp;
    }
    
    private String mAgentAdapterName;
    private String mConfigFileRelPath;
    private int mAgentId;
    private Map mAgentInfo;
    private AtomicReference<TreeDataTransform.Config> mTargetCdtConfigRef = new AtomicReference<TreeDataTransform.Config>();
    
    /**
     * Marks the end of recording; runCdt checks it before replaying.
     */
    private AtomicBoolean mFinished = new AtomicBoolean();
    private long mSeqNum;
    private volatile long mTimestamp;
    /**
     * Subtracted from each value timestamp in runCdt; only setTimestamp assigns it, so it stays
     * zero otherwise.
     */
    private long mBaseTimestamp;

    public boolean isFinished() {
        return mFinished.get();
    }
    
    public void close() {
        mClosed = true;
        mFinished.set(true);
    }
    
    private void addEvent(CdtEvent event) {
        if (mClosed) {
            throw new IllegalStateException("already closed");
        }
        mCdtEventSequence.add(event);
    }
    
    /**
     * Takes the next number from the shared counter, so recorders built from one counter get
     * distinct, consecutive sequence numbers; the batch is stamped with the current wall-clock
     * time.
     */
    public CdtEventRecorder(Map agentInfo, int agentId, String configFileRelPath, String agentAdapterName, AtomicLong batchSeqNum) {
        mAgentInfo = agentInfo;
        mAgentId = agentId;
        mConfigFileRelPath = configFileRelPath;
        mAgentAdapterName = agentAdapterName;
        mSeqNum = batchSeqNum.getAndIncrement();
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * Leaves every field at its default; used as an empty target for deserializeEvents, which
     * fills in the header fields and the events.
     */
    public CdtEventRecorder() {
        
    }
    
    /**
     * Replays the recorded events into targetCdt and returns whatever that processor reports from
     * getResults. Each value event timestamp is rewritten in place as timestamp minus base plus
     * current timestamp. For example, after deserializing a batch whose first value is at 1000 and
     * calling setTimestamp(9000), a value at 1500 is replayed at 9500.
     */
    public DataHolder runCdt(TreeDataTransform targetCdt) {
        if (!isFinished()) {
            throw new IllegalStateException("still open");
        }
        // The current timestamp is read once before the loop, so every event in this replay uses
        // the same value.
        long localTimestamp = mTimestamp;
        for (CdtEvent event : mCdtEventSequence) {
            if (event instanceof ValueEvent) {
                ValueEvent evt = (ValueEvent)event;
                evt.mTimestamp = evt.mTimestamp - mBaseTimestamp + localTimestamp;
            }
            event.replay(targetCdt);
        }
        return targetCdt.getResults();
    }
    
    
    
    @Override
    public void pushNode(String name) {
        addEvent(new PushNodeEvent(name));
    }
    
    @Override
    public void processValue(Unit unit, long sampleRateMillis, long timestamp,
            double value, Object nonScalarValue) {
        addEvent(new ValueEvent(unit, sampleRateMillis, timestamp, value, nonScalarValue));
    }
    @Override
    public void popNode() {
        addEvent(new PopNodeEvent());
    }
    /**
     * Ends recording instead of producing output: the recorder holds no result of its own, and
     * results come from replaying into a real processor through runCdt or getTransformedData.
     */
    @Override
    public DataHolder getResults() {
        close();
        return null;
    }
    
    /**
     * Writes one batch: the start line, then the header lines in the fixed order deserializeEvents
     * expects (sequence number, timestamp, adapter name, config path, agent id, agent-info map),
     * then the header end line, each event, and the end line. For example, a batch begins with the
     * lines -0, -h, -s7 and -t1000.
     */
    public void serializeEvents(PrintWriter writer) {
        writer.println(BATCH_START);
        {
            writer.println(MARKER_BATCH_HEADER_START);
            {
                writer.println(MARKER_BATCH_SEQ_NUM + mSeqNum);
                writer.println(MARKER_BATCH_TS + mTimestamp);
                writer.println(MARKER_BATCH_ADAPTER_NAME + mAgentAdapterName);
                writer.println(MARKER_BATCH_CFG_FILE_PATH + mConfigFileRelPath);
                writer.println(MARKER_BATCH_AGENT_ID + mAgentId);
                // The map block spans several lines of its own and must come last in the header,
                // because deserializeEvents reads it after the agent id and before the header end.
                serializeMap(writer, mAgentInfo);
            }
            writer.println(MARKER_BATCH_HEADER_END);
            
            for (CdtEvent ev : mCdtEventSequence) {
                ev.serialize(writer);
            }
        }
        writer.println(BATCH_END);
    }
    
    /**
     * batchStartMarker is the line the caller has already read, and it must equal the batch start.
     * Each header line must begin with its prefix, in the order serializeEvents writes them;
     * otherwise an IllegalStateException names the expected marker. A read failure is rethrown as
     * RuntimeException. The method ends by closing the recorder so that runCdt can replay the
     * batch.
     */
    public void deserializeEvents(BufferedReader reader, String batchStartMarker) {
        String line = null;
        try {
            if (!batchStartMarker.equals(BATCH_START)) {
                throw new IllegalStateException("Corrupted file. Should find " + BATCH_START + " marker");
            }
            line = reader.readLine();
            if (line == null || !line.startsWith(MARKER_BATCH_HEADER_START)) {
                throw new IllegalStateException("Corrupted file. Should find " + MARKER_BATCH_HEADER_START + " marker");
            }
            line = reader.readLine();
            if (line == null || !line.startsWith(MARKER_BATCH_SEQ_NUM)) {
                throw new IllegalStateException("Corrupted file. Should find " + MARKER_BATCH_SEQ_NUM + " marker");
            }
            // Parses the text after the two-character prefix; a non-numeric value throws
            // NumberFormatException.
            mSeqNum = Long.parseLong(line.substring(MARKER_BATCH_SEQ_NUM.length() + 0));
            
            line = reader.readLine();
            if (line == null || !line.startsWith(MARKER_BATCH_TS)) {
                throw new IllegalStateException("Corrupted file. Should find " + MARKER_BATCH_TS + " marker");
            }
            mTimestamp = Long.parseLong(line.substring(MARKER_BATCH_TS.length() + 0));
            
            line = reader.readLine();
            if (line == null || !line.startsWith(MARKER_BATCH_ADAPTER_NAME)) {
                throw new IllegalStateException("Corrupted file. Should find " + MARKER_BATCH_ADAPTER_NAME + " marker");
            }
            mAgentAdapterName = line.substring(MARKER_BATCH_ADAPTER_NAME.length() + 0);
            
            line = reader.readLine();
            if (line == null || !line.startsWith(MARKER_BATCH_CFG_FILE_PATH)) {
                throw new IllegalStateException("Corrupted file. Should find " + MARKER_BATCH_CFG_FILE_PATH + " marker");
            }
            mConfigFileRelPath = line.substring(MARKER_BATCH_CFG_FILE_PATH.length() + 0);
            
            line = reader.readLine();
            if (line == null || !line.startsWith(MARKER_BATCH_AGENT_ID)) {
                throw new IllegalStateException("Corrupted file. Should find " + MARKER_BATCH_AGENT_ID + " marker");
            }
            mAgentId = Integer.parseInt(line.substring(MARKER_BATCH_AGENT_ID.length() + 0));
            
            mAgentInfo = deserializeMap(reader);
            line = reader.readLine();
            if (line == null || !line.equals(MARKER_BATCH_HEADER_END)) {
                throw new IllegalStateException("Corrupted file. Should find " + MARKER_BATCH_HEADER_END + " marker");
            }
            boolean tsAdjusted = false;
            for(;;) {
                line = reader.readLine();
                if (line == null) {
                    throw new IllegalStateException("Corrupted file. Incomplete CDT batch");
                }
                if (line.equals(BATCH_END)) {
                    break;
                }
                // The event kind is taken from the first two characters: -1 push, -2 pop, -3
                // value. Any other numeric kind falls to the default branch and the line is
                // skipped, while a non-numeric prefix throws NumberFormatException.
                int evtKind = Integer.parseInt(line.substring(0, 2));
                String restOfLine = line.substring(2);
                CdtEvent evt = null;
                switch(evtKind) {
                case MARKER_VALUE_EVENT:
                {
                    evt = new ValueEvent();
                    // The reader is passed on because a value holding a serialized object
                    // continues over the following lines.
                    evt.deserialize(reader, restOfLine);
                    // The header timestamp is replaced by the first value event's timestamp, so
                    // that value becomes the base when setTimestamp is called later.
                    if (!tsAdjusted) {
                        tsAdjusted = true;
                        mTimestamp = ((ValueEvent)evt).mTimestamp;
                    }
                    mCdtEventSequence.add(evt);
                    break;
                }
                case MARKER_POP_EVENT:
                {
                    evt = new PopNodeEvent();
                    evt.deserialize(reader, restOfLine);
                    mCdtEventSequence.add(evt);
                    break;
                }
                case MARKER_PUSH_EVENT:
                {
                    evt = new PushNodeEvent();
                    evt.deserialize(reader, restOfLine);
                    mCdtEventSequence.add(evt);
                    break;
                }
                default:
                    break;
                }
            }
            close();
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    
    /**
     * Puts the Base64 text between its own start and end lines, so the reader can collect it line
     * by line even when the encoded text spans several lines.
     */
    static void writeB64(PrintWriter writer, String base64) {
        writer.println(MARKER_B64_START);
        writer.println(base64);
        writer.println(MARKER_B64_END);

    }
    
    
    /**
     * objStr is the rest of the current line and starts with a three-character kind code. Strings
     * and URIs are decoded from the remaining text, the null and bad-value kinds give null, and
     * the object kind reads a Base64 block from the following lines. Any other numeric kind also
     * gives null.
     */
    static Object deserializeObject(BufferedReader reader, String objStr) {
        Object result = null;
        int objKind = Integer.parseInt(objStr.substring(0, 3));
        objStr = objStr.substring(3);
        switch(objKind) {
        case MARKER_NULL_VALUE:
        {
            result = null;
            break;
        }
        case MARKER_STR_VALUE:
        {
            // Undoes the escaping done in serializeObject: first the escaped carriage return and
            // line feed become real ones, then the doubled-backslash forms become the literal
            // two-character sequences backslash r and backslash n.
            objStr = objStr.replace("\\r", "\r");
            objStr = objStr.replace("\\n", "\n");
            objStr = objStr.replace("\\\\t", "\\n");
            objStr = objStr.replace("\\\\\t", "\\r");
            result = objStr;
            break;
        }
        case MARKER_OTHER_VALUE:
        {
            String line = null;
            StringBuilder sb = new StringBuilder();
            try {
                line = reader.readLine();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (line == null) {
                throw new IllegalStateException("Corrupted file, incomplete object");
            }
            if (!line.equals(MARKER_B64_START)) {
                throw new IllegalStateException("Corrupted file, should find " + MARKER_B64_START + " marker");
            }
            boolean foundEnd = false;
            for(;;) {
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                if (line == null) {
                    throw new IllegalStateException("Corrupted file, incomplete object");
                }
                if (line.equals(MARKER_B64_END)) {
                    foundEnd = true;
                    break;
                }
                // Lines are joined with line feeds, and the final one is removed after the loop,
                // so a block of one line decodes to exactly that line.
                sb.append(line).append("\n");
            }
            if (!foundEnd) {
                throw new IllegalStateException("Corrupted file, should find " + MARKER_B64_END + " marker");
            }
            String b64str = sb.substring(0, sb.length() - "\n".length());
            try {
                // Decoding can throw IOException, or ClassNotFoundException when the stored class
                // cannot be loaded; both are wrapped in RuntimeException.
                result = Encoding.decodeToObject(b64str);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            break;
        }
        case MARKER_URI_VALUE:
        {
            result = URI.create(objStr);
            break;
        }
        case MARKER_BAD_VALUE:
        {
            result = null;
            break;
        }
        default:
            break;
        }
        return result;
    }
    
    /**
     * Text of the null kind, -16, which marks a null map inside a map block and a null value on an
     * object line.
     */
    private static final String NULL_MAP_STR = Integer.toString(MARKER_NULL_VALUE);
    
    /**
     * Writes the value's kind code and, for strings and URIs, their text on the same line.
     * Serializable objects follow as a Base64 block on separate lines; anything else is written as
     * the bad-value kind, so it reads back as null.
     */
    static void serializeObject(PrintWriter writer, Object obj) {
        if (obj == null) {
            writer.println(MARKER_NULL_VALUE);
        } else if (obj instanceof String) {
            writer.print(MARKER_STR_VALUE);
            String text = (String)obj;
            // Keeps the string on one line, since the reader works line by line. Existing
            // two-character backslash n and backslash r sequences are first rewritten as a doubled
            // backslash followed by t or by a tab; then real line feeds and carriage returns
            // become backslash n and backslash r. So a line feed becomes backslash n, while a
            // literal backslash n becomes two backslashes and t.
            text = text.replace("\\n", "\\\\t");
            text = text.replace("\\r", "\\\\\t");
            text = text.replace("\n", "\\n");
            text = text.replace("\r", "\\r");
            writer.println(text);
        } else if (obj instanceof URI) {
            writer.print(MARKER_URI_VALUE);
            URI uri = (URI)obj;
            writer.println(uri.toString());
        } else if (obj instanceof Serializable) {
            writer.println(MARKER_OTHER_VALUE);
            
            Serializable serial = (Serializable)obj;
            String b64Str;
            try {
                b64Str = Encoding.encodeObject(serial);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            writeB64(writer, b64Str);
        } else {
            writer.println(MARKER_BAD_VALUE);
        }
    }
    
    /**
     * Reads one map block from -m to m-; a lone -16 line makes the result null, and any entry
     * after it throws. Each entry line is the key, a tab, and the value's object line, which may
     * pull in further lines for a Base64 value. LinkedHashMap keeps the written order.
     */
    static Map<String, ?> deserializeMap(BufferedReader reader) { 
        Map<String, Object> map = new LinkedHashMap<String, Object>(4);
        String line = null;
        boolean foundEnd = false;
        for(;;) {
            try {
                line = reader.readLine();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (line == null) {
                throw new IllegalStateException("Corrupted file, incomplete map");
            }
            if (line.equals(MARKER_MAP_START)) {
                continue;
            }
            if (line.equals(NULL_MAP_STR)) {
                map = null;
                continue;
            } else if (line.equals(MARKER_MAP_END)) {
               foundEnd = true; 
               break;
            }
            if (map == null) {
                throw new IllegalStateException("Corrupted file, Null map should NOT contain any entry");
            }
            // Splits only at the first tab, because the value text may itself contain tabs; a line
            // with no tab leaves one part and throws ArrayIndexOutOfBoundsException.
            String[] parts = line.split("\t", 2);
            String key = parts[0];
            Object val = deserializeObject(reader, parts[1]);
            map.put(key, val);
        }
        if (!foundEnd) {
            throw new IllegalStateException("Corrupted file, should find " + MARKER_MAP_END + " marker");
        }
        return map;
    }
    
    /**
     * Writes -m, then either the null marker or one key-tab-value entry per map entry in iteration
     * order, then m-.
     */
    static void serializeMap(PrintWriter writer, Map<String, ?> map) { 
        writer.println(MARKER_MAP_START);
        if (map == null) {
            writer.println(NULL_MAP_STR);
        } else {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                writer.print(key + "\t");
                serializeObject(writer, val);
            }
        }
        writer.println(MARKER_MAP_END);
    }
    
    
    /**
     * Carries no data: its line is just the pop code, so deserialize has nothing to read.
     */
    static final class PopNodeEvent extends CdtEvent {

        @Override
        protected void deserialize(BufferedReader reader, String restOfLine) {
        }

        @Override
        protected void serialize(PrintWriter writer) {
            writer.println(MARKER_POP_EVENT);
        }

        @Override
        protected void replay(TreeDataTransform cdt) {
            cdt.popNode();
        }
        
    }
    
    /**
     * The line is the push code followed directly by the node name, so node cpu is written as
     * -1cpu; the no-argument form is filled by deserialize from the text after the code.
     */
    static final class PushNodeEvent extends CdtEvent {
        private String mNodeName;
        
        PushNodeEvent() {
            
        }
        
        PushNodeEvent(String nodeName) {
            mNodeName = nodeName;
        }
        
        @Override
        protected void deserialize(BufferedReader reader, String restOfLine) {
            mNodeName = restOfLine;
        }

        @Override
        protected void serialize(PrintWriter writer) {
            writer.println(MARKER_PUSH_EVENT + mNodeName);
        }

        @Override
        protected void replay(TreeDataTransform cdt) {
            cdt.pushNode(mNodeName);
            
        }
        
    }
    
    /**
     * The line holds the value code with the unit token, then the timestamp, sample rate and
     * double value separated by tabs, then the object line. For example, a null unit and null
     * object give -3null, tab, 1000, tab, 60000, tab, 2.5, tab, -16.
     */
    static final class ValueEvent extends CdtEvent {
        private Unit mUnit;
        /**
         * Not final, because runCdt rewrites it in place when shifting timestamps.
         */
        private long mTimestamp;
        private long mSampleRate;
        private double mDoubleValue;
        private Object mObjectValue;
        
        ValueEvent() {
            
        }
        
        ValueEvent(Unit unit, long sampleRate, long timestamp, double doubleValue, Object objectValue) {
            mUnit = unit;
            mTimestamp = timestamp;
            mSampleRate = sampleRate;
            mDoubleValue = doubleValue;
            mObjectValue = objectValue;
        }
        
        @Override
        protected void deserialize(BufferedReader reader, String restOfLine) {
            String text = restOfLine;
            // A limit of five keeps any tabs inside the object text in the last part.
            String[] parts = text.split("\t", 5);
            if (parts[0].equals("null")) {
                mUnit = null;
            } else {
                mUnit = Unit.getUnit(parts[0]);
            }
            mTimestamp = Long.parseLong(parts[1]);
            mSampleRate = Long.parseLong(parts[2]);
            // The double was written in Java's default string form, which parseDouble reads back
            // exactly, including NaN and the infinities.
            mDoubleValue = Double.parseDouble(parts[3]);
            mObjectValue = deserializeObject(reader, parts[4]);
        }

        @Override
        protected void serialize(PrintWriter writer) {
            writer.print(MARKER_VALUE_EVENT + (mUnit == null ? "null" : mUnit.getNameToken()) + 
                    "\t" + mTimestamp +
                    "\t" + mSampleRate +
                    "\t" + mDoubleValue +
                    "\t");
            serializeObject(writer, mObjectValue);
        }

        @Override
        protected void replay(TreeDataTransform cdt) {
            // The fallback is stored in the event, so later replays and serialization see the
            // count unit instead of null.
            if (mUnit == null) {
                // Fall back to a plain count unit when none was recorded.
                mUnit = Unit.getUnit("count");
            }
            cdt.processValue(mUnit, mSampleRate, mTimestamp, mDoubleValue, mObjectValue);
        }
        
    }
    
    /**
     * Each subclass writes its own line or lines, rebuilds itself from the text after the
     * two-character kind code plus any following lines, and replays its one call on a target
     * processor.
     */
    abstract static class CdtEvent {
        protected abstract void serialize(PrintWriter writer);
        protected abstract void deserialize(BufferedReader reader, String restOfLine);
        protected abstract void replay(TreeDataTransform cdt);
    }
    
    /**
     * Must be called before getTransformedData, which reads this config to create the processor;
     * otherwise that call throws NullPointerException.
     */
    public void setTargetCdtConfig(Config cdtConfig) {
        mTargetCdtConfigRef.set(cdtConfig);
    }

    /**
     * Builds a fresh processor from the stored config with this batch's agent info and id, then
     * replays into it; the recorder must already be finished, or runCdt throws.
     */
    @Override
    public DataHolder getTransformedData() {
        
        Map<?,?> agentInfo = getAgentInfo();
        int agentId = getAgentId();
        Config config = mTargetCdtConfigRef.get();
        TreeDataTransform targetCdt = config.createProcessor(agentInfo, agentId);
        return runCdt(targetCdt);
    }
}
