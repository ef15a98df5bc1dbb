/*
 * Maps service names to service objects in a ConcurrentHashMap whose get fails with an exception
 * instead of returning null. A caller can therefore use a found value without checking it, and
 * must use containsKey to test for a name.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.scripting.errors.ServiceUnavailableException;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceLookupMap extends ConcurrentHashMap<String, Object> {
    public static final int sTimeoutInMillis = 5000;

    public ServiceLookupMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * ConcurrentHashMap stores no null values, so a null from super.get means the name is absent,
     * and it becomes "Service not found: name".
     */
    public Object get(Object key) {
        if (key == null) {
            throw new NullPointerException("No service name specified");
        }

        if (!(key instanceof String)) {
            throw new ServiceUnavailableException("Unknown service name: " + key.toString());
        }

        Object rc = super.get(key);

        if (rc == null) {
            throw new ServiceUnavailableException((String) key);
        }

        return rc;
    }

    /**
     * Asks without failing: ConcurrentHashMap.containsKey goes through get, which throws for a
     * missing name.
     */
    public boolean containsKey(Object key) {
        return super.get(key) != null;
    }

    /**
     * Puts are serialized on this map's monitor, but get and containsKey take no lock.
     */
    public synchronized Object put(String key, Object value) {
        return super.put(key, value);
    }


    private Object ignoreInterruptedException(Object obj) {
        return obj;
    }
}
