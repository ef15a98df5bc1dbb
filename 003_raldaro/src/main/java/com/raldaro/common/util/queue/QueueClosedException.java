/*
 * Unchecked exception the queues throw on enqueue after close, or on dequeue from an empty closed
 * queue.
 */
package com.raldaro.common.util.queue;

public class QueueClosedException extends RuntimeException
{
}
