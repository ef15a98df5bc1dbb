/*
 * Edits an existing named schedule, held as a wrapper plus its union and a working list of single
 * schedules. editingIndex picks the mode: -1 means a new entry is being added, and any other value
 * is the list position being replaced. setEditMode loads an entry into newschedule, and
 * addSingleSchedule writes the result back through the union into the wrapper. The save methods
 * push the name or description and return the underlying named schedule.
 */
package com.raldaro.nitro.admin.ui.state.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.schedule.impl.NamedScheduleWrapper;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleDetailsWrapper;
import com.raldaro.nitro.admin.ui.data.schedule.impl.SingleScheduleHelper;
import com.raldaro.nitro.admin.ui.state.schedule.ScheduleState;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleActionConstants;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.util.ArrayList;
import java.util.Locale;

public class EditScheduleScheduleState extends ScheduleState
{
    private boolean shouldForceAddItem = false;
	private boolean shouldAlertForNeverOccurFutureSchedule = false;

	/**
	 * Field initializers run before this body, whatever their position in the class, so the
	 * assignments made here are the ones that stand. Both helpers exist before setSchedule runs.
	 */
	public EditScheduleScheduleState(NamedScheduleWrapper mSchedule, Locale locale, boolean isLicensed)
	{
		super(locale, isLicensed);
		setId(mSchedule.getId());
		newschedule = new SingleScheduleHelper(getLocale());
		originalschedule = new SingleScheduleHelper(getLocale());
		setSchedule(mSchedule);
		editingIndex = -1;
	}

	private NamedScheduleWrapper schedule;
	private SingleScheduleHelper newschedule = null;
	private SingleScheduleHelper originalschedule = null;
	private UnionScheduleInterface un;
	private ArrayList<ScheduleInterface> unionschedule = null;
	private int editingIndex = -1;

	private boolean shouldFocus = false;

	/**
	 * End dates earlier than the start are pulled up to it; for example, start 2000 ms and end
	 * 1500 ms leave both at 2000.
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
	 * Rebuilds the list from the wrapper on each call, dropping any change that was never written
	 * back. A known schedule must hold a union, because its schedule is cast to one. Any other
	 * schedule gets a new union, and its single schedule becomes the only list entry.
	 */
	public void setSchedule(NamedScheduleWrapper mSchedule)
	{
		schedule = mSchedule;
		unionschedule = new ArrayList<ScheduleInterface>();
		if (schedule.getIsKnownSchedule())
		{
			un = (UnionScheduleInterface) mSchedule.getOriginal().getSchedule();
			for (ScheduleDetailsWrapper si : schedule.getSchedules())
			{
				unionschedule.add(si.getOriginal());
			}
		}
		else
		{
			un = schedule.getOriginal().createUnionSchedule();
			unionschedule.add(schedule.getOriginal().getSchedule());
		}
	}

	public boolean getIsEditing()
	{
		if (editingIndex == -1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * -1 clears both helpers. An index within the list size builds two separate helpers from the
	 * same entry with one shared timestamp. An index at or past the size throws before
	 * editingIndex changes.
	 */
	public void setEditMode(int index) throws Exception
	{
		if (index == -1)
		{
			newschedule.clearAll();
			originalschedule.clearAll();
		}
		else if (index < unionschedule.size())
		{
			long currenttime = System.currentTimeMillis();
			newschedule = new SingleScheduleHelper(new ScheduleDetailsWrapper(unionschedule.get(index), currenttime,
					getLocale()), getLocale());
			originalschedule = new SingleScheduleHelper(new ScheduleDetailsWrapper(unionschedule.get(index),
					currenttime, getLocale()), getLocale());
		}
		else
		{
			throw new Exception("invalid index");
		}
		editingIndex = index;
	}

	public NamedScheduleWrapper getSchedule()
	{
		return schedule;
	}

	/**
	 * The list and union are reloaded from the wrapper only when it reports a deletion; otherwise
	 * null is returned.
	 */
	public NamedScheduleInterface deleteAndGet()
	{
		if (schedule.deleteSelected())
		{
			setSchedule(schedule);
			return schedule.getOriginal();
		}
		else
		{
			return null;
		}
	}

	public boolean addSingleSchedule()
	{
		// A schedule that can no longer occur after the current time is rejected unless the force
		// flag is set.
		if (!shouldForceAddItem && !getNewSchedule().canScheduleOccurInFuture(System.currentTimeMillis()))
		{
			return false;
		}

		ScheduleInterface sched = getNewSchedule().getSchedule(un);
		// In edit mode the old entry is removed and its replacement is appended at the end, so the
		// order shifts; for example, [A, B, C] edited at 0 becomes [B, C, A'].
		if (editingIndex != -1)
		{
			unionschedule.remove(editingIndex);
		}
		unionschedule.add(sched);
		// The union and then the wrapper get the new list, so getSchedule reflects the change at
		// once.
		un.setSchedules(unionschedule);
		schedule.setSchedules(un);
		getNewSchedule().clearAll();
		getNewSchedule().setStartDate(new DateHelper(getLocale()));
		getNewSchedule().setEndDate(new DateHelper(getLocale()));

		return true;
	}

	public NamedScheduleInterface saveNameAndGet()
	{
		schedule.updateName();
		return schedule.getOriginal();
	}

	public NamedScheduleInterface saveDescriptionAndGet() throws Exception
	{
		schedule.updateDescription();
		return schedule.getOriginal();
	}

	public SingleScheduleHelper getNewSchedule()
	{
		return newschedule;
	}

	/**
	 * Checks only the single-schedule helper; no name check is made here.
	 */
	public int validate()
	{
		return newschedule.validate();
	}

	public SingleScheduleHelper getOriginalschedule()
	{
		return originalschedule;
	}

	public boolean getShouldFocus()
	{
		return shouldFocus;
	}

	public void setShouldFocus(boolean shouldFocus)
	{
		this.shouldFocus = shouldFocus;
	}

	public String getTitleScheduleName1()
	{
		if (schedule == null)
		{
			return "";
		}
		// The name is shortened to a locale-specific limit, and "..." is added only when
		// shortening changed it; getTitleScheduleName2 differs only in its limit.
		String newTitleName = Utility.getShortString(ScheduleActionConstants.getFont(getLocale()), schedule.getName(),
				ScheduleActionConstants.getMaxTitleCharScheduleName1(getLocale()));
		if (!newTitleName.equals(schedule.getName()))
		{
			newTitleName = newTitleName + "...";
		}
		return newTitleName;
	}

	public String getTitleScheduleName2()
	{
		if (schedule == null)
		{
			return "";
		}
		String newTitleName = Utility.getShortString(ScheduleActionConstants.getFont(getLocale()), schedule.getName(),
				ScheduleActionConstants.getMaxTitleCharScheduleName2(getLocale()));
		if (!newTitleName.equals(schedule.getName()))
		{
			newTitleName = newTitleName + "...";
		}
		return newTitleName;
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
