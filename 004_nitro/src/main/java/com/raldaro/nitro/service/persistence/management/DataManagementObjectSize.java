/*
 * Holds size figures for one object, keyed by an object id: topology row counts, memory sizes,
 * observation row counts and observation sizes, each in a plain, total and aggregate form. It is a
 * plain bean with no logic. Each setter stores its argument unchanged and each getter returns it,
 * so no relation between the three forms is checked or derived here. Fields never set read as
 * zero.
 */
package com.raldaro.nitro.service.persistence.management;

public class DataManagementObjectSize {

    /**
     * Zero until setObjectId is called, so an unset id cannot be told apart from an object whose
     * id really is zero.
     */
    private int mObjectId;

    /**
     * Row counts are int while the sizes below are long, so a count above Integer.MAX_VALUE cannot
     * be held; a caller narrowing a long with a cast would store a wrapped, possibly negative,
     * value.
     */
    private int mTopologyRows;
    private int mTopologyTotalRows;
    private int mTopologyAggregateRows;

    /**
     * These follow the same plain, total and aggregate layout as the topology row counts, and no
     * getter computes one of them from another.
     */
    private long mMemorySize;
    private long mMemoryTotalSize;
    private long mMemoryAggregateSize;

    /**
     * Observation row counts, again int and stored exactly as given.
     */
    private int mObservationRows;
    private int mObservationTotalRows;
    private int mObservationAggregateRows;

    /**
     * Observation byte sizes are long like the memory sizes, and nothing here sums them from the
     * row counts.
     */
    private long mObservationSize;
    private long mObservationTotalSize;
    private long mObservationAggregateSize;


    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        this.mObjectId = objectId;
    }

    public int getTopologyRows() {
        return mTopologyRows;
    }

    public void setTopologyRows(int topologyRows) {
        this.mTopologyRows = topologyRows;
    }

    public int getTopologyTotalRows() {
        return mTopologyTotalRows;
    }

    public void setTopologyTotalRows(int topologyTotalRows) {
        this.mTopologyTotalRows = topologyTotalRows;
    }

    public int getTopologyAggregateRows() {
        return mTopologyAggregateRows;
    }

    public void setTopologyAggregateRows(int topologyAggregateRows) {
        this.mTopologyAggregateRows = topologyAggregateRows;
    }

    public long getMemorySize() {
        return mMemorySize;
    }

    public void setMemorySize(long memorySize) {
        this.mMemorySize = memorySize;
    }

    public long getMemoryTotalSize() {
        return mMemoryTotalSize;
    }

    public void setMemoryTotalSize(long memoryTotalSize) {
        this.mMemoryTotalSize = memoryTotalSize;
    }

    public long getMemoryAggregateSize() {
        return mMemoryAggregateSize;
    }

    public void setMemoryAggregateSize(long memoryAggregateSize) {
        this.mMemoryAggregateSize = memoryAggregateSize;
    }

    public int getObservationRows() {
        return mObservationRows;
    }

    public void setObservationRows(int observationRows) {
        this.mObservationRows = observationRows;
    }

    public int getObservationTotalRows() {
        return mObservationTotalRows;
    }

    public void setObservationTotalRows(int observationTotalRows) {
        this.mObservationTotalRows = observationTotalRows;
    }

    public int getObservationAggregateRows() {
        return mObservationAggregateRows;
    }

    public void setObservationAggregateRows(int observationAggregateRows) {
        this.mObservationAggregateRows = observationAggregateRows;
    }

    public long getObservationSize() {
        return mObservationSize;
    }

    public void setObservationSize(long observationSize) {
        this.mObservationSize = observationSize;
    }

    public long getObservationTotalSize() {
        return mObservationTotalSize;
    }

    public void setObservationTotalSize(long observationTotalSize) {
        this.mObservationTotalSize = observationTotalSize;
    }

    public long getObservationAggregateSize() {
        return mObservationAggregateSize;
    }

    public void setObservationAggregateSize(long observationAggregateSize) {
        this.mObservationAggregateSize = observationAggregateSize;
    }


}
