package com.raldaro.nitro.extension.search;

import com.raldaro.wcf.data.datasource.search.SearchCriteria;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.Collection;

/**
 * True streamlined Search Provider for GetByNameGenerator.
 * 
 * @DORName The name of the data object that will be consumed by the SearchProvider
 * 
 */

public interface SearchProvider<T extends DataObject>
{
   /**
    * The range bounds the search in time alongside the criteria; the result contains data objects
    * of the provider's type.
    */
   public Collection<T> search(SearchCriteria criteria, SpecificTimeRange range);
}
