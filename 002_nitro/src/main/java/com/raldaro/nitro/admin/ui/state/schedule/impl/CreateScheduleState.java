/*
 * Builds a new named schedule out of one or more single schedules. The user fills in the
 * newschedule helper, and addSingleSchedule turns it into a ScheduleInterface through the union
 * and appends it to a list. getSchedule then puts that list into the union and the union into the
 * named schedule. setNamedSchedule must run before addSingleSchedule, getSchedule or
 * setFinalSched, because nm and un stay null until it does.
 */
package com.raldaro.nitro.admin.ui.state.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.schedule.impl.NamedScheduleWrapper;
import com.raldaro.nitro.admin.ui.data.schedule.impl.SingleScheduleHelper;
import com.raldaro.nitro.admin.ui.state.schedule.ScheduleState;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.util.ArrayList;
import java.util.Locale;

public class CreateScheduleState extends ScheduleState
{
	private boolean shouldForceAddItem = false;
	private boolean shouldAlertForNeverOccurFutureSchedule = false;
	/**
	 * Single schedules collected so far; they reach the union only when getSchedule runs.
	 */
	private ArrayList<ScheduleInterface> unionschedule = null;

	private String name = null;
	private String description = null;

	private SingleScheduleHelper newschedule = null;
	private NamedScheduleInterface nm = null;
	private UnionScheduleInterface un = null;

	private NamedScheduleWrapper finalSched = null;

	private boolean canRead = false;
	private boolean canWrite = false;

	private String newId = null;

	public CreateScheduleState(Locale locale, boolean isLicensed)
	{
		super(locale, isLicensed);
		// getLocale already holds the normalized locale set by the base constructor.
		newschedule = new SingleScheduleHelper(getLocale());
		newschedule.clearAll();
		unionschedule = new ArrayList<ScheduleInterface>();
	}

	public SingleScheduleHelper getNewSchedule()
	{
		return newschedule;
	}

	/**
	 * Pulls the end date up to the start date when it lies earlier; for example, start 1000 ms and
	 * end 500 ms leave both at 1000, while equal dates are left as they are.
	 */
	public void checkEndDate()
	{
		if (newschedule.getStartDate().getLongDate() > newschedule.getEndDate().getLongDate())
		{
			newschedule.getEndDate().setDateInMillis(newschedule.getStartDate().getLongDate());
		}
	}

	public void checkBeginDate()
	{
		// option 4 takes its begin date from the day of week
		if (newschedule.getOption() == 4)
		{
			newschedule.setDayOfWeekAsBeginDate();
		}
	}

	/**
	 * Copies the current list into the union and the union into the named schedule on each call,
	 * so the result holds every schedule added so far.
	 */
	public NamedScheduleInterface getSchedule()
	{
		un.setSchedules(unionschedule);
		nm.setSchedule(un);
		return nm;
	}

	/**
	 * Makes a new union from the given named schedule; the collected list is kept, not cleared.
	 */
	public void setNamedSchedule(NamedScheduleInterface sc)
	{
		nm = sc;
		un = nm.createUnionSchedule();
	}

	/**
	 * @return the validation result of the single schedule to be added into the union schedule
	 */
	public int validateSchedule()
	{
		return newschedule.validate();
	}

	/**
	 * Empties the whole collected list, not just one entry.
	 */
	public void removeSingleSchedule()
	{
		unionschedule.clear();
	}

	/**
	 * @return 
	 * return true if this schedule is added into UnionSchedule, otherwise return false.
	 *         because of schedule may be set up in past, then it cannot be added;
	 */
	public boolean addSingleSchedule()
	{
		// A schedule that can no longer occur after the current time is rejected unless the force
		// flag is set.
		if (!shouldForceAddItem && !getNewSchedule().canScheduleOccurInFuture(System.currentTimeMillis()))
		{
			return false;
		}
		
		ScheduleInterface sched = getNewSchedule().getSchedule(un);
		// When the helper yields null, nothing is added, but the helper is still reset and true is
		// returned.
		if (sched != null)
		{
			unionschedule.add(sched);
		}
		// Clears the helper and gives it fresh dates in the page locale, so the next entry starts
		// empty.
		getNewSchedule().clearAll();
		getNewSchedule().setStartDate(new DateHelper(getLocale()));
		getNewSchedule().setEndDate(new DateHelper(getLocale()));
		
		return true;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return 6 if the schedule has no name, otherwise the validation result of the single schedule
	 */
	public int validate()
	{
		// A null or blank name returns 6 without checking the helper; for example, "  " trims to
		// "" and gives 6.
		if (getName() != null && !getName().trim().equals(""))
		{
			return newschedule.validate();
		}
		return 6;
	}

	/**
	 * Uses the same name test as validate, so the page moves on only once a non-blank name exists.
	 */
	public boolean getEnableNext()
	{
		if (getName() != null && !getName().trim().equals(""))
		{
			return true;
		}
		return false;
	}

	public NamedScheduleWrapper getFinalSched()
	{
		return finalSched;
	}

	/**
	 * canRead and canWrite are copied from the wrapper at this moment and are not refreshed later.
	 */
	public void setFinalSched(SecurityHelper securityHelper)
	{
		finalSched = new NamedScheduleWrapper(nm, getLocale(), securityHelper);
		canRead = finalSched.getCanRead();
		canWrite = finalSched.getCanWrite();
	}

	public boolean getCanRead()
	{
		return canRead;
	}

	public boolean getCanWrite()
	{
		return canWrite;
	}

	public String getNewId()
	{
		return newId;
	}

	public void setNewId(String newId)
	{
		this.newId = newId;
	}
	
	public boolean getShouldForceAddItem()
	{
		return shouldForceAddItem;
	}
	
	public void setShouldForceAddItem(boolean shouldForceAddItem)
	{
		this.shouldForceAddItem = shouldForceAddItem;
	}

	public boolean getShouldAlertForNeverOccurFutureSchedule()
	{
		return shouldAlertForNeverOccurFutureSchedule;
	}

	public void setShouldAlertForNeverOccurFutureSchedule(boolean shouldAlertForNeverOccurFutureSchedule)
	{
		this.shouldAlertForNeverOccurFutureSchedule = shouldAlertForNeverOccurFutureSchedule;
	}
}
