/*
 * Binds one configured query to a FinderSupport service and keeps an optional current filter
 * between calls. useFilter checks the name against the configured filters map and stores the
 * filter together with its parameter name and value. Every later find, count and exists call
 * passes them on until unsetFilter. Logical field names are translated to query properties through
 * the sortBy map before sorting or existence checks.
 */
package com.raldaro.nitro.service.sl.impl;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.FinderException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.BeanFactory;

public class GenericFinderBean implements Finder {

	String mQuery;
	FinderSupport mService;
	BeanFactory mBeanFactory;
	/**
	 * Maps logical field names to the property expressions used in order by clauses and in exists.
	 */
	Map<String, String> mSortBy;
	/**
	 * Maps filter names to their parameter names. A null parameter name makes the service enable
	 * the filter without a value.
	 */
	Map<String, String> mFilters;
	protected boolean mFilterEnabled = false;
	protected String mFilterName;
	protected String mFilterParameter;
	protected Object mFilterValue;
	
	public String getQuery() {
		return mQuery;
	}
	
	public void setQuery(String query) {
		mQuery = query;
	}
	
	public FinderSupport getService() {
		return mService;
	}

	public void setService(FinderSupport service) {
		mService = service;
	}

	
	public void useFilter(String filterName, Object parameterValue) throws FinderException {
		
		if (!mFilters.containsKey(filterName)) {
			throw new FinderException("Filter named " + filterName + " is not defined.");
		}
		mFilterEnabled = true;
		mFilterName = filterName;
		mFilterParameter = mFilters.get(filterName);
		mFilterValue = parameterValue;
		
	}
	
	/**
	 * Clears only the flag. The stored parameter and value remain, but they are ignored:
	 * getCurrentFilter then returns null, and the service skips filtering when the filter name is
	 * null.
	 */
	public void unsetFilter() {
		
		mFilterEnabled = false;
		
	}
	
	public String getCurrentFilter() {
		
		if (mFilterEnabled) {
			return mFilterName;
		} 
		return null;
	}

	public int getRecordsNumber() throws FinderException {
		
		return (int)mService.getRecordsNumber(getQuery(), 
				getCurrentFilter(), 
				mFilterParameter, 
				mFilterValue);
	}
	
	public void setSortBy(Map<String, String> sortBy) {
		mSortBy = sortBy;
	}

	public List<EntityInfo> find() throws FinderException {
		return mService.runQuery(getQuery(), 
				getCurrentFilter(), 
				mFilterParameter, 
				mFilterValue);
	}

	public List<EntityInfo> find(int pageNumber, int pageSize) throws FinderException {
		
		return mService.runQuery(getQuery(), pageNumber, pageSize, 
				getCurrentFilter(), mFilterParameter, mFilterValue);
	}

	public List<EntityInfo> find(int pageNumber, int pageSize, String sortByField, Finder.SortOrder sortOrder)
				throws FinderException {
		
		assert(mSortBy.get(sortByField) != null);
		
		// sortByField is a key of the sortBy map, and it is replaced by its mapped property before
		// the service builds the order by clause.
		return mService.runQuery(getQuery(), pageNumber, pageSize, mSortBy.get(sortByField), sortOrder, 
				getCurrentFilter(), mFilterParameter, mFilterValue);
	}

	public Set<String> getFieldNames() {
		return mSortBy.keySet();
	}

	public boolean exists(String fieldName, String value) throws FinderException {
		assert(mSortBy.get(fieldName) != null);
		return mService.exists(getQuery(), mSortBy.get(fieldName), value, 
				getCurrentFilter(), mFilterParameter, mFilterValue);
	}

	public void setFilters(Map<String, String> filters) {
		mFilters = filters;
		
	}
}
