package com.raldaro.nitro.service.security.auth.base;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;

import org.junit.Test;

public class BaseSecUserTest {

    @Test
    public void roleAndGroupAddedToANewUserAreKept() {
        SecUser user = new SecUser();
        user.addToSecRoles(new SecRole("r1", "Operator", "operators", false));
        user.addToSecGroups(new SecGroup("g1", "Staff", "staff", null, false));

        assertEquals(1, user.getSecRoles().size());
        assertEquals(1, user.getSecGroups().size());
    }
}
