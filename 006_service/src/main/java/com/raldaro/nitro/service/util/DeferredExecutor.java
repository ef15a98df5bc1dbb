/*
 * Submits callables for deferred execution and returns their futures; one overload also takes a
 * work item.
 */
package com.raldaro.nitro.service.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface DeferredExecutor
{
    <V> Future<V> submit(Callable<V> callable);
    
    <V> Future<V> submit(Callable<V> callable, DeferredWorkItem<V> wi);
}
