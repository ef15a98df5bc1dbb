/*
 * Saves a user with the same primary-group default as the plain user save. It then forces the
 * user's object collection to load while the session is still open.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecUser;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;

class SaveUserWithObjectsWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecUser user;

    SaveUserWithObjectsWorkItem(NitroSecurityService svc, SecUser aUser) {
        this.service = svc;
        this.user = aUser;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        // A null or empty primary group is replaced by a fixed default group id before saving.
        if ((user.getPrimaryGroup() == null) || (user.getPrimaryGroup().equals("")))
            user.setPrimaryGroup("4f044b0b-adc7-464b-9ff5-f93590ec0792");
        session.saveOrUpdate(user);
        // Initializing now lets callers read the objects after the session closes without a
        // lazy-loading failure.
        Hibernate.initialize(user.getSecObjects());
    }

}
