package com.raldaro.nitro.util.transaction.memory;

import java.util.Map;

/**
 * Work done on a transactional map, see
 * {@link com.raldaro.nitro.util.transaction.memory.impl.TxMapAccessTemplate#execute(TransactionalMapCallback)}.
 */
public abstract class TransactionalMapCallback<K, V>
{
    /**
     * Works on the map; every change made through <code>map</code> takes part in the current
     * transaction.
     *
     * @return whatever the caller of execute should get back
     */
    public abstract Object doWithMap(Map<K, V> map);
}
