package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.spi.AsyncOperationProgress;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Agent framework implementation of AsyncOperationStatus and AsyncOperationProgress.
 * 
 * @param <T>
 */
public final class AsyncOperationSupport<T> implements AsyncOperationStatus<T>, AsyncOperationProgress<T> {
	private static final LogCategory CAT = LogCategory.getInstance(AsyncOperationSupport.class);

	/**
	 * Stays null after setError, so null also marks failure.
	 */
	private final AtomicReference<T> mResult = new AtomicReference<T>();
	// float percentage stored as its int bits
	private final AtomicInteger mPctComplete = new AtomicInteger(Float.floatToIntBits(-1.0f));
	private final AtomicInteger mPhase = new AtomicInteger(0);
	private final AtomicInteger mMaxPhase = new AtomicInteger(0);
	private final AtomicBoolean mCompleted = new AtomicBoolean(false);
	private final AtomicBoolean mSuccessful = new AtomicBoolean(false);
	/**
	 * Raw type; the listener is called synchronously on the completing thread, and a slow listener
	 * delays that thread.
	 */
	private final Listener mListener;

	/**
	 * @param listener notified on completion, may be null
	 */
	public AsyncOperationSupport(final Listener listener) {
		mListener = listener;
	}

	public AsyncOperationSupport() {
		this(null);
	}

	@Override
	public T getResult() {
		return mResult.get();
	}

	@Override
	public void setResult(T result) {
		// The check under the lock lets only the first completion win; a second setResult or setError throws.
		synchronized (mCompleted) {
			if (mCompleted.get()) {
				throw new IllegalStateException("Operation has already been marked as completed");
			}

			mResult.set(result);
			// The flag is set last, so anyone who sees it also sees the result and success values.
			mSuccessful.set(true);
			mCompleted.set(true);
		}
		notifyCompleted();
	}

	@Override
	public void setError() {
		synchronized (mCompleted) {
			if (mCompleted.get()) {
				throw new IllegalStateException("Operation has already been marked as completed");
			}

			mSuccessful.set(false);
			mCompleted.set(true);
		}
		notifyCompleted();
	}

	private void notifyCompleted() {
		// notify anyone waiting for completion
		synchronized (mCompleted) {
			mCompleted.notifyAll();
		}

		if (mListener != null) {
			mListener.notifyOperationCompleted(this);
		}
	}

	@Override
	public void setPctComplete(float pctComplete) {
		mPctComplete.set(Float.floatToIntBits(pctComplete));
	}

	@Override
	public float getPctComplete() {
		return Float.intBitsToFloat(mPctComplete.get());
	}

	@Override
	public void setPhase(int phase) {
		mPhase.set(phase);
	}

	@Override
	public int getPhase() {
		return mPhase.get();
	}

	@Override
	public void setMaxPhase(int maxPhase) {
		mMaxPhase.set(maxPhase);
	}

	@Override
	public int getMaxPhase() {
		return mMaxPhase.get();
	}

	@Override
	public boolean isComplete() {
		return mCompleted.get();
	}

	@Override
	public boolean isSuccessful() {
		return mSuccessful.get();
	}

	@Override
	public void waitForCompletion(long timeout) {
		synchronized (mCompleted) {
			// Checked under the lock, so a completion that lands just before the wait is not
			// missed.
			if (mCompleted.get()) {
				return;
			}
			try {
				// Waits once with no loop, so a spurious wakeup, a timeout or an interrupt returns
				// early; callers should check isComplete. A timeout of zero waits with no limit.
				mCompleted.wait(timeout);
			} catch (InterruptedException ex) {
				// The interrupt is logged and not restored on the thread.
				CAT.ignoreException("waitForCompletion interrupted; returning.", ex);
			}
		}
	}

}
