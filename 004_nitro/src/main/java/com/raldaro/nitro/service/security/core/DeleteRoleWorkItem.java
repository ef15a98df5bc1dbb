/*
 * Deletes a role and what refers to it, all in the caller's session. Two bulk HQL deletes remove
 * the object permissions and the global permissions keyed by the role's id. The role's group,
 * resource and user collections are then cleared, and the role entity is deleted.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecRole;

import org.hibernate.Session;
import org.hibernate.Transaction;

class DeleteRoleWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService serv;
    final SecRole role;

    DeleteRoleWorkItem(NitroSecurityService svc, SecRole role) {
        this.serv = svc;
        this.role = role;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        // cleanup the object permissions
        String hqlUpdPerm = "delete from SecObjectPermission uop "
                + "where   uop.id.roleUuid = :oldroleid ";
        // Bulk HQL statements go straight to the database and do not update entities already
        // loaded in the session.
        session.createQuery(hqlUpdPerm)
                .setString("oldroleid", role.getId())
                .executeUpdate();

        // cleanup the global permissions
        hqlUpdPerm = "delete from SecPermission urp "
                + "where   urp.Id.RoleUuid = :oldroleid ";
        session.createQuery(hqlUpdPerm)
                .setString("oldroleid", role.getId())
                .executeUpdate();

        // The entity delete comes last, after both permission tables no longer hold rows naming
        // this role id.
        this.role.getSecGroups().clear();
        this.role.getSecResources().clear();
        this.role.getSecUsers().clear();
        session.delete(this.role);
    }

}
