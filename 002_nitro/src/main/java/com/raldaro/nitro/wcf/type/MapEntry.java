package com.raldaro.nitro.wcf.type;

import java.util.Map;

/**
 * One key and value pair of a map, as an admin data object instance (its properties are read
 * through getKey and getValue).
 */
public class MapEntry {
    private final Object key;
    private final Object value;

    public MapEntry(Map.Entry<?, ?> entry) {
        this.key = entry.getKey();
        this.value = entry.getValue();
    }

    public String getUniqueId() {
        return "mapentry_" + key;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
