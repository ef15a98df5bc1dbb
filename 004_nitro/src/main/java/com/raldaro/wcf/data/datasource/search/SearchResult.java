package com.raldaro.wcf.data.datasource.search;

import com.raldaro.wcf.data.wcfdo.DataObject;

import java.util.Iterator;

/**
 * The objects a search found.
 */
public interface SearchResult
{
    Iterator<? extends DataObject> getResultIterator();
}
