/*
 * Runs HQL queries for finders through a Hibernate SessionFactory, opening a fresh session for
 * each call and closing it in a finally block. Each call can enable one named Hibernate filter for
 * that session only, optionally with a single parameter value. Raw result rows are turned into
 * EntityInfo objects by the subclass's wrap, which is applied after the session has been closed.
 */
package com.raldaro.nitro.service.sl.impl;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.FinderException;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Filter;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public abstract class AbstractServiceBean implements FinderSupport {


	protected SessionFactory mHibernateSessionFactory;
	

	public List<EntityInfo> runQuery(String query,
			String filterName, String filterParameter, Object filterValue) throws FinderException {
		Session session = openSession(filterName, filterParameter, filterValue);
		List queryResultList;
		try {
			org.hibernate.Query queryObj = session.createQuery(query);
			queryResultList = queryObj.list();
		} finally {
			closeSession(session, filterName);
		}
		return wrapList(queryResultList);
	}

	/**
	 * Disables the filter before closing, so filterName must be the same one that was passed to
	 * openSession.
	 */
	private void closeSession(Session session, String filterName) {
		
		if (filterName != null) {
			session.disableFilter(filterName);
		}
		session.close();
	}

	/**
	 * A null filterName means no filtering. A null filterParameter enables the filter without
	 * setting any value.
	 */
	private Session openSession(String filterName, String filterParameter, Object filterValue) {
		Session session = mHibernateSessionFactory.openSession();
		if (filterName != null) {
			Filter filter = session.enableFilter(filterName);
			if (filterParameter != null) {//null means the filter has no parameters
				filter.setParameter(filterParameter, filterValue);
			}
		}
		return session;
	}

	public List<EntityInfo> runQuery(String query,
			int pageNumber, int pageSize,
			String filterName, String filterParameter, Object filterValue) throws FinderException {
		Session session = openSession(filterName, filterParameter, filterValue);
		
		// Pages are numbered from one: page 3 with size 20 gives firstResult 40 and returns at
		// most 20 rows.
		int firstResult = pageSize * (pageNumber - 1);
		int maxResults = pageSize;
		List queryResultList;
		try {
			org.hibernate.Query queryObj = session.createQuery(query);
			queryObj.setFirstResult(firstResult);
			queryObj.setMaxResults(maxResults);
			queryResultList = queryObj.list();
		} finally {
			closeSession(session, filterName);
		}
		return wrapList(queryResultList);
	}

	public long getRecordsNumber(String query,
			String filterName, String filterParameter, Object filterValue) throws FinderException {
		
		Session session = openSession(filterName, filterParameter, filterValue);
		try {
			// count(*) is put in front of query, so query must start at its from clause. The
			// single count row is read through iterate.
			org.hibernate.Query queryObj = session.createQuery(
				"select count(*) " + query);
			return (Long)queryObj.iterate().next();
		} finally {
			closeSession(session, filterName);
		}
		
	}

	//we have to use lower(cast()) as we support the case insensitivity
	public List<EntityInfo> runQuery(String query,
			int pageNumber,
			int pageSize,
			String sortByField,
			Finder.SortOrder sortOrder,
			String filterName, String filterParameter, Object filterValue) throws FinderException {
		
		// Sorting ignores case because the field is cast to string and lowered. Any order other
		// than ASC, including null, sorts descending; for example, e.name with DESC appends "
		// order by lower(cast(e.name, string)) desc".
		String sortByClause = " order by lower(cast(" + sortByField + ", string))";
		if (sortOrder == Finder.SortOrder.ASC) {
			sortByClause += " asc";
		} else {
			sortByClause += " desc";
		}
		return runQuery(query + sortByClause, pageNumber, pageSize, filterName, filterParameter, filterValue);
	}

	public boolean exists(String query, String property,
			String value, String filterName, String filterParameter, Object filterValue) {
		
		Session session = openSession(filterName, filterParameter, filterValue);
		try {
			// Appends " and property = :value", so query must already end in a where clause. The
			// value is bound as a string parameter, while property is inserted as HQL text. The
			// method returns true when the count is above zero.
			org.hibernate.Query queryObj = session.createQuery(
				"select count(*) " + query + " and " + property + " = :value");
			queryObj.setString("value", value);
			long rectordsCount = (Long)queryObj.iterate().next();
			return (rectordsCount > 0);
		} finally {
			closeSession(session, filterName);
		}
	}
	
	/**
	 * Must be set before any query runs, since openSession calls the factory directly.
	 */
	public void setHibernateSessionFactory(SessionFactory hibernateSessionFactory) {
		mHibernateSessionFactory = hibernateSessionFactory;
	}
	
	/**
	 * Keeps the row order of the query result and sizes the new list to match it.
	 */
	protected List<EntityInfo> wrapList(List listToWrap) throws FinderException {
		
		List<EntityInfo> wrappedList = new ArrayList<EntityInfo>(listToWrap.size());
		for (Object object : listToWrap) {
			wrappedList.add(wrap(object));
		}
		return wrappedList;
	}
	
	protected abstract EntityInfo wrap(Object object) throws FinderException;
}
