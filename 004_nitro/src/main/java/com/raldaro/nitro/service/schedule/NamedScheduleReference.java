/*
 * Holds only the id of a schedule kept by a shared schedule service and answers each query by
 * looking that schedule up on every call. The service is a static field set through
 * setScheduleService, and until it is set the queries return fallback values instead of failing.
 * Each lookup is wrapped in a thread-bound loop watcher. The watcher is checked before the
 * delegate is consulted and released in a finally block, so a chain of references that leads back
 * to itself stops deep in the recursion. The JiBX methods read and write the id as the
 * referenced-schedule-id attribute.
 */
package com.raldaro.nitro.service.schedule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;

import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class NamedScheduleReference extends BasePeriodSchedule implements Serializable, IUnmarshallable, IMarshallable {

    /**
     * Shared by every instance and by fromName. It stays null until setScheduleService runs, and
     * the query methods check it before each use.
     */
    private static ScheduleServiceMBean sScheduleService;
    
	public static void setScheduleService(final ScheduleServiceMBean scheduleService) {
        sScheduleService = scheduleService;
    }
	
	/**
	 * Resolves the name to the stored schedule's id at once, so the reference keeps only that id.
	 * A missing service throws here rather than yielding a reference that could never resolve.
	 */
	public static NamedScheduleReference fromName(final String scheduleName) throws ScheduleNotFoundException {
		if ( getScheduleService() != null )
			return new NamedScheduleReference(getScheduleService().getByName(scheduleName).getId());
		
		throw new ScheduleNotFoundException("Schedule service not ready");
	}
	
	private final static LogCategory CAT = LogCategory.getInstance(NamedScheduleReference.class);
	/**
	 * Null only for an instance built for unmarshalling whose attribute was absent.
	 */
	private String mNameScheduleId;
	
	NamedScheduleReference() {
		// for unmarshalling
	}
	
	protected NamedScheduleReference(final String nameScheduleId) {
        // Checked only when assertions are enabled; otherwise a null id is stored and used in
        // later lookups.
        assert nameScheduleId != null;
        this.mNameScheduleId = nameScheduleId;
    }	
	
	/**
     * @see com.raldaro.nitro.service.schedule.Schedule#isIncluded(long)
     */
    public boolean isIncluded(long timestamp) {
        if ( getScheduleService() == null )
            return false;
        
        // guards against schedules that reference each other recursively
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance(ScheduleInfiniteLoopWatcher.RECURSIVE_INCREMENT);
        
        try {
			// The && short-circuits, so once a loop is reported the service is not called and
			// false is returned. Each check adds RECURSIVE_INCREMENT (200) to the first watcher on
			// the thread. With the default threshold of 3600, a chain that keeps nesting trips on
			// the 19th check, since 19 × 200 = 3800 > 3600.
			return !watcher.isInfiniteLoop() && getScheduleService().isIncluded(mNameScheduleId, timestamp);
		} catch (ScheduleNotFoundException e) {
			CAT.debug("Schedule not defined: " + mNameScheduleId, e);			
			return false;
		} finally {
		    // Releasing in finally keeps a watcher from staying in the thread local after an
		    // exception. A stale watcher would make the next call on this thread a nested one that
		    // inherits the old count. Only the first watcher clears it; nested ones do nothing
		    // here.
		    watcher.release();
		}
    }    

    /**
     * @return the mNameScheduleId
     */
    public String getNameScheduleId() {
        return this.mNameScheduleId;
    }
    
    public long getPreviousIncludedTime(long timestamp) {
		// Long.MIN_VALUE is the "no such time" result, used alike for a missing service, a
		// detected loop and an unknown id.
		if ( getScheduleService() == null )
			return Long.MIN_VALUE;
		
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance(ScheduleInfiniteLoopWatcher.RECURSIVE_INCREMENT);
        
		try {
		    if ( watcher.isInfiniteLoop() )
		        return Long.MIN_VALUE;
		    
			Schedule schedule = getScheduleService().get(mNameScheduleId);
			return schedule.getPreviousIncludedTime(timestamp);			
		} catch (ScheduleNotFoundException e) {
			CAT.log("scheduleNotDefined", e);			
			return Long.MIN_VALUE;
		} finally {
		    watcher.release();
		}
	}

	public long getPreviousExcludedTime(long timestamp) {
		// Without a service the timestamp itself is returned, while a loop or an unknown id gives
		// Long.MIN_VALUE.
		if ( getScheduleService() == null )
			return timestamp;
		
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance(ScheduleInfiniteLoopWatcher.RECURSIVE_INCREMENT);
        
		try {
		    if ( watcher.isInfiniteLoop() )
		        return Long.MIN_VALUE;
		    
			Schedule schedule = getScheduleService().get(mNameScheduleId);
			return schedule.getPreviousExcludedTime(timestamp);			
		} catch (ScheduleNotFoundException e) {
			CAT.log("scheduleNotDefined", e);			
			return Long.MIN_VALUE;
		} finally {
		    watcher.release();
		}
	}

	public long getNextIncludedTime(long timestamp) {
		if ( getScheduleService() == null )
			return Long.MIN_VALUE;
		
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance(ScheduleInfiniteLoopWatcher.RECURSIVE_INCREMENT);
        
		try {
		    if ( watcher.isInfiniteLoop() )
		        return Long.MIN_VALUE;

		    Schedule schedule = getScheduleService().get(mNameScheduleId);
			return schedule.getNextIncludedTime(timestamp);
		} catch (ScheduleNotFoundException e) {
			CAT.log("scheduleNotDefined", e);			
			return Long.MIN_VALUE;
		} finally {
		    watcher.release();
		}
	}

	public long getNextExcludedTime(long timestamp) {
		if ( getScheduleService() == null )
			return timestamp;
		
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance(ScheduleInfiniteLoopWatcher.RECURSIVE_INCREMENT);
		
		try {
		    if ( watcher.isInfiniteLoop() )
		        return Long.MIN_VALUE;

		    Schedule schedule = getScheduleService().get(mNameScheduleId);
			return schedule.getNextExcludedTime(timestamp);
		} catch (ScheduleNotFoundException e) {
			CAT.log("scheduleNotDefined", e);			
			return Long.MIN_VALUE;
		} finally {
		    watcher.release();
		}
	}

	public String getScheduleName() {
	    try {
	        // Returns null when the service reports the id as not found, logging only at debug
	        // level.
	        return getScheduleService().get(mNameScheduleId).getName();
	    } catch (ScheduleNotFoundException e) {
	        CAT.debug("Schedule does not exist", e);
	        return null;
	    }
	}

	private static ScheduleServiceMBean getScheduleService() {
		return sScheduleService;
	}
	
	
    /**
     * Guarded by the loop watcher, so a cycle of references stops recursing here.
     */
    @Override
    public boolean specifiesWholeDaysOnly() {
        if ( getScheduleService() == null )
            return false;
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance(ScheduleInfiniteLoopWatcher.RECURSIVE_INCREMENT);
        try {
            // A detected loop gives false, the same answer as for an unknown id.
            if ( watcher.isInfiniteLoop() )
                return false;

            Schedule schedule = getScheduleService().get(mNameScheduleId);
            return schedule.specifiesWholeDaysOnly() ;
        } catch (ScheduleNotFoundException e) {
            CAT.log("scheduleNotDefined", e);
            return false;
        } finally {
            watcher.release();
        }
    }
    
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public static NamedScheduleReference
     JiBX_MonitoringPolicies_newinstance_2_0( UnmarshallingContext ctx
    ) throws JiBXException {
        return new NamedScheduleReference();
    }

    public final NamedScheduleReference
     JiBX_MonitoringPolicies_unmarshalAttr_2_0(
        UnmarshallingContext ctx
    ) throws JiBXException {
        ctx.pushTrackedObject(this);
        // An absent attribute leaves the id null.
        mNameScheduleId = ctx.attributeText(null, "referenced-schedule-id", null);
        ctx.popObject();
        return this;
    }

    public void
     unmarshal(
        IUnmarshallingContext ictx
    ) throws JiBXException {
        // Hands off to the unmarshaller registered under index 89, the same index JiBX_getIndex
        // reports for this class.
        ictx.getUnmarshaller(89).unmarshal(this, ictx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(
        MarshallingContext ctx
    ) throws JiBXException {
        String val0;
        ctx.pushObject(this);
        val0 = mNameScheduleId;
        // A null id writes no attribute, which unmarshals back to null.
        if (val0 != null) {
            ctx.attribute(0, "referenced-schedule-id", val0);
        }
        ctx.popObject();
    }

    public void
     marshal(
        IMarshallingContext ictx
    ) throws JiBXException {
        ictx.getMarshaller(89, "com.raldaro.nitro.service.schedule.NamedScheduleReference").marshal(this, ictx);
    }

    public int JiBX_getIndex()
    {
        return 89;
    }
}
