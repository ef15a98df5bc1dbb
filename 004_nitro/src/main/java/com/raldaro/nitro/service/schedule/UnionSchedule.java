package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Includes a time when any of its schedules includes it. Without schedules nothing is included.
 */
public class UnionSchedule extends BasePeriodSchedule implements IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	/** Upper bound of the steps of the exit searches over overlapping schedules. */
	private static final int MAX_STEPS = 10000;

	private List<Schedule> mSchedules = new ArrayList<Schedule>();

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	public UnionSchedule()
	{
	}

	public UnionSchedule(Collection<? extends ScheduleInterface> schedules)
	{
		setSchedules(schedules);
	}

	public UnionSchedule(ScheduleInterface[] schedules)
	{
		setSchedules(Arrays.asList(schedules));
	}

	public List<Schedule> getSchedules()
	{
		return mSchedules;
	}

	/**
	 * Replaces the schedules; each one must be a {@link Schedule}.
	 */
	public void setSchedules(Collection<? extends ScheduleInterface> schedules)
	{
		checkNotManaged();
		List<Schedule> copy = new ArrayList<Schedule>(schedules.size());
		for (ScheduleInterface schedule : schedules)
		{
			copy.add((Schedule) schedule);
		}
		mSchedules = copy;
	}

	@Override
	public void setManaged()
	{
		super.setManaged();
		for (Schedule schedule : mSchedules)
		{
			schedule.setManaged();
		}
	}

	public boolean isIncluded(long time)
	{
		for (Schedule schedule : mSchedules)
		{
			if (schedule.isIncluded(time))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The earliest next included time of the schedules.
	 */
	public long getNextIncludedTime(long time)
	{
		if (isIncluded(time))
		{
			return time;
		}
		long result = Long.MIN_VALUE;
		for (Schedule schedule : mSchedules)
		{
			long next = schedule.getNextIncludedTime(time);
			if (next != Long.MIN_VALUE && (result == Long.MIN_VALUE || next < result))
			{
				result = next;
			}
		}
		return result;
	}

	/**
	 * The latest previous included time of the schedules.
	 */
	public long getPreviousIncludedTime(long time)
	{
		if (isIncluded(time))
		{
			return time;
		}
		long result = Long.MIN_VALUE;
		for (Schedule schedule : mSchedules)
		{
			long previous = schedule.getPreviousIncludedTime(time);
			if (previous != Long.MIN_VALUE && previous > result)
			{
				result = previous;
			}
		}
		return result;
	}

	/**
	 * Follows the included periods of the schedules forward until none of them includes the time.
	 */
	public long getNextExcludedTime(long time)
	{
		long candidate = time;
		for (int step = 0; step < MAX_STEPS; step++)
		{
			if (!isIncluded(candidate))
			{
				return candidate;
			}
			long latest = candidate;
			for (Schedule schedule : mSchedules)
			{
				if (schedule.isIncluded(candidate))
				{
					long exit = schedule.getNextExcludedTime(candidate);
					if (exit == Long.MIN_VALUE)
					{
						// this schedule never ends
						return Long.MIN_VALUE;
					}
					latest = Math.max(latest, exit);
				}
			}
			if (latest == candidate)
			{
				return Long.MIN_VALUE;
			}
			candidate = latest;
		}
		return Long.MIN_VALUE;
	}

	/**
	 * Follows the included periods of the schedules back until none of them includes the time.
	 */
	public long getPreviousExcludedTime(long time)
	{
		long candidate = time;
		for (int step = 0; step < MAX_STEPS; step++)
		{
			if (!isIncluded(candidate))
			{
				return candidate;
			}
			long earliest = candidate;
			for (Schedule schedule : mSchedules)
			{
				if (schedule.isIncluded(candidate))
				{
					long exit = schedule.getPreviousExcludedTime(candidate);
					if (exit == Long.MIN_VALUE)
					{
						return Long.MIN_VALUE;
					}
					earliest = Math.min(earliest, exit);
				}
			}
			if (earliest == candidate)
			{
				return Long.MIN_VALUE;
			}
			candidate = earliest;
		}
		return Long.MIN_VALUE;
	}

	/**
	 * True when every schedule of the union specifies whole days only.
	 */
	public boolean specifiesWholeDaysOnly()
	{
		for (Schedule schedule : mSchedules)
		{
			if (!schedule.specifiesWholeDaysOnly())
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString()
	{
		return "Union of " + mSchedules;
	}

	// ---------------------------------------------------------------- JiBX

	public static UnionSchedule JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new UnionSchedule();
	}

	/**
	 * Reads the schedules (abstract mapping 66) up to the end of the union element.
	 */
	public final UnionSchedule JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		List<Schedule> schedules = new ArrayList<Schedule>();
		while (((IUnmarshallingContext) ctx).getUnmarshaller(66).isPresent(ctx))
		{
			schedules.add((Schedule) ((IUnmarshallingContext) ctx).getUnmarshaller(66).unmarshal(null, ctx));
		}
		mSchedules = schedules;
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		for (Schedule schedule : mSchedules)
		{
			((IAbstractMarshaller) ((IMarshallingContext) ctx).getMarshaller(66,
					"com.raldaro.nitro.service.schedule.Schedule")).baseMarshal(schedule, ctx);
		}
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(87).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(87, "com.raldaro.nitro.service.schedule.UnionSchedule").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 87;
	}
}
