package com.raldaro.nitro.service.cartridge.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.timer.Timer;

import org.junit.Test;

/**
 * The MBeans a cartridge registers through its context's MBean server are unregistered when the
 * context is destroyed, as when the cartridge is disabled.
 */
public class DeployedCartridgeContextTest {

    @Test
    public void destroyUnregistersEveryMBeanRegisteredThroughTheContext() throws Exception {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        DeployedCartridgeContext context = new DeployedCartridgeContext(null, new FoglightExtensionRegistry());
        MBeanServer cartridgeServer = context.getMBeanServer(server);
        ObjectName first = new ObjectName("nitro.testcar:service=First");
        ObjectName second = new ObjectName("nitro.testcar:service=Second");
        cartridgeServer.registerMBean(new Timer(), first);
        cartridgeServer.registerMBean(new Timer(), second);
        assertTrue(server.isRegistered(first));

        context.destroy();

        assertFalse(server.isRegistered(first));
        assertFalse(server.isRegistered(second));
    }
}
