package com.raldaro.nitro.service.sl.impl.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.security.aop.ResourcePermissions;

import org.jboss.aop.AspectManager;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.junit.Test;

public class RemoteAgentManagementServiceImplTest {

    /** Installing an agent package goes through the permission check, like the other agent actions. */
    @Test
    public void installAgentPackageIsRefusedWithoutPermission() throws Exception {
        final RemoteAgentManagementServiceImpl service = new RemoteAgentManagementServiceImpl();
        // refuses every permission-checked call on this service only
        AspectManager.instance().addBinding(ResourcePermissions.class, new Interceptor() {
            public String getName() {
                return "refuse";
            }

            public Object invoke(Invocation invocation) throws Throwable {
                if (invocation.getTargetObject() == service) {
                    throw new SecurityException("refused");
                }
                return invocation.invokeNext();
            }
        });
        try {
            service.installAgentPackage("client", "package");
            fail("installed without permission");
        } catch (SecurityException e) {
            assertEquals("refused", e.getMessage());
        }
    }
}
