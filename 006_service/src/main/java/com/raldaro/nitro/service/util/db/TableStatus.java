/*
 * Mutable record of one table's name, row count and byte sizes, with toString giving a one-line
 * summary of all five values.
 */
package com.raldaro.nitro.service.util.db;

/**
 * Class TableStatus collects information about a database table for later
 * analysis.
 */
public class TableStatus {
    private String mTableName;

    private long mNumberRows;

    /**
     * The three lengths start at -1 to mark them as not yet set, while the row count starts at 0,
     * so zero rows and an unset count look the same.
     */
    private long mDataLength = -1L;

    private long mIndexLength = -1L;

    private long mAvgRowLength = -1L;

    /**
     * With only the name T and 5 rows set, this gives "Name: T; Num Rows: 5; Data Length: -1;
     * Index Length: -1; Avg Row Length: -1".
     */
    public String toString() {
        return "Name: " + getTableName() + "; Num Rows: " + getNumberRows() + "; Data Length: " + getDataLength() + "; Index Length: "
                + getIndexLength() + "; Avg Row Length: " + getAvgRowLength();
    }

    public void setAvgRowLength(long avgRowLength) {
        mAvgRowLength = avgRowLength;
    }

    public long getAvgRowLength() {
        return mAvgRowLength;
    }

    public void setIndexLength(long indexLength) {
        mIndexLength = indexLength;
    }

    public long getIndexLength() {
        return mIndexLength;
    }

    public void setDataLength(long dataLength) {
        mDataLength = dataLength;
    }

    public long getDataLength() {
        return mDataLength;
    }

    public void setTableName(String tableName) {
        mTableName = tableName;
    }

    public String getTableName() {
        return mTableName;
    }

    public void setNumberRows(long numberRows) {
        mNumberRows = numberRows;
    }

    public long getNumberRows() {
        return mNumberRows;
    }

}
