package com.raldaro.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map from <code>int</code> keys to objects. Like HashMap, it is not synchronized and
 * {@link #get(int)} returns null for a missing key.
 */
public class IntegerHashMap implements java.io.Serializable {

    private static final long serialVersionUID = 2154301963870223473L;

    private final HashMap mMap;

    /**
     * An entry of the map: an int key and its value.
     */
    public static final class Entry {

        private final int mKey;

        private final Object mValue;

        Entry(int key, Object value) {
            mKey = key;
            mValue = value;
        }

        public int getKey() {
            return mKey;
        }

        public Object getValue() {
            return mValue;
        }

        public String toString() {
            return mKey + "=" + mValue;
        }
    }

    public IntegerHashMap() {
        mMap = new HashMap();
    }

    public IntegerHashMap(int capacity) {
        mMap = new HashMap(capacity);
    }

    public int size() {
        return mMap.size();
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    public boolean containsKey(int key) {
        return mMap.containsKey(new Integer(key));
    }

    public Object get(int key) {
        return mMap.get(new Integer(key));
    }

    /**
     * @return the previous value of the key, or null.
     */
    public Object put(int key, Object value) {
        return mMap.put(new Integer(key), value);
    }

    public Object remove(int key) {
        return mMap.remove(new Integer(key));
    }

    public void clear() {
        mMap.clear();
    }

    /**
     * @return a snapshot of the values.
     */
    public Collection values() {
        return new ArrayList(mMap.values());
    }

    /**
     * @return a snapshot of the keys.
     */
    public int[] keys() {
        int[] keys = new int[mMap.size()];
        int i = 0;
        for (Iterator it = mMap.keySet().iterator(); it.hasNext();) {
            keys[i++] = ((Integer)it.next()).intValue();
        }
        return keys;
    }

    /**
     * @return a snapshot of the entries.
     */
    public Set<Entry> entrySet() {
        Set<Entry> entries = new LinkedHashSet<Entry>();
        for (Iterator it = mMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            entries.add(new Entry(((Integer)e.getKey()).intValue(), e.getValue()));
        }
        return entries;
    }

    public String toString() {
        return mMap.toString();
    }
}
