package com.raldaro.nitro.service.security.core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NitroResourcePermissionTest {

    @Test
    public void permissionOnAnObjectIdIsAnObjectPermission() {
        assertTrue(new NitroResourcePermission("oid:o1", "read").isObjPermission());
    }
}
