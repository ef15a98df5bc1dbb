package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.service.agent.spi.AsyncOperationProgress;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Using this class, asynchronous operation can update the status of its completion percent, and set its result and
 * error flag. It also can allow clients call {@link #waitForCompletion(long)} method, if the instance isn't passed
 * remotely - i.e. is called by the active operation.
 */
public final class AsyncOperationSupport<T> implements AsyncOperationStatus<T>, AsyncOperationProgress<T>,
        com.raldaro.nitro.api.async.AsyncOperationProgress<T> {
    private static final LogCategory CAT = LogCategory.getInstance(AsyncOperationSupport.class);
    
    private final AtomicReference<T> mResult = new AtomicReference<T>();
    private final AtomicReference<String> mErrorMessage = new AtomicReference<String>();
    /**
     * Progress is stored as the raw int bits of a float so it can live in an AtomicInteger; the
     * initial -1 means unknown until setPctComplete is first called.
     */
    private final AtomicInteger mPctComplete = new AtomicInteger(Float.floatToIntBits(-1));
    private final AtomicInteger mPhase = new AtomicInteger(0);
    private final AtomicInteger mMaxPhase = new AtomicInteger(0);
    private final AtomicBoolean mCompleted = new AtomicBoolean(false);
    private final AtomicBoolean mSuccessful = new AtomicBoolean(false);
    /**
     * May be null, in which case completion only wakes threads blocked in waitForCompletion.
     */
    private final Listener mListener;
    
    public AsyncOperationSupport(Listener listener) {
        mListener = listener;
    }
    
    public AsyncOperationSupport() {
        this(null);
    }
    
    public T getResult() {
        return mResult.get();
    }
    
    /**
     * The operation result
     * 
     * @param result
     *            the operation result - to be returned via {@link #getResult()}
     */
    public void setResult(T result) {
        // The check under the lock makes completion one-shot: exactly one of setResult or setError
        // wins, and any later call throws IllegalStateException without touching the stored result
        // or error.
        synchronized (mCompleted)
        {
            if (mCompleted.get()) {
                throw new IllegalStateException("Operation has already been marked as completed");
            }
            
            // The flag is set last, so a poller that sees isComplete() true also sees the result
            // and success flag.
            mResult.set(result);
            mSuccessful.set(true);
            mCompleted.set(true);
        }
        
        // Runs the listener and then wakes waiters on the calling thread.
        notifyCompleted();
    }
    
    /**
     * Marks operation as finished with an error.
     * 
     * @param message
     *            error message, if message is not set, getErrorMessage method will return null
     */
    public void setError(String message) {
        // Same one-shot guard as setResult; a second completion attempt of either kind throws.
        synchronized (mCompleted)
        {
            if (mCompleted.get()) {
                throw new IllegalStateException("Operation has already been marked as completed");
            }
            
            // A null message is allowed and is what getErrorMessage then returns.
            mErrorMessage.set(message);
            mSuccessful.set(false);
            mCompleted.set(true);
        }
        
        notifyCompleted();
    }
    
    /**
     * Marks operation as finished with an error. Same as {@link #setError(String)} with null message
     */
    public void setError() {
        setError(null);
    }
    
    /**
     * Marks the operation as unsuccessful without marking it as completed.
     */
    void completeWithError() {
        // Only clears the success flag; mCompleted stays false, so waiters are not woken and
        // setResult or setError can still be called afterwards.
        mSuccessful.set(false);
    }
    
    @FindbugsSuppressWarnings(value = "JLM_JSR166_UTILCONCURRENT_MONITORENTER", justification = "Synchronization on the 'mCompleted' AtomicBoolean object is performed only to allow notification to be sent to other threads, not to for exclusive access")
    private void notifyCompleted() {
        // The listener is called before waiters are woken, so it must return quickly or it delays
        // every thread in waitForCompletion.
        if (mListener != null) {
            try {
                mListener.notifyOperationCompleted(this);
            } catch (Exception e) {
                CAT.errorUnexpected("Async operation listener failed to process notification: " + e, e);
            }
        }
        
        // The monitor of mCompleted is used only because notifyAll requires holding it; the same
        // object is waited on in waitForCompletion.
        synchronized (mCompleted)
        {
            mCompleted.notifyAll();
        }
    }
    
    /**
     * Updates operation progress
     * 
     * @param pctComplete
     *            progress value between 0 and 1
     */
    public void setPctComplete(float pctComplete) {
        // No range check: values outside 0..1 are stored as given.
        mPctComplete.set(Float.floatToIntBits(pctComplete));
    }
    
    /**
     * Operation progress
     * 
     * @return the lastly updated progress value between 0 and 1 (-1:unknown)
     * @see #setPctComplete(float)
     */
    public float getPctComplete() {
        // Returns -1 until the first progress update.
        return Float.intBitsToFloat(mPctComplete.get());
    }
    
    public void setPhase(int phase) {
        mPhase.set(phase);
    }
    
    public int getPhase() {
        return mPhase.get();
    }
    
    /**
     * Sets the maximum possible phase for the operation.
     * 
     * @param maxPhase
     *            the value for maximum phase
     */
    public void setMaxPhase(int maxPhase) {
        mMaxPhase.set(maxPhase);
    }
    
    /**
     * The maximum possible phase for the operation.
     * 
     * @return the value for maximum phase, or 0 if not set
     */
    public int getMaxPhase() {
        return mMaxPhase.get();
    }
    
    public boolean isComplete() {
        return mCompleted.get();
    }
    
    public boolean isSuccessful() {
        return mSuccessful.get();
    }
    
    public String getErrorMessage() {
        return mErrorMessage.get();
    }
    
    @FindbugsSuppressWarnings(value = "JLM_JSR166_UTILCONCURRENT_MONITORENTER", justification = "Synchronization on the 'mCompleted' AtomicBoolean object is performed only to allow calling .wait(), not for exclusive access")
    public void waitForCompletion(long timeout) {
        // The flag is read while holding the monitor that notifyCompleted notifies under, so a
        // completion that already notified cannot be missed between the check and the wait.
        synchronized (mCompleted)
        {
            // check again. not absolutely necessary
            if (mCompleted.get()) {
                return;
            }
            
            try {
                // A timeout of 0 waits with no limit under Object.wait semantics; a negative value
                // throws IllegalArgumentException. Spurious wakeups and timeouts both just return,
                // so callers must check isComplete() afterwards.
                mCompleted.wait(timeout);
            } catch (InterruptedException ex) {
                // Interruption ends the wait early and is logged only; the thread's interrupt
                // status is not restored.
                CAT.ignoreException("waitForCompletion interrupted; returning.", ex);
            }
        }
    }
}
