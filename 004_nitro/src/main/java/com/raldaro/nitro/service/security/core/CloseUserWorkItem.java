/*
 * Sets a user's status to "C" and saves it through the caller's session. Unlike activation, the
 * bad-password counter and the user's memberships are left as they are.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecUser;

import org.hibernate.Session;
import org.hibernate.Transaction;

class CloseUserWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecUser user;

    CloseUserWorkItem(NitroSecurityService svc, SecUser usr) {
        this.service = svc;
        this.user = usr;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        user.setStatus("C");
        session.saveOrUpdate(user);
    }

}
