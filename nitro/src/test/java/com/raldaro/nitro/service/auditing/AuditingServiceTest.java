package com.raldaro.nitro.service.auditing;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.sl.Service;

import org.junit.Test;

/**
 * The queries that load the objects before and after a change for an exported auditing record,
 * chosen by the service code the record was stored with.
 */
public class AuditingServiceTest {

    @Test
    public void configAndPersistenceConfigRecordsLoadTheirOwnVersions() {
        AuditingService service = new AuditingService();

        // Config models are stored under CONFIG; lifecycles, schemas, retention and grouping
        // policies under PERSISTENCE_CONFIG.
        String[] config = service.buildGetByVersionQuery(Service.CONFIG.value());
        assertEquals(1, config.length);
        assertEquals("from PersistableConfigModel as model where model.mVersionID = ?", config[0]);

        String[] persistenceConfig = service.buildGetByVersionQuery(Service.PERSISTENCE_CONFIG.value());
        assertEquals(4, persistenceConfig.length);
        assertEquals("from LifecycleImpl as lifecycle where lifecycle.mVersionID = ?", persistenceConfig[0]);
        assertEquals("from GroupingPolicyImpl as groupingPolicy where groupingPolicy.mVersionID = ?",
                persistenceConfig[3]);
    }
}
