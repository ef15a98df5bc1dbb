package com.raldaro.wcf.data.datasource;

import com.raldaro.wcf.data.datasource.search.SearchCriteria;
import com.raldaro.wcf.data.datasource.search.SearchResult;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

/**
 * A data source whose objects can be searched for.
 */
public interface SearchableDataSource extends DataSource
{
    SearchResult search(SearchCriteria criteria, SpecificTimeRange specificTimeRange);
}
