/*
 * Sets a user's status to "D" and saves it through the caller's session. The bad-password counter,
 * memberships and permissions are not changed.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecUser;

import org.hibernate.Session;
import org.hibernate.Transaction;

class DisableUserWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecUser user;

    DisableUserWorkItem (NitroSecurityService svc, SecUser aUser) {
        this.service = svc;
        this.user = aUser;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        user.setStatus("D");
        session.saveOrUpdate(user);
    }

}
