package com.raldaro.nitro.service.topology.changes;

/**
 * Tracks a change to a property where the cardinality is one.
 *
 */
public class SingleValuedPropertyChange implements PropertyValueChange
{
    /**
     * Either value may be null, for example when a property is first set or cleared.
     */
    private final Object mOldValue;
    private final Object mNewValue;

    public SingleValuedPropertyChange(Object oldValue, Object newValue)
    {
        mOldValue = oldValue;
        mNewValue = newValue;
    }

    /**
     * Always one, even if the old and new values are equal.
     */
    @Override
    public int getNumChanges()
    {
        return 1;
    }

    /**
     * Returns the original, unchanged value.
     *
     * @return  The original value.
     */
    public Object getOldValue() { return mOldValue; }

    /**
     * Returns the value after the change.
     *
     * @return  The new value.
     */
    public Object getNewValue() { return mNewValue; }
}
