package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class GridServer extends AbstractGridServer {
    private static final LogCategory CAT = LogCategory.getInstance( GridServer.class );
    protected GridDataOwner mGridDataOwner;
    protected int mLastWatermark;
    
    /*****************************************************************************************
     * Calls when a server row has been invalidate.
     */
    @Override
    public synchronized String invalidate(Integer rowNum) {
        // Row numbers index the visible (filtered and sorted) rows, not the owner's full row list.
        if (0 <= rowNum && rowNum < mVisibleRows.size()) {
            mGridDataOwner.invalidate(mVisibleRows.get(rowNum).getDataRow().getId());
            return getRowJSON(rowNum).toString();
        }
        CAT.debug("Attempt to invalidate nonexistent grid row #" + rowNum + " out of " + mVisibleRows.size());
        // An out-of-range row number yields an empty JSON object rather than an exception.
        return "{ }";
    }
    
    /*****************************************************************************
     * Calls when all server rows has been invalidate.
     */
    @Override
    public synchronized String invalidateAll() {
        mGridDataOwner.invalidateAll();
        return "<success>";
    }
    
    /*****************************************************************************************
     * Get the date/time when the rows were last updated.
     */
    @Override
    public synchronized Date getDateTimeStampString() {
        return mGridDataOwner.getDateTimeStamp();
    }

    @Override
    protected synchronized void regenerate() {
        // The grid is rebuilt when marked dirty or when the owner's watermark has moved since the
        // last rebuild. The owner is read here before the null check below, so a null owner fails
        // at this line.
        if (mDirty || mGridDataOwner.getWatermark() != mLastWatermark) {
            if (mGridDataOwner != null) {
                // Filtering the existing rows only removes rows, keeping their server-row objects;
                // it never adds rows that the owner gained since.
                if (mFilterExisting && (mVisibleRows != null)) {
                    List< GridServerRow> newRows = new ArrayList< GridServerRow>( mVisibleRows.size() );
                    for (GridServerRow row : mVisibleRows) {
                        if (filterPasses(row.getDataRow())) {
                            newRows.add( row );
                        }
                    }
                    mVisibleRows = newRows;
                } else {
                    if (mVisibleRows == null) {
                        mVisibleRows = new ArrayList< GridServerRow>( mGridDataOwner.getRows().size() );
                    } else {
                        // The list is reused and cleared; otherwise it is sized to the owner's row
                        // count.
                        mVisibleRows.clear();
                    }
                    for (GridDataRow row : mGridDataOwner.getRows()) {
                        if (filterPasses( row )) {
                            mVisibleRows.add( makeServerRow( row ) );
                        }
                    }
                }
            } else {
                CAT.debug("Didn't receive a group list owner!");
            }
            sortRows();
            // Recording the watermark after rebuilding keeps the next call from rebuilding again
            // until the owner changes.
            mLastWatermark = mGridDataOwner.getWatermark();
            mDirty = false;
            // Each filter-existing request applies to one rebuild only.
            mFilterExisting = false;
        }
    }

    /**
     tells the group list to remove & re-add the given rowId in case that row should now
     appear or disappear from the grid, or in a new position, etc.
     **/
    protected synchronized void updateRow(String rowId) {
        // Only a row already visible is replaced; a rowId not in the list is ignored.
        for (GridServerRow serverRow : mVisibleRows) {
            if (serverRow != null && serverRow.getDataRow().getId().equals(rowId)) {
                // Removing while iterating is allowed here only because the loop breaks right
                // after the change.
                mVisibleRows.remove(serverRow);
                GridDataRow newDataRow = mGridDataOwner.makeRow( rowId );
                // If the owner can no longer make the row, it simply drops out of the grid.
                if (newDataRow != null) {
                    GridServerRow newServerRow = makeServerRow( newDataRow );
                    mVisibleRows.add(newServerRow);
                }
                sortRows();
                mFilterExisting = false;
                break;
            }
        }
    }
    
    /**
     * Gets the GridDataOwner for the object prefix from the application context. It uses 
     * the following pattern for the bean name "<namePrefix>GridDataOwner"
     * @param namePrefix - The prefix to use for the name of the GridDataOwner bean
     */
    protected GridDataOwner getOwnerFromApplicationContext(String namePrefix) {
        // The bean name is the prefix followed by "GridDataOwner", e.g. "alarm" gives
        // "alarmGridDataOwner".
        return (GridDataOwner)getContextBean(namePrefix + "GridDataOwner"); 
    }
}
