/*
 * An indefinitely repeating SimpleTrigger with a past start time is moved forward to its next slot
 * at or after now. After each firing, if the next fire time is already past, misfire handling
 * runs. The increase that handling causes in the times-triggered count is added to a counter and
 * passed to the listener, if there is one.
 */
package com.raldaro.nitro.service.scheduler;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.Calendar;
import org.quartz.SimpleTrigger;

public class SkippingMisfireTrigger extends SimpleTrigger
{
    private static final long serialVersionUID = 5969591953918007881L;

    private transient SchedulerTriggerListener mListener = null;
    private AtomicInteger                      mMisfireCount = new AtomicInteger(0);

    public SkippingMisfireTrigger(SchedulerTriggerListener listener, String name,
                                         String group, Date startTime, Date endTime,
                                         int repeatCount, long repeatInterval)
    {
        super(name, group, startTime, endTime, repeatCount, repeatInterval);
        Date currentTime = new Date();
        if( (startTime.before(currentTime))
            && (repeatInterval != 0)
            && (repeatCount == REPEAT_INDEFINITELY) )
        {
            // Rounds up to the next slot. With start 0, interval 10 and now 25, (25-1)/10+1 = 3,
            // so the start becomes 30. Now 30 also gives 30, so a slot equal to now is kept.
            setStartTime(new Date(
                    startTime.getTime()+
                    (((currentTime.getTime()-1-startTime.getTime()))/repeatInterval+1)*repeatInterval));
        }
        mListener = listener;
    }

    @Override
    public void triggered(Calendar calendar)
    {
        Date currentTime = new Date();
        super.triggered(calendar);
        if( (getNextFireTime() != null) && (getNextFireTime().before(currentTime)) )
        {
            updateAfterMisfire(calendar);
        }
    }

    @Override
    public void updateAfterMisfire(Calendar cal)
    {
        int timeTriggered = getTimesTriggered();
        super.updateAfterMisfire(cal);

        int delta = (getTimesTriggered() - timeTriggered);
        mMisfireCount.addAndGet(delta);

        if (null != mListener)
        {
            mListener.triggerMisfired(delta);
        }
    }

    public int getMisfireCount()
    {
        return mMisfireCount.get();
    }

}
