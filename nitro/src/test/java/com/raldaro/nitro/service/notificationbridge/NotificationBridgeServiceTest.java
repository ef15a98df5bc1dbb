package com.raldaro.nitro.service.notificationbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.raldaro.nitro.service.data.DataService;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Relays a local notification through a bridge that has no cluster partition name set.
 */
public class NotificationBridgeServiceTest {

    @Test
    public void localNotificationWithoutClusterPartitionIsRelayedUnderTheStandaloneNodeName() throws Exception {
        NotificationBridgeService bridge = new NotificationBridgeService();
        MBeanServerFactory.newMBeanServer().registerMBean(bridge, new ObjectName("nitro:service=NotificationBridge"));
        final List<Notification> sent = new ArrayList<Notification>();
        bridge.addNotificationListener((n, handback) -> sent.add(n), null, null);

        Notification local = new Notification("topology.change", "source", 1L);
        bridge.handleNotification(local, null);

        assertEquals(1, sent.size());
        BridgeWrapperNotification wrapper = (BridgeWrapperNotification) sent.get(0);
        assertEquals(DataService.DFLT_SERVER_NAME, wrapper.getSenderID());
        assertSame(local, wrapper.getWrapNotification());
    }
}
