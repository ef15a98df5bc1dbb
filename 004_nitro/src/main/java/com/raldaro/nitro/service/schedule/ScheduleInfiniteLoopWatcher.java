package com.raldaro.nitro.service.schedule;

/**
 * Per-thread counter that cuts off runaway schedule calculations, such as references that point
 * back at themselves.
 */
public class ScheduleInfiniteLoopWatcher {
    
    /*
     * loop count above which a loop is considered infinite
     */
    private static final int DEFAULT_THRESHOLD = 3600; //(60*60)

    /*
     *  thread local variable holds the first watcher created on the current thread
     *  until it is released.
     */
    private static final ThreadLocal<ScheduleInfiniteLoopWatcher> mWatcher = new ThreadLocal<ScheduleInfiniteLoopWatcher>(); 
    
    /** increment used for recursive schedule lookups */
    public static final int RECURSIVE_INCREMENT = 200;
    public static final int LOOP_INCREMENT = 1;
    
    private final int mLoopThreshold;
    protected final int mIncrement;
    
    /**
     * Used to get the instance.  If a watcher is already stored for this thread,
     * a watcher sharing its loop count is returned.
     * 
     * @return the watcher for the current thread
     */
    public static ScheduleInfiniteLoopWatcher getInstance() {
        return getInstance(LOOP_INCREMENT);
    }
    
    /**
     * Only the first call on a thread stores a watcher; later calls wrap it, so nested work adds
     * to one shared count until the outer caller releases.
     */
    public static ScheduleInfiniteLoopWatcher getInstance(int increment) {
        if ( mWatcher.get() != null ) 
            return new DupInstance(mWatcher.get(), increment);
        
        mWatcher.set(new ScheduleInfiniteLoopWatcher(increment));
        return mWatcher.get();
    }
    
    /**
     * The threshold applies only to the returned watcher's own count; a wrapped original keeps its
     * own threshold.
     */
    public static ScheduleInfiniteLoopWatcher getInstance(int threshold, int increment) {
        if ( mWatcher.get() != null ) 
            return new DupInstance(mWatcher.get(), increment, threshold);
        
        mWatcher.set(new ScheduleInfiniteLoopWatcher(increment, threshold));
        return mWatcher.get();
    }

    private ScheduleInfiniteLoopWatcher(int increment) {
        mLoopThreshold = DEFAULT_THRESHOLD;
        mIncrement = increment;
    }
    
    public ScheduleInfiniteLoopWatcher(int increment, int loopThreshold) {
        mIncrement = increment;
        mLoopThreshold = loopThreshold;
    }
    
    /*
     *  accumulated loop count.
     */
    private int mLoopCount = 0;
    
    public boolean isInfiniteLoop() {
        return isInfiniteLoop(mIncrement);
    }

    public void release() {
        // Must run in a finally block. A watcher left in place makes every later call on this
        // thread share its exhausted count.
        mWatcher.remove();
    }
    
    protected boolean isInfiniteLoop(int increment) {
        // The count grows on every check, even after it returns true, so a watcher never goes back
        // to false.
        return (mLoopCount += increment) > mLoopThreshold;
    }

    /**
     * Nested watcher that also counts against the thread's original watcher;
     * releasing it leaves the thread local watcher in place.
     */
    private static class DupInstance extends ScheduleInfiniteLoopWatcher {
        ScheduleInfiniteLoopWatcher mWrappedWatcher;
        
        private DupInstance(ScheduleInfiniteLoopWatcher wrappedWatcher, int increment) {
            super(increment);
            mWrappedWatcher = wrappedWatcher;
        }
        
        public DupInstance(ScheduleInfiniteLoopWatcher wrappedWatcher, int increment, int loopThreshold) {
            super(increment, loopThreshold);
            mWrappedWatcher = wrappedWatcher;
        }

        @Override
        public boolean isInfiniteLoop() {
            // Counts against both its own total and the original's; the || stops after its own
            // limit is hit, so the original's count is not raised on that call.
            return super.isInfiniteLoop() || mWrappedWatcher.isInfiniteLoop(mIncrement);
        }
        
        @Override
        public void release() {
            // only the original watcher clears the thread local storage
        }
        
    }
}
