/*
 * Server-side checks invoked over DWR from the registry editing pages. Each method reads what it
 * needs from the current HTTP session: either the registry service under "registryService", or the
 * open dialog's edit state under "#{dialog.data}". The two referrer checks answer with JSON text
 * built from net.sf.json objects, and the other methods answer booleans. Every value comparison
 * goes through checkEqual, which parses both strings into the named type with
 * PerformanceCalendarHelper.getObject, so " 7" and "7" count as the same Integer. Exceptions are
 * logged at debug level and turned into a negative or error result rather than thrown to the page.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.DWRFormatChecker;
import com.raldaro.nitro.admin.ui.state.registry.impl.EditRegistryValueState;
import com.raldaro.nitro.admin.ui.state.registry.impl.EditRegistryVariableState;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContextFactory;

public class DWRRegistryHelper
{
	private static final LogCategory CAT = LogCategory.getInstance(DWRRegistryHelper.class);

	private static final String STRING_TYPE = "String";
	private static final String BOOLEAN_TYPE = "Boolean";
	private static final String LONG_TYPE = "Long";
	private static final String INT_TYPE = "Integer";
	private static final String DOUBLE_TYPE = "Double";
	private static final String TIMESTAMP_TYPE = "Timestamp";
	
	
	/**
	 * Builds a JSON object with name, isValidString, isWrongType, isOtherError and url flags. The
	 * name must first pass DWRFormatChecker. After that, every variable that refers to it, other
	 * than itself, must have a value class name equal to varType. The first one that differs stops
	 * the loop with isWrongType true and an empty url. The given url is echoed back only after a
	 * full pass, or after an exception that follows the format check.
	 */
	public String checkReferresAndValidString(String varName, String varType, String url)
	{
    	JSONObject returnval = new JSONObject();
    	
    	if(varName != null)
    		returnval.put("name",varName);
    	
    	if(varName != null && varType != null)
    	{
    		try
    		{
				String result = DWRFormatChecker.isValidString(varName,url);
				
				// An empty result from the format checker marks the name invalid and skips the
				// referrer lookup entirely.
				if (result.equals(""))
				{
					returnval.put("isValidString", false);
					returnval.put("isWrongType", false);
					returnval.put("isOtherError", false);
				    returnval.put("url", "");
					return returnval.toString();
				}

				returnval.put("isValidString", true);
	    		
	    		HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
	    		RegistryServiceInterface registryService = (RegistryServiceInterface)req.getSession().getAttribute("registryService");
	        	
				Set<String> rf = registryService.findReferrers(varName);
				if (rf != null && rf.size() > 0) {
					// A variable may appear among its own referrers; removing it keeps it from
					// being compared against its own new type.
					rf.remove(varName);
					for (String ref : rf) {
						// Each referrer is loaded through editRegistryVariable only to read its
						// value class name, which must equal varType exactly; for example, "Long"
						// against "Integer" fails.
						if (!registryService.editRegistryVariable(ref).getValueClassName().equals(varType)) {
							returnval.put("isWrongType", true);
							returnval.put("isOtherError", false);
						    returnval.put("url", "");
							return returnval.toString();
						}
					}
				}
        		returnval.put("isWrongType", false);
        		returnval.put("isOtherError", false);
        		returnval.put("url", url);  //use original url if everything is ok
			}
			catch(Exception e)
			{
				CAT.debug("error checking referrers and valid string", e);
				
				returnval.put("isOtherError", true);
				returnval.put("url", url);
			}
    	}
    	else
    	{
    		// Reached when either argument is null. A null name reports an empty name and an
    		// invalid string, and a null type reports a wrong type.
    		if(varName ==null)
    		{
    			returnval.put("name", "");
    			returnval.put("isValidString", false);
    		}
    		
    		if(varType == null)
    		{
    			returnval.put("isWrongType", true);
    		}
    		else
    		{
    			returnval.put("isWrongType", false);
    		}
    		
    		returnval.put("isOtherError", false);
		    returnval.put("url", "");
            return returnval.toString();
    	}
    		
			
    	return returnval.toString();
	}
	
	
	/**
	 * Returns a JSON array of {varname, referrers} objects, one for each given name that is still
	 * referred to by some variable outside the batch. Referrers that are themselves in the batch
	 * are ignored, so checking a group of variables that refer only to each other yields an empty
	 * array. Example: for ["A","B"], where A is referred to by B and C and B only by A, the result
	 * holds A with ["C"] and no entry for B.
	 */
	public String checkReferrers(String[] varnames)
	{
		JSONArray returnObject = new JSONArray();
		String varname_key = "varname";
		String referrers_key = "referrers";
		
		// The set is built before the try block, so a null array throws out of the method here
		// instead of producing an empty result.
		HashSet<String> varSet = new HashSet<String>(varnames.length);
		for(String vName:varnames)
    	{
			varSet.add(vName);
    	}
		
		try
		{
    		HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
    		RegistryServiceInterface registryService = (RegistryServiceInterface)req.getSession().getAttribute("registryService");
        	
    		for(String cVarName:varnames)
    		{
    			Set<String> rf = registryService.findReferrers(cVarName);
				if(rf != null && rf.size() > 0)
				{
					rf.removeAll(varSet);
				}
				
    			if (rf != null && rf.size() > 0)
    			{
    				JSONObject singleObj = new JSONObject();
    				singleObj.put(varname_key, cVarName);
    				
    				JSONArray referrers = new JSONArray();
    				for(String rVarName:rf)
    				{
    					referrers.add(rVarName);
    				}
    				
    				singleObj.put(referrers_key, referrers);
    				
					returnObject.add(singleObj);
        		}
    		}
		}
		catch(Exception e)
		{
			// Entries gathered before the exception are still returned, so the caller may receive
			// a partial array.
			CAT.debug("exception in checkReferrers", e);
		}
		
    	return returnObject.toString();
	}

	/**
	 * Reports whether the proposed value equals, as the given type, any schedule entry already
	 * held by the value being edited in the dialog. The first match returns true. A missing dialog
	 * state, an unparsable value or an unknown type name all give false.
	 */
	public boolean checkInScopedPerformanceCalendar(String className, String newScopedDefault, String localeString)
	{
		Locale mLocale = new Locale(localeString);
		HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
		EditRegistryValueState state = (EditRegistryValueState)req.getSession().getAttribute("#{dialog.data}");
		
		if(state == null)
		{
			CAT.debug("Something is wrong in checkInScopedPerformanceCalendar...");
			return false;
		}
		
		try
		{
			List<PerformanceCalendarWrapper> plist = state.getEditingValue().getCalendarHelper().getPerformanceCalendars();
			
			for(PerformanceCalendarWrapper pCal : plist)
			{
				if(checkEqual(mLocale, className, pCal.getValueString(), newScopedDefault))
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			CAT.debug("Exception in checkInScopedPerformanceCalendar", e);
			return false;
		}
		return false;
	}
	
	public boolean checkInGlobalPerformanceCalendar(String className, String newGlobalDefault, String localeString)
	{
		// A null candidate never matches, and a blank one is rejected before any parsing unless
		// the type is String.
		if(newGlobalDefault == null)
			return false;
		
		if(newGlobalDefault.trim().equals("") && !className.trim().equals("String"))
		{
			return false;
		}
		
		Locale mLocale = new Locale(localeString);
		HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
		EditRegistryVariableState state = (EditRegistryVariableState)req.getSession().getAttribute("#{dialog.data}");
		
		if(state == null)
		{
			CAT.debug("Something is wrong in checkInGlobalPerformanceCalendar...");
			return false;
		}
		
		try
		{
			// Reads the schedule entries of the variable's global default from the dialog's
			// EditRegistryVariableState, whereas the scoped check reads the edited value's own
			// entries.
			List<PerformanceCalendarWrapper> plist = state.getRegistryHelper().getGlobalDefault().getCalendarHelper().getPerformanceCalendars();
			for(PerformanceCalendarWrapper pCal : plist)
			{
				if(checkEqual(mLocale, className, pCal.getValueString(), newGlobalDefault))
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			CAT.debug("Exception in checkInGlobalPerformanceCalendar: " + e, e);
			return false;
		}
		return false;
	}
	
	/**
	 * Plain case-sensitive equality; the result is false when either side is null, including when
	 * both are.
	 */
	public boolean checkIfTheyAreTheSameVariableName(String globalDefault, String newValue)
	{
		if(globalDefault != null && newValue != null && globalDefault.equals(newValue))
			return true;
		
		return false;
	}
	
	/**
	 * Unlike checkIfTheyAreTheSame, this returns false for a null global default even when
	 * newValue is also null. A blank global default gives false for any type other than String,
	 * and className is compared here without trimming.
	 */
	public boolean checkIfTheyAreTheSameIgnoreEmptyFirst(String className, String globalDefault, String newValue, String localeString)
	{
		if(globalDefault == null)
			return false;
		
		if(globalDefault.trim().equals("") && !className.equals("String"))
		{
			return false;
		}
		
		return checkIfTheyAreTheSame(className, globalDefault, newValue, localeString);
	}

	/**
	 * Nulls are handled first: no type gives false, two nulls count as equal, and one null means
	 * unequal. Otherwise both strings are parsed in the given locale and compared as that type.
	 * Any failure, including an unknown type name, is logged and gives false. Example: ("Double",
	 * "1.50", "1.5", "en") parses both sides to 1.5 and returns true.
	 */
	public boolean checkIfTheyAreTheSame(String className, String globalDefault, String newValue, String localeString)
	{
		if(className == null)
			return false;
		if(globalDefault == null && newValue == null)
			return true;
		if(globalDefault == null || newValue == null)
			return false;
		
		try{
			Locale mLocale = new Locale(localeString);
			return checkEqual(mLocale, className, globalDefault, newValue);
		}
		catch(Exception e)
		{
			CAT.debug("DWRRegistryHelper.checkIfTheyAreTheSame(\"" + className + "\", \"" +
					globalDefault + "\", \"" + newValue + "\", \"" + localeString + 
					"\") got exception: " + e, e);
			return false;
		}		
	}
	
	/**
	 * String values compare exactly, without trimming, while every other type is parsed first.
	 * getObject returns null for text it cannot parse, and unboxing that null throws; the callers
	 * catch this as a mismatch. Timestamps compare through compareTo, so equal instants match even
	 * when written in different formats. An unrecognised type name throws.
	 */
	private boolean checkEqual(Locale mLocale, String className, String v1, String v2) throws Exception
	{
		if(className.trim().equals("String"))
		{
			return v1.equals(v2);
		}
		else if(className.trim().equals("Boolean"))
		{
			return ((Boolean)PerformanceCalendarHelper.getObject(v1,Boolean.class,mLocale)).booleanValue() == 
			((Boolean)PerformanceCalendarHelper.getObject(v2,Boolean.class,mLocale)).booleanValue();
		}
		else if(className.trim().equals("Long"))
		{
			return ((Long)PerformanceCalendarHelper.getObject(v1,Long.class,mLocale)).longValue() == 
			((Long)PerformanceCalendarHelper.getObject(v2,Long.class,mLocale)).longValue();
		}
		else if(className.trim().equals("Integer"))
		{
			return ((Integer)PerformanceCalendarHelper.getObject(v1,Integer.class,mLocale)).intValue() == 
			((Integer)PerformanceCalendarHelper.getObject(v2,Integer.class,mLocale)).intValue();
		}
		else if(className.trim().equals("Double"))
		{
			return ((Double)PerformanceCalendarHelper.getObject(v1,Double.class,mLocale)).doubleValue() == 
			((Double)PerformanceCalendarHelper.getObject(v2,Double.class,mLocale)).doubleValue();
		}
		else if(className.trim().equals("Timestamp"))
		{
			return ((Timestamp)PerformanceCalendarHelper.getObject(v1,Timestamp.class,mLocale)).compareTo((Timestamp)(PerformanceCalendarHelper.getObject(v2,Timestamp.class,mLocale))) == 0;
		}
		else
		{
			throw new Exception("Can not find the classname");
		}
			
	}
}
