package com.raldaro.nitro.service.topology.provider.wcfsdo;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.model.topology.TopologyType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Converts property values to their stored text and back.
 */
public class TopologyProviderImplTest {

    @Test
    public void stringOfGeneralTypeReadsBackAsWritten() {
        TopologyProviderImpl provider = new TopologyProviderImpl();
        TopologyType objectType = typeOf(Object.class);
        String stored = provider.convertToString(objectType, "web01.example.org");
        assertEquals("web01.example.org", provider.convertFromString(objectType, stored));
    }

    private static TopologyType typeOf(final Class<?> instanceClass) {
        return (TopologyType) Proxy.newProxyInstance(TopologyType.class.getClassLoader(), new Class[] {TopologyType.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("getInstanceClass")) {
                        return instanceClass;
                    }
                    throw new UnsupportedOperationException(method.getName());
                }
            });
    }
}
