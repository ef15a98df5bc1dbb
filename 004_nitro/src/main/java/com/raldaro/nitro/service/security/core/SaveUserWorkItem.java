/*
 * Saves or updates a user through the caller's session. Before saving, a fixed default primary
 * group id is substituted when the user's primary group is null or empty.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecUser;

import org.hibernate.Session;
import org.hibernate.Transaction;

class SaveUserWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecUser user;

    SaveUserWorkItem(NitroSecurityService svc, SecUser user) {
        this.service = svc;
        this.user = user;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        // if no group is specified, then use
        // the default primary group
        if ((user.getPrimaryGroup() == null) || (user.getPrimaryGroup().equals("")))
            user.setPrimaryGroup("4f044b0b-adc7-464b-9ff5-f93590ec0792");
        // For example, a user whose primary group is "" is stored with the default id rather than
        // an empty value; a user with a non-empty group keeps it unchanged.
        session.saveOrUpdate(user);
    }

}
