/*
 * Stores a policy as a key/value pair. Each run builds a new policy entity from the key and value
 * and saves or updates it in the caller's session, without loading any existing policy first.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecPolicy;

import org.hibernate.Session;
import org.hibernate.Transaction;

class SavePolicyWorkItem implements NitroSecurityService.IDbUpdateWorkItem {
    final NitroSecurityService service;
    final String key;
    final String value;

    SavePolicyWorkItem(NitroSecurityService svc, String key, String value) {
        this.service = svc;
        this.key = key;
        this.value = value;
    }

    @Override
    public void execute(Session session, Transaction tx) {
        // The key given to the constructor decides which stored policy this new entity stands for
        // when saveOrUpdate runs.
        SecPolicy sp = new SecPolicy(key, value);
        session.saveOrUpdate(sp);
    }

}
