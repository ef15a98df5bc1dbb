/*
 * Counts work items to tell when a fanned-out operation has finished, then hands back its merged
 * result or failure. Each DistributedWorkItem takes a token when it is built and must be completed
 * once by submit, submit(data) or submitException, which pass it to the matching abstract
 * submitWorkItem under the shared lock and count it. await closes the operation to new items and
 * waits for the counts to meet; retrieveResult then asks the subclass for a merged exception first
 * and for a merged value only when there is none.
 */
package com.raldaro.nitro.service.util;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DistributedOperation<T, R>
{
	private final Object mLock = new Object();
	/**
	 * mNumTokens counts created work items and mNumSubmitted completed ones; both change only
	 * while mLock is held.
	 */
	private int mNumTokens = 0;
	private int mNumSubmitted = 0;
	private boolean mOpen = true;

	/**
	 * Subclasses can synchronize on this same lock; every submitWorkItem callback already runs
	 * while it is held.
	 */
	protected final Object getLock()
	{
		return mLock;
	}

	protected abstract void submitWorkItem( DistributedWorkItem workItem );

	protected abstract void submitWorkItem( T context, DistributedWorkItem workItem );

	protected abstract void submitWorkItem( Throwable t, DistributedWorkItem workItem );

	// reflects failures of one of more work items
	protected abstract Throwable getMergedException();

	// returns the combined result of several work items if there was no failure
	protected abstract R getMergedValue();

	//
	// Work Items and Tracking Workers
	//

	protected class DistributedWorkItem implements DeferredWorkItem<T>
	{
		private final AtomicBoolean mSubmitted = new AtomicBoolean();

		public DistributedWorkItem()
		{
			addWorkItem();
		}

		public void submit( T data )
		{
			// compareAndSet makes any second completion of the same item throw, whichever form it
			// takes, so one item is never counted twice.
			if( !mSubmitted.compareAndSet( false, true ) )
				throw new IllegalStateException( "work item already submitted" );

			synchronized( mLock )
			{
				submitWorkItem( data, this );
				notifyWorkItemSubmitted();
			}
		}

		public void submit()
		{
			if( !mSubmitted.compareAndSet( false, true ) )
				throw new IllegalStateException( "work item already submitted" );

			synchronized( mLock )
			{
				submitWorkItem( this );
				notifyWorkItemSubmitted();
			}
		}

		public void submitException( Throwable throwable )
		{
			if( !mSubmitted.compareAndSet( false, true ) )
				throw new IllegalStateException( "work item already submitted" );

			synchronized( mLock )
			{
				submitWorkItem( throwable, this );
				notifyWorkItemSubmitted();
			}
		}
	}

	private void addWorkItem()
	{
		synchronized( mLock )
		{
			// Once await has run, constructing a new work item throws.
			if( !mOpen )
				throw new IllegalStateException( "closed to new tasks" );

			mNumTokens += 1;
		}
	}

	private void notifyWorkItemSubmitted()
	{
		synchronized( mLock )
		{
			mNumSubmitted += 1;
			if( isDone() )
				mLock.notifyAll();
		}
	}

	//
	// Public API
	//

	public final boolean isDone()
	{
		synchronized( mLock )
		{
			// With no items created, 0 <= 0 makes the operation done at once.
			return mNumTokens <= mNumSubmitted;
		}
	}

	public final boolean await( long timeout )
			throws InterruptedException
	{
		synchronized( mLock )
		{
			// no further work items may be added
			mOpen = false;

			// Don't wait if we know we're done
			if( isDone() )
				return true;

			// A single wait rather than a loop: it returns on notifyAll, on timeout or on a
			// spurious wakeup, and the caller learns the outcome from isDone. A timeout of 0 waits
			// until notified.
			mLock.wait( timeout );
			return isDone();
		}
	}

	public final R retrieveResult()
			throws Throwable
	{
		synchronized( mLock )
		{
			return retrieveResultInternal();
		}
	}

	protected R retrieveResultInternal()
			throws Throwable
	{
		// Check exception first
		Throwable t = getMergedException();
		// A failure from any work item takes precedence over whatever values were gathered.
		if( t != null )
			throw t;
		return getMergedValue();
	}
}
