package com.raldaro.common.log;

import com.raldaro.common.util.queue.QueueClosedException;

import java.util.NoSuchElementException;

/** A queue of log messages. */
class LogMessageQueue {

    /**
     * The number of messages to include in a single group of messages. At most one group is
     * retrieved from the queue in a single dequeueBatch call.
     */
    static final int GROUP_SIZE = 200;

    /**
     * A group of messages.
     */
    private static class MessageGroup {

        /** The next group. */
        private MessageGroup mNext = null;

        /** The messages in the group. */
        private final LogMessage[] mMessages = new LogMessage[GROUP_SIZE];

        /** The index of the first message in the group. */
        private int mHead = 0;

        /** The index after the last message in the group. */
        private int mTail = 0;

        /**
         * Gets whether this group is empty.
         * 
         * @return true if this group is empty.
         */
        boolean isEmpty() {
            return mHead == mTail;
        }

        /**
         * Gets whether this group is full.
         * 
         * @return true if this group is full and no more elements can be added.
         */
        boolean isFull() {
            return mTail == mMessages.length;
        }

        /**
         * Adds the specified element.
         * 
         * @param message
         *            the message to add.
         */
        void enqueue(LogMessage message) {
            mMessages[mTail++] = message;
        }

        /**
         * Gets and removes the message at the head of this group.
         * 
         * @return the message at the head of the group
         */
        LogMessage dequeue() {
            if (isEmpty()) {
                throw new NoSuchElementException();
            }
            LogMessage result = mMessages[mHead];

            // Clear reference to prevent memory leak
            mMessages[mHead++] = null;

            return result;
        }

        /**
         * Resets this group so that it is empty again.
         */
        void reset() {
            mHead = mTail = 0;
        }
    }

    /**
     * A linked list of fixed 200-slot arrays; mSize counts messages across all groups, and the
     * head group is reused after a reset once it is the only group left.
     */
    private MessageGroup mHead = new MessageGroup();

    private MessageGroup mTail = mHead;

    private int mSize;

    private boolean mClosed = false;

    /**
     * Adds a log message to the queue of messages.
     * 
     * @param message
     *            the message to add.
     */
    public synchronized void enqueue(LogMessage message) {
        if (mClosed) {
            throw new QueueClosedException();
        }
        if (mTail.isFull()) {
            // A full tail group is never reset, so a new group is linked in; emptied head groups
            // drop out of the list for garbage collection.
            mTail = mTail.mNext = new MessageGroup();
        }
        mTail.enqueue(message);
        // Waiters are woken only on the change from empty to non-empty, the only state in which
        // dequeue waits.
        if (++mSize == 1) {
            notifyAll();
        }
    }

    /**
     * Removes a log message from this message queue.
     * 
     * @param timeout
     *            the maximum time in milliseconds to wait for a message when the queue is empty,
     *            or 0 to wait until notified.
     * @return the log message, or null if the queue is empty.
     * @throws InterruptedException
     *             if this calling thread is interrupted during the call.
     * @throws QueueClosedException
     *             if the queue is closed and there are no more items.
     */
    public synchronized LogMessage dequeue(long timeout) throws InterruptedException {
        if ((mSize == 0) && !mClosed) {
            // The wait happens once, not in a loop: a timeout, spurious wakeup, or another
            // consumer taking the message all lead to returning null rather than waiting again.
            wait(timeout);
        }
        if (mSize == 0) {
            if (mClosed) {
                throw new QueueClosedException();
            } else {
                return null;
            }
        }

        LogMessage result = mHead.dequeue();
        if (mHead.isEmpty()) {
            if (mHead.mNext != null) {
                mHead = mHead.mNext;
            } else {
                mHead.reset();
            }
        }
        --mSize;

        return result;
    }

    /**
     * Removes a batch of log messages from this message queue.
     * 
     * @return the messages, or null if the queue is empty.
     * @throws QueueClosedException
     *             if the queue is closed and there are no more items.
     */
    public synchronized LogMessage[] dequeueBatch() {
        if ((mSize == 0) && mClosed) {
            throw new QueueClosedException();
        }

        if (mSize == 0) {
            return null;
        }

        final LogMessage[] result;
        // A full, untouched group that is not the last can be handed over whole without a copy
        // because it is unlinked below and never written to again; the last group is copied
        // because reset reuses its array.
        if ((mHead.mHead == 0) && mHead.isFull() && (mHead.mNext != null)) {
            result = mHead.mMessages;
        } else {
            // Only the live range is copied, so a batch never spans groups and holds at most
            // GROUP_SIZE messages.
            result = new LogMessage[mHead.mTail - mHead.mHead];
            System.arraycopy(mHead.mMessages, mHead.mHead, result, 0, result.length);
        }
        if (mHead.mNext != null) {
            mHead = mHead.mNext;
        } else {
            mHead.reset();
        }

        mSize -= result.length;
        return result;
    }

    /**
     * Gets the number of messages in the queue.
     * 
     * @return the number of messages in the queue.
     */
    public synchronized int size() {
        return mSize;
    }

    /**
     * Closes the queue so that no more messages can be added to it.
     */
    public synchronized void close() {
        // Waiters are woken so that blocked consumers can drain what remains and then see
        // QueueClosedException.
        mClosed = true;
        notifyAll();
    }
}
