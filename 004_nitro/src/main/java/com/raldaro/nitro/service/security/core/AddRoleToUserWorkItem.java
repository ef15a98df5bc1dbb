/*
 * Adds the given role to the user's role collection, then saves or updates the user in the
 * caller's session. The link is made and persisted from the user side.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;

import org.hibernate.Session;
import org.hibernate.Transaction;

class AddRoleToUserWorkItem implements NitroSecurityService.IDbUpdateWorkItem {

    final NitroSecurityService service;
    final SecUser user;
    final SecRole role;

    AddRoleToUserWorkItem(NitroSecurityService svc, SecUser aUser, SecRole aRole) {
        this.service = svc;
        this.user = aUser;
        this.role = aRole;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        user.addToSecRoles(role);
        // Only the user is handed to the session; the role object is not saved here.
        session.saveOrUpdate(user);
    }

}
