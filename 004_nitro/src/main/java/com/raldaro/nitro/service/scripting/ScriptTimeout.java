package com.raldaro.nitro.service.scripting;

public class ScriptTimeout
{
    private ScriptRuntime mScriptRuntime;
    /**
     * An absolute time in milliseconds since the epoch, not a duration.
     */
    private long mTimeoutTime;

    public ScriptTimeout(ScriptRuntime scriptRuntime, long timeoutTime)
    {
        mScriptRuntime = scriptRuntime;
        mTimeoutTime = timeoutTime;
    }

    /**
     * Gets the time at which the script times out.
     * @return The mTimeoutTime.
     */
    public long getTimeoutTime()
    {
        return mTimeoutTime;
    }

    public ScriptRuntime getScriptRuntime()
    {
        return mScriptRuntime;
    }
}
