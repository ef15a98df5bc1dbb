/*
 * Inserts or updates a group through the caller's session with Hibernate saveOrUpdate. No defaults
 * are filled in and no related entity is touched, so the group is stored exactly as the caller
 * built it.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecGroup;

import org.hibernate.Session;
import org.hibernate.Transaction;

class SaveGroupWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecGroup group;

    SaveGroupWorkItem(NitroSecurityService svc, SecGroup group) {
        this.service = svc;
        this.group = group;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        session.saveOrUpdate(group);
    }

}
