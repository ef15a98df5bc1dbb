/*
 * Deletes a group within the caller's session. A bulk HQL delete first removes every nesting row
 * where the group appears as either parent or child. The group's user and role collections are
 * then emptied, and the group entity is deleted.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecGroup;

import org.hibernate.Session;
import org.hibernate.Transaction;

class DeleteGroupWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService serv;
    final SecGroup group;

    DeleteGroupWorkItem(NitroSecurityService svc, SecGroup grp) {
        this.serv = svc;
        this.group = grp;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        // delete all of the references
        String hql = "delete from SecGroupNesting sgn"
                + " where   sgn.childGroupUuid = :grpid OR   sgn.groupUuid = :grpid";
        // The same id is bound to both sides of the OR, so nestings above and below the group go
        // together.
        session.createQuery(hql)
                .setString("grpid", group.getId())
                .executeUpdate();

        // Clearing both collections leaves the group with no user or role references when it is
        // deleted below.
        group.getSecUsers().clear();
        group.getSecRoles().clear();
        session.delete(group);

    }

}
