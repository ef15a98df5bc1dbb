/*
 * Presents one schedule in the grid. It reads the name, next included time and last change date
 * from its ScheduleGridBean, and carries the read, write and control rights computed by
 * ScheduleGridServer. The next time is captured in the constructor and turned into a formatted
 * string and an included flag. Both are written into the row's JSON together with the rights and
 * the last change date.
 */
package com.raldaro.nitro.admin.ui.data.schedule.grid;

import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.sf.json.JSONObject;

public class ScheduleGridServerRow extends GridServerRow {
	
	private boolean canRead = false;
	private boolean canWrite = false;
	private boolean canControl = false;
	
	private Locale locale = Locale.ENGLISH;
	private TimeZone timeZone = TimeZone.getDefault();
	
	/**
	 * Long.MIN_VALUE from the bean marks a schedule with no next included time; -1 is only the
	 * value before updateNextScheduled runs.
	 */
	private long nextSched = -1;
	private boolean isIncluded = false;
	
	public ScheduleGridServerRow(GridDataRow letter,
		 						 Locale mLocale, 
		 						 TimeZone t, 
		 						 boolean mCanRead, 
		 						 boolean mCanWrite,
		 						 boolean mCanControl) {
		// The superclass flag is read && write, the same test canDelete uses.
		super(letter, mCanRead && mCanWrite);
		setLocale(mLocale);
		// A null time zone keeps the JVM default taken at field initialisation.
		if (t != null) {
			timeZone = t;
		} 
		canRead = mCanRead;
		canWrite = mCanWrite;
		canControl = mCanControl;
		
		updateNextScheduled();
		
	}

	/**
	 * Refreshes the cached time against the current clock. isIncluded is true once the next
	 * included time is at or before now: a time 5000 ms in the past gives true, a future time
	 * gives false, and the no-time marker always gives false. Calling this again refreshes a
	 * long-lived row.
	 */
	public void updateNextScheduled() {
		
		nextSched = ((ScheduleGridBean)getDataRow()).getNextIncludedTime();
		long current = System.currentTimeMillis();
		if (nextSched != Long.MIN_VALUE && nextSched <= current) {
			isIncluded = true;
		} else {
			isIncluded = false;
		}
	}

	private void setLocale(Locale mLocale) {
		locale = mLocale;
	}

	private Locale getLocale() {
		return locale;
	}	
	
	public String getName() {
		return ((ScheduleGridBean)getDataRow()).getName();
	}

	public long getNextSchedule() {
		return nextSched;
	}
	
	public String getNextScheduleString() {
		return getNextScheduleString(timeZone);
	}
	
	public boolean getIsIncluded() {
		return isIncluded;
	}

	public boolean getIsNextScheduleAvailable() {
		if(nextSched != Long.MIN_VALUE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Formats in the locale's schedule pattern without seconds, in the given zone; with no next
	 * time it returns the localized schedule_invalidstarttime label instead.
	 */
	private String getNextScheduleString(TimeZone t) {		

		if (nextSched != Long.MIN_VALUE) {
			Date d = new Date(nextSched);
			SimpleDateFormat formatter = ScheduleActionConstants.getScheduleDateFormatWithoutSeconds(getLocale());
			formatter.setTimeZone(t);
			return formatter.format(d);
		} else {
			return ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.schedule.ScheduleLabels",getLocale()).getString("schedule_invalidstarttime");
		}
	}

	/**
	 * Deletion needs both read and write; control is not consulted.
	 */
	public boolean canDelete() {		
		return canRead && canWrite;
	}

	public boolean getCanRead() {
		return canRead;
	}

	public boolean getCanWrite() {
		return canWrite;
	}
	
	public boolean getCanControl() {
		return canControl;
	}

	@Override
	protected void fillJSONFields(JSONObject jsonObject) {
		jsonObject.put("canRead", canRead);
		jsonObject.put("canWrite", canWrite);
		jsonObject.put("canControl", canControl);
		jsonObject.put("isNextScheduleAvailable", getIsNextScheduleAvailable());
		jsonObject.put("nextScheduleString", getNextScheduleString());
		jsonObject.put("isIncluded", getIsIncluded());
		jsonObject.put("lastChanged", getLastModified());
	}

	public String getLastModified() {
		return RuleActionConstants.getDateFormatter(getLocale()).format(((ScheduleGridBean)getDataRow()).getLastChanged());
	}

}
