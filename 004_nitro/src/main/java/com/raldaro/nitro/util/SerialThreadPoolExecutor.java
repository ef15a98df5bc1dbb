package com.raldaro.nitro.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pipeline ensures that added tasks are executed serially. This is done by maintaining a single queue per pipeline
 * from which one worker of the thread pool at a time takes the next task and executes it. This gives control on
 * execution order and slices execution time per pipeline when thread contention is high.
 */
public class SerialThreadPoolExecutor {
    private final Executor mWorkerThreads;

    public SerialThreadPoolExecutor(Executor workerPool) {
        mWorkerThreads = workerPool;
    }

    public Pipeline createTaskPipeline() {
        return new Pipeline();
    }

    public final class Pipeline implements Executor {

        /**
         * A lock-free queue lets any thread add tasks while one worker drains them.
         */
        private final Queue<Runnable> mTasks = new ConcurrentLinkedQueue<Runnable>();
        private final AtomicBoolean mWorkInProgress = new AtomicBoolean(false);

        private final Runnable mWorker = new Runnable() {

            @Override
            public void run() {
                doRun();
            }
        };

        public int getQueueSize() {
            return mTasks.size();
        }

        @Override
        public void execute(Runnable command) {
            mTasks.add(command);
            // Only the caller that flips the flag from false to true starts a worker, so at most
            // one worker runs per pipeline.
            if (mWorkInProgress.compareAndSet(false, true)) {
                submit();
            }
        }

        private void submit() {
            mWorkerThreads.execute(mWorker);
        }

        private void doRun() {
            Runnable task;
            try {
                // On a poll failure the flag is reset so a later execute can start a new worker.
                task = mTasks.poll();
            } catch (Throwable error) {
                mWorkInProgress.set(false);
                throw new IllegalStateException(error);
            }
            // After resetting the flag the queue is checked again, since an execute that added a task
            // just before the reset saw the flag still set.
            if (task == null) {    // No more tasks
                mWorkInProgress.set(false);
                if (!mTasks.isEmpty() && mWorkInProgress.compareAndSet(false, true)) {
                    submit();
                }
                return;
            }
            try {
                // Each worker run executes one task and resubmits itself, so tasks keep their
                // queue order while other pipelines get pool threads in between.
                task.run();
            } finally {
                // Submits the next task continuing the loop (even if there was an exception). Note that one
                // task at a time is submitted to the executor (if there are many tasks in the pipe) otherwise
                // one sender with a lot of tasks might block receiving time of other senders (too much context
                // switching).
                submit();
            }
        }

        /**
         * Waits until all tasks queued before this call have been executed, or until the timeout elapses.
         *
         * @param timeoutMillis time out to wait to avoid deadlocking the process in case of error on the executor
         * @throws InterruptedException
         */
        public void waitForCompletion(long timeoutMillis) throws InterruptedException {
            final boolean[] flag = new boolean[]{false}; // Need something synchronizable

            // The marker task runs after all tasks already queued, so its signal means they are
            // done.
            execute(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (flag) {
                            flag[0] = true;
                            flag.notify();
                        }
                    }
                });
            synchronized (flag) {
                // The flag is checked under the lock before waiting, so a signal sent before this
                // point is not lost.
                if (flag[0]) {  // No need to wait on a condition already fired
                    return;
                }
                // Returns after the timeout even if the marker never ran; the caller cannot tell
                // which happened.
                flag.wait(timeoutMillis);
            }
        }
    }
}
