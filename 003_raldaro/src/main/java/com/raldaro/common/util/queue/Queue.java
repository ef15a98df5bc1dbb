package com.raldaro.common.util.queue;

/**
 * Blocking FIFO handed between producer and consumer threads; closing lets waiting consumers
 * finish.
 */
public interface Queue
{
    /**
     * Adds a new element to the queue.
     * @param obj Object to add to the queue
     */
    public void enqueue(Object obj);

    /**
     * Remove the next object from the queue
     * @return Removed objects
     * @throw InterruptedException Thrown when the calling thread is interrupted
     * @throw java.lang.RuntimeException when queue is closed during dequeue call.
     */
    public Object dequeue()
        throws InterruptedException;

    /**
     * Method used to close the queue. This causes any thread calling <b>dequeue()</b>
     * on an empty queue to wake up and throw a QueueClosedException, and also prevents
     * further calls to <b>enqueue()</b> from working.
     */
    public void close();
}
