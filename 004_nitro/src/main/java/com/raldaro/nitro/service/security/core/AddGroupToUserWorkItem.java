/*
 * Adds the given group to the user's group collection, then saves or updates the user in the
 * caller's session. The change is made and persisted from the user side of the membership.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecUser;

import org.hibernate.Session;
import org.hibernate.Transaction;

class AddGroupToUserWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecUser user;
    final SecGroup group;

    AddGroupToUserWorkItem(NitroSecurityService svc, SecUser aUser, SecGroup aGroup) {
        this.service = svc;
        this.user = aUser;
        this.group = aGroup;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        user.addToSecGroups(group);
        // Only the user is handed to the session; the group object is not saved here.
        session.saveOrUpdate(user);
    }

}
