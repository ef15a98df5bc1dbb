package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;

/**
 * Provides a mechanism for cancelling operation which might be started and
 * stopped several times.  Implements a thread-safe busy/idle/cancel
 * state machine.
 */
public class CancelContext
{
    static Class cancelContextClass;
    private static final LogCategory CAT = LogCategory.getInstance( cancelContextClass == null ? ( cancelContextClass = classForName( "com.raldaro.common.util.CancelContext" ) ) : cancelContextClass );
    private final Object mMutex;
    private final CancelContext mParent;
    private Listener mParentListener;
    private final ListenerManager mListenerManager = new ListenerManager( listenerClass == null ? ( listenerClass = classForName( "com.raldaro.common.util.CancelContext$Listener" ) ) : listenerClass );
    private int mBusyCounter = 0;
    private boolean mIsCancelled;
    private boolean mWasCancelled;

    public CancelContext ()
    {
        this( null );
    }

    public CancelContext ( CancelContext parent )
    {
        mParent = parent;
        if ( mParent != null )
        {
            // A child shares its parent's mutex, so a whole tree of contexts is locked and waited
            // on through one monitor.
            mMutex = mParent.mMutex;
            // Cancelling the parent cascades to this child through this listener; the child never
            // cancels the parent.
            mParentListener = new Listener()
            {
                public void operationStarted ()
                {
                }

                public void operationCancelled ()
                {
                    cancel();
                }

                public void operationFinished ()
                {
                }
            };
            mParent.addListener( mParentListener );
        }
        else
        {
            mMutex = this;
        }
    }

    /**
     * Nested busy/idle.  Each thread should have matching calls to
     * <code>busy()</code> and <code>idle()</code>.
     *
     * @throws OperationCancelledException if the operation has been
     *                                   cancelled
     */
    public void busy () throws OperationCancelledException
    {
        synchronized ( mMutex )
        {
            // Refuses to start while a cancel is pending; the flag clears only when the count
            // returns to zero in idle().
            throwIfCancelled();
            mWasCancelled = false;
            if ( mParent != null )
            {
                // The parent's count is raised for every nested busy() on the child, and lowered
                // by every matching idle().
                mParent.busy();
            }
            // Listeners hear operationStarted only on the 0 to 1 transition, not for nested calls.
            if ( mBusyCounter++ == 0 )
            {
                getListenerProxy().operationStarted();
            }
        }
    }

    /**
     * Undo a previous <code>busy()</code> call.
     */
    public void idle ()
    {
        synchronized ( mMutex )
        {
            // An idle() without a matching busy() fails this check rather than driving the count
            // negative.
            ParamChecker.greaterThan( mBusyCounter, 0 );
            if ( --mBusyCounter == 0 )
            {
                // Reaching zero ends the operation: the cancel flag is reset so the next busy()
                // may proceed, and waiters are woken.
                mIsCancelled = false;
                getListenerProxy().operationFinished();
                mMutex.notifyAll();
            }
            if ( mParent != null )
            {
                mParent.idle();
            }
        }
    }

    /**
     * Checks whether we are currently busy
     *
     * @return true if we are busy
     */
    public boolean isInProgress ()
    {
        synchronized ( mMutex )
        {
            return mBusyCounter > 0;
        }
    }

    /**
     * Cancel this operation
     */
    public void cancel ()
    {
        synchronized ( mMutex )
        {
            // A cancel while idle is a no-op, so it cannot block a later operation.
            if ( mBusyCounter > 0 )
            {
                mIsCancelled = true;
                mWasCancelled = true;
                getListenerProxy().operationCancelled();
            }
        }
    }

    /**
     * Find out whether this operation has been cancelled.
     *
     * @return true if so
     */
    public boolean isCancelled ()
    {
        synchronized ( mMutex )
        {
            return mIsCancelled;
        }
    }

    /**
     * Returns true if the operation was cancelled since the last
     * <code>busy()</code> call.
     *
     * @return true if so
     */
    public boolean wasCancelled ()
    {
        synchronized ( mMutex )
        {
            return mWasCancelled;
        }
    }


    /**
     * Throw an exception if this operation has been cancelled.
     */
    public void throwIfCancelled () throws OperationCancelledException
    {
        synchronized ( mMutex )
        {
            if ( mIsCancelled )
            {
                CAT.debug( "Operation cancelled - throwing exception" );
                throw new OperationCancelledException();
            }
        }
    }

    /**
     * Wait until this context becomes idle.  i.e. until all uses remove
     * themselves.
     */
    public void waitForIdle ()
    {
        synchronized ( mMutex )
        {
            // Interrupts are swallowed and waiting resumes; this returns only when the count
            // reaches zero.
            while ( mBusyCounter > 0 )
            {
                try
                {
                    mMutex.wait();
                }
                catch ( InterruptedException e )
                {
                    CAT.ignoreException( "Interrupted while waiting for idle", e );
                }
            }
        }
    }

    public void addListener ( Listener listener )
    {
        mListenerManager.addListener( listener );
    }

    public void removeListener ( Listener listener )
    {
        mListenerManager.removeListener( listener );
    }

    public void close ()
    {
        // Cancels any running operation and drops all listeners, including any child contexts'
        // links.
        cancel();
        mListenerManager.clear();
        if ( mParent != null )
        {
            mParent.removeListener( mParentListener );
        }
    }

    private Listener getListenerProxy ()
    {
        return ( Listener ) mListenerManager.getProxy();
    }

    /** Looks up a class by name, for initialising the cached class constants. */
    static Class classForName ( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    public static interface Listener
    {
        void operationStarted ();
        void operationCancelled ();
        void operationFinished ();
    }

    static Class listenerClass;
}
