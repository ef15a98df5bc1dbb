/*
 * Describes one timeslice of stored data: a numeric id and a string id, a generation number, a
 * storage type name, start and end times as long values, and a row count, a byte size and a stale
 * flag. It is a plain bean with no checks; nothing stops an end time from being set earlier than
 * the start time.
 */
package com.raldaro.nitro.service.persistence.management;

public class DataManagementTimeslice {
    private int mId;
    private String mTimesliceId;
    private int mGeneration;
    private String mStorageType;
    /**
     * The times are raw long values with no unit fixed here, so comparisons between timeslices
     * rely on every caller using the same unit.
     */
    private long mStartTime;
    private long mEndTime;

    private long mNumberRows;
    private long mTotalNumberRows;
    private long mSize;
    /**
     * Read through isStale and written through setStale, following the bean naming used for
     * booleans; false until set.
     */
    private boolean mIsStale;


    public int getId() {
        return mId;
    }

    public String getTimesliceId() {
        return mTimesliceId;
    }

    public void setTimesliceId(String timesliceId) {
        this.mTimesliceId = timesliceId;
    }

    public int getGeneration() {
        return mGeneration;
    }

    public void setGeneration(int generation) {
        this.mGeneration = generation;
    }

    public String getStorageType() {
        return mStorageType;
    }

    public void setStorageType(String storageType) {
        this.mStorageType = storageType;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public long getNumberRows() {
        return mNumberRows;
    }

    public void setNumberRows(long numberRows) {
        this.mNumberRows = numberRows;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public boolean isStale() {
        return mIsStale;
    }

    public void setStale(boolean stale) {
        this.mIsStale = stale;
    }
}
