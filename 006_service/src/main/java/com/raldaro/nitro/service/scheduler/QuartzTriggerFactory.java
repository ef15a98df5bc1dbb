/*
 * Static factory for Quartz triggers. A Recurrent schedule becomes a SimpleScheduleTrigger, and a
 * ScheduleInterface plus a timing becomes a ScheduleTrigger, both under the given trigger name and
 * group.
 */
package com.raldaro.nitro.service.scheduler;

import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.schedule.SimpleScheduleTrigger;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;

import org.quartz.Trigger;

public class QuartzTriggerFactory
{
    public static Trigger createTrigger(String triggerName, String group, Recurrent schedule)
    {
        Trigger trigger = new SimpleScheduleTrigger(triggerName,
                                                    group,
                                                    schedule);
        return trigger;
    }

    /**
     * The overload is chosen by the schedule argument's static type, and the timing is passed
     * through unchanged.
     */
    public static Trigger createTrigger(String triggerName,
                                        String group,
                                        ScheduleInterface schedule,
                                        ScheduleTrigger.TriggerTiming timing)
    {
        Trigger trigger = new ScheduleTrigger(triggerName,
                                              group,
                                              schedule, timing);
        return trigger;
    }
}
