/*
 * Subtype of OptimisticLockException offering no-argument, message, and message-with-cause
 * constructors that pass straight through to the superclass.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;

public class CacheOptimisticLockException extends OptimisticLockException {
    public CacheOptimisticLockException() {
    }

    public CacheOptimisticLockException(String msg) {
        super(msg);
    }

    public CacheOptimisticLockException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
