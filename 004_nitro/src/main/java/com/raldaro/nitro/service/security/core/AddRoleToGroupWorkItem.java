/*
 * Adds the given role to the group's role collection, then saves or updates the group in the
 * caller's session. The link is made and persisted from the group side.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;

import org.hibernate.Session;
import org.hibernate.Transaction;

class AddRoleToGroupWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecGroup group;
    final SecRole role;

    AddRoleToGroupWorkItem(NitroSecurityService svc, SecGroup aGroup, SecRole aRole) {
        this.service = svc;
        this.group = aGroup;
        this.role = aRole;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        group.addToSecRoles(role);
        // Only the group is handed to the session; the role object is not saved here.
        session.saveOrUpdate(group);
    }

}
