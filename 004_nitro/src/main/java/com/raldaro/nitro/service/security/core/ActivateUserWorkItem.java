/*
 * Marks a user active by setting status "A" and saves it through the session passed to execute.
 * For users that are not external, the bad-password counter is also reset to zero.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecUser;

import org.hibernate.Session;
import org.hibernate.Transaction;

class ActivateUserWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecUser user;

    ActivateUserWorkItem(NitroSecurityService svc, SecUser usr) {
        this.service = svc;
        this.user = usr;
    }

    @Override
    public void execute(Session session, Transaction tx) {

        user.setStatus("A");

        // External users keep their stored counter untouched.
        if (!user.isExternal())
            user.setBadPwdCount((short) 0);
        session.saveOrUpdate(user);

    }

}
