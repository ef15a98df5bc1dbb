/*
 * Supplies the user rows of the security grid. It builds one SecUserBean per user from the
 * security service and registers as a USER-category data-change listener when the service is set.
 * addRows and makeRow both read mSecurityService, so setSecurityService must be called before rows
 * are built.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.core.ISecDataListener;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.List;
import java.util.Locale;

/**
 * Manages all of the information on the Security page about users.
 */
public class UserGridDataOwner extends GridDataOwner implements ISecDataListener {

    /**
     * UserServer reads this field directly to reach the same service.
     */
    protected ISecurityService mSecurityService;

    @Override
    protected GridDataRow makeRow(String id) {
        // Stays null when the service finds no user with this id. The bean is always built with
        // Locale.US.
        SecUserBean result = null;
        SecUser actual = mSecurityService.findUserById(id);
        if (actual != null) {
            result = new SecUserBean(actual, mSecurityService, Locale.US);
        }
        return result;
    }

    @Override
    protected void addRows() {
        List<SecUser> secUsers = mSecurityService.findAllUsers();
        for (SecUser secUser : secUsers) {
            // Each user's row is built through makeRow by id, so the full load and single-row
            // rebuilds produce the same kind of bean.
            readRows().add(makeRow(secUser.getId()));
        }
    }

    public void setSecurityService(ISecurityService bean) {
        mSecurityService = bean;
        mSecurityService.addDataChangeListerner(NitroSecurityService.DataCategory.USER, this);
    }

}
