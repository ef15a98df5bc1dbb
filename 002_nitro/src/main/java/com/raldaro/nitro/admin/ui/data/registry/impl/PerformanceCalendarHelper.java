/*
 * Keeps the editable list of per-schedule values for one registry variable, each wrapped as a
 * PerformanceCalendarWrapper. It also holds the schedules a value can be assigned to, sorted by
 * name, and a map from schedule id to schedule info used to label entries. A form first fills
 * newValue, newScheduleId and isStaticValue through the setters. addNewValue then validates them,
 * parses the text into the variable's class through getObject, appends the entry and clears the
 * pending fields. moveUp, moveDown and deleteSelected reorder or prune the list by index, and
 * getRealPerformanceCalendars hands back the underlying entities in the current order.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleComparator;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleInfo;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;
import com.raldaro.nitro.service.registry.PasswordValue;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;

import java.lang.reflect.Constructor;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class PerformanceCalendarHelper
{
    private Locale locale;

    private static final LogCategory CAT = LogCategory.getInstance(PerformanceCalendarHelper.class);
    
    /**
     * Row indexes, held as decimal strings, that deleteSelected removes.
     */
    private List<String> selectedItems = new ArrayList<String>();
    private List<PerformanceCalendarWrapper> wrapperList = new ArrayList<PerformanceCalendarWrapper>();
    private Class classType;
    private Collection<ScheduleInfo> schedules;
    private HashMap<String, ScheduleInfo> scheduleIdInfoMap;
    private String newValue;
    /**
     * True when the pending new value is literal text, and false when it names another registry
     * variable to refer to.
     */
    private boolean isStaticValue = true;
    private String newScheduleId;
    private boolean isPasswordValue = false;
    
    /**
     * Delegates first so the schedule map exists before each existing entry is labelled. Every
     * entry's schedule id must be among mSchedules; a missing id gives a null ScheduleInfo, and
     * the wrap then throws.
     */
    public PerformanceCalendarHelper(List<PerformanceCalendarInterface> org, Collection<ScheduleInfo> mSchedules, Class c, Locale mLocale)
    {
    	this(mSchedules, c, mLocale);
    	
    	if(c.equals(PasswordValue.class))
    		isPasswordValue = true;
    	
    	for(PerformanceCalendarInterface pc : org)
    	{
    		ScheduleInfo mInfo = scheduleIdInfoMap.get(pc.getScheduleId());
    		
    		wrapperList.add(new PerformanceCalendarWrapper(pc, mInfo.getName(), mInfo.getCanRead(), isPasswordValue));
    	}
    }

	public PerformanceCalendarHelper(Collection<ScheduleInfo> mSchedules, Class c, Locale mLocale)
    {
        // Ordering, and the handling of schedules the comparator treats as equal, follow
        // ScheduleComparator on the schedule name.
        schedules = new TreeSet<ScheduleInfo>(new ScheduleComparator(ScheduleComparator.FieldName.ScheduleName));
        schedules.addAll(mSchedules);

    	classType = c;
    	
    	if(classType.equals(PasswordValue.class))
    		isPasswordValue = true;

        setLocale(mLocale);

    	// The id map is built from the original collection, so lookups don't depend on the
    	// sorting. A later schedule with a repeated id replaces the earlier one.
    	scheduleIdInfoMap = new HashMap<String, ScheduleInfo>(4);
		for(ScheduleInfo sInfo : mSchedules)
		{
			scheduleIdInfoMap.put(sInfo.getId(),sInfo);
		}
    }

	/**
	 * Swaps the entry at index with the one after it, so index+1 must exist. Example: with three
	 * entries, index 1 moves to position 2 and returns true, while index 2 returns false and
	 * leaves the list alone.
	 */
	public boolean moveDown(int index)
	{
		if(wrapperList == null || index < 0)
			return false;
		
    	synchronized (wrapperList)
    	{
    		if (wrapperList.size() < (index+2))
    		{
    			return false;
    		}
    	
    		PerformanceCalendarWrapper movingObject = wrapperList.remove(index);
    		wrapperList.add(index+1, movingObject);
    	}
    	return true;
	}

	/**
	 * Swaps the entry at index with the one before it, so index must be at least 1 and below the
	 * size. Example: with three entries, index 2 moves to position 1, while index 0 or 3 returns
	 * false.
	 */
	public boolean moveUp(int index)
	{
		if(wrapperList == null || index < 1)
			return false;
		
    	synchronized (wrapperList)
    	{
    		if (wrapperList.size() < (index+1))
    		{
    			return false;
    		}
    	
    		PerformanceCalendarWrapper movingObject = wrapperList.remove(index);
    		wrapperList.add(index-1, movingObject);
    	}
    	return true;
	}
	
	public boolean deleteSelected()
	{
		try
		{
    		// Each selected index is resolved against the unchanged wrapperList and removed from a
    		// copy, so earlier removals never shift later positions. Example: entries [a, b, c]
    		// with selection ["0", "2"] leave [b]. The copy replaces the list only after every
    		// index resolves, so a non-numeric or out-of-range index returns false with the list
    		// unchanged.
    		List<PerformanceCalendarWrapper> pListCopy = new ArrayList<PerformanceCalendarWrapper>(wrapperList);
    		// PerformanceCalendarWrapper does not override equals, so this removal matches by
    		// identity.
    		for(String num:getSelectedItems())
    				pListCopy.remove(wrapperList.get(Integer.parseInt(num)));
    		
    		wrapperList = pListCopy;
		}
		catch(Exception e)
		{
			CAT.debug("PerformanceCalendarHelper problem deleting: " + e, e);
			return false;
		}
		return true;
	}
	
	/**
	 * Add a new value to the list of performance calendars
	 * @param factory - a registry interface
	 * @return 1 if new value has been added.  -1 if the value is empty, -2 if they haven't selected a schedule, -3 if two
	 * schedules are the same. -4 if failed getting  Object,
	 * -6 if the value is out of range. -1000 if some other error occured.
	 */
	public int addNewValue(RegistryValueInterface factory)
	{
		// Checks run in a fixed order, and the first failing one decides the code: blank text
		// (allowed only for String), no schedule, a schedule already in the list, then a value
		// that does not parse.
		if(getNewValue().trim().equals("") && classType != String.class)
		{
			return RegistryActionConstants.REASONCODE_VALUEEMPTY;
		}
		
		if(getNewScheduleId() == null || getNewScheduleId().trim().equals(""))
		{
			return RegistryActionConstants.REASONCODE_NOSCHEDULEID;
		}
		
		if(wrapperList == null)
			wrapperList = new ArrayList<PerformanceCalendarWrapper>();
		
		// Each schedule may hold at most one value, matched on the exact schedule id string.
		for(PerformanceCalendarWrapper cur:wrapperList)
		{
			if(cur.getScheduleId().equals(getNewScheduleId()))
			{
				return RegistryActionConstants.REASONCODE_SCHEDULEEXISTS; //already there!
			}
		}
		
		try
		{
			PerformanceCalendarInterface newPC = factory.createPerformanceCalendar();
			newPC.setScheduleId(getNewScheduleId());
			// For a reference value, this yields a RegistryReferenceValue that holds the trimmed
			// variable name.
			Object obj = getObject(getIsStaticValue(),getNewValue(),classType,getLocale());
			// A null result means the text did not convert into classType. For the numeric types,
			// Utility's range checks choose between the out-of-bounds code and the invalid-value
			// code.
			if(obj == null)
			{
				if(classType.getSimpleName().equals(Long.class.getSimpleName()))
				{
					if(Utility.isLongOutOfRange(getNewValue()))
						return RegistryActionConstants.REASONCODE_OUTOFBOUNDS; //out of range for long
					else
						return RegistryActionConstants.REASONCODE_INVALIDVALUEFORTYPE;
				}
				else if(classType.getSimpleName().equals(Integer.class.getSimpleName()))
				{
					if(Utility.isIntOutOfRange(getNewValue()))
						return RegistryActionConstants.REASONCODE_OUTOFBOUNDS; //out of range for int
					else
						return RegistryActionConstants.REASONCODE_INVALIDVALUEFORTYPE;
				}
				else if(classType.getSimpleName().equals(Double.class.getSimpleName()))
				{
					if(Utility.isDoubleOutOfRange(getNewValue()))
						return RegistryActionConstants.REASONCODE_OUTOFBOUNDS; //out of range for double
					else
						return RegistryActionConstants.REASONCODE_INVALIDVALUEFORTYPE;
				}
				else
					return RegistryActionConstants.REASONCODE_INVALIDVALUEFORTYPE;
			}
			newPC.setValue(obj);

			// The schedule id must be a key of the schedule map. Otherwise mInfo is null, the next
			// line throws, and the catch returns the unknown-reason code without adding anything.
			ScheduleInfo mInfo = scheduleIdInfoMap.get(getNewScheduleId()); 

			wrapperList.add(new PerformanceCalendarWrapper(newPC, mInfo.getName(), mInfo.getCanRead(),
					isPasswordValue));
			// The pending fields are cleared only after a successful add, so the user's input
			// stays in place whenever another code is returned.
			setNewValue(null);
			setNewScheduleId(null);
		}
		catch(Exception e)
		{
			CAT.debug("PerformanceCalendarHelper problem adding a new value: " + e, e);
			return RegistryActionConstants.REASONCODE_UNKNOWNREASON;
		}
		
		return RegistryActionConstants.REASONCODE_SUCCESS;
	}
	
	/**
	 * Public entry point that always treats the text as a literal value;
	 * DWRRegistryHelper.checkEqual uses it to parse both sides of a comparison.
	 */
	public static Object getObject(String stringValue, Class objectType, Locale locale)
	{
		return getObject(true,stringValue,objectType,locale);
	}

	/**
	 * 
	 * @param isStatic - if false, the value is a reference to another registry variable
	 */
	private static Object getObject(boolean isStatic, String stringValue, Class objectType, Locale locale)
	{
		// Returns null rather than throwing for text that cannot be converted, because every
		// exception below is caught and only logged. The text is trimmed first, so " 42 " becomes
		// the Long 42.
		Object returnObject = null;
		String trimmedValue = stringValue;
		if(trimmedValue != null)
			trimmedValue = trimmedValue.trim();
		
		try
		{
			if(isStatic)
			{
			    // Timestamps try the twenty locale formats in order, with all date-time pairings
			    // ahead of the date-only ones. DateFormat.parse may stop before the end of the
			    // text, so trying time-bearing formats first keeps a date-only format from
			    // accepting a value and dropping its time. If no format parses, Timestamp.valueOf
			    // takes the JDBC yyyy-[m]m-[d]d hh:mm:ss[.f...] form, and anything else ends as
			    // null through the RuntimeException catch.
			    if(objectType.getName().equals(Timestamp.class.getName()))
			    {
                    // Check all combinations of date and time formats.
                    DateFormat[] possibleFormats = {
                        DateFormat.getDateTimeInstance(DateFormat.SHORT,  DateFormat.SHORT,  locale),
                        DateFormat.getDateTimeInstance(DateFormat.SHORT,  DateFormat.MEDIUM, locale),
                        DateFormat.getDateTimeInstance(DateFormat.SHORT,  DateFormat.LONG,   locale),
                        DateFormat.getDateTimeInstance(DateFormat.SHORT,  DateFormat.FULL,   locale),
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,  locale),
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale),
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG,   locale),
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL,   locale),
                        DateFormat.getDateTimeInstance(DateFormat.LONG,   DateFormat.SHORT,  locale),
                        DateFormat.getDateTimeInstance(DateFormat.LONG,   DateFormat.MEDIUM, locale),
                        DateFormat.getDateTimeInstance(DateFormat.LONG,   DateFormat.LONG,   locale),
                        DateFormat.getDateTimeInstance(DateFormat.LONG,   DateFormat.FULL,   locale),
                        DateFormat.getDateTimeInstance(DateFormat.FULL,   DateFormat.SHORT,  locale),
                        DateFormat.getDateTimeInstance(DateFormat.FULL,   DateFormat.MEDIUM, locale),
                        DateFormat.getDateTimeInstance(DateFormat.FULL,   DateFormat.LONG,   locale),
                        DateFormat.getDateTimeInstance(DateFormat.FULL,   DateFormat.FULL,   locale),
                        DateFormat.getDateInstance(DateFormat.SHORT, locale),
                        DateFormat.getDateInstance(DateFormat.MEDIUM, locale),
                        DateFormat.getDateInstance(DateFormat.LONG, locale),
                        DateFormat.getDateInstance(DateFormat.FULL, locale)
                    };
                    
                    // -1 is the sentinel parseFormat returns when a format does not match.
                    long mTime = -1;
                    
                    // Try the formats in turn until one of them parses.
                    for (int i=0; i < possibleFormats.length; i++)
                    {
                        mTime = parseFormat(possibleFormats[i], trimmedValue);
                        if (mTime != -1)
                            break;
                    }
                    
                    if (mTime != -1)
                        returnObject = new Timestamp(mTime);
                    else
                        returnObject = Timestamp.valueOf(trimmedValue);
			    }
			    else
			    {
    				// Other types are built through their public String constructor, such as new
    				// Long("42") or new Boolean("yes"); the Boolean one gives false, since it
    				// accepts only "true" ignoring case. A type without such a constructor, or
    				// text the constructor rejects, leaves the result null.
    				Constructor ct;
    				ct = objectType.getConstructor(Class.forName(String.class.getName()));
    				if(ct !=null)
    					returnObject = ct.newInstance(trimmedValue);
			    }
			}
			else
			{
				// Reference values keep only the trimmed name of the other variable, with no type
				// conversion.
				returnObject = new RegistryReferenceValue(trimmedValue);
			}
		}
		catch(RuntimeException re)
		{
			CAT.debug("PerformanceCalendarHelper.getObject throw an exception: " + re, re);
		}
		catch(Exception e)
		{
			CAT.debug("PerformanceCalendarHelper.getObject throw an exception: " + e, e);
		}
		
		return returnObject;
	}
	
    /**
     * Returns the parsed instant in epoch milliseconds, or -1 when this format rejects the text.
     * Each rejection is logged, with the format's pattern when it is a SimpleDateFormat.
     */
    private static long parseFormat(DateFormat fm, String parseString)
    {
        try
        {
            Date mDate = fm.parse(parseString);
            return mDate.getTime();
        }
        catch(Exception e2)
        {
            if (fm instanceof SimpleDateFormat)
                CAT.debug("This format is : " + ((SimpleDateFormat)fm).toPattern() + ": Not valid for the string: " + parseString + ": exception: " + e2, e2);
            else
                CAT.debug("This format is : " + String.valueOf(fm) + ": Not valid for the string: " + parseString + ": exception: " + e2, e2);
        }

        return -1;
    }

	/**
	 * Never returns null, so addNewValue can trim the result directly.
	 */
	public String getNewValue() 
	{
		if(newValue == null)
			return "";
		
		return newValue;
	}
	
	public void setIsStaticValue(boolean b){ this.isStaticValue = b; }
	
	public boolean getIsStaticValue() 
	{ 
		return isStaticValue;
	}
	
	public void setNewValue(String newValue) 
	{
		this.newValue = newValue;
	}

	/**
	 * Never returns null either; an unset schedule id reads as "", which addNewValue treats as
	 * missing.
	 */
	public String getNewScheduleId() 
	{
		if(newScheduleId == null)
			return "";
		else
			return newScheduleId;
	}

	public void setNewScheduleId(String scheduleId) 
	{
		this.newScheduleId = scheduleId;
	}
	
	public Collection<ScheduleInfo> getSchedules() 
	{
		return schedules;
	}

	public boolean getHasAnySchedulesInList()
	{
		if(schedules == null || schedules.size() == 0)
			return false;
		
		return true;
	}

	/**
	 * Returns the live list, so later reordering here shows through it until deleteSelected swaps
	 * in a new list.
	 */
	public List<PerformanceCalendarWrapper> getPerformanceCalendars() 
	{
		return wrapperList;	
	}
	
    /**
     * Unwraps the entities into a new list on each call, in the current display order.
     */
    public List<PerformanceCalendarInterface> getRealPerformanceCalendars()
    {
        List<PerformanceCalendarInterface> pList = new ArrayList<PerformanceCalendarInterface>();
        for(PerformanceCalendarWrapper pcalendar : wrapperList)
        {
        	pList.add(pcalendar.getOriginal());
        }
            
        return pList;
    }

    public List<String> getSelectedItems()
	{
		return selectedItems;
	}

	public void setSelectedItems(List<String> selectedItems)
	{
		this.selectedItems = selectedItems;
	}
    
    public int getSize()
    {
    	if(wrapperList == null)
    		return 0;
    	
        return wrapperList.size();
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }
}
