/*
 * Paging and name-filter criteria for group searches; the context DN is read-only here, while
 * start index, page size and filter are settable.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

public interface IGroupSearchCriteria {
	
	public abstract String getGroupCtxDN();

	public abstract int getFromIndex();

	public abstract void setFromIndex(int fromIndex);

	public abstract int getMaxResults();

	public abstract void setMaxResults(int maxResults);

	public abstract String getGroupNameFilter();

	public abstract void setGroupNameFilter(String groupNameFilter);
}
