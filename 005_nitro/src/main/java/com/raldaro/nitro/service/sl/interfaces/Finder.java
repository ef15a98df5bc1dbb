/*
 * Declares a query contract over EntityInfo records: set or clear a named filter, count records,
 * fetch all or a row window, optionally sorted by a field in ASC or DESC order, list field names
 * and test whether a field holds a value.
 */
package com.raldaro.nitro.service.sl.interfaces;

import java.util.List;
import java.util.Set;

public interface Finder
{

    enum SortOrder
    {
        ASC,
        DESC
    };

    void useFilter(String filtername, Object value)
        throws FinderException;

    void unsetFilter();

    String /*The name*/ getCurrentFilter();

    int getRecordsNumber() throws FinderException;

    List<EntityInfo> find()
         throws FinderException;

    List<EntityInfo> find(int firstRow, int maxRows)
         throws FinderException;

    List<EntityInfo> find(int firstRow, int maxRows, String sortField, SortOrder sortOrder)
        throws FinderException;

    Set<String> getFieldNames();

    boolean exists(String field, String value)
        throws FinderException;
}
