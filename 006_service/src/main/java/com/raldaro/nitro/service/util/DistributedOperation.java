package com.raldaro.nitro.service.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A distributed operation is an operation that spans multiple threads.  The
 * threads submit result data which is then merged together.  Each thread
 * must create a <i>work item</i>, which signals the distributed operation
 * that it is expecting a result submission.  A distributed operation can be checked
 * for completion to determine when all results have been received.  Finally
 * the distributed operation can be closed to new tasks and can compute a final
 * result.
 * <p>
 *  Distributed operations are parametrized with types <code>T</code> and <code>R</code>.  <code>T</code>
 *  is the type of result submitted by each task, <code>R</code> is the type of the merged result.
 *  
 *  <p>
 *  Distributed operations can be checked for completion by calling <code>isDone</code>.  Calling
 *  <code>await</code> closes the operation to new work items; creating a work item afterwards throws
 *  an exception.  To obtain the final result, call <code>retrieveResult</code>.
 *  
 * @param <T> The result data type
 * @param <R> The output data type
 */
public abstract class DistributedOperation<T,R> {
  /**
   * Guards the counters and the open flag; it is also handed to subclasses through getLock() so
   * their merge state shares one monitor.
   */
  private final Object mLock = new Object();
  
  //writes protected by mLock.  reads protected by mLock, unless datum is never decremented after reading zero.
  private int mNumTokens = 0;
  /**
   * Example: three work items created and two submitted leaves one outstanding, so isDone() stays
   * false until the third submit.
   */
  private int mNumSubmitted = 0;  //operation is DONE when numSubmitted == numTokens
  private boolean mOpen = true;

  /**
   * The lock to be used for any external synchronization of this distributed operation.  It is the responsibility of
   * any class wishing to implement this class to manually synchronize when implementing the abstract methods.
   * @return The lock for this class instance.
   */
  protected final Object getLock() { return mLock; }

  /**
   * Fails once await() has closed the operation, so no task can add a token after the completion
   * check has started.
   */
  private void addWorkItem() {
    synchronized(mLock) {
      if (!mOpen) {
        throw new IllegalStateException("closed to new tasks");
      }
      mNumTokens++;
    }
  }

  /**
   * Returns true if the number of submitted work items equals the number of work items created.
   * @return circa indication of operation completion
   */
  public final boolean isDone() {
    // Uses <= rather than == as a guard; with the shown code the difference can only reach zero,
    // since each item submits at most once.
    return getOutstandingWorkItemCount() <= 0;
  }

  /**
   * Read the number of outstanding work items.
   * @return The number of work items that are created but not yet submitted.
   */
  public final int getOutstandingWorkItemCount() {
    synchronized (mLock) {
      return mNumTokens - mNumSubmitted;
    }
  }

  /**
   * Close the operation to new work items and wait for it to be complete.
   *
   * @param timeout The maximum amount of time to wait, or 0 to wait forever
   * @return Returns true if the operation has been completed
   * @throws InterruptedException If this thread has been interrupted
   */
  public final boolean await(long timeout) throws InterruptedException {
    synchronized (mLock) {
      // Closing happens under the lock before waiting, so no new work item can slip in between the
      // close and the completion test.
      mOpen = false;
      // A single wait; a spurious wakeup or the timeout ends it early, so the returned isDone()
      // must be checked by the caller.
      awaitIntermission(timeout);
      return isDone();
    }
  }

  /**
   * Wait for the operation to be complete, or the specified time interval to elapse.  Due to
   * the nature of Java threads, this method may return before a timeout occurs, and before the
   * operation is completed.
   * 
   * @param timeout The maximum amount of time to wait, or 0 to wait forever
   * @throws InterruptedException If this thread has been interrupted
   */
  public final void awaitIntermission(long timeout) throws InterruptedException {
    synchronized (mLock) {
      // Checked under the lock, so a submit that completes the operation cannot notify before this
      // thread starts waiting and be missed.
      if (isDone()) return;
      // A timeout of 0 waits until notified; wait releases the lock, letting submitters run and
      // call notifyAll.
      mLock.wait(timeout);
    }
  }


  /**
   * Get the merged result.
   *
   * @return The merged result
   * @throws Throwable The merged exception, if any
   */
  public final R retrieveResult() throws Throwable {
    synchronized (mLock) {
      return retrieveResultInternal();
    }
  }

  /**
   * Compute the result.  Throws the merged exception if there is one, otherwise returns the merged value.
   *
   * @return The merged result
   * @throws Throwable The merged exception, if any
   */
  protected R retrieveResultInternal() throws Throwable {
    Throwable mergedException = getMergedException();
    // Any merged exception wins over the merged value, even if other tasks succeeded.
    if (mergedException != null) throw mergedException;
    return getMergedValue();    
  }


  /**
   * Process the result submitted to the given work item.
   * I.e., merge in another result.  Submitted values may be ignored if the operation is
   * already complete.
   * @param value The submitted value that was passed into <code>DeferredWorkItem.submit</code>
   * @param workItem the work item that was submitted
   */
  protected abstract void submitWorkItem(T value, DistributedWorkItem workItem);

  /**
   * Process the exception that is being submitted as the result of the given work item.
   * I.e., merge in another result.   Submitted values may be ignored if the operation is
   * already complete.
   * @param value The submitted exception that was passed into <code>DeferredWorkItem.submitException</code>
   * @param workItem the work item that was submitted
   */
  protected abstract void submitWorkItem(Throwable value, DistributedWorkItem workItem);

  /**
   * Process a simple signal that the given work item has completed.  No value is submitted.
   * <i>Note that this method can be implemented as a no-op unless specific/optimal behavior is expected.</i>
   * @param workItem The work item that was submitted
   */
  protected abstract void submitWorkItem(DistributedWorkItem workItem);

  /**
   * Callback method for distributed operations that wish to take action after a work item is submitted.
   * <i>The default implementation is a no-op</i>.  It is called while holding the lock, after which
   * the operation is tested for completion and waiting threads are notified if it is done.
   *
   * @param workItem the work item that was submitted
   */
  protected void afterWorkItemSubmitted(DistributedWorkItem workItem) {}

  private void notifyWorkItemSubmitted(DistributedWorkItem workItem) {
    synchronized (mLock) {
      mNumSubmitted++;
      afterWorkItemSubmitted(workItem);
      // Notifies only when the last outstanding item arrives, waking every thread in await or
      // awaitIntermission.
      if (isDone()) mLock.notifyAll();
    }
  }

  /**
   * Get the merged result value from this distributed operation.  This will be the return value from <code>retrieveResult</code>.
   * <p>
   * <i>This method is called while synchronized on the lock defined for this class.</i>
   *
   * @return The result of all merged values
   */
  protected abstract R getMergedValue();

  /**
   * Get the merged result exception from this distributed operation.  This will be the thrown value from <code>retrieveResult</code>.
   * <p>
   * <i>This method is called while synchronized on the lock defined for this class.</i>
   *
   *  @return The result of all merged exceptions
   */
  protected abstract Throwable getMergedException();

  /**
   * The work item implementation that must be submitted back to mark completion of a distributed task.
   */
  protected class DistributedWorkItem implements DeferredWorkItem<T> {
    /**
     * Lets each item be submitted only once; a second submit of any kind throws before touching
     * the counters.
     */
    private final AtomicBoolean mSubmitted = new AtomicBoolean();

    /**
     * Create a new work item.  Each work item must be submitted eventually.
     */
    public DistributedWorkItem() {
      // Registers the token at construction, so creating an item after await() throws and no
      // object is produced.
      DistributedOperation.this.addWorkItem();
    }


    /**
     * {@inheritDoc}
     */
    public void submit(T value) {
      // The flag is set before the lock is taken, so if submitWorkItem throws the item stays
      // marked submitted while the count is never increased.
      if (!mSubmitted.compareAndSet(false, true)) {
        throw new IllegalStateException("work item already submitted");
      }
      synchronized(mLock) {
        submitWorkItem(value, this);
        notifyWorkItemSubmitted(this);
      }
    }

    /**
     * {@inheritDoc}
     */
    public void submit() {
      if (!mSubmitted.compareAndSet(false, true)) {
        throw new IllegalStateException("work item already submitted");
      }
      synchronized(mLock) {
        submitWorkItem(this);
        notifyWorkItemSubmitted(this);
      }

    }

    /**
     * {@inheritDoc}
     */
    public void submitException(Throwable value) {
      if (!mSubmitted.compareAndSet(false, true)) {
        throw new IllegalStateException("work item already submitted");
      }
      synchronized(mLock) {
        submitWorkItem(value, this);
        notifyWorkItemSubmitted(this);
      }
    }
  }
}
