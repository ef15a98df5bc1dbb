package com.raldaro.nitro.service.topology;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.model.topology.TopologyType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;

import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Writes a topology type notification and reads it back as a remote listener would.
 */
public class TopologyTypeChangeNotificationTest {

    @Test
    public void deleteNotificationReadBackIsStillADelete() throws Exception {
        final TopologyType host = (TopologyType) Proxy.newProxyInstance(TopologyType.class.getClassLoader(),
            new Class<?>[] {TopologyType.class}, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getNamespace": return "types";
                    case "getName": return "Host";
                    case "getVersion": return 3;
                    case "getEffectiveStartDate": return new Timestamp(1000L);
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
        SerializationSupport support = (SerializationSupport) Proxy.newProxyInstance(
            SerializationSupport.class.getClassLoader(), new Class<?>[] {SerializationSupport.class},
            (proxy, method, args) -> host);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new TopologyTypeChangeNotification(TopologyTypeChangeNotification.NOTIFY_TOPOLOGY_TYPE_DELETE,
                new ObjectName("nitro:service=TopologyService"), host, null));
        }

        SerializationSupport.INSTANCE.set(support);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            Notification read = (Notification) in.readObject();
            assertEquals(TopologyTypeChangeNotification.NOTIFY_TOPOLOGY_TYPE_DELETE, read.getType());
        } finally {
            SerializationSupport.INSTANCE.set(null);
        }
    }
}
