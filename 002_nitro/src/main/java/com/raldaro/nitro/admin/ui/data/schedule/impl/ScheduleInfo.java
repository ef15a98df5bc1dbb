/*
 * Wraps one service-layer schedule record for the admin UI, copying its name, description, id and
 * next included time, plus the caller's read, write and control permissions, when it is built. At
 * that point it also fixes isIncluded: true when a next time exists and is not later than the
 * clock. Getters then derive display forms from those copies: the next time as locale-formatted
 * text in the chosen time zone, and the name with &nbsp; spaces, ASCII or JavaScript conversion,
 * or shortened for lists. Long.MIN_VALUE marks "no next time" throughout.
 */
package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleActionConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

public class ScheduleInfo {
	private Locale locale;

	private String name;

	private String description;

	private String id;

	private long nextIncluded;

	private boolean isIncluded;

	private boolean canRead;

	private boolean canWrite;

	private boolean canControl;

	/**
	 * Replaced only when the full constructor receives a non-null zone.
	 */
	private TimeZone timeZone = TimeZone.getDefault();
	
	public ScheduleInfo (com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo nSched, Locale mLocale, boolean mCanRead, boolean mCanWrite, boolean mCanControl) {
		this(nSched,mLocale,TimeZone.getDefault(),mCanRead,mCanWrite,mCanControl);
	}

	public ScheduleInfo (com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo nSched, Locale mLocale, TimeZone t, boolean mCanRead, boolean mCanWrite, boolean mCanControl) {
		setLocale(mLocale);
		
		// A null zone keeps the default from the field initializer.
		if (t != null) {
			timeZone = t;
		}
		
		canRead = mCanRead;
		canWrite = mCanWrite;
		canControl = mCanControl;


			name = nSched.getName();
			description = nSched.getDescription();
			id = nSched.getId();
			nextIncluded = nSched.getNextIncludedTime();
			long current = System.currentTimeMillis();


			// The result is fixed at construction and does not change as time passes. For example,
			// a next time one second before now gives true, while Long.MIN_VALUE gives false.
			if (nextIncluded != Long.MIN_VALUE && nextIncluded <= current ) {
				isIncluded = true;
			} else {
				isIncluded = false;
			}
	}

	public String getNextScheduleString() {
		return getNextScheduleString(timeZone);
	}


	private String getNextScheduleString(TimeZone t) {

		String rtnString;
		long nextSched = getNextSchedule();

		if ( nextSched != Long.MIN_VALUE ) {
			Date d = new Date(nextSched);

			// The zone is set on the formatter before format, so the text shows the wall-clock
			// time in t rather than in the formatter's zone.
			SimpleDateFormat formatter = ScheduleActionConstants.getScheduleDateFormatWithoutSeconds(getLocale());
			formatter.setTimeZone(t);
			rtnString = formatter.format(d);

		} else {
			// Localized fallback text used when there is no next time.
			rtnString = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.schedule.ScheduleLabels", getLocale()).getString("schedule_invalidstarttime");
		}

		return rtnString;
	}

	public boolean getIsNextScheduleAvailable() {
		long nextSched = getNextSchedule();

		if ( nextSched != Long.MIN_VALUE ) {
			return true;
		} else {
			return false;
		}
	}

	public String getDescription() {
		return description;
	}

	public String getNameWithNBSP() {
		if ( name == null){
			return "";
		} else {
			// Only plain spaces are replaced; tabs and other whitespace stay as they are.
			return name.replace(" ", "&nbsp;");
		}
	}

	public String getName() {
		return name;
	}

	public String getNameASCII() {
		return Utility.getASCIIString(getName());
	}

	public String getNameEscaped() {
		return Utility.getJavaScriptString(getName());
	}

	public String getNameShort() {
		if ( getIsNameShort() ) {
			return getName();
		}

		// The name is truncated to the locale's limit first, and " ..." is appended afterwards, so
		// the result can run past the limit.
		return Utility.getShortString(ScheduleActionConstants.getFont(getLocale()), getName(),ScheduleActionConstants.getMaxListCharScheduleName(getLocale())) + " ...";
	}

	public String getNameShortASCII() {
		return Utility.getASCIIString(getNameShort());
	}

	public String getNameShortEscaped() {
		return Utility.getJavaScriptString(getNameShort());
	}

	public boolean getIsNameShort() {
		// A null name counts as short, so getNameShort returns null without measuring it.
		if ( getName() == null ) {
			return true;
		}

 		// The name is measured with the locale's font, and a width equal to the maximum still
 		// counts as fitting.
 		if (ScheduleActionConstants.getMaxListCharScheduleName(getLocale()) >= Utility.getStringLength(ScheduleActionConstants.getFont(getLocale()), getName())) {
			return true;
		}

		return false;
	}

	public long getNextSchedule() {
		return nextIncluded;
	}

	public String getId() {
		return id;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean getIsIncluded() {
		return isIncluded;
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
}
