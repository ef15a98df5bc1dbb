/*
 * Named diagnostic session with an id and start and end times, both held as epoch milliseconds.
 * Times can be set or read either as raw millis or as java.sql.Timestamp. No setter exists for the
 * id.
 */
package com.raldaro.nitro.service.data;

import java.sql.Timestamp;

public class DiagnosticSession
{
    protected long mID;
    protected String mName;
    protected long mStartTime;
    protected long mEndTime;

    public long getId()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public Timestamp getStartTime()
    {
        // A new Timestamp is built on each call, so changing the returned object leaves the
        // session's stored time unchanged.
        return new Timestamp(mStartTime);
    }

    public long getStartTimeMillis()
    {
        return mStartTime;
    }

    public void setStartTime(long pTime)
    {
        mStartTime = pTime;
    }
    
    public void setStartTime(Timestamp pTime)
    {
        // Only the millisecond value is kept, and a null argument throws NullPointerException.
        mStartTime = pTime.getTime();
    }

    public Timestamp getEndTime()
    {
        return new Timestamp(mEndTime);
    }

    public long getEndTimeMillis()
    {
        return mEndTime;
    }

    public void setEndTime(long pTime)
    {
        mEndTime = pTime;
    }
    
    public void setEndTime(Timestamp pTime)
    {
        mEndTime = pTime.getTime();
    }
}
