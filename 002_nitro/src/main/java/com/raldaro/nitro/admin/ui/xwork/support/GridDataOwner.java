/*
 * Keeps a lazily built list of grid rows sorted by id and lets callers record changes by id
 * instead of forcing a rebuild. invalidate, recordAdded and recordDeleted queue ids and bump a
 * watermark counter, so callers can compare watermarks to notice change. The next getRows applies
 * the queues in order (refresh, then delete, then add) through the subclass's makeRow, or rebuilds
 * everything through addRows after invalidateAll. Methods touching the row state synchronize on
 * the instance.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * GridDataOwner classes generate a grid as a list of rows, sorted by row id.
 * Rows can be invalidated, added or deleted by id and are rebuilt lazily
 * on the next call to getRows.
 *
 * Implementations of GridDataOwner only need to implement makeRow and addRows.
 */


@FindbugsSuppressWarnings(
    value="EI_EXPOSE_REP")
public abstract class GridDataOwner
{
	private static final LogCategory CAT = LogCategory.getInstance
		(GridDataOwner.class);


	public synchronized Date getDateTimeStamp ()
	{return mDateTimeStamp;}


	/**
	 * Holds the time of the last full rebuild; incremental updates leave it unchanged.
	 */
	private Date mDateTimeStamp;
	private int mWatermark = 0;
	private List<GridDataRow> mRows = null;
	private List<String> mInvalidRowIDs = null;
	private List<String> mRowIDsToAdd = null;
	private List<String> mRowIDsToDelete = null;


	public synchronized int getWatermark ()
	{return mWatermark;}


	public synchronized void changeWatermark ()
	{mWatermark++;}


	protected synchronized List<GridDataRow> readRows ()
	{return mRows;}


	public synchronized boolean hasRows ()
	{return (mRows != null);}


	protected abstract GridDataRow makeRow (String id);


	protected abstract void addRows ();


	public synchronized List<? extends GridDataRow> getRows ()
	{
		// A full rebuild reads everything fresh, so any queued ids are dropped. If addRows throws,
		// the error is logged and the list stays non-null with whatever rows were added, so no
		// rebuild happens until invalidateAll.
		if (mRows == null) {
			mDateTimeStamp = new Date ();
			mRows = new ArrayList<GridDataRow> ();
			try {
				addRows ();
				sortRows ();
			} catch (Exception e) {
				CAT.log ("ErrorFetching", e);
			}
			mWatermark++;
			mInvalidRowIDs = null;
			mRowIDsToDelete = null;
			mRowIDsToAdd = null;
		}

		if (mInvalidRowIDs != null) {
			for (int i = 0; i < mRows.size (); i++) {
				String id = mRows.get (i).getId ();
				if (mInvalidRowIDs.contains (id)) {
					// Only ids of rows already in the list are refreshed. A null row from makeRow
					// means the item is gone, so its id joins the delete queue handled just below.
					GridDataRow dataRow = makeRow (id);
					if (dataRow != null) {
						mRows.set (i, dataRow);
					} else {
						if (mRowIDsToDelete == null)
							mRowIDsToDelete = new ArrayList<String> ();
						mRowIDsToDelete.add (id);
					}
				}
			}
			sortRows ();
			mInvalidRowIDs = null;
		}
		if (mRowIDsToDelete != null) {
			if (mRowIDsToAdd != null) {
				// A deleted id also cancels a pending add of the same id.
				mRowIDsToAdd.removeAll (mRowIDsToDelete);
				if (mRowIDsToAdd.size () == 0)
					mRowIDsToAdd = null;
			}
			// Matching rows are collected first and removed afterwards, so the loop's indexes
			// don't shift.
			Set<GridDataRow> removeCandidates = CollectionFactory.getSet();
			for (int i = 0; i < mRows.size (); i++) {
				if (mRowIDsToDelete.contains (mRows.get (i).getId ())) {
					removeCandidates.add (mRows.get (i));
				}
			}
			mRows.removeAll (removeCandidates);
			mRowIDsToDelete = null;
		}
		if (mRowIDsToAdd != null) {
			Iterator<String> iterator = mRowIDsToAdd.iterator ();
			while (iterator.hasNext ()) {
			    String id = iterator.next ();
			    GridDataRow row = makeRow (id);
				if (row != null) {
					mRows.add (row);
					// rowAdded runs only for rows added incrementally, not for rows built by
					// addRows.
					rowAdded(row);
				}
			}
			sortRows ();
			mRowIDsToAdd = null;
		}
		// This is the live internal list, not a copy, so later updates show through it.
		return mRows;
	}


	/**
	 * Orders rows by string comparison of ids, so "10" sorts before "9".
	 */
	private final void sortRows ()
	{
		if (hasRows()) {
    		Collections.sort (readRows(), new Comparator<GridDataRow> () {
	    		public int compare (GridDataRow a, GridDataRow b) {
		    		return a.getId ().compareTo (b.getId ());
			    }
   			});
		}
	}


	public synchronized void invalidateAll ()
	{
		// Dropping the list makes the next getRows rebuild it through addRows.
		mRows = null;
		mWatermark++;
	}


	public synchronized void invalidate (String id)
	{
		if (mInvalidRowIDs == null)
			mInvalidRowIDs = new ArrayList<String> (4);
		mInvalidRowIDs.add (id);
		mWatermark++;
	}


	public synchronized void recordDeleted (String id)
	{
		if (mRowIDsToDelete == null)
			mRowIDsToDelete = new ArrayList<String> (4);
		mRowIDsToDelete.add (id);
		mWatermark++;
	}

	protected void rowAdded(GridDataRow row)
	{
		// for subclasses
	}

	public synchronized void recordAdded (String id)
	{
		if (mRowIDsToAdd == null)
			mRowIDsToAdd = new ArrayList<String> (4);
		mRowIDsToAdd.add (id);
		mWatermark++;
	}
}
