package com.raldaro.nitro.service.model;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Versioning info of a model association that the dynamic model service has flagged managed, as
 * it does for every association it loads.
 */
public class ModelAssociationImplTest {

    @Test
    public void versioningInfoOfAManagedAssociationIsReset() {
        CriteriaQueryImpl source = new CriteriaQueryImpl();
        source.setId("query-1");
        ModelAssociationImpl association = new ModelAssociationImpl();
        association.setSource(source);
        association.setVersionID("version-1");
        association.setManaged(true);

        association.clearVersioningInfo();

        assertNull(association.getVersionID());
        assertNull(source.getId());
    }
}
