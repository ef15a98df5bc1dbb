/*
 * Mutable holder for one tracked persistence-service operation, carrying a string id, an operation
 * type, a start time as a long and a Serializable details payload whose class is fixed by T. The
 * id, type, start time and details are read and set through plain accessors, and toString joins
 * them into one line.
 */
package com.raldaro.nitro.service.persistence;

import java.io.Serializable;

/**
 * Represents a Persistence Service operation persistence object.
 * @param <T> Type of the operation details.
 */
public class PersistenceOperation<T extends Serializable> {
    private String mId;
    private int mVersion;
    private String mOperationType;
    private long mStartTime;
    private T mDetails;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getOperationType() {
        return mOperationType;
    }

    public void setOperationType(String operationType) {
        mOperationType = operationType;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public T getDetails() {
        return mDetails;
    }

    public void setDetails(T details) {
        mDetails = details;
    }

    @Override
    public String toString() {
        // String concatenation prints a null id, type or details as the text null instead of
        // throwing.
        return "PersistenceOperation id=" + mId + "; type=" + mOperationType +
                "; start-time=" + mStartTime + "; details=" + mDetails;
    }
}
