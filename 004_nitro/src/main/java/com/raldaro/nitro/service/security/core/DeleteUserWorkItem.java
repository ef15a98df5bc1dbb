/*
 * Removes a user and what ties to it, within the caller's session. Password history is cleared
 * through the service, and objects the user owns are reassigned to a fixed owner id. The user's
 * object and resource permissions are bulk-deleted. Finally, the group and role collections are
 * emptied and the user entity is deleted.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecUser;

import org.hibernate.Session;
import org.hibernate.Transaction;

class DeleteUserWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecUser user;

    DeleteUserWorkItem (NitroSecurityService svc, SecUser user) {
        this.service = svc;
        this.user = user;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        // This fixed id receives ownership of the deleted user's objects; the code does not check
        // it against any existing user.
        String newowner = "eb593bce-b242-4ddc-8bdf-50cde3f37ab1";
        // pwd history
        service.clearPwdHistory(user.getId());

        // reassign all of the objects owned by the user to the new owner
        String hqlUpdOwn = "update SecObject obj "
                + "set   obj.OwnerUuid = :newuid "
                + "where   obj.OwnerUuid.Id = :olduid ";
        // Ownership is matched on the old owner's id and replaced by the fixed id, so no object is
        // left owned by the deleted user.
        session.createQuery(hqlUpdOwn)
                .setString("newuid", newowner)
                .setString("olduid", user.getId())
                .executeUpdate();

        // remove object permissions
        String hqlUpdPerm = "delete from SecUserObjPermission uop "
                + "where   uop.id.userUuid = :olduid ";
        session.createQuery(hqlUpdPerm)
                .setString("olduid", user.getId())
                .executeUpdate();

        // remove resource permissions
        hqlUpdPerm = "delete from SecUserResPermission urp "
                + "where   urp.Id.UserUuid = :olduid ";
        session.createQuery(hqlUpdPerm)
                .setString("olduid", user.getId())
                .executeUpdate();

        // Memberships are cleared after the bulk statements, so the delete below leaves no group
        // or role links for this user.
        user.getSecGroups().clear();
        user.getSecRoles().clear();

        // DELETE USER
        session.delete(user);
    }

}
