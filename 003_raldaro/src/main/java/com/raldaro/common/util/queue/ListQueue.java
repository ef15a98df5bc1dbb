package com.raldaro.common.util.queue;

import java.util.LinkedList;

/**
 * Unbounded queue: enqueue never blocks, so only consumers wait.
 */
public class ListQueue
    implements Queue
{
    // Internal list used to make the queue
    private final LinkedList mQueue = new LinkedList();

    // Is the queue closed
    private boolean mClosed;


    /**
     * {@inheritDoc}
     */
    public void enqueue(final Object obj)
    {
        // Acquire the synchronization object
        synchronized(mQueue)
        {
            // Unlike ArrayQueue, the closed check happens before anything else, since there is
            // never a wait for space.
            if (mClosed)
                throw new QueueClosedException();

            // Add the object to the queue
            mQueue.addLast(obj);

            // Notify the dequeue() method that an element is available
            if (mQueue.size() == 1)
                mQueue.notifyAll();
        }
    }


    /**
     * {@inheritDoc}
     */
    public Object dequeue()
        throws InterruptedException
    {
        Object obj;

        // Acquire the synchronization object
        synchronized(mQueue)
        {
            // Wait for an object to be available if the queue is empty
            while(mQueue.isEmpty())
            {
                // Items already queued are still handed out after close; the exception comes only
                // once the queue is empty.
                if (mClosed)
                    throw new QueueClosedException();

                // Wait for new objects
                mQueue.wait();
            }

            // Remove the object from the queue
            obj = mQueue.removeFirst();
        }

        return obj;
    }


    /**
     * {@inheritDoc}
     */
    public void close()
    {
        // Acquire the synchronization object
        synchronized(mQueue)
        {
            if (!mClosed)
            {
                // Mark the queue as completed
                mClosed = true;

                // Notify all waiting threads of the change
                mQueue.notifyAll();
            }
        }
    }
}
