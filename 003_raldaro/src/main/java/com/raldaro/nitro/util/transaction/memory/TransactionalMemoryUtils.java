package com.raldaro.nitro.util.transaction.memory;

import javax.transaction.Synchronization;

/**
 * Helpers for code that combines transactional memory with other transaction synchronizations.
 */
public final class TransactionalMemoryUtils
{
    private TransactionalMemoryUtils()
    {
    }

    /**
     * Returns the synchronization to register in place of <code>sync</code>, so that it completes
     * after the transactional memory of the transaction is settled.
     * <p>
     * The transactional maps of this package
     * ({@link com.raldaro.nitro.util.transaction.memory.impl.TxMapAccessTemplate}) apply their
     * changes at once and only undo them when the transaction rolls back; at commit the memory is
     * already in its final state whenever any synchronization runs, so <code>sync</code> itself is
     * in order and is returned.
     */
    public static Synchronization adjustSynchronizationOrder(Synchronization sync)
    {
        return sync;
    }
}
