/*
 * Records row counts for one object within one timeslice: its own id, the timeslice, the object
 * id, and plain and total row counts as long. Getters and setters pass values through with no
 * checks.
 */
package com.raldaro.nitro.service.persistence.management;

public class DataManagementObservationSize {

    private int mId;
    /**
     * Held by reference, so changes made to that timeslice object elsewhere show here; null until
     * set.
     */
    private DataManagementTimeslice mTimeslice;
    private int mObjectId;
    private long mNumberRows;
    private long mTotalNumberRows;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public DataManagementTimeslice getTimeslice() {
        return mTimeslice;
    }

    public void setTimeslice(DataManagementTimeslice timeslice) {
        this.mTimeslice = timeslice;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        this.mObjectId = objectId;
    }

    public long getNumberRows() {
        return mNumberRows;
    }

    public void setNumberRows(long numberRows) {
        this.mNumberRows = numberRows;
    }

    public long getTotalNumberRows() {
        return mTotalNumberRows;
    }

    public void setTotalNumberRows(long totalNumberRows) {
        this.mTotalNumberRows = totalNumberRows;
    }
}
