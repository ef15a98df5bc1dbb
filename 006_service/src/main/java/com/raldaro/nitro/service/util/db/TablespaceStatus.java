/*
 * Mutable record of one tablespace's name, total size and free size.
 */
package com.raldaro.nitro.service.util.db;

/**
 * Class TablespaceStatus collects information about a database's tablespace
 * for later analysis.
 */
public class TablespaceStatus {

    private String mTablespaceName;

    /**
     * Both sizes default to 0, not -1 as in TableStatus, so an unset size reads as zero.
     */
    private long mSize;

    private long mFreeSize;

    /**
     * For name U, size 100 and free size 40 this gives "Name: U; Size: 100; FreeSize: 40".
     */
    public String toString() {
        return "Name: " + getTablespaceName() + "; Size: " + getSize() + "; FreeSize: " + getFreeSize();
    }

    public void setTablespaceName(String tablespaceName) {
        mTablespaceName = tablespaceName;
    }

    public String getTablespaceName() {
        return mTablespaceName;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getSize() {
        return mSize;
    }

    public void setFreeSize(long freeSize) {
        mFreeSize = freeSize;
    }

    public long getFreeSize() {
        return mFreeSize;
    }

}
