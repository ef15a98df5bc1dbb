/*
 * Supplies the rows of the security role grid, making one SecRoleBean per role returned by
 * findAllRoles. setSecurityService must be called before any row is built; it stores the service
 * used by both methods and registers this owner for role data changes.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.core.ISecDataListener;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.List;

public class RoleGridDataOwner extends GridDataOwner implements ISecDataListener {
	private static final LogCategory CAT = LogCategory.getInstance(RoleGridDataOwner.class);

	@Override
    protected GridDataRow makeRow(String id) {
		GridDataRow result = null;
		// Returns null when no role has this id, rather than throwing.
		SecRole actual = mSecurityService.findRoleById(id);
		if (null != actual) {
			result = new SecRoleBean(actual, mSecurityService);
		}
		return result;
	}

	@Override
    protected void addRows() {
		List<SecRole> secRoles = mSecurityService.findAllRoles();
		for (SecRole secRole : secRoles) {
			// Rows are added in the order the service returns the roles; sorting is left to the
			// grid server.
			readRows().add(makeRow(secRole.getId()));
		}
	}

	protected ISecurityService mSecurityService;

	public void setSecurityService(ISecurityService bean) {
		mSecurityService = bean;
		mSecurityService.addDataChangeListerner(NitroSecurityService.DataCategory.ROLE, this);
	}
}
