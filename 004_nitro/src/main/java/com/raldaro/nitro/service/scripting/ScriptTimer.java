package com.raldaro.nitro.service.scripting;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

public class ScriptTimer extends PriorityQueue<ScriptTimeout> implements Runnable
{
    /**
     * Waits shorter than this are stretched to it, so timeouts may fire up to a second late.
     */
    private static final long sMINIMUM_WAIT = 1000L;

    private final Map<ScriptRuntime, ScriptTimeout> mRuntime2Timeout;

    /**
     * Creates a new instance of the ScriptTimer.
     */
    public ScriptTimer()
    {
        // The comparator orders the queue so peek() returns the soonest timeout.
        super(32, new ScriptTimeoutComparator());
        mRuntime2Timeout = new HashMap<ScriptRuntime, ScriptTimeout>(4);
    }

    /** {@inheritDoc} */
    public void run()
    {
        synchronized (this)
        {
            /*
             * Rules:
             *
             * Forever
             *
             *   Find the soonest timeout
             *   Time out every script whose timeout has passed
             *   Determine the wait time (indefinite when the queue is empty)
             *   Be sure that wait time is at least the minimum wait
             *   Wait
             *   Find the soonest timeout
             */
            long waitTime;
            ScriptTimeout st = peek();
            while (true)
            {
                if (st == null)
                {
                    // wait(0) blocks until a submit notifies.
                    waitTime = 0L;
                }
                else
                {
                    // BEGIN Busy work
                    long now;
                    while (true)
                    {
                        now = System.currentTimeMillis();
                        waitTime = st.getTimeoutTime() - now;
                        if (waitTime > 0L)
                        {
                            break;
                        }

                        // Both the queue and the map are cleared before timeout() so the entry
                        // cannot fire twice.
                        remove(st);

                        ScriptRuntime scriptRuntime = st.getScriptRuntime();
                        mRuntime2Timeout.remove(scriptRuntime);
                        scriptRuntime.timeout();

                        st = peek();
                        if (st == null)
                        {
                            waitTime = 0L;
                            break;
                        }
                    }
                    // END Busy work
                }

                if (waitTime > 0L && waitTime < sMINIMUM_WAIT)
                {
                    waitTime = sMINIMUM_WAIT;
                }

                try
                {
                    wait(waitTime);
                }
                catch (InterruptedException ie)
                {
					// An interrupt only shortens the wait; the loop rechecks the queue.
					ignore(ie);
                }

                st = peek();
            }
        }
    }
	private Object ignore(Object obj)
	{
		return obj;
	}

    public synchronized void submit ( ScriptRuntime scriptRuntime, long timeoutInMillis )
    {
        // A timeout of zero or less means no limit, so nothing is queued.
        if (timeoutInMillis <= 0L)
        {
            return;
        }

        long now = System.currentTimeMillis();
        long stopTime = now + timeoutInMillis;

        boolean wakeup;
        ScriptTimeout st = peek();
        if (st == null)
        {
            // First one in
            wakeup = true;
        }
        else
        {
            long soonestTime = st.getTimeoutTime();
            // The timer is woken only if the new deadline is sooner than the current head and the
            // head is more than the minimum wait away.
            wakeup = (soonestTime - now > sMINIMUM_WAIT && soonestTime > stopTime);
        }

        st = new ScriptTimeout(scriptRuntime, stopTime);
        // A runtime submitted again replaces its map entry, and the older queued timeout is
        // dropped from the queue.
        ScriptTimeout previous = mRuntime2Timeout.put(scriptRuntime, st);
        if (previous != null)
        {
            remove(previous);
        }
        add(st);
        if (wakeup)
        {
            notify();
        }
    }

    public synchronized void remove ( ScriptRuntime scriptRuntime )
    {
        ScriptTimeout st = mRuntime2Timeout.get(scriptRuntime);
        if (st != null)
        {
            mRuntime2Timeout.remove(scriptRuntime);
            remove(st);
        }
    }
}
