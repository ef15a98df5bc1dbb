/*
 * Holds the editing state for one schedule and passes every field read and write to the
 * ScheduleTypeHelper kept in type. option records the chosen kind: 1 once, 2 hourly, 3 daily, 4
 * weekly, 5 monthly, 6 yearly. setOption only records that choice. setType swaps type for the
 * matching subclass just before getSchedule, validate and canScheduleOccurInFuture delegate to it
 * through ScheduleTypeInterface. clearAll resets to a one-time schedule anchored on the current
 * date.
 */
package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.schedule.ScheduleTypeInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SingleScheduleHelper  {

	private ScheduleTypeHelper type;

	/**
	 * These are compared with type.getByDate(): 0 marks week-of-month patterns and 1 marks
	 * day-of-month patterns.
	 */
	public static final int BY_WEEK = 0;
	public static final int BY_DATE = 1;

	/**
	 * Starts at 1, a one-time schedule. For any value outside 1 to 6, setType leaves type
	 * unchanged.
	 */
	private int option = 1;

	/**
	 * todaysday stays -1, and the date fields keep their defaults, until clearAll reads the
	 * current date.
	 */
	private int todaysday = -1;
    private int todaysdate = 1;
    private int todaysmonth = 0; //JANUARY
    /**
     * Gates setDayOfWeekAsBeginDate, which does nothing until setShouldReset(true) is called.
     */
    private boolean shouldReset = false;

	private Locale locale;
	/**
	 * Indexed by month 0 to 11 in Calendar order and filled once in the static block. maxdays is a
	 * read-only view of the same list.
	 */
	private static ArrayList<Integer> realMaxdays = new ArrayList<Integer>();
	protected static final List<Integer> maxdays;

	//maximum number of days per month, February counted with 29
	static {
		realMaxdays.add(Integer.valueOf(31));
		realMaxdays.add(Integer.valueOf(29));
		realMaxdays.add(Integer.valueOf(31));
		realMaxdays.add(Integer.valueOf(30));
		realMaxdays.add(Integer.valueOf(31));
		realMaxdays.add(Integer.valueOf(30));
		realMaxdays.add(Integer.valueOf(31));
		realMaxdays.add(Integer.valueOf(31));
		realMaxdays.add(Integer.valueOf(30));
		realMaxdays.add(Integer.valueOf(31));
		realMaxdays.add(Integer.valueOf(30));
		realMaxdays.add(Integer.valueOf(31));
		maxdays = Collections.unmodifiableList(realMaxdays);
	}

	public SingleScheduleHelper(Locale mLocale){
		setLocale(mLocale);
		// A base ScheduleTypeHelper holds the fields until setType swaps in a subclass.
		type = new ScheduleTypeHelper(mLocale);
	}

	public SingleScheduleHelper(ScheduleDetailsWrapper wp, Locale mLocale){
		this(mLocale);
		this.option = wp.getScheduleType();
		// Replaces the base helper created by this(mLocale) with one built from the stored
		// schedule.
		type = ScheduleTypeHelper.getInstance(wp, mLocale);
	}

	/**
	 * set the beginning date of schedule from the selected day of week,
	 * only when shouldReset is set
	 */
	public void setDayOfWeekAsBeginDate(){

		if(this.shouldReset)
			type.setDayOfWeekAsBeginDate();
	}

	/**
	 * Each check compares option with the runtime class of type. getScheduleType runs only when
	 * they differ, so repeated calls keep the same instance.
	 */
	private void setType(){
		if(option == 1 && !(type instanceof ScheduleTypeOnce))
			type = (ScheduleTypeHelper) type.getScheduleType(option);

		if(option == 2 && !(type instanceof ScheduleTypeHourly)){
			type = (ScheduleTypeHelper) type.getScheduleType(option);
		}

		if(option == 3 && !(type instanceof ScheduleTypeDaily)){
			type = (ScheduleTypeHelper) type.getScheduleType(option);
		}

		if(option == 4 && !(type instanceof ScheduleTypeWeekly)){
			type = (ScheduleTypeHelper) type.getScheduleType(option);
		}

		if(option == 5 && !(type instanceof ScheduleTypeMonthly)){
			type = (ScheduleTypeHelper) type.getScheduleType(option);
		}

		if(option == 6 && !(type instanceof ScheduleTypeYearly)){
			type = (ScheduleTypeHelper) type.getScheduleType(option);
		}
	}

	public ScheduleInterface getSchedule(UnionScheduleInterface factory) {
		setType();
		return ((ScheduleTypeInterface) type).getSchedule(factory);
	}

	/**
	 * Reads the clock once, so the day, date and month kept here and the millis passed to
	 * type.clearAll all come from one instant. setOption(1) runs first, so end option 1 is already
	 * set when type.clearAll runs.
	 */
	public void clearAll() {
		long now = System.currentTimeMillis();
		setOption(1);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(now);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and MONTH is 0 for January.
		this.todaysday = nowCalendar.get(Calendar.DAY_OF_WEEK);
        this.todaysdate = nowCalendar.get(Calendar.DAY_OF_MONTH);
        this.todaysmonth = nowCalendar.get(Calendar.MONTH);

		type.clearAll(todaysday, todaysdate, todaysmonth, now);
	}



	public int getTodaysDay() {
		return todaysday;
	}

	/**
	 * Both this and getDisableMaxOccurrence return true only for option 1, the one-time choice.
	 */
	public boolean getDisableNoEnd() {
		if (option==1) return true;
		return false;
	}
	public boolean getDisableMaxOccurrence() {
		if (option==1) return true;
		return false;
	}
	/**
	 * End option 1 means ending on a date and 2 means no end. Any other value makes both methods
	 * return false.
	 */
	public boolean getIsEndOptionByDate() {
		if (type.getEndOption()==1) return true;
		return false;
	}
	public boolean getIsEndOptionNoEnd() {
		if (type.getEndOption()==2) return true;
		return false;
	}
	public boolean getIsOptionOnce() {
		if (option==1) return true;
		return false;
	}
	public boolean getIsOptionHourly() {
		if (option==2) return true;
		return false;
	}
	public boolean getIsOptionDaily() {
		if (option==3) return true;
		return false;
	}
	public boolean getIsOptionWeekly() {
		if (option==4) return true;
		return false;
	}
	public boolean getIsOptionMonthly() {
		if (option==5) return true;
		return false;
	}
	public boolean getIsOptionYearly() {
		if (option==6) return true;
		return false;
	}
	public int getDayofmonth() {
		return type.getDayofmonth();
	}
	/**
	 * Setters write to whichever type is current. A value set after setOption but before the next
	 * setType lands on the previous type.
	 */
	public void setDayofmonth(int dayofmonth) {
		type.setDayofmonth(dayofmonth);
	}
	public DateHelper getEndDate() {
		return type.getEndDate();
		}
	public void setEndDate(DateHelper hp) {
		type.setEndDate(hp);
	}
	public TimeLengthHelper getEndTime() {
		return type.getEndTime();
	}
	public void setEndTime(TimeLengthHelper hp) {
		type.setEndTime(hp);
	}
	public TimeLengthHelper getEndEndTime() {
		return type.getEndEndTime();
	}
	public void setEndEndTime(TimeLengthHelper hp) {
		type.setEndEndTime(hp);
	}
	public TimeLengthHelper getEveryhour() {
		return type.getEveryhour();
	}
	public void setEveryhour(TimeLengthHelper everyhour) {
		type.setEveryhour(everyhour);
	}
	public boolean getFriday() {
		return type.getFriday();
	}
	public void setFriday(boolean friday) {
		type.setFriday(friday);
	}
	public boolean getMonday() {
		return type.getMonday();
	}
	public void setMonday(boolean monday) {
		type.setMonday(monday);
	}
	public int getMonth() {
		return type.getMonth();
	}
	public void setMonth(int month) {
		type.setMonth(month);
	}
	public int getOccurrence() {
		return type.getOccurrence();
	}
	public void setOccurrence(int occurrence) {
		type.setOccurrence(occurrence);
	}
	public int getRecur() {
		return type.getRecur();
	}
	public void setRecur(int recur) {
		type.setRecur(recur);
	}
	public boolean getSaturday() {
		return type.getSaturday();
	}
	public void setSaturday(boolean saturday) {
		type.setSaturday(saturday);
	}
	public DateHelper getStartDate() {
		return type.getStartDate();
	}
	public void setStartDate(DateHelper hp) {
		type.setStartDate(hp);
	}
	public TimeLengthHelper getStartTime() {
		return type.getStartTime();
	}
	public void setStartTime(TimeLengthHelper hp) {
		type.setStartTime(hp);
	}
	public boolean getSunday() {
		return type.getSunday();
	}
	public void setSunday(boolean sunday) {
		type.setSunday(sunday);
	}
	public boolean getThursday() {
		return type.getThursday();
	}
	public void setThursday(boolean thursday) {
		type.setThursday(thursday);
	}
	public boolean getTuesday() {
		return type.getTuesday();
	}
	public void setTuesday(boolean tuesday) {
		type.setTuesday(tuesday);
	}
	public boolean getWednesday() {
		return type.getWednesday();
	}
	public void setWednesday(boolean wednesday) {
		type.setWednesday(wednesday);
	}

	public int getEndOption() {
		return type.getEndOption();
	}
	public void setEndOption(int endOption) {
		type.setEndOption(endOption);
	}
	public int getOption() {
		return option;
	}
	/**
	 * Does not replace type. Choosing 1 forces end option 1, matching getDisableNoEnd, and
	 * choosing 2 clears the whole-day flag on the current type.
	 */
	public void setOption(int option) {
		this.option = option;
		if (option ==  1)
			type.setEndOption(1);

		if(option == 2)
		{
			//hourly schedules are never whole-day only
			type.setIsWholeDayOnly(false);
		}
	}
	/**
	 * True only when the current type's byDate equals BY_DATE, which is 1.
	 */
	public boolean getIsByDate() {
		return type.getByDate()==BY_DATE;
	}
	public int getByDate() {
		return type.getByDate();
	}
	public void setByDate(int byDate) {
		type.setByDate(byDate);
	}
	/**
	 * setType runs first, so the answer comes from the subclass that matches the current option.
	 */
	public boolean canScheduleOccurInFuture(long currentTime) {
		setType();
		return ((ScheduleTypeInterface)type).canScheduleOccurInFuture(currentTime);
	}
	/**
	 * Uses the same swap as getSchedule. The code comes from the subclass's validate, where
	 * ScheduleTypeYearly returns 0 for valid input.
	 */
	public int validate(){
		setType();
		return ((ScheduleTypeInterface) type).validate();
	}

	public TimeLengthHelper getDurationLength() {
		return type.getDurationLength();
	}
	public void setDurationLength(TimeLengthHelper duration) {
		type.setDurationLength(duration);
	}

	public int getTodaysdate() {
		return todaysdate;
	}
	public int getTodaysmonth() {
		return todaysmonth;
	}


	public boolean getIsWholeDayOnly(){
		return type.getIsWholeDayOnly();
	}

	public void setIsWholeDayOnly(boolean isWholeDayOnly)
	{
		type.setIsWholeDayOnly(isWholeDayOnly);
	}
	public Locale getLocale() {
		return locale;
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	public boolean getShouldReset() {
		return shouldReset;
	}
	public void setShouldReset(boolean shouldReset) {
		this.shouldReset = shouldReset;
	}
	public boolean getDurationSelected()
	{
		return this.type.getDurationSelected();
	}
	public void setDurationSelected(boolean durationSelected)
	{
		this.type.setDurationSelected(durationSelected);
	}
}
