package com.raldaro.nitro.util.transaction.memory.impl;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.raldaro.nitro.util.transaction.memory.TransactionalMapCallback;

/**
 * A map whose changes take part in the current Spring-managed transaction: a change is visible at
 * once, and is undone when the transaction rolls back. Outside a transaction changes are simply
 * kept. Reads need no lock; the key and value views are read-only.
 */
public class TxMapAccessTemplate<K, V> extends AbstractMap<K, V>
{
    private final Map<K, V> mMap = new ConcurrentHashMap<K, V>();

    /** Undo logs of the transactions running on each thread: key -> value before the first change. */
    private final ThreadLocal<UndoLog> mUndoLog = new ThreadLocal<UndoLog>();

    /**
     * Runs the callback on this map within the current transaction.
     *
     * @return what the callback returns
     */
    public Object execute(TransactionalMapCallback<K, V> callback)
    {
        return callback.doWithMap(this);
    }

    @Override
    public V get(Object key)
    {
        return key == null ? null : mMap.get(key);
    }

    @Override
    public boolean containsKey(Object key)
    {
        return key != null && mMap.containsKey(key);
    }

    @Override
    public int size()
    {
        return mMap.size();
    }

    @Override
    public synchronized V put(K key, V value)
    {
        remember(key);
        return mMap.put(key, value);
    }

    @Override
    public synchronized V remove(Object key)
    {
        if (!containsKey(key)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        K k = (K) key;
        remember(k);
        return mMap.remove(key);
    }

    @Override
    public synchronized void clear()
    {
        for (K key : mMap.keySet()) {
            remember(key);
        }
        mMap.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet()
    {
        return Collections.unmodifiableMap(mMap).entrySet();
    }

    @Override
    public Set<K> keySet()
    {
        return Collections.unmodifiableSet(mMap.keySet());
    }

    @Override
    public Collection<V> values()
    {
        return Collections.unmodifiableCollection(mMap.values());
    }

    /**
     * Records the value of the key before the first change of the current transaction.
     */
    private void remember(K key)
    {
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            return;
        }
        UndoLog log = mUndoLog.get();
        if (log == null) {
            log = new UndoLog();
            mUndoLog.set(log);
            TransactionSynchronizationManager.registerSynchronization(log);
        }
        if (!log.mOldValues.containsKey(key)) {
            log.mOldValues.put(key, mMap.get(key));
        }
    }

    /**
     * Restores the recorded values when the transaction rolls back.
     */
    private class UndoLog extends TransactionSynchronizationAdapter
    {
        private final Map<K, V> mOldValues = new HashMap<K, V>();

        @Override
        public void afterCompletion(int status)
        {
            mUndoLog.remove();
            if (status == STATUS_COMMITTED) {
                return;
            }
            synchronized (TxMapAccessTemplate.this) {
                for (Map.Entry<K, V> entry : mOldValues.entrySet()) {
                    if (entry.getValue() == null) {
                        mMap.remove(entry.getKey());
                    } else {
                        mMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }
}
