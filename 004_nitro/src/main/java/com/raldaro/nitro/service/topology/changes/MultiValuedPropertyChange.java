package com.raldaro.nitro.service.topology.changes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a change to a property where the cardinality is greater than one.
 *
 */
public class MultiValuedPropertyChange implements PropertyValueChange
{
    /**
     * Unordered property values are reported with this index value.
     */
    public static final int INDEX_NOT_ORDERED = -1;

    /**
     * Not synchronized. Changes are kept in the order added, and duplicate indexes are allowed.
     */
    private List<ChangeDetails> mChangeDetails = new ArrayList<>();

    @Override
    public int getNumChanges()
    {
        // Zero until addChange is called, which differs from the single-valued case that always
        // reports one.
        return mChangeDetails.size();
    }

    /**
     * Adds a change.
     *
     * @param index     Position of the property value.  For ordered properties, this is the index into the array (or
     *                  collection) of property values.
     * @param oldValue  The original value of the property element.
     * @param newValue  The new value of the property element.
     */
    public void addChange(int index, Object oldValue, Object newValue)
    {
        // The index is not checked. INDEX_NOT_ORDERED (-1) is used for unordered properties.
        ChangeDetails details = new ChangeDetails(index, oldValue, newValue);
        mChangeDetails.add(details);
    }

    /**
     * Returns the changes that have been recorded.
     *
     * @return  Change details.
     */
    public List<ChangeDetails> getChangeDetails()
    {
        // Returns the live list, so callers' edits change this record.
        return mChangeDetails;
    }

    /**
     * Tracks the details of a changed value.
     */
    public static class ChangeDetails implements Serializable
    {
        private final int mIndex;
        private final Object mOldValue;
        private final Object mNewValue;

        /**
         * Private, so details are created only through addChange.
         */
        private ChangeDetails(int index, Object oldValue, Object newValue)
        {
            mIndex = index;
            mOldValue = oldValue;
            mNewValue = newValue;
        }

        public int getIndex()
        {
            return mIndex;
        }

        public Object getOldValue()
        {
            return mOldValue;
        }

        public Object getNewValue()
        {
            return mNewValue;
        }
    }
}
