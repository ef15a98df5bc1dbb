package com.raldaro.common.util;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A collection holding a fixed number of objects; once full, each added
 * object overwrites the oldest one.
 */
public class CircularBuffer extends AbstractCollection {

    /** Actual array of objects */
    private final Object mData[];

    /** Next slot in which something will be stored */
    private int mNextSlotIndex = 0;

    /** Number of objects currently stored in this buffer. (<= the maximum size) */
    private int mSize = 0;

    /**
     * Records the number of modifications to this object, allowing iterators to
     * check if they have been invalidated.
     */
    private volatile int mModCount = 0;

    /** Constructor */
    public CircularBuffer(int size) {
        // A size of zero makes the first add() fail with ArrayIndexOutOfBoundsException.
        mData = new Object[size];
    }

    /** @see java.util.Collection#add(java.lang.Object) */
    public boolean add(Object o) {
        // Store the object at the correct point in the data array, and advance
        // the slot index (with wrap around)
        mData[mNextSlotIndex++] = o;
        // Wraps the write slot; with size 3, after adds A,B,C,D the slots hold D,B,C and the next
        // slot is 1.
        if (mNextSlotIndex == mData.length) {
            mNextSlotIndex = 0;
        }
        // The count stops at capacity; after that each add replaces the oldest entry.
        if (mSize < mData.length) {
            mSize++;
        }
        mModCount++;
        return true; // List is always changed
    }

    /** @see java.util.Collection#iterator() */
    public Iterator iterator() {
        return new CircularBufferIterator();
    }

    /** @see java.util.Collection#size() */
    public int size() {
        return mSize;
    }

    /** Removal of single objects is not supported */
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    /** Drops all the objects currently in this buffer */
    public void clear() {
        Arrays.fill(mData, null);
        mNextSlotIndex = 0;
        mSize = 0;
        mModCount++;
    }

    private class CircularBufferIterator implements Iterator {

        /**
         * Critical characteristic of a CircularBufferIterator is that it will
         * throw a {@link ConcurrentModificationException} if the underlying
         * CircularBuffer is modified (via {@link CircularBuffer#add(Object)}
         * or {@link CircularBuffer#clear()}).
         * This attribute is used to verify that no modifications have been made.
         */
        private final int mExpectedModCount;

        /** Points to the next iteration element */
        private int mIndex;

        /** Number of elements remaining to be iterated over */
        private int mObjectsRemaining;

        /** Constructor */
        public CircularBufferIterator() {
            mExpectedModCount = mModCount;

            // Find the index of the first object to process. Note that this
            // will either be mNextSlotIndex or 0, depending on whether the
            // buffer has looped yet
            if (mSize < mData.length) {
                mIndex = 0;
            } else {
                mIndex = mNextSlotIndex;
            }

            // We have all the objects to process
            mObjectsRemaining = mSize;
        }

        /** @see java.util.Iterator#hasNext() */
        public boolean hasNext() {
            return mObjectsRemaining > 0;
        }

        /** @see java.util.Iterator#next() */
        public Object next() {
            // Only next() checks the modification count, so hasNext() may still answer true after
            // a change.
            if (mExpectedModCount != mModCount) {
                // Someone has modified the underlying collection
                throw new ConcurrentModificationException();
            } else if (mObjectsRemaining == 0) {
                throw new NoSuchElementException();
            }

            // Retrieve the object
            Object o = mData[mIndex];

            // Increment the index (with wrap around) and reduce the number
            // of objects remaining to be processed
            mIndex = (mIndex + 1) % mData.length;
            mObjectsRemaining--;

            return o;
        }

        /** @see java.util.Iterator#remove() */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
