/*
 * Inserts or updates the given LDAP source object through the caller's session with Hibernate
 * saveOrUpdate. No field is defaulted or checked first, so the object is persisted exactly as
 * supplied.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecJaasSource;

import org.hibernate.Session;
import org.hibernate.Transaction;

class SaveLdapSourceWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final SecJaasSource source;

    SaveLdapSourceWorkItem(NitroSecurityService svc, SecJaasSource source) {
        this.service = svc;
        this.source = source;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        session.saveOrUpdate(source);
    }

}
