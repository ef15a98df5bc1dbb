package com.raldaro.common.util.queue;

import com.raldaro.common.log.LogCategory;

public class ArrayQueue
    implements Queue
{
    // Log4J category and debugging
    private static final LogCategory CAT = LogCategory.getInstance(ArrayQueue.sArrayQueueClass == null ? (ArrayQueue.sArrayQueueClass = classForName("com.raldaro.common.util.queue.ArrayQueue")) : ArrayQueue.sArrayQueueClass);

    // Can growth add to the end of the queue
    private boolean mCanGrow;

    // Capacity of the queue.
    private int mCapacity;
    
    // Current number of elements in the queue
    private int mSize;

    // Index of the front of the array
    private int mFront;

    // Index of the back of the array
    private int mBack;

    // The array where the queue is stored
    private Object[] mArray;

    // Has the queue been closed
    private boolean mClosed;

    // Object to use for synchronization
    private final Object mSynchObject = new Object();


    /**
     * Constucts a new instance with the given capacity
     * @param capacity Capacity of the queue.
     * @param canGrow Whether the queue may grow instead of blocking when full.
     */
    public ArrayQueue(final int capacity, final boolean canGrow)
    {
        // A capacity of 0 makes the modulo in enqueue divide by zero, and growing doubles 0 to 0,
        // so capacity must be at least 1.
        mArray = new Object[capacity];
        mCapacity = capacity;
        mFront = 0;
        // mBack starts one before mFront so the first enqueue lands at index 0.
        mBack = -1;
        mSize = 0;
        mCanGrow = canGrow;
    }


    /**
     * Adds the given object to the queue. If the queue has no space left and cannot grow
     * then this method will block.
     * @param obj Object to enqueue
     * @throw QueueClosedException if <b>enqueue()</b> called after <b>close()</b>.
     */
    public void enqueue(final Object obj)
    {
        // Acquire the synchronization object
        synchronized(mSynchObject)
        {
            // Wait for free space
            while(mSize == mCapacity && !mClosed)
            {
                // If the array can grow then add space to the end of the queue, if
                // growth is not allowed then wait
                if (mCanGrow == true)
                {
                    // Growth runs while the lock is held, so the loop test sees the doubled
                    // capacity and exits at once.
                    growArray();
                }
                else
                {
                    try
                    {
                        // Wait for more space
                        mSynchObject.wait();
                    }
                    catch(final InterruptedException ex)
                    {
                        // The interrupt is swallowed and waiting resumes, so enqueue cannot be
                        // stopped by interrupting the thread.
                        CAT.debug("Interrupted", ex);
                    }
                }
            }

            // Do not allow more elements to be added if the queue is closed
            if (mClosed)
                throw new QueueClosedException();

            // Add the object to the back of the queue, and increment the size.
            mBack = (mBack + 1) % mCapacity;
            mArray[mBack] = obj;
            mSize++;

            // If this is the first item in the queue, the dequeue method may be waiting for
            // an object, so notify all of the waiting threads
            if (mSize == 1)
                mSynchObject.notifyAll();
        }
    }


    /**
     * Removes the next element from the queue, if no element exists then this method
     * blocks until one becomes available
     * @return The removed object
     * @throw InterruptedException Thrown when the calling thread is interrupted
     * @throw QueueClosedException thrown when the queue is closed and empty.
     */
    public Object dequeue()
        throws InterruptedException
    {
        // Acquire the synchronization object
        synchronized(mSynchObject)
        {
            // Wait for items if there are none in the queue
            while(mSize == 0)
            {
                // A queue closed exception is thrown if the queue is closed in the
                // middle of dequeue call. Generally this means that a producer thread
                // calls close to indicate that no more elements should be generated
                if (mClosed)
                    throw new QueueClosedException();

                // Wait for the next element
                mSynchObject.wait();
            }

            // Remove the element at the front, and increment the front index
            final Object obj = mArray[mFront];
            // The slot is cleared so the queue holds no reference to a removed element.
            mArray[mFront] = null;
            mFront = (mFront + 1) % mCapacity;
            mSize--;

            // If this is the first object removed, then a producer may be waiting,
            // so notify all waiting threads
            if (mSize + 1 == mCapacity)
                mSynchObject.notifyAll();

            // Return the removed object
            return obj;
        }
    }


    /**
     * {@inheritDoc}
     */
    public void close()
    {
        // Acquire the synchronization object
        synchronized(mSynchObject)
        {
            if (!mClosed)
            {
                // Mark the queue as closed
                mClosed = true;

                // Notify all threads that the queue has finished
                mSynchObject.notifyAll();
            }
        }
    }

    // Doubles the capacity, moving the elements to the start of the new array
    private void growArray()
    {
        Object[] newArray = new Object[mCapacity * 2];
        // Elements are contiguous unless the ring wraps; with front 3, back 1 and length 4, slot 3
        // is copied first and then slots 0..1 after it.
        if (mBack >= mFront)
        {
            // The loop calling this only runs when full, and a full, unwrapped ring always has
            // front 0 and back size-1, so size elements from mFront fit.
            System.arraycopy(mArray, mFront, newArray, 0, mSize);
        }
        else
        {
            System.arraycopy(mArray, mFront, newArray, 0, mArray.length - mFront);
            System.arraycopy(mArray, 0, newArray, mArray.length - mFront, mBack + 1);
        }

        mFront = 0;
        mBack = mSize - 1;
        mArray = newArray;
        mCapacity *= 2;
    }

    
    // Loads a class by name, used to obtain the class for the log category
    private static Class classForName(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Set on first use by the CAT initialiser to the class loaded through classForName.
     */
    static Class sArrayQueueClass;
}
