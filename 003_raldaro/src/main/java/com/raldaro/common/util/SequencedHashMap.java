package com.raldaro.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hash map that keeps its entries in the order they were first put in; iteration over keys,
 * values and entries follows that order.
 */
public class SequencedHashMap extends LinkedHashMap {

    private static final long serialVersionUID = -3211693432468862129L;

    public SequencedHashMap() {
        super();
    }

    public SequencedHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public SequencedHashMap(Map m) {
        super(m);
    }
}
