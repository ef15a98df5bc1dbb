package com.raldaro.wcf.data.wcfdo;

import com.raldaro.wcf.data.messages.ErrorMessage;

/**
 * A data object whose values can be set.
 */
public interface WritableDataObject extends DataObject
{
    void set(String path, Object value, SpecificTimeRange timeRange);

    void set(Property property, Object value, SpecificTimeRange timeRange);

    /**
     * Stores a value like set, but reports a value that cannot be stored instead of throwing.
     * @return null when the value was stored, else the message saying why not.
     */
    ErrorMessage store(String path, Object value, SpecificTimeRange timeRange);

    void unset(String path, SpecificTimeRange timeRange);

    void unset(Property property, SpecificTimeRange timeRange);
}
