/*
 * Inserts or updates the given LDAP configuration through the caller's session with Hibernate
 * saveOrUpdate. No field is defaulted or checked first, so the object is persisted exactly as
 * supplied.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;

import org.hibernate.Session;
import org.hibernate.Transaction;

class SaveLdapConfigWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecJaasLdapConfig config;

    SaveLdapConfigWorkItem(NitroSecurityService svc, SecJaasLdapConfig config) {
        this.service = svc;
        this.config = config;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        session.saveOrUpdate(config);
    }

}
