package com.raldaro.nitro.service.scheduler;

import org.quartz.JobDetail;
import org.quartz.core.SchedulingContext;
import org.quartz.simpl.RAMJobStore;

/**
 * RAMJobStore whose job lookup is synchronized on the trigger lock.
 */
public class SyncRAMJobStore extends RAMJobStore
{
    /* (non-Javadoc)
     * @see org.quartz.simpl.RAMJobStore#retrieveJob(org.quartz.core.SchedulingContext, java.lang.String, java.lang.String)
     */
    @Override
    public JobDetail retrieveJob(SchedulingContext ctxt,
                                 String jobName,
                                 String groupName)
    {
        synchronized(super.lock)
        {
            return super.retrieveJob(ctxt, jobName, groupName);
        }
    }
}
