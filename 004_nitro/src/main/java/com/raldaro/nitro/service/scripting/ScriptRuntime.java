package com.raldaro.nitro.service.scripting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.scripting.errors.TransportException;
import com.raldaro.nitro.service.scripting.errors.noisy.ScriptServerException;
import com.raldaro.nitro.service.sl.interfaces.scripting.IScriptRuntime;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptAbortException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptTimeoutException;

/**
 * {@link ScriptRuntime} holds the state of a single script execution: the Java thread it runs on,
 * its start and end times, its allocation metrics and the value the script returned.
 */
public class ScriptRuntime implements IScriptRuntime
{
	private static final LogCategory CAT = LogCategory.getInstance(ScriptRuntime.class);

    private Thread mJavaThread;

	/**
	 * The metrics state only moves forward: report while a compiled object is set, then zero the
	 * snapshot once, then leave it unchanged.
	 */
	private static final int sReportMetrics = 0;
	private static final int sZeroOutMetrics = 1;
	private static final int sNoMoreMetrics = 2;

    private Object mReturnValue;
    private Args mArgs;
    private Script mScript;
    private boolean mMapArgs2Variables;

    private long mStartTime;
    private long mEndTime;

    private long[] mScriptRuntimeMetrics;

    private Object mCompiledScriptObject;
	private int mRuntimeMetricsState;

	private boolean mTimeout;

	private FrameworkResource mFrameworkResource;
    private Object mFrameworkContext;

    /**
     * Gets the Java thread for this runtime.
     * @return The Java thread for this runtime.
     */
    protected Thread getJavaThread()
    {
        return mJavaThread;
    }

    /**
     * Stops the script runtime.
     */
    public void stop()
    {
        ScriptingService.stopActiveScriptRuntime(this);
    }

	protected void timeout()
	{
		mTimeout = true;
		stop();
	}

	/**
     * Gets the number of milliseconds that this script has been running,
     * from start to finish.
     *
     * @return  The number of milliseconds that this script has been running.
     */
    public long getRuntimeInMillis()
    {
        // An end time of -1 means the script is still running, so the elapsed time is measured
        // against the current clock; e.g. a start at 1000 read at 1750 gives 750.
        long endTime = mEndTime == -1 ? System.currentTimeMillis() : mEndTime;
        return endTime - mStartTime;
    }

    /**
     * Gets the state of the underlying java thread.
     *
     * @return  The state of the underlying java thread.
     */
    public Thread.State getThreadState()
    {
        return mJavaThread.getState();
    }

    /**
     * Gets a stack trace for this script.
     *
     * @return  A stack trace for this script.
     */
    public StackTraceElement[] getStackTrace()
    {
        return mJavaThread.getStackTrace();
    }

    /**
     * Gets the Java priority of this script.
     *
     * @return  The Java priority of this script.
     */
    public int getPriority()
    {
        return mJavaThread.getPriority();
    }

    /**
     * Sets the Java priority of this script.
     *
     * @param newPriority   The Java priority of this script.
     */
    public void setPriority(int newPriority)
    {
        mJavaThread.setPriority(newPriority);
    }

    /**
     * Gets the {@link Script} instance that this runtime will run.
     * @return The {@link Script} instance that this runtime will run.
     */
    public Script getScript()
    {
        return mScript;
    }

    /**
     * Gets a friendly name for this runtime.
     *
     * @return  A friendly name for this runtime.
     */
    public String getName()
    {
        return mScript.getName();
    }

    /**
     * Gets the allocation count recorded for this script.
     * @return The allocation count recorded for this script.
     */
    public synchronized long getAllocationCount()
    {
        return mScriptRuntimeMetrics[0];
    }

    /**
     * Refreshes the metrics for this runtime.
     */
    public synchronized void takeMetricSnapshot ( boolean resetOnSnapshot )
    {
    	// Once no compiled object is present the state advances, so the next snapshot zeroes both
    	// counters and later snapshots change nothing.
    	switch (mRuntimeMetricsState)
		{
	    	case sReportMetrics:
                if (mCompiledScriptObject != null)
                {
                    long[] metrics = mScript.getMetrics(mCompiledScriptObject);

                    // The array from the script is locked while it is copied and reset, so both
                    // values come from the same moment.
                    synchronized(metrics)
                    {
                        mScriptRuntimeMetrics[0] = metrics[0];
                        mScriptRuntimeMetrics[1] = metrics[1];

                        if (resetOnSnapshot)
                        {
                            // Only the first counter is reset; the second keeps accumulating
                            // across snapshots.
                            metrics[0] = 0L;
                        }
                    }
                }
		        else
				{
					mRuntimeMetricsState = sZeroOutMetrics;
				}
		        break;

	        case sZeroOutMetrics:
		        mScriptRuntimeMetrics[0] = 0L;
			    mScriptRuntimeMetrics[1] = 0L;
		        mRuntimeMetricsState = sNoMoreMetrics;
		        break;

	        default:
	            break;
		}
    }

    protected ScriptRuntime()
	{
        // The runtime is bound to the thread that constructs it; thread queries and stopping act
        // on that thread unless call() replaces it.
        mJavaThread = Thread.currentThread();

        mReturnValue = null;
        mScriptRuntimeMetrics = new long[2];
        mScriptRuntimeMetrics[0] = 0L;
        mScriptRuntimeMetrics[1] = 0L;

        mCompiledScriptObject = null;
        mRuntimeMetricsState = sReportMetrics;

		mTimeout = false;

		// -1 marks a runtime that has not finished; see getRuntimeInMillis().
		mEndTime = -1;
    }

    /**
     * Gets the value returned from the script that was run.
     * @return  The value returned from the script that was run.
     */
    protected Object getReturnValue()
    {
        return mReturnValue;
    }

    /**
     * Sets the compiled script object.
     *
     * @param compiledScriptObject  The compiled script object.
     */
    public synchronized void setCompiledScriptObject ( final Object compiledScriptObject )
    {
        mCompiledScriptObject = compiledScriptObject;
    }

    /**
     * Clears the compiled script object, keeping the metrics it last reported.
     */
    public synchronized void clearCompiledScriptObject()
    {
        final Object compiledScriptObject = mCompiledScriptObject;
        if (compiledScriptObject == null)
        {
            return;
        }

        // The last metrics are copied before the reference is dropped, so getAllocationCount()
        // still reports them after the compiled object is cleared.
        final long[] metrics = mScript.getMetrics(compiledScriptObject);
        mScriptRuntimeMetrics[0] = metrics[0];
        mScriptRuntimeMetrics[1] = metrics[1];

        mCompiledScriptObject = null;
    }

    /**
     * Runs the script against this runtime on the current thread.
     *
     * @param script    The script to run.
     * @param args      The arguments for the script.
     * @param blocking  Not used; the script always runs until it completes.
     * @param mapArgsToVariables    Whether to map the arguments to the local scope variables by their names
     * @param frameworkResource     The framework resource passed to the script
     * @param frameworkContext   Context passed down to the FrameworkResource at runtime
     * @throws ScriptRuntimeException
     *
     */
    protected void run ( final Script script, final Args args, final boolean blocking, final boolean mapArgsToVariables, final FrameworkResource frameworkResource, final Object frameworkContext )
        throws ScriptRuntimeException, ScriptNotAvailableException
    {
            mArgs = args;
            mScript = script;
            mMapArgs2Variables = mapArgsToVariables;
	        mFrameworkResource = frameworkResource;
            mFrameworkContext = frameworkContext;

            mStartTime = System.currentTimeMillis();

            runBlocking();

            // The end time is set only on normal return; if the script throws, mEndTime stays -1
            // and the runtime keeps growing.
            mEndTime = System.currentTimeMillis();
    }

    private void runBlocking() throws ScriptRuntimeException, ScriptNotAvailableException
	{
        // Activation passes the script timeout; deactivation in the finally block undoes it on
        // every exit path.
        ScriptingService.activateScriptRuntime(this, mScript.getTimeoutInMillis());

        try
		{
            mReturnValue = mScript.exec(this, mArgs, mMapArgs2Variables, mFrameworkResource, mFrameworkContext);
        }
		catch (ThreadDeath td)
		{
            CAT.debug("Abrupt completion of ScriptRunner", td);
			// ThreadDeath comes from stopping the thread; mTimeout, set by timeout() before
			// stop(), tells a timeout apart from a manual stop.
			if (mTimeout)
			{
				throw new ScriptTimeoutException ( mScript );
			}
			else
			{
            	throw new ScriptAbortException("Script manually stopped.");
			}
        }
		catch (TransportException te)
		{
            // A transport failure is unwrapped so a wrapped script exception reaches the caller as
            // its own type; any other cause becomes an abort.
            Throwable cause = te.getCause();
            if (cause instanceof ScriptRuntimeException)
            {
                throw (ScriptRuntimeException) cause;
            }
            else if (cause instanceof ScriptNotAvailableException)
            {
                throw (ScriptNotAvailableException) cause;
            }
            else
            {
                throw new ScriptAbortException(mScript, cause);
            }
        }
		catch (ScriptServerException sse)
		{
            // These rethrows must come before the Throwable catch, or the declared exception types
            // would be wrapped as aborts.
            throw sse;
        }
        catch (ScriptRuntimeException sre)
		{
            throw sre;
        }
        catch (ScriptNotAvailableException snae)
		{
            throw snae;
        }
        catch (Throwable t)
		{
            throw new ScriptAbortException(mScript, t);
        }
        finally
		{
            ScriptingService.deactivateScriptRuntime(this);
        }
    }

	protected Object call ( final Script script,
							 final Args args,
							 final boolean blocking,
							 final int priority,
							 final Thread parentThread,
							 final FrameworkCallback frameworkCallback,
							 final Object frameworkContext )
        throws ScriptRuntimeException, ScriptNotAvailableException
	{
        mArgs = args;
        mScript = script;
        // The thread of the caller's runtime is used, so stopping or timing out this nested call
        // acts on that thread.
        mJavaThread = parentThread;

		ScriptingService.activateScriptRuntime(this, mScript.getTimeoutInMillis());

        try
		{
            mStartTime = System.currentTimeMillis();
			return mScript.exec( this, args, false, frameworkCallback, frameworkContext );
        }
        finally
		{
            // Unlike run(), the end time is recorded even when the script throws.
            mEndTime = System.currentTimeMillis();
	        ScriptingService.deactivateScriptRuntime( this );
        }
    }
}
