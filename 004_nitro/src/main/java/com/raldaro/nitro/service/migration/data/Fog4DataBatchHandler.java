/*
 * Gathers timestamped rows for one agent type and table, then replays them as one tree through a
 * DelayedTreeDataTransform. Callers add every row with addDataRow before calling replay. A plain
 * resource sends all rows under a single table node. A list resource first splits its rows into
 * batches, each sent as its own table node: by equal timestamp, or, when event-based, one row per
 * batch with its timestamp snapped to a five-minute grid. The sample rate sent with every value
 * comes from calcSampleRate.
 */
package com.raldaro.nitro.service.migration.data;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.xmladapter.DelayedTreeDataTransform;

import java.util.ArrayList;
import java.util.List;

public class Fog4DataBatchHandler implements Debug {
    private static final LogCategory CAT = LogCategory.getInstance(Fog4DataBatchHandler.class);
    /**
     * Receives the recorded tree: each replay call closes its transform and runs it against this
     * target.
     */
    private TreeDataTransform mTargetCdt;
    private List<Fog4DataRow> mDataRows;
    private String mAgentType;
    private String mF4TableName;
    /**
     * Together with mIsEventBased, this chooses how replay splits rows into batches and what
     * calcSampleRate returns.
     */
    private boolean mIsList;
    private boolean mIsEventBased;

    public Fog4DataBatchHandler(TreeDataTransform targetCdt, String agentType, String f4TableName, boolean isList, boolean isEventBased) {
        mTargetCdt = targetCdt;
        mDataRows =  new ArrayList<>(4);
        mAgentType = agentType;
        mF4TableName = f4TableName;
        mIsList = isList;
        mIsEventBased = isEventBased;
    }

    public void addDataRow(Fog4DataRow row) {
        mDataRows.add(row);
    }

    /**
     * Otherwise returns the smallest positive gap between neighbouring rows in insertion order,
     * skipping zero and negative gaps. With fewer than two rows, or no positive gap, the result
     * stays Long.MAX_VALUE. Example: timestamps 1000, 1000, 4000, 6000 give gaps 0, 3000 and 2000,
     * so the result is 2000.
     */
    protected long calcSampleRate() {
        if ( mIsList && mIsEventBased ) {
            return 5*60*1000; // 5 minutes for event based list resources
        }

        long tsDelta = Long.MAX_VALUE;
        for ( int i = 0; i< mDataRows.size()-1; i++ ) {
            Fog4DataRow row0 = mDataRows.get(i);
            Fog4DataRow row1 = mDataRows.get(i+1);
            long tsDiff = row1.getTimestamp() - row0.getTimestamp();
            if( tsDiff < tsDelta && tsDiff > 0 )
                tsDelta = tsDiff;
        }
        return tsDelta;
    }

    /**
     * Emits SPI, the agent type and the table name once, then one row node per row holding one
     * node per field. The three pops after the loop must match the three pushes so the tree is
     * balanced before close.
     */
    private DataHolder replaySingleBatch(List<Fog4DataRow>dataRows, long sampleRateMillis, DelayedTreeDataTransform cdt ) {
        cdt.pushNode("SPI");
        cdt.pushNode(mAgentType);
        cdt.pushNode(mF4TableName);
        for(Fog4DataRow row : dataRows ) {
            cdt.pushNode("row");
            for (Fog4DataField fld : row.getFields()) {
                cdt.pushNode(fld.getFieldName());
                // A STRING field passes no unit and 0 as the number, with its value in the last
                // argument. A METRIC field must hold a Double, or the cast throws
                // ClassCastException.
                if ( fld.getFieldType().equals(Fog4DataField.FieldType.STRING) ) {
                    cdt.processValue(null, sampleRateMillis, row.getTimestamp(), 0, fld.getFieldValue());
                } else if ( fld.getFieldType().equals(Fog4DataField.FieldType.METRIC)) {
                    cdt.processValue( Unit.getUnit(fld.getUnitName()), sampleRateMillis, row.getTimestamp(), (Double)fld.getFieldValue(),null);
                }
                cdt.popNode();
            }
            cdt.popNode();
        }
        cdt.popNode();
        cdt.popNode();
        cdt.popNode();
        cdt.close();
        return cdt.runCdt(mTargetCdt);
    }
    /**
     * Same layout as replaySingleBatch, except that the table-name node is pushed and popped once
     * per batch, so each batch appears as a separate table node under one SPI and agent-type path;
     * only two pops then close the outer nodes.
     */
    private DataHolder replayMultiBatches(List<List<Fog4DataRow>> rowBatches, long sampleRateMillis, DelayedTreeDataTransform cdt ) {
        cdt.pushNode("SPI");
        cdt.pushNode(mAgentType);
        for (List<Fog4DataRow> dataRows : rowBatches ) {
            cdt.pushNode(mF4TableName);
            for (Fog4DataRow row : dataRows) {
                cdt.pushNode("row");
                for (Fog4DataField fld : row.getFields()) {
                    cdt.pushNode(fld.getFieldName());
                    if (fld.getFieldType().equals(Fog4DataField.FieldType.STRING)) {
                        cdt.processValue(null, sampleRateMillis, row.getTimestamp(), 0, fld.getFieldValue());
                    } else if (fld.getFieldType().equals(Fog4DataField.FieldType.METRIC)) {
                        cdt.processValue(Unit.getUnit(fld.getUnitName()), sampleRateMillis, row.getTimestamp(), (Double) fld.getFieldValue(), null);
                    }
                    cdt.popNode();
                }
                cdt.popNode();
            }
            cdt.popNode();
        }
        cdt.popNode();
        cdt.popNode();
        cdt.close();
        return cdt.runCdt(mTargetCdt);
    }

    /**
     * Both branches return a list holding exactly one DataHolder, built with a new transform on
     * each call. In the event-based list path, divideByFixedInterval rewrites the timestamps of
     * the stored rows.
     */
    public List<DataHolder> replay() {
        List<DataHolder> holders;
        if ( mIsList ) { // list resource with multi batches
            holders = new ArrayList<>(10);
            List<List<Fog4DataRow>> rowGroups=null;
            if (!mIsEventBased ) {
                rowGroups = divideByTS(mDataRows);
            } else {
                rowGroups = divideByFixedInterval(mDataRows);
            }
            // In the event-based case this is always five minutes, the same step
            // divideByFixedInterval used for its grid.
            long sampleRateMillis = calcSampleRate();
            DelayedTreeDataTransform cdt = new  DelayedTreeDataTransform();
            DataHolder data = replayMultiBatches( rowGroups, sampleRateMillis,cdt );
            holders.add(data);
        } else {
            holders = new ArrayList<>(1);
            DelayedTreeDataTransform cdt = new  DelayedTreeDataTransform();
            long sampleRateMillis = calcSampleRate();
            DataHolder data = replaySingleBatch(mDataRows, sampleRateMillis, cdt);
            holders.add(data);
        }
        return holders;
    }

    /**
     * Splits rows into runs of neighbouring rows with equal timestamps, keeping their order; a
     * timestamp seen earlier but not on the previous row starts a new run. Example: timestamps 10,
     * 10, 20, 10 give [r0, r1], [r2], [r3]. Empty input gives an empty list.
     */
    private List<List<Fog4DataRow>> divideByTS( List<Fog4DataRow> dataRows ) {
        List<List<Fog4DataRow>> result = new ArrayList<>();
        int i = 0,lastPos=0;
        long lastTs = 0;
        for (  Fog4DataRow row : dataRows ) {
            long ts = row.getTimestamp();
            // lastTs starts at 0, so a leading row stamped 0 joins the first run without a flush.
            // The i > lastPos check keeps an empty run from being added on the first row.
            if ( lastTs != ts ) {
                lastTs = ts;
                if ( i > lastPos ) { // some rows belong to last ts group
                    List<Fog4DataRow> rowList = new ArrayList<>(5);
                    for ( int j=lastPos; j<i; j++)
                        rowList.add(dataRows.get(j));
                    result.add(rowList);
                    lastPos = i;
                }
            }
            i++;
        }
        // Flushes the final run, which the loop never closes.
        if ( i > lastPos) {
            List<Fog4DataRow> rowList = new ArrayList<>(5);
            for ( int j=lastPos; j<i; j++)
                rowList.add(dataRows.get(j));
            result.add(rowList);
        }

        return result;
    }

    /**
     * Puts each row in its own batch and stamps it with a point on a grid that starts at the first
     * row's timestamp and steps by calcSampleRate. The row objects themselves are changed. Example
     * with a 300000 ms rate and timestamps 0, 100000, 400000: row 0 keeps 0, row 1 becomes 300000
     * and row 2 becomes 600000.
     */
    private List<List<Fog4DataRow>> divideByFixedInterval( List<Fog4DataRow> dataRows ) {
        List<List<Fog4DataRow>> result = new ArrayList<>();
        int i = 0,lastPos=0;

        if ( dataRows.size() == 0 )
            return result;

        long sampleRate = calcSampleRate();
        long lastTs = dataRows.get(0).getTimestamp();


        for (  Fog4DataRow row : dataRows ) {
            long ts = row.getTimestamp();
            // A row at or before the current grid point stays pending and later gets that point;
            // only a later timestamp flushes the pending rows and moves the point.
            if ( ts > lastTs ) {
                if ( i > lastPos ) { // some rows belong to last ts group
                    for ( int j=lastPos; j<i; j++) {
                        List<Fog4DataRow> rowList = new ArrayList<>(1);
                        dataRows.get(j).setTimestamp(lastTs);
                        rowList.add(dataRows.get(j));
                        result.add(rowList);
                    }
                    lastPos = i;
                }

                // advance to the next sample boundary at or after ts
                long count = (ts - lastTs) / sampleRate;
                // Example: a gap of 100000 at rate 300000 gives 0 from the division, and the
                // remainder adds 1, so lastTs moves one full step.
                if ( (ts-lastTs) % sampleRate != 0 )
                    count++;

                lastTs = lastTs + count*sampleRate;
            }
            i++;
        }
        // Rows after the last flush get the final grid point, so a single-row input keeps its own
        // timestamp.
        if ( i > lastPos) {
            for ( int j=lastPos; j<i; j++) {
                List<Fog4DataRow> rowList = new ArrayList<>(5);
                dataRows.get(j).setTimestamp(lastTs);
                rowList.add(dataRows.get(j));
                result.add(rowList);
            }
        }

        return result;
    }
}
