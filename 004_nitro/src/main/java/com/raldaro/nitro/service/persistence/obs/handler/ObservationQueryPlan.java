package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.util.ObservationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plans the retrieval of the observations of one object over a time range: for each storage it
 * picks the tables to read, preferring the finest generation that covers each part of the range,
 * and gives every table an id by which the rows read back are routed to it. The time range is
 * half-open, (start, end], like the end-time restrictions of the retrieve statements.
 */
public class ObservationQueryPlan
{
    /**
     * A table to query together with the part of the time range it is queried for.
     */
    public static class QueryTable
    {
        /** The id of the table in this plan; retrieve queries return it as their first column. */
        public final int mTableId;

        /** The table to read. */
        public final ObservationTable mTable;

        /** The timeslice holding the table. */
        public final ObservationTimeslice mTimeslice;

        /** Exclusive start of the end times to read. */
        public final long mStartTime;

        /** Inclusive end of the end times to read. */
        public final long mEndTime;

        /** The values read from the table. */
        final List<ObservedValue> mResults = new ArrayList<ObservedValue>();

        QueryTable(int tableId, ObservationTable table, ObservationTimeslice timeslice, long startTime, long endTime)
        {
            mTableId = tableId;
            mTable = table;
            mTimeslice = timeslice;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        public String toString()
        {
            return "QueryTable[" + mTableId + ", " + mTable.getName() + ", " + mStartTime + " - " + mEndTime + "]";
        }
    }

    /** The generations to query, by generation number; null queries every generation. */
    private boolean[] mGenerationFilter;

    /** Every planned table, by table id. */
    private final List<QueryTable> mTables = new ArrayList<QueryTable>();

    /** The planned tables of each storage type. */
    private final Map<String, List<QueryTable>> mTablesByStorage = new LinkedHashMap<String, List<QueryTable>>();

    public ObservationQueryPlan()
    {
    }

    /**
     * Restricts the plan to the generations whose entry in the filter is true; generations beyond
     * the end of the filter are left out. Must be set before the plan is updated.
     *
     * @param filter the generation filter, indexed by generation number
     */
    public void setGenerationFilter(boolean[] filter)
    {
        mGenerationFilter = filter;
    }

    private boolean isGenerationIncluded(int generation)
    {
        if (mGenerationFilter == null)
            return true;
        return generation >= 0 && generation < mGenerationFilter.length && mGenerationFilter[generation];
    }

    /**
     * Adds to the plan the tables of the storage holding the object's observations in the time
     * range (startTime, endTime]. Each part of the range is read from the finest (lowest numbered)
     * included generation with a readable timeslice covering it.
     *
     * @param storage the observation storage
     * @param obj the object whose observations are read
     * @param startTime exclusive start of the range
     * @param endTime inclusive end of the range
     */
    public void updateQueryPlan(ObservationStorage storage, TopologyObject obj, long startTime, long endTime)
    {
        List<QueryTable> storageTables = mTablesByStorage.get(storage.getStorageType());
        if (storageTables == null)
        {
            storageTables = new ArrayList<QueryTable>();
            mTablesByStorage.put(storage.getStorageType(), storageTables);
        }

        // The parts of the range that no generation covers yet, as {start, end} pairs.
        List<long[]> uncovered = new ArrayList<long[]>();
        if (endTime > startTime)
            uncovered.add(new long[] { startTime, endTime });

        for (ObservationGeneration gen : storage.getGenerations())
        {
            if (uncovered.isEmpty())
                break;
            if (!isGenerationIncluded(gen.getGenerationNumber()))
                continue;

            for (ObservationTimeslice timeslice : gen.getTimeslices())
            {
                if (!timeslice.isReadable())
                    continue;

                long tsStart = timeslice.getStartTime();
                long tsEnd = timeslice.getEndTime();
                List<long[]> remaining = new ArrayList<long[]>();
                for (long[] part : uncovered)
                {
                    long from = Math.max(part[0], tsStart);
                    long to = Math.min(part[1], tsEnd);
                    if (from >= to)
                    {
                        remaining.add(part);
                        continue;
                    }

                    ObservationTable table = timeslice.getTable(obj);
                    if (table == null)
                    {
                        remaining.add(part);
                        continue;
                    }

                    QueryTable queryTable = new QueryTable(mTables.size(), table, timeslice, from, to);
                    mTables.add(queryTable);
                    storageTables.add(queryTable);

                    if (part[0] < from)
                        remaining.add(new long[] { part[0], from });
                    if (to < part[1])
                        remaining.add(new long[] { to, part[1] });
                }
                uncovered = remaining;
            }
        }
    }

    /**
     * Returns the planned tables of the storage type, empty when it has none.
     *
     * @param storageType the storage type
     * @return the planned tables
     */
    public List<QueryTable> getTables(String storageType)
    {
        List<QueryTable> tables = mTablesByStorage.get(storageType);
        if (tables == null)
            return Collections.emptyList();
        return tables;
    }

    /**
     * Returns the planned table with the id.
     *
     * @param tableId the id of the table in this plan
     * @return the table
     */
    public QueryTable getTable(int tableId)
    {
        return mTables.get(tableId);
    }

    /**
     * Adds a value read from the planned table with the id.
     *
     * @param tableId the id of the table in this plan
     * @param value the value read
     */
    public void addObservedValue(int tableId, ObservedValue value)
    {
        mTables.get(tableId).mResults.add(value);
    }

    /**
     * Returns every value read, ordered by period end.
     *
     * @return the values read
     */
    public List<ObservedValue> getResults()
    {
        List<ObservedValue> results = new ArrayList<ObservedValue>();
        for (QueryTable table : mTables)
            results.addAll(table.mResults);
        Collections.sort(results, ObservationHelper.OBSVAL_COMPARATOR);
        return results;
    }
}
