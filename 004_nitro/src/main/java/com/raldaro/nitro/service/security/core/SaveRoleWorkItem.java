/*
 * Inserts or updates a role through the caller's session with Hibernate saveOrUpdate. No defaults
 * are applied and no groups, users or permissions are changed here.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecRole;

import org.hibernate.Session;
import org.hibernate.Transaction;

class SaveRoleWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecRole role;

    SaveRoleWorkItem(NitroSecurityService svc, SecRole role) {
        this.service = svc;
        this.role = role;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        session.saveOrUpdate(role);
    }

}
