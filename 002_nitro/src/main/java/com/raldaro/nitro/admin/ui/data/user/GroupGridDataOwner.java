/*
 * Supplies the rows of the security group grid by turning each group the security service reports
 * into a SecGroupBean. Alongside the full row list it keeps a separate list of the internal
 * (non-external) groups, sorted by name. addRows builds both lists from findAllGroups, and
 * rowAdded keeps the internal list current when a single row is added later. setSecurityService
 * must be called before any row is built, because makeRow and addRows read the service it stores;
 * it also registers this owner for group data changes.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.core.ISecDataListener;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupGridDataOwner extends GridDataOwner implements ISecDataListener {
	private static final LogCategory CAT = LogCategory.getInstance(GroupGridDataOwner.class);

	@Override
    protected GridDataRow makeRow(String id) {
		GridDataRow result = null;
		// Returns null when the service knows no group with this id, so callers get no row rather
		// than an exception.
		SecGroup actual = mSecurityService.findGroupById(id);
		if (null != actual) {
			result = new SecGroupBean(actual, mSecurityService);
		}
		return result;
	}

	@Override
    protected void addRows() {
		List<SecGroup> secGroups = mSecurityService.findAllGroups();
		// The internal list is rebuilt from scratch on every addRows, so groups dropped from the
		// service also drop out of it.
		mInternalGroups = new ArrayList<SecGroupBean>();
		for (SecGroup secGroup : secGroups) {
			SecGroupBean bean = (SecGroupBean) makeRow(secGroup.getId());
			readRows().add(bean);
			// External groups still appear in the grid rows; they are only left out of the
			// internal list.
			if (!secGroup.isExternal()) {
				mInternalGroups.add(bean);
			}
		}
		// Internal groups are kept sorted by name, ignoring case.
		Comparator c = new Comparator() {
                    @Override
                    public int compare(Object a, Object b) {
				SecGroupBean beanA = (SecGroupBean) a;
				SecGroupBean beanB = (SecGroupBean) b;
				return beanA.getName().compareToIgnoreCase(beanB.getName());
			}
                };
		Collections.sort(mInternalGroups, c);
	}

	protected ISecurityService mSecurityService;

	public void setSecurityService(ISecurityService bean) {
		mSecurityService = bean;
		mSecurityService.addDataChangeListerner(NitroSecurityService.DataCategory.GROUP, this);
	}

	/**
	 * Stays null until addRows first runs, so getInternalGroups and rowAdded depend on addRows
	 * having run before them.
	 */
	private List<SecGroupBean> mInternalGroups = null;

	public List<SecGroupBean> getInternalGroups() {
		return mInternalGroups;
	}

    @Override
    protected void rowAdded(GridDataRow row) {
		SecGroupBean bean = (SecGroupBean) row;
		// A new internal group is appended at the end, not at its sorted place; the name order is
		// only restored by the next addRows.
		if (!bean.getIsExternal()) {
			mInternalGroups.add(bean);
		}
	}
}
