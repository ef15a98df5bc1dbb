/*
 * Query-runner contract used by finders. Each method takes an HQL query plus an optional named
 * filter with its parameter name and value, and the paged and sorted variants add page number,
 * page size, sort field and order. AbstractServiceBean implements it by opening a filtered session
 * for each call and wrapping the results.
 */
package com.raldaro.nitro.service.sl.impl;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.FinderException;

import java.util.List;

public interface FinderSupport {
	
	public List<EntityInfo> runQuery(String query,
										 String filterName,
                                         String filterParameter,
                                         Object filterValue) throws FinderException;

	/**
	 * In AbstractServiceBean, pageNumber counts from one, and pageSize is both the step between
	 * pages and the row limit.
	 */
	public List<EntityInfo> runQuery(String query,
								 		 int pageNumber,
								 		 int pageSize,
										 String filterName,
		                                 String filterParameter,
		                                 Object filterValue) throws FinderException;
	
	/**
	 * Counts the rows of the same query by putting select count(*) in front of it.
	 */
	public long getRecordsNumber(String query,
			 							 String filterName,
                                         String filterParameter,
                                         Object filterValue) throws FinderException;

	public List<EntityInfo> runQuery(String query,
										 int pageNumber,
										 int pageSize,
										 String sortByField,
										 Finder.SortOrder sortOrder,
										 String filterName,
		                                 String filterParameter,
		                                 Object filterValue) throws FinderException;
	
	/**
	 * property is a query property expression, and value is compared to it as a string; the method
	 * returns true when at least one row matches.
	 */
	public boolean exists(String query,
							  String property,
							  String value,
							  String filterName,
                              String filterParameter,
                              Object filterValue);

}
