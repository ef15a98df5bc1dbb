/*
 * Saves, deletes and validates schedule admin objects for the admin data source, as one shared
 * instance created on first use. Deleting and saving first require the "performance_calendars"
 * licensed feature and an access check. They then pass schedule IDs, or a built schedule, to the
 * schedule service and wrap unexpected failures in SaveException. A save turns the edited object's
 * "scheduleItem" collection into one item schedule per entry: a type-specific method fully
 * validates the entry, then calls the matching factory method on a union schedule. Validation runs
 * per property, across fields changed together, or over a whole object, all built on shared
 * private checks for common fields, positive numbers, day and week ranges and the
 * duration-or-end-time rule.
 */
package com.raldaro.nitro.wcf.type.schedule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.NoIdException;
import com.raldaro.nitro.wcf.interfaces.exception.ResourceAccessException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.UnmodifiablePropertyException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.schedule.DaysOfWeekNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.schedule.DurationSmallerThanRecurringIntervalException;
import com.raldaro.nitro.wcf.interfaces.exception.schedule.EndByTimeBeforeStartTimeException;
import com.raldaro.nitro.wcf.interfaces.exception.schedule.InvalidDaysOfWeekException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DataSourceSaver to save/delete schedule data objects to DB
 * 
 *
 */
public class ScheduleSaver extends AdminObjectSaver {
	/** Static logging parameter */
	private static final LogCategory CAT = LogCategory.getInstance(ScheduleSaver.class);
	/**
	 * Single shared instance, set on the first getInstance call. The class keeps no other state
	 * besides the logger, so every caller works through the same saver.
	 */
	private static ScheduleSaver myInstance = null;
	
	/** Private constructor */
	private ScheduleSaver() {}
	
	/**
	 * Return the singleton instance of this object
	 * 
	 * @return The object instance of the Schedule Saver
	 */
	public static AdminObjectSaver getInstance() {
		// Lazy creation: the first call builds the saver and every later call returns that same
		// object.
		if(myInstance == null) {
			myInstance = new ScheduleSaver();
		}
		return myInstance;
	}
	
	/**
	 * This method extracts the real schedule ID from the object being deleted
	 * both checking that the object actually is a schedule being deleted,
	 * and that the user has permission tp write to this schedule
	 * 
	 * @param deletingObject
	 * @return the schedule ID to be deleted
	 * @throws NullPointerException
	 * @throws UnexpectedTypeException
	 * @throws NoIdException
	 * @throws LicensingException
	 */
	private String extractScheduleId(AdminDataObjectInterface deletingObject)
		throws NullPointerException, UnexpectedTypeException, NoIdException, LicensingException {
		// A null object is rejected before any type or ID lookup, so callers get
		// NullPointerException with this message rather than one thrown from getType.
		if(deletingObject == null) {
			throw new NullPointerException("No object to delete");
		}
		
		// Check type
		final Type scheduleType = deletingObject.getType();
		// Only objects whose type is named exactly "Schedule" can be deleted; item types such as
		// "Weekly" are rejected with UnexpectedTypeException.
		if(! scheduleType.getName().equals("Schedule")) {
			throw new UnexpectedTypeException("Schedule", scheduleType.getName());
		}
		
		//Now check that the ID is there
		String scheduleId = (String) deletingObject.get("realId", null);
		// The ID comes from the "realId" property. saveData treats a missing real ID as a schedule
		// still to be created, so there is nothing stored to delete.
		if(scheduleId == null) {
			throw new NoIdException();
		}
		
		// Next check that the user can write/control this schedule
        final boolean[] rwc = getSecurityService().canReadWriteControl(scheduleId);
        // canReadWriteControl returns a flag array for this schedule. Both the first and second
        // flags must be true, otherwise the delete is refused with LicensingException rather than
        // an access exception.
        if (!rwc[0] || !rwc[1]) {
            throw new LicensingException();
        }
        
        return scheduleId;
	}

	/**
	 * Wraps the single object in a one-element set and goes through the set version, so single and
	 * bulk deletes get the same licensing, access and per-object checks.
	 */
	public void deleteData(AdminDataObjectInterface deletingObject)
		throws SaveException, NullPointerException, UnexpectedTypeException,
			NoIdException, LicensingException
	{
		Set<AdminDataObjectInterface> deletingObjects = new HashSet<AdminDataObjectInterface>(1);
		deletingObjects.add(deletingObject);
		deleteData(deletingObjects);

	}
	
	/**
	 * Deletes all given schedules in one service call. Checks run in a fixed order: feature
	 * licence, then access to the schedule resource, then each object's type, real ID and
	 * permission flags. IDs are all gathered before deleteSchedules is called, so any failing
	 * object stops the whole batch and nothing is deleted. An empty set passes every check and
	 * calls deleteSchedules with an empty ID set.
	 */
	@Override
	public void deleteData(Set<AdminDataObjectInterface> deletingObjects)
			throws SaveException, NullPointerException,
			UnexpectedTypeException, NoIdException, LicensingException {
        //First check that the perf calendar feature is licensed
		if (!getLicensingService().isFeatureLicensed("performance_calendars")) {
			// The licence check sits outside the try block, so its LicensingException goes
			// straight to the caller without passing the rethrow chain.
			throw new LicensingException();
		}
		
		// Inside this block the four listed exception types are rethrown unchanged. Anything else,
		// including failures from the security or schedule service, becomes a SaveException.
		try {
            //First check that the user has permission to delete schedules
            if (!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1",
                    "execute")) {
				// A failed resource access check is reported here as LicensingException, and the
				// rethrow below keeps that type.
				throw new LicensingException();
			}
            
            // Collected into a set, so two objects carrying the same real ID yield a single ID in
            // the service call.
            Set<String> scheduleIds = CollectionFactory.getSet();
            for(AdminDataObjectInterface deletingObject : deletingObjects) {
            	// extractScheduleId can throw NullPointerException, UnexpectedTypeException,
            	// NoIdException or LicensingException, and each of these is rethrown as is by the
            	// catch chain.
            	final String scheduleId = extractScheduleId(deletingObject);
            	scheduleIds.add(scheduleId);
            }
			
			// Reached only after every object in the set has passed extractScheduleId.
			getScheduleService().deleteSchedules(scheduleIds);
		} catch (LicensingException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (UnexpectedTypeException e) {
			throw e;
		} catch (NoIdException e) {
			throw e;
		} catch (Exception e) {
			throw new SaveException(e);
		}
	}

	/**
	 * Creates or updates a named schedule from an edited data object and returns the stored result
	 * as a new data object. A null real ID means create, which needs the resource access check; a
	 * non-null one means edit, which needs both permission flags on that schedule. In both cases
	 * "name" is required and "scheduleItem" must be set. The schedule is then given a new union
	 * built only from the submitted item list.
	 */
	@Override
	public DataObject saveData(TemporaryEditableAdminDataObject editedObject)
		throws SaveException, LicensingException, UnexpectedTypeException,
			ValueNotSetException, ValueInvalidSetException, DaysOfWeekNotSetException, DurationSmallerThanRecurringIntervalException,
			InvalidDaysOfWeekException, ResourceAccessException
	{
		//First check that the perf calendar feature is licensed
		if (!getLicensingService().isFeatureLicensed("performance_calendars")) {
			// Licensing and the type check below run outside the try, so their exceptions reach
			// the caller directly instead of being wrapped in SaveException.
			throw new LicensingException();
		}
		
		NamedScheduleInterface instanceObject = null;
		
		// Check type
		final Type scheduleType = editedObject.getType();
		// Only the top-level "Schedule" type is saved here; item objects reach storage only
		// through their parent's "scheduleItem" list.
		if (!scheduleType.getName().equals("Schedule")) {
			throw new UnexpectedTypeException("Schedule", scheduleType.getName());
		}
		try {
			// Get/create database object
			String scheduleId = editedObject.getRealId();
			// Create path. The access check runs before the name is read, so a caller without
			// access gets ResourceAccessException even when the name is also missing.
			if (scheduleId == null) {
                //First check that the user has permission to create schedules
                if (!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1",
                        "execute")) {
					throw new ResourceAccessException();
				}
				
				String name = (String) editedObject.get("name", null);
				if (name == null) {
					throw new ValueNotSetException("name", "Schedule");
				}
				// The name is passed in at creation, so setName is needed only on the edit path.
				instanceObject = getScheduleService().createNamedSchedule(name);
			} else {
                // Edit path: the schedule must grant both the first and second permission flags
                // before it is loaded for editing.
                boolean[] rwc = getSecurityService()
                        .canReadWriteControl(scheduleId);
                if (!rwc[0] || !rwc[1]) {
                    throw new LicensingException();
                }
                
				// The schedule is loaded before the name check, so a missing name on edit is
				// reported only after editSchedule has been called.
				instanceObject = getScheduleService().editSchedule(scheduleId);
				String name = (String) editedObject.get("name", null);
				if (name == null) {
					throw new ValueNotSetException("name", "Schedule");
				}
				instanceObject.setName(name);
			}
			
			// Description is optional; a null value goes to setDescription unchanged.
			String keyValue = (String) editedObject.get("description", null);
			instanceObject.setDescription(keyValue);
			
			// now the schedules
			UnionScheduleInterface unionSchedule = instanceObject.createUnionSchedule();
			// The union created from the named schedule is the factory for every item built below,
			// and it receives them all in setSchedules once building is done.
			List<ScheduleInterface> scheduleItems = new ArrayList<ScheduleInterface>();
			// The items must be present as a Collection. A missing list is an error, but an empty
			// one is accepted and yields a union with no items.
			Collection listOfScheduleItems = (Collection) editedObject.get("scheduleItem", null);
			if (listOfScheduleItems == null) {
				throw new ValueNotSetException("scheduleItem", "Schedule");
			}
			
			for (Object obj: listOfScheduleItems) {
				// Each element is cast to TemporaryEditableAdminDataObject; any other element type
				// raises ClassCastException, which the final catch turns into SaveException.
				TemporaryEditableAdminDataObject tempScheduleItem = (TemporaryEditableAdminDataObject) obj;
				// Dispatch on the item's type name. Each builder fully validates its item before
				// creating it, so one bad item aborts the whole save before saveSchedule runs.
				if (tempScheduleItem.getType().getName().equals("YearlyByWeek")) {
					scheduleItems.add(getYearlyScheduleByWeek(tempScheduleItem, unionSchedule));
				} else if (tempScheduleItem.getType().getName().equals("YearlyByDate")) {
					scheduleItems.add(getYearlyScheduleByDate(tempScheduleItem, unionSchedule));
				} else if (tempScheduleItem.getType().getName().equals("Weekly")) {
					scheduleItems.add(getWeeklySchedule(tempScheduleItem, unionSchedule));
				} else if (tempScheduleItem.getType().getName().equals("Periodical")) {
					scheduleItems.add(getPeriodicalSchedule(tempScheduleItem, unionSchedule));
				} else if (tempScheduleItem.getType().getName().equals("Once")) {
					scheduleItems.add(getOnceSchedule(tempScheduleItem, unionSchedule));
				} else if (tempScheduleItem.getType().getName().equals("MonthlyByWeek")) {
					scheduleItems.add(getMonthlyScheduleByWeek(tempScheduleItem, unionSchedule));
				} else if (tempScheduleItem.getType().getName().equals("MonthlyByDate")) {
					scheduleItems.add(getMonthlyScheduleByDate(tempScheduleItem, unionSchedule));
				}
                else if(tempScheduleItem.getType().getName().equals("Daily"))
                {
                    scheduleItems.add(getDailySchedule(tempScheduleItem, unionSchedule));
                }
                else {
					// Unrecognised item types are only logged at debug level and dropped, so they
					// are missing from the saved schedule without any error.
					CAT.debug("Unknown type: " + tempScheduleItem.getType() + " was found among the list of schedule items");
				}
			}
			
			// The item list is attached only after all items were built, and persisting comes
			// last. saveSchedule's return value replaces instanceObject, so the data object built
			// below reflects what was stored.
			unionSchedule.setSchedules(scheduleItems);
			instanceObject.setSchedule(unionSchedule);
			instanceObject = getScheduleService().saveSchedule(instanceObject);
		} catch (LicensingException e) {
			throw e;
		} catch (ResourceAccessException e) {
			throw e;
		} catch (ValueNotSetException e) {
			throw e;
		} catch (DaysOfWeekNotSetException e) {
			throw e;
		} catch (DurationSmallerThanRecurringIntervalException e) {
			throw e;
		} catch (InvalidDaysOfWeekException e) {
			throw e;
		} catch (Exception e) {
			// Any exception not rethrown above, including those from item builders, casts and the
			// schedule service, is wrapped in SaveException.
			throw new SaveException(e);
		}
		
		// Built outside the try, from the saved schedule and the "Schedule" type checked at the
		// start.
		return getDataSource().createDataObject(instanceObject, scheduleType);
	}

	/**
	 * Validates a whole object, but only if it reports changed properties; a null or empty changed
	 * set passes without any check. Item types go through their full-object validators, which
	 * check every field and not just the changed ones. A Schedule checks name, description and
	 * scheduleItem through the per-property validate, which in turn validates each nested item.
	 * Type names outside the nine handled ones return false rather than throwing.
	 */
	@Override
	public boolean validateData(TemporaryEditableAdminDataObject validatingObject)
		throws UnexpectedTypeException, ValueNotSetException, ValueInvalidSetException,
		DaysOfWeekNotSetException, InvalidDaysOfWeekException, DurationSmallerThanRecurringIntervalException,
		EndByTimeBeforeStartTimeException
	{
		
		Set<String> changedProps = validatingObject.getChangedProps();
		// Handle validation of no props as true
		if (changedProps == null || changedProps.size() == 0) {
			// Example: a Weekly object whose changed set is empty returns true here, even if its
			// fields would fail validateWeeklySchedule.
			return true;
		}
		
		String typeName = validatingObject.getType().getName();
		if (!(typeName.equals("Schedule") || typeName.equals("YearlyByWeek") || typeName.equals("YearlyByDate") 
				|| typeName.equals("Weekly") || typeName.equals("Periodical") || typeName.equals("Once")
				|| typeName.equals("MonthlyByWeek") || typeName.equals("MonthlyByDate") || typeName.equals("Daily"))) {
			return false;
		}
		
		// Each item type is checked with the stored values of all its fields; the changed set only
		// decided whether validation runs at all.
		if (typeName.equals("Once")) {
			validateOnceSchedule(validatingObject);
			return true;
		} else if (typeName.equals("Periodical")) {
			validatePeriodicalSchedule(validatingObject);
			return true;
		} else if (typeName.equals("Daily")) {
			validateDailySchedule(validatingObject);
			return true;
		} else if (typeName.equals("Weekly")) {
			validateWeeklySchedule(validatingObject);
			return true;
		} else if (typeName.equals("MonthlyByWeek")) {
			validateMonthlyByWeekSchedule(validatingObject);
			return true;
		} else if (typeName.equals("MonthlyByDate")) {
			validateMonthlyByDateSchedule(validatingObject);
			return true;
		} else if (typeName.equals("YearlyByWeek")) {
			validateYearlyByWeekSchedule(validatingObject);
			return true;
		} else if (typeName.equals("YearlyByDate")) {
			validateYearlyByDateSchedule(validatingObject);
			return true;
		} else if (typeName.equals("Schedule")) {
			// Each of the three Schedule fields is checked with its current value whether or not
			// it changed. For scheduleItem this walks every item through validateScheduleItem.
			String[] validationFields = {"name", "description", "scheduleItem"};
			for (int i=0; i<validationFields.length; i++) {
				validate("Schedule", validationFields[i], validatingObject.get(validationFields[i], null));
			}
		}
		
		return true;
	}
	
	/**
	 * Cross-field checks for fields being set together. fieldNames lists the fields being set; a
	 * rule runs only when all the fields it relates are in that list, and then reads their values
	 * from dataObject. Once compares start and end-by times, Periodical compares period and
	 * duration, and the six calendar-based types apply the duration-or-end-time rule. YearlyByDate
	 * also gets the month and day check in the separate block below. The method returns true
	 * whenever it returns; failures are thrown.
	 */
	@Override
	public boolean validate(String typeName, String[] fieldNames, DataObject dataObject)
		throws EndByTimeBeforeStartTimeException, DurationSmallerThanRecurringIntervalException,
		ValueNotSetException, ValueInvalidSetException
	{
		if (typeName == null) {
			// A null type name disables all cross-field checks.
			return true;
		}
		
		if (typeName.equals("Once")) {
			boolean hasStartTime = false;
			boolean hasEndByTime = false;
			
			for (int i=0; i<fieldNames.length; i++) {
				if (fieldNames[i].equals("start_time_stamp")) {
					hasStartTime = true;
				} else if (fieldNames[i].equals("end_by_time_stamp")) {
					hasEndByTime = true;
				}
			}
			
			// Example: fieldNames holding only "start_time_stamp" skips the comparison, while
			// "start_time_stamp" plus "end_by_time_stamp" compares the two values held in
			// dataObject.
			if (hasStartTime && hasEndByTime) {
				validateStartTimeAndEndByTime((Date)dataObject.get("start_time_stamp", null), (Date)dataObject.get("end_by_time_stamp", null));
			}
		} else if (typeName.equals("Periodical")) {
			boolean hasPeriod = false;
			boolean hasDuration = false;
			
			for (int i=0; i<fieldNames.length; i++) {
				if (fieldNames[i].equals("period")) {
					hasPeriod = true;
				} else if (fieldNames[i].equals("duration")) {
					hasDuration = true;
				}
			}
			
			if (hasPeriod && hasDuration) {
				// Both values are cast to Long and unboxed into the long parameters of
				// validatePeriodAndDuration.
				validatePeriodAndDuration((Long)dataObject.get("period", null), (Long)dataObject.get("duration", null));
			}
		} else if (typeName.equals("Daily") || typeName.equals("Weekly")
				|| typeName.equals("MonthlyByWeek") || typeName.equals("MonthlyByDate")
				|| typeName.equals("YearlyByWeek") || typeName.equals("YearlyByDate")) {
			boolean hasIsForceDuration = false;
			boolean hasDuration = false;
			boolean hasEndTime = false;
			
			for (int i=0; i<fieldNames.length; i++) {
				if (fieldNames[i].equals("isEnforceDuration")) {
					hasIsForceDuration = true;
				} else if (fieldNames[i].equals("duration")) {
					hasDuration = true;
				} else if (fieldNames[i].equals("end_time")) {
					hasEndTime = true;
				}
			}
			
			// All three fields must be in the list. Setting only isEnforceDuration and duration,
			// for example, leaves the rule unchecked here.
			if (hasIsForceDuration && hasDuration && hasEndTime) {
				validateIsForceDuration((Boolean)dataObject.get("isEnforceDuration", null), (Long)dataObject.get("duration", null), 
						(Date)dataObject.get("end_time", null), typeName);
			}
		}
		// A plain if, not an else-if, so YearlyByDate runs both the duration-or-end-time block
		// above and this month and day block.
		if (typeName.equals("YearlyByDate")) {
			boolean hasMonth = false;
			boolean hasDate = false;
			
			for (int i=0; i<fieldNames.length; i++) {
				if (fieldNames[i].equals("month")) {
					hasMonth = true;
				} else if (fieldNames[i].equals("day_of_month")) {
					hasDate = true;
				}
			}
			
			if (hasMonth && hasDate) {
				int month = 0;
				Object value = dataObject.get("month", null);
				// Month may be stored as a bare Number or as a DataObject whose "value" property
				// holds the number. Both shapes are read as in validateYearlyByDateScheduleField.
				if (value instanceof Number)
					month = ((Number)value).intValue();
				else 
					month = ((Number) ((DataObject)value).get("value", null)).intValue();
				int dayOfMonth = ((Number)dataObject.get("day_of_month", null)).intValue();
				validateMonthAndDate(month, dayOfMonth, typeName);
			}
		}
		return true;
	}
	
	/**
	 * Validates a single property value. Item types are forwarded to their field validators and
	 * return true if nothing is thrown. A type name outside the nine known ones throws
	 * UnexpectedTypeException, while a null type name skips the type dispatch and treats the
	 * property as a Schedule property. For Schedule only scheduleItem, name and description may be
	 * set.
	 */
	@Override
	public boolean validate(String typeName, String propertyName, Object value)
		throws UnmodifiablePropertyException, ValueNotSetException, ValueInvalidSetException,
			DaysOfWeekNotSetException, InvalidDaysOfWeekException, UnexpectedTypeException,
			EndByTimeBeforeStartTimeException, DurationSmallerThanRecurringIntervalException,
			UnmodifiablePropertyException
	{
		if (typeName != null) {
			if (typeName.equals("Once")) {
				validateOnceScheduleField(propertyName, value);
				return true;
			} else if (typeName.equals("Periodical")) {
				validatePeriodicalScheduleField(propertyName, value);
				return true;
			} else if (typeName.equals("Daily")) {
				validateDailyScheduleField(propertyName, value);
				return true;
			} else if (typeName.equals("Weekly")) {
				validateWeeklyScheduleField(propertyName, value);
				return true;
			} else if (typeName.equals("MonthlyByWeek")) {
				validateMonthlyByWeekScheduleField(propertyName, value);
				return true;
			} else if (typeName.equals("MonthlyByDate")) {
				validateMonthlyByDateScheduleField(propertyName, value);
				return true;
			} else if (typeName.equals("YearlyByWeek")) {
				validateYearlyByWeekScheduleField(propertyName, value);
				return true;
			} else if (typeName.equals("YearlyByDate")) {
				validateYearlyByDateScheduleField(propertyName, value);
				return true;
			} 
			
			// Reached only for type names that matched no item type; of those, only "Schedule"
			// falls through to the property checks below.
			if (!typeName.equals("Schedule")) {
				throw new UnexpectedTypeException(new String[]{"Schedule","Once","Daily","Periodical",
						"Weekly","MonthlyByWeek","MonthlyByDate","YearlyByWeek","YearlyByDate"}, typeName);
			}
		}
		
		// Validate fields specific to this class
		if (propertyName.equals("scheduleItem")) {
			// scheduleItem must be a non-null Collection. Every element is then validated as a
			// full item, so one bad item makes the whole list invalid; an empty collection passes.
			if (value == null) {
				throw new ValueNotSetException("scheduleItem", "Schedule");
			} else if (!(value instanceof Collection)) {
				throw new ValueInvalidSetException("scheduleItem", "Schedule", value);
			}
			for (Object scheduleItem : (Collection)value) {
				validateScheduleItem(scheduleItem);
			}
			return true;
		} else if (propertyName.equals("name")) {
			if (value == null) {
				// The name only has to be present; its type and content are not checked here.
				throw new ValueNotSetException(propertyName, "Schedule");
			}
			return true;
		} else if (propertyName.equals("description")) {
			// Description may be null, but when set it must be a String.
			if (value != null && !(value instanceof String)) {
				throw new ValueInvalidSetException(propertyName, "Schedule", value);
			}
			return true;
		}
	 	
		// Any other Schedule property, including item-level fields, is reported as unmodifiable on
		// the parent.
		throw new UnmodifiablePropertyException(propertyName, "Schedule");
	}
	
	/**
	 * Validates one element of a Schedule's scheduleItem list as a complete item of its own type.
	 * Elements that are not DataObjects throw. A DataObject whose type is not one of the eight
	 * item types returns false without throwing.
	 */
	private boolean validateScheduleItem(Object o) throws ValueInvalidSetException, ValueNotSetException,
		EndByTimeBeforeStartTimeException, DurationSmallerThanRecurringIntervalException,
		InvalidDaysOfWeekException, DaysOfWeekNotSetException
	{
		if (!(o instanceof DataObject)) {
			throw new ValueInvalidSetException("scheduleItem", "Schedule", o);
		}
		DataObject dObj = (DataObject)o;
		String typeName = dObj.getType().getName();
		if(typeName.equals("Once")) {
			validateOnceSchedule(dObj);
			return true;
		} else if(typeName.equals("Periodical")) {
			validatePeriodicalSchedule(dObj);
			return true;
		} else if(typeName.equals("Daily")) {
			validateDailySchedule(dObj);
			return true;
		} else if(typeName.equals("Weekly")) {
			validateWeeklySchedule(dObj);
			return true;
		} else if(typeName.equals("YearlyByDate")) {
			validateYearlyByDateSchedule(dObj);
			return true;
		} else if(typeName.equals("YearlyByWeek")) {
			validateYearlyByWeekSchedule(dObj);
			return true;
		} else if(typeName.equals("MonthlyByDate")) {
			validateMonthlyByDateSchedule(dObj);
			return true;
		} else if(typeName.equals("MonthlyByWeek")) {
			validateMonthlyByWeekSchedule(dObj);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Field rule for Once items. The common check runs first, so a read-only field or a non-Date
	 * time value fails there. end_by_time_stamp is then required for Once, even though the common
	 * check allows it to be null. Field names outside the common set are unmodifiable for this
	 * type.
	 */
	private void validateOnceScheduleField(String field, Object value) throws ValueNotSetException,
		ValueInvalidSetException
	{
		boolean wasCommonFieldDone = validateCommonScheduleItemField("Once", field, value);
		if (field.equals("end_by_time_stamp")) {
			if (value == null) {
				throw new ValueNotSetException("end_by_time_stamp", "Once");
			} else {
				return;
			}
		} else if (wasCommonFieldDone) {
			return;
		}
		// UnmodifiablePropertyException is thrown here without a throws declaration, so it is an
		// unchecked exception.
		throw new UnmodifiablePropertyException(field, "Once");
	}

	/**
	 * Checks the fields shared by all item types and reports whether it recognised the field.
	 * specifiesWholeDayOnly and nextIncludedTime can never be set, whatever the value.
	 * start_time_stamp must be a non-null Date, and end_by_time_stamp may be null or a Date.
	 * Returning false means the field is not a common one and the caller must apply its own rules.
	 */
	private boolean validateCommonScheduleItemField(String type, String field, Object value)
		throws ValueNotSetException, ValueInvalidSetException, UnmodifiablePropertyException
	{
		if (field.equals("specifiesWholeDayOnly") || field.equals("nextIncludedTime")) {
			throw new UnmodifiablePropertyException(field, type);
		} else if (field.equals("start_time_stamp")) {
			if (value == null) {
				throw new ValueNotSetException(field, type);
			}
			if (!(value instanceof Date)) {
				throw new ValueInvalidSetException(field, type, value);
			}
			return true;
		} else if (field.equals("end_by_time_stamp")) {
			if (value == null) {
				// A null end-by time is valid here; the builders then use the largest possible
				// Date as the expiry.
				return true;
			}
			if (!(value instanceof Date)) {
				throw new ValueInvalidSetException(field, type, value);
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks that a day of month is a Number from 1 to 31 after intValue truncation, so 31.9
	 * becomes 31 and passes while 0 fails. The per-month cap is applied separately by
	 * validateMonthAndDate.
	 */
	private void validateDayOfMonth(String field, Object value, String type)
		throws ValueNotSetException, ValueInvalidSetException
	{
		if (value == null) {
			throw new ValueNotSetException(field, type);
		}
		if (!(value instanceof Number)) {
			throw new ValueInvalidSetException(field, type, value);
		}
		int dayOfMonth = ((Number)value).intValue();
		if (dayOfMonth < 1 || dayOfMonth > 31) {
			throw new ValueInvalidSetException(field, type, value);
		}
	}

	/**
	 * Requires a Number whose long value is at least 1. Null gives ValueNotSetException, and other
	 * types or values below 1 give ValueInvalidSetException. Example: Integer 0 fails, Long 1
	 * passes, and Double 0.5 truncates to 0 and fails.
	 */
	private void validateRequiredPositiveLong(String typeName, String field, Object value)
		throws ValueInvalidSetException, ValueNotSetException
	{
		if (value == null) {
			throw new ValueNotSetException(field, typeName);
		}
		if (!(value instanceof Number)) {
			throw new ValueInvalidSetException(field, typeName, value);
		}
		if (((Number)value).longValue() < 1) {
			throw new ValueInvalidSetException(field, typeName, value);
		}
	}
	
	/**
	 * Same rule as validateRequiredPositiveLong, but it compares intValue. So a Long of 4294967296
	 * truncates to 0 and is rejected, and 4294967297 truncates to 1 and passes.
	 */
	private void validateRequiredPositiveInt(String typeName, String field, Object value)
		throws ValueInvalidSetException, ValueNotSetException
	{
		if (value == null) {
			throw new ValueNotSetException(field, typeName);
		}
		if (!(value instanceof Number)) {
			throw new ValueInvalidSetException(field, typeName, value);
		}
		if (((Number)value).intValue() < 1) {
			throw new ValueInvalidSetException(field, typeName, value);
		}
	}
	
	/**
	 * Checks both Once fields one by one, then that the start is strictly before the end-by time.
	 * The field checks run first, so by the time of the comparison both values are non-null Dates.
	 */
	private void validateOnceSchedule(DataObject o)
		throws EndByTimeBeforeStartTimeException, ValueNotSetException, ValueInvalidSetException
	{
		String[] validatingFields = {"start_time_stamp", "end_by_time_stamp"};
		for (int i=0; i<validatingFields.length; i++) {
			validateOnceScheduleField(validatingFields[i], o.get(validatingFields[i], null));
        }
		
		Date startTs = (Date)o.get("start_time_stamp", null);
		Date endTs = (Date)o.get("end_by_time_stamp", null);
		validateStartTimeAndEndByTime(startTs, endTs);
	}
	
	/**
	 * An end-by time equal to the start fails because Date.before is strict, and a null end skips
	 * the check. A non-null end needs a non-null start, which the per-field checks ensure when
	 * this is called from validateOnceSchedule.
	 */
	private void validateStartTimeAndEndByTime(Date startTs, Date endTs) throws EndByTimeBeforeStartTimeException {
		if (endTs != null) {
			if (!startTs.before(endTs)) {
				throw new EndByTimeBeforeStartTimeException(startTs, endTs);
			}
		}
	}

	/**
	 * Periodical accepts the common fields plus duration and period, both required positive longs;
	 * any other field is unmodifiable. Unlike the calendar-based types, duration is mandatory
	 * here.
	 */
	private void validatePeriodicalScheduleField(String field, Object value)
		throws ValueNotSetException, ValueInvalidSetException
	{
		if (validateCommonScheduleItemField("Periodical", field, value)) {
			return;
		} else if (field.equals("duration") || field.equals("period")) {
			validateRequiredPositiveLong("Periodical", field, value);
			return;
		} 
		throw new UnmodifiablePropertyException(field, "Periodical");
	}
	
	/**
	 * The recurring period must be at least as long as the duration. Example: period 60 with
	 * duration 90 throws, while period 90 with duration 90 passes. The exception takes duration
	 * first, then period.
	 */
	private void validatePeriodAndDuration(long period, long duration)
		throws DurationSmallerThanRecurringIntervalException
	{
		if (period < duration) {
			throw new DurationSmallerThanRecurringIntervalException(duration, period);
		}
	}
	
	/**
	 * The field checks run before the casts, so period and duration are non-null, positive Numbers
	 * when they are unboxed for the comparison.
	 */
	private void validatePeriodicalSchedule(DataObject o)
		throws ValueNotSetException, ValueInvalidSetException, DurationSmallerThanRecurringIntervalException
	{
		String[] validatingFields = {"start_time_stamp", "end_by_time_stamp", "duration", "period"};
		for (int i=0; i<validatingFields.length; i++) {
			validatePeriodicalScheduleField(validatingFields[i], o.get(validatingFields[i], null));
		}
		validatePeriodAndDuration((Long)o.get("period", null), (Long)o.get("duration", null));
	}
	
	/**
	 * Daily field rule: common fields, then the shared duration, isEnforceDuration and end_time
	 * rules, then every_N_day as a Number of at least 1. Any other field name returns without an
	 * error; the other item types reject unknown fields as unmodifiable.
	 */
	private void validateDailyScheduleField(String field, Object value)
		throws ValueInvalidSetException, ValueNotSetException
	{
		if(validateCommonScheduleItemField("Daily", field, value))
		{
			return;
		}
		else if(validateIsForceOrEndTimeOrDuration(field, value, "Daily"))
		{
			return;
		}
		else if(field.equals("every_N_day"))
		{
			if(value == null)
			{
				throw new ValueNotSetException(field, "Daily");
			}
			else if(value instanceof Number &&
					((Number)value).intValue() >= 1)
			{
				return;
			}
			
			throw new ValueInvalidSetException(field, "Daily", value);
		}
		else
		{
			return;
		}
	}
	
	/**
	 * Validates each Daily field in order, stopping at the first failure, then applies the
	 * duration-or-end-time rule. A missing duration becomes -1, the marker validateIsForceDuration
	 * treats as unset. isEnforceDuration can be unboxed directly because its field check has
	 * already rejected null.
	 */
	private void validateDailySchedule(DataObject o)
		throws ValueNotSetException, ValueInvalidSetException
	{
		String[] validationFields = {"end_by_time_stamp", "duration", 
		"start_time_stamp", "isEnforceDuration", "end_time", "every_N_day"};
		for(int i = 0; i < validationFields.length; i++)
		{
			validateDailyScheduleField(validationFields[i],
			o.get(validationFields[i], null));
		}

		Date tmpDate = (Date)o.get("end_by_time_stamp", null);
		Long tmpLong = (Long)o.get("duration", null);
		long duration = tmpLong != null ? tmpLong.longValue() : -1;
		boolean isForceDuration = ((Boolean)o.get("isEnforceDuration", null)).booleanValue();
		tmpDate = (Date)o.get("end_time", null);
		Date endTime = tmpDate != null ? tmpDate : null;
		
		validateIsForceDuration(isForceDuration, duration, endTime, "Daily");
	}

	/**
	 * Weekly field rule: common fields, the shared duration and end-time rules, every_N_week as a
	 * Number of at least 1, and days_of_week through validateDaysOfWeek. Anything else is
	 * unmodifiable.
	 */
	private void validateWeeklyScheduleField(String field, Object value)
		throws ValueNotSetException, ValueInvalidSetException,
			DaysOfWeekNotSetException, InvalidDaysOfWeekException
	{
		if (validateCommonScheduleItemField("Weekly", field, value)) {
			return;
		} else if (validateIsForceOrEndTimeOrDuration(field, value, "Weekly")) {
			return;
		} else if (field.equals("every_N_week")) {
			if (value == null) {
				throw new ValueNotSetException(field, "Weekly");
			}
			if (!(value instanceof Number) || ((Number)value).intValue() < 1) {
				throw new ValueInvalidSetException(field, "Weekly", value);
			}
			return;
		} else if (field.equals("days_of_week")) {
			validateDaysOfWeek(value);
			return;
		}
		throw new UnmodifiablePropertyException(field, "Weekly");
	}

	/**
	 * The duration-or-end-time rule shared by the calendar-based types. With the enforce flag set,
	 * a duration is required, and callers pass -1 when none was stored; without the flag, an end
	 * time is required. Example: flag true and duration 3600 passes even with no end_time, while
	 * flag false with a null end_time throws for "end_time". Whether the duration is positive is
	 * checked by the field rules.
	 */
	private void validateIsForceDuration(boolean isForceDuration, long duration, 
			Date endTime, String type)
		throws ValueNotSetException
	{
		if (isForceDuration) {
			if (duration == -1) {
				throw new ValueNotSetException("duration", type);
			}
		} else {
			if (endTime == null) {
				throw new ValueNotSetException("end_time", type);
			}
		}
	}
	
	/**
	 * Same shape as validateDailySchedule, for Weekly items. days_of_week is not in this field
	 * list; getWeeklySchedule checks it through getDaysOfWeek when building the item.
	 */
	private void validateWeeklySchedule(DataObject o)
	throws ValueNotSetException, ValueInvalidSetException,
	DaysOfWeekNotSetException, InvalidDaysOfWeekException
	{
		String[] validatingField = {"duration", "every_N_week", 
		"end_by_time_stamp", "start_time_stamp", "isEnforceDuration", "end_time"};
		for (int i=0; i<validatingField.length; i++) {
			validateWeeklyScheduleField(validatingField[i], o.get(validatingField[i], null));
		}
		
		Long tmpLong = (Long)o.get("duration", null);
		long duration = tmpLong != null ? tmpLong.longValue() : -1;
		Date tmpDate = (Date)o.get("end_by_time_stamp", null);
		boolean isForceDuration = ((Boolean)o.get("isEnforceDuration", null)).booleanValue();
		tmpDate = (Date)o.get("end_time", null);
		Date endTime = tmpDate != null ? tmpDate : null;
		validateIsForceDuration(isForceDuration, duration, endTime, "Weekly");
	}

	/**
	 * YearlyByDate field rule. month accepts a Number, or a DataObject carrying a Number in
	 * "value", and must lie in 0 to 11 after intValue; day_of_month must be 1 to 31. Example: a
	 * DataObject holding 12 fails, and the unwrapped 12 is the reported value.
	 */
	private void validateYearlyByDateScheduleField(String field, Object value)
		throws ValueNotSetException, ValueInvalidSetException
	{
		if (validateCommonScheduleItemField("YearlyByDate", field, value)) {
			return;
		} else if (validateIsForceOrEndTimeOrDuration(field, value, "YearlyByDate")) {
			return;
		} else if (field.equals("month")) {
            if(value == null) {
                throw new ValueNotSetException(field, "YearlyByDate");
            }
            else if (! (value instanceof Number) && !(value instanceof DataObject)) {
				throw new ValueInvalidSetException(field, "YearlyByDate", value);
			}
			
            int month = 0;
            if(value instanceof Number)
                month = ((Number)value).intValue();
            else {
                final Object mObject = ((DataObject)value).get("value", null);
                if (mObject == null) {
                    throw new ValueNotSetException(field, "YearlyByDate");
                }
                if(mObject instanceof Number)
                    month = ((Number)mObject).intValue();
                else
                    throw new ValueInvalidSetException(field, "YearlyByDate", mObject);
            }
            if (month < 0 || month > 11) {
				throw new ValueInvalidSetException(field, "YearlyByDate", month);
			}
			return;
		} else if (field.equals("day_of_month")) {
			validateDayOfMonth(field, value, "YearlyByDate");
			return;
		}
		
		throw new UnmodifiablePropertyException(field, "YearlyByDate");
	}
	
	/**
	 * Applies a per-month cap on top of the 1 to 31 range check. Months 0, 2, 4, 6, 7, 9 and 11
	 * allow up to 31, month 1 allows up to 29, and every other value allows up to 30. Example:
	 * month 3 with day 31 takes the default branch and throws, while month 1 with day 29 passes.
	 * Lower bounds are not checked here.
	 */
	private void validateMonthAndDate(int month, int dayOfMonth, String type)
		throws ValueInvalidSetException
	{
		switch(month) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 7:
			case 9:
			case 11:
				if (dayOfMonth > 31) {
					throw new ValueInvalidSetException("day_of_month", type, dayOfMonth);
				}
				break;
			case 1:
				if (dayOfMonth > 29) {
					throw new ValueInvalidSetException("day_of_month", type, dayOfMonth);
				}
				break;
			default:
				if (dayOfMonth > 30) {
					throw new ValueInvalidSetException("day_of_month", type, dayOfMonth);
				}
		}
	}
	
	/**
	 * Runs every YearlyByDate field check, then the month and day combination, then the
	 * duration-or-end-time rule. Month is unwrapped from a DataObject's "value" when needed; the
	 * field check has already ensured a Number is there.
	 */
	private void validateYearlyByDateSchedule(DataObject o)
		throws ValueNotSetException, ValueInvalidSetException
	{
		String[] validatingField = {"start_time_stamp", "end_by_time_stamp", 
		"duration", "isEnforceDuration", "end_time", "month", "day_of_month"};
		for (int i=0; i<validatingField.length; i++) {
			validateYearlyByDateScheduleField(validatingField[i], o.get(validatingField[i], null));
		}
		
		Long tmpLong = (Long)o.get("duration", null);
		long duration = tmpLong != null ? tmpLong.longValue() : -1;
		Date tmpDate = (Date)o.get("end_by_time_stamp", null);
		Object tmpObj = o.get("month", null);
		int month = ((Number)(tmpObj instanceof DataObject ? ((DataObject)tmpObj).get("value", null) : tmpObj)).intValue();
		boolean isForceDuration = ((Boolean)o.get("isEnforceDuration", null)).booleanValue();
		tmpDate = (Date)o.get("end_time", null);
		Date endTime = tmpDate != null ? tmpDate : null;
		int dayOfMonth = ((Number)o.get("day_of_month", null)).intValue();
		validateMonthAndDate(month, dayOfMonth, "YearlyByDate");
		validateIsForceDuration(isForceDuration, duration, endTime, "YearlyByDate");
	}
	
	/**
	 * Allowed week values are -1 and 1 to 5; 0, values below -1 and values above 5 are rejected.
	 * Example: -1 and 5 pass, while 0 and 6 throw.
	 */
	private void validateWeekOfMonth(String field, Object value, String type)
		throws ValueNotSetException, ValueInvalidSetException
	{
		if (value == null) {
			throw new ValueNotSetException(field, type);
		}
		if (!(value instanceof Number)) {
			throw new ValueInvalidSetException(field, type, value);
		}
		int week = ((Number)value).intValue();
		if (week < -1 || week == 0 || week > 5) {
			throw new ValueInvalidSetException(field, type, value);
		}
		return;
	}
	
	/**
	 * YearlyByWeek field rule: common and duration fields, month in 0 to 11 in either of its two
	 * shapes, days_of_week via validateDaysOfWeek and week_of_month via validateWeekOfMonth. Any
	 * other field is unmodifiable.
	 */
	private void validateYearlyByWeekScheduleField(String field, Object value)
		throws ValueNotSetException, ValueInvalidSetException,
			InvalidDaysOfWeekException, DaysOfWeekNotSetException
	{
		if (validateCommonScheduleItemField("YearlyByWeek", field, value)) {
			return;
		} else if (validateIsForceOrEndTimeOrDuration(field, value, "YearlyByWeek")) {
			return;
		} else if (field.equals("month")) {
			if(value == null) {
                throw new ValueNotSetException(field, "YearlyByWeek");
            }
            else if (!(value instanceof Number) && !(value instanceof DataObject)) {
				throw new ValueInvalidSetException(field, "YearlyByWeek", value);
			}
			
            int month = 0;
            if(value instanceof Number)
                month = ((Number)value).intValue();
            else {
                final Object mObject = ((DataObject)value).get("value", null);
                if (mObject == null) {
                    throw new ValueNotSetException(field, "YearlyByWeek");
                }
                if(mObject instanceof Number)
                    month = ((Number)mObject).intValue();
                else
                    throw new ValueInvalidSetException(field, "YearlyByWeek", mObject);
            }
            
			if (month < 0 || month > 11) {
				throw new ValueInvalidSetException(field, "YearlyByWeek", month);
			}
			return;
		} else if (field.equals("days_of_week")) {
			validateDaysOfWeek(value);
			return;
		} else if (field.equals("week_of_month")) {
			validateWeekOfMonth(field, value, "YearlyByWeek");
			return;
		}
		throw new UnmodifiablePropertyException(field, "YearlyByWeek");
	}
	
	/**
	 * Checks every YearlyByWeek field in order, then the duration-or-end-time rule. No month and
	 * day combination check applies, since the day comes from week_of_month and days_of_week.
	 */
	private void validateYearlyByWeekSchedule(DataObject o)
		throws ValueNotSetException, ValueInvalidSetException,
			InvalidDaysOfWeekException, DaysOfWeekNotSetException
	{
		String[] validatingField = {"start_time_stamp", "end_by_time_stamp", 
		"duration", "isEnforceDuration", "end_time", "month", "days_of_week", "week_of_month"};
		for (int i=0; i<validatingField.length; i++) {
			validateYearlyByWeekScheduleField(validatingField[i], o.get(validatingField[i], null));
		}
		
		Long tmpLong = (Long)o.get("duration", null);
		long duration = tmpLong != null ? tmpLong.longValue() : -1;
		Date tmpDate = (Date)o.get("end_by_time_stamp", null);
		boolean isForceDuration = ((Boolean)o.get("isEnforceDuration", null)).booleanValue();
		tmpDate = (Date)o.get("end_time", null);
		Date endTime = tmpDate != null ? tmpDate : null;
		validateIsForceDuration(isForceDuration, duration, endTime, "week_of_month");
	}
	
	/**
	 * MonthlyByDate field rule: common and duration fields, every_N_month as a positive int, and
	 * day_of_month in 1 to 31. With no month field, 31 is the only upper limit on the day.
	 */
	private void validateMonthlyByDateScheduleField(String field, Object value)
		throws ValueNotSetException, ValueInvalidSetException
	{
		if (validateCommonScheduleItemField("MonthlyByDate", field, value)) {
			return;
		} else if (validateIsForceOrEndTimeOrDuration(field, value, "MonthlyByDate")) {
			return;
		} else if (field.equals("every_N_month")) {
			validateRequiredPositiveInt("MonthlyByDate", field, value);
			return;
		} else if (field.equals("day_of_month")) {
			validateDayOfMonth(field, value, "MonthlyByDate");
			return;
		}
		throw new UnmodifiablePropertyException(field, "MonthlyByDate");
	}
	
	/**
	 * Checks the listed MonthlyByDate fields in order, then the duration-or-end-time rule.
	 */
	private void validateMonthlyByDateSchedule(DataObject o)
		throws ValueNotSetException, ValueInvalidSetException
	{
		String[] validatingField = {"end_by_time_stamp", "start_time_stamp", 
		"duration", "isEnforceDuration", "end_time", "day_of_month"};
		for (int i=0; i<validatingField.length; i++) {
			validateMonthlyByDateScheduleField(validatingField[i], o.get(validatingField[i], null));
		}
		
		Date tmpDate = (Date)o.get("end_by_time_stamp", null);
		Long tmpLong = (Long)o.get("duration", null);
		long duration = tmpLong != null ? tmpLong.longValue() : -1;
		boolean isForceDuration = ((Boolean)o.get("isEnforceDuration", null)).booleanValue();
		tmpDate = (Date)o.get("end_time", null);
		Date endTime = tmpDate != null ? tmpDate : null;
		validateIsForceDuration(isForceDuration, duration, endTime, "day_of_month");
	}
	
	/**
	 * MonthlyByWeek field rule: common and duration fields, every_N_month as a positive int,
	 * days_of_week and week_of_month. Any other field is unmodifiable.
	 */
	private void validateMonthlyByWeekScheduleField(String field, Object value)
		throws ValueNotSetException, ValueInvalidSetException,
			DaysOfWeekNotSetException, InvalidDaysOfWeekException
	{
		if (validateCommonScheduleItemField("MonthlyByWeek", field, value)) {
			return;
		} else if (validateIsForceOrEndTimeOrDuration(field, value, "MonthlyByWeek")) {
			return;
		} else if (field.equals("every_N_month")) {
			validateRequiredPositiveInt("MonthlyByWeek", field, value);
			return;
		} else if (field.equals("days_of_week")) {
			validateDaysOfWeek(value);
			return;
		} else if (field.equals("week_of_month")) {
			validateWeekOfMonth(field, value, "MonthlyByWeek");
			return;
		}
		throw new UnmodifiablePropertyException(field, "MonthlyByWeek");
	}
	
	/**
	 * Handles the three fields shared by the calendar-based item types and returns true when it
	 * recognised one. duration is optional but, when present, must be a Number of at least 1.
	 * isEnforceDuration must be a non-null Boolean, and end_time may be null or a Date. Which of
	 * duration and end_time is actually needed is decided later by validateIsForceDuration.
	 */
	private boolean validateIsForceOrEndTimeOrDuration(String field, Object value, String type)
		throws ValueNotSetException, ValueInvalidSetException
	{
		if(field.equals("duration"))
		{
			if (value != null)
			{
				validateRequiredPositiveLong(type, field, value);
			}
			
			return true;
		}
		else if (field.equals("isEnforceDuration"))
		{
			if (value == null) {
				throw new ValueNotSetException(field, type);
			} else if (!(value instanceof Boolean)) {
				throw new ValueInvalidSetException(field, type, value);
			}
			return true;
		}
		else if (field.equals("end_time"))
		{
			if(value == null || value instanceof Date)
			{
				return true;
			}
			
			throw new ValueInvalidSetException(field, type, value);
		}
		
		return false;
	}
	
	/**
	 * Checks each MonthlyByWeek field, then the duration-or-end-time rule. Here a null enforce
	 * flag is read as false, in which case the rule demands an end_time.
	 */
	private void validateMonthlyByWeekSchedule(DataObject o)
		throws ValueNotSetException, ValueInvalidSetException,
		InvalidDaysOfWeekException, DaysOfWeekNotSetException
	{
		String[] validatingField = {"end_by_time_stamp", "start_time_stamp", 
		"every_N_month", "duration", "isEnforceDuration", "end_time", "days_of_week", "week_of_month"};
		for (int i=0; i<validatingField.length; i++) {
			validateMonthlyByWeekScheduleField(validatingField[i], o.get(validatingField[i], null));
		}
		
		Date tmpDate = (Date)o.get("end_by_time_stamp", null);
		Long tmpLong = (Long)o.get("duration", null);
		long duration = tmpLong != null ? tmpLong.longValue() : -1;
		Boolean tmpBoolean = ((Boolean)o.get("isEnforceDuration", null));
		boolean isForceDuration = tmpBoolean != null ? tmpBoolean.booleanValue() : false;
		tmpDate = (Date)o.get("end_time", null);
		Date endTime = tmpDate != null ? tmpDate : null;
		validateIsForceDuration(isForceDuration, duration, endTime, "MonthlyByWeek");
	}

	/**
	 * Builds a yearly item from week_of_month, days_of_week and month. Full item validation runs
	 * first, so every cast and unboxing below sees checked values. A missing end-by time becomes
	 * new Date(Long.MAX_VALUE), the latest representable Date, as the expiry. With the enforce
	 * flag the duration overload is used, otherwise the end_time overload, and the other value is
	 * not passed.
	 */
	private ScheduleInterface getYearlyScheduleByWeek(TemporaryEditableAdminDataObject tempScheduleItem,
			UnionScheduleInterface factory) throws InvalidValueException, ValueInvalidSetException,
			ValueNotSetException, InvalidDaysOfWeekException, DaysOfWeekNotSetException
	{
		try {
			validateYearlyByWeekSchedule(tempScheduleItem);
			Long tmpLong = (Long)tempScheduleItem.get("duration", null);
			long duration = tmpLong != null ? tmpLong.longValue() : -1;
			Date tmpDate = (Date)tempScheduleItem.get("end_by_time_stamp", null);
			Date expiry = tmpDate != null ? tmpDate : new Date(Long.MAX_VALUE);
			Object tmpObj = tempScheduleItem.get("month", null);
			int month = ((Number)(tmpObj instanceof DataObject ? ((DataObject)tmpObj).get("value", null) : tmpObj)).intValue();
			Date startTime = (Date)tempScheduleItem.get("start_time_stamp", null);
			boolean isForceDuration = ((Boolean)tempScheduleItem.get("isEnforceDuration", null)).booleanValue();
			tmpDate = (Date)tempScheduleItem.get("end_time", null);
			Date endTime = tmpDate != null ? tmpDate : null;
			int[] daysOfWeek = getDaysOfWeek((Collection)tempScheduleItem.get("days_of_week", null));
			int weekOfMonth = ((Number)tempScheduleItem.get("week_of_month", null)).intValue();
			// The -1 duration marker never reaches the factory: when the flag is set,
			// validateIsForceDuration has already rejected a missing duration.
			if(isForceDuration)
				return factory.createYearlyRecurrenceSchedule(
					startTime, duration, weekOfMonth, daysOfWeek, month, expiry);
			else
				return factory.createYearlyRecurrenceSchedule(
					startTime, endTime, weekOfMonth, daysOfWeek, month, expiry);
		} catch (ValueInvalidSetException e) {
			throw e;
		} catch (ValueNotSetException e) {
			throw e;
		} catch (DaysOfWeekNotSetException e) {
			throw e;
		} catch (InvalidDaysOfWeekException e) {
			throw e;
		} catch (Exception e) {
			// Validation exceptions keep their type. Anything else thrown while reading fields or
			// by the factory is logged at debug level and wrapped in InvalidValueException.
			CAT.debug("Exception trying to create yearly schedule by week", e);
			throw new InvalidValueException(e);
		}
	}
	
	/**
	 * Builds a yearly item from day_of_month and month, after validateYearlyByDateSchedule has
	 * also checked the day against that month's cap. Expiry, duration and the enforce-flag choice
	 * follow the same pattern as getYearlyScheduleByWeek.
	 */
	private ScheduleInterface getYearlyScheduleByDate(TemporaryEditableAdminDataObject tempScheduleItem,
			UnionScheduleInterface factory) throws InvalidValueException, 
			ValueNotSetException, ValueInvalidSetException
	{
		try {
			validateYearlyByDateSchedule(tempScheduleItem);
			Long tmpLong = (Long)tempScheduleItem.get("duration", null);
			long duration = tmpLong != null ? tmpLong.longValue() : -1;
			Date tmpDate = (Date)tempScheduleItem.get("end_by_time_stamp", null);
			Date expiry = tmpDate != null ? tmpDate : new Date(Long.MAX_VALUE);
			// After validation, month is read the two ways the field check accepts, as a bare
			// Number or as a DataObject holding "value".
			Object tmpObj = tempScheduleItem.get("month", null);
			int month = ((Number)(tmpObj instanceof DataObject ? ((DataObject)tmpObj).get("value", null) : tmpObj)).intValue();
			Date startTime = (Date)tempScheduleItem.get("start_time_stamp", null);
			boolean isForceDuration = ((Boolean)tempScheduleItem.get("isEnforceDuration", null)).booleanValue();
			tmpDate = (Date)tempScheduleItem.get("end_time", null);
			Date endTime = tmpDate != null ? tmpDate : null;
			int dayOfMonth = ((Number)tempScheduleItem.get("day_of_month", null)).intValue();
			if(isForceDuration)
				return factory.createYearlyRecurrenceSchedule(startTime, duration, dayOfMonth, month, expiry);
			else
				return factory.createYearlyRecurrenceSchedule(startTime, endTime, dayOfMonth, month, expiry);
		} catch (ValueInvalidSetException e) {
			throw e;
		} catch (ValueNotSetException e) {
			throw e;
		} catch (Exception e) {
			CAT.debug("Exception trying to create yearly schedule by date", e);
			throw new InvalidValueException(e);
		}
	}
	
	/**
	 * Builds a weekly item repeating every every_N_week weeks on the given days. getDaysOfWeek
	 * reads days_of_week as a collection of objects with a numeric "value", and its days-of-week
	 * exceptions pass through unchanged.
	 */
	private ScheduleInterface getWeeklySchedule(TemporaryEditableAdminDataObject tempScheduleItem,
			UnionScheduleInterface factory) throws InvalidValueException, ValueNotSetException,
			DaysOfWeekNotSetException, InvalidDaysOfWeekException
	{
		try {
			validateWeeklySchedule(tempScheduleItem);
			int[] daysOfWeek = getDaysOfWeek((Collection)tempScheduleItem.get("days_of_week", null));
			Long tmpLong = (Long)tempScheduleItem.get("duration", null);
			long duration = tmpLong != null ? tmpLong.longValue() : -1;
			int everyNweek = ((Number)tempScheduleItem.get("every_N_week", null)).intValue();
			Date tmpDate = (Date)tempScheduleItem.get("end_by_time_stamp", null);
			Date expiry = tmpDate != null ? tmpDate : new Date(Long.MAX_VALUE);
			Date startTime = (Date)tempScheduleItem.get("start_time_stamp", null);
			boolean isForceDuration = ((Boolean)tempScheduleItem.get("isEnforceDuration", null)).booleanValue();
			tmpDate = (Date)tempScheduleItem.get("end_time", null);
			Date endTime = tmpDate != null ? tmpDate : null;
			
			if(isForceDuration)
				return factory.createWeeklyRecurrenceSchedule(startTime, duration, daysOfWeek, everyNweek, expiry);
			else
				return factory.createWeeklyRecurrenceSchedule(startTime, endTime, daysOfWeek, everyNweek, expiry);
		} catch (ValueNotSetException e) {
			throw e;
		} catch (DaysOfWeekNotSetException e) {
			throw e;
		} catch (InvalidDaysOfWeekException e) {
			throw e;
		} catch (Exception e) {
			CAT.debug("Exception trying to create weekly schedule", e);
			throw new InvalidValueException(e);
		}
	}
	
	/**
	 * Builds a simple recurrence from start, duration and period. Validation has made both values
	 * positive and the period at least as long as the duration. Both are also required, so they
	 * are unboxed without a null check.
	 */
	private ScheduleInterface getPeriodicalSchedule(TemporaryEditableAdminDataObject tempScheduleItem,
			UnionScheduleInterface factory) throws InvalidValueException, 
			DurationSmallerThanRecurringIntervalException, ValueNotSetException,
			ValueInvalidSetException
	{
		try {
			validatePeriodicalSchedule(tempScheduleItem);
			Date tmpDate = (Date)tempScheduleItem.get("end_by_time_stamp", null);
			Date expiry = tmpDate != null ? tmpDate : new Date(Long.MAX_VALUE);
			Date startTime = (Date)tempScheduleItem.get("start_time_stamp", null);
			long duration = ((Long)tempScheduleItem.get("duration", null)).longValue();
			long recurringInterval = ((Long)tempScheduleItem.get("period", null)).longValue();
			return factory.createSimpleRecurrenceSchedule(startTime, duration, recurringInterval, expiry);
		} catch (DurationSmallerThanRecurringIntervalException e) {
			throw e;
		} catch (ValueNotSetException e) {
			throw e;
		} catch (ValueInvalidSetException e) {
			throw e;
		} catch (Exception e) {
			CAT.debug("Exception trying to create periodical schedule", e);
			throw new InvalidValueException(e);
		}
	}
	
	/**
	 * A Once item is a single span from the start time to the end-by time; validateOnceSchedule
	 * requires the end-by time, so the span is bounded by it.
	 */
	private ScheduleInterface getOnceSchedule(TemporaryEditableAdminDataObject tempScheduleItem,
			UnionScheduleInterface factory) throws InvalidValueException, ValueNotSetException
	{
		try {
			validateOnceSchedule(tempScheduleItem);
			Date tmpObj = (Date)tempScheduleItem.get("end_by_time_stamp", null);
			Date expiry = tmpObj != null ? tmpObj : new Date(Long.MAX_VALUE);
			Date startTime = (Date)tempScheduleItem.get("start_time_stamp", null);
			return factory.createTimePeriodSchedule(startTime, expiry);
		} catch (ValueNotSetException e) {
			throw e;
		} catch (Exception e) {
			CAT.debug("Exception trying to create once schedule", e);
			throw new InvalidValueException(e);
		}
	}
	
	/**
	 * Builds a monthly item by week position and weekdays, repeating every every_N_month months.
	 * The enforce flag chooses between the duration and end_time overloads.
	 */
	private ScheduleInterface getMonthlyScheduleByWeek(TemporaryEditableAdminDataObject tempScheduleItem,
			UnionScheduleInterface factory) throws InvalidValueException,
			ValueNotSetException, InvalidDaysOfWeekException, DaysOfWeekNotSetException, 
			ValueInvalidSetException
	{
		try {
			validateMonthlyByWeekSchedule(tempScheduleItem);
			Date tmpDate = (Date)tempScheduleItem.get("end_by_time_stamp", null);
			Date expiry = tmpDate != null ? tmpDate : new Date(Long.MAX_VALUE);
			Date startTime = (Date)tempScheduleItem.get("start_time_stamp", null);
			int everyNmonth = ((Number)tempScheduleItem.get("every_N_month", null)).intValue();
			Long tmpLong = (Long)tempScheduleItem.get("duration", null);
			long duration = tmpLong != null ? tmpLong.longValue() : -1;
			boolean isForceDuration = ((Boolean)tempScheduleItem.get("isEnforceDuration", null)).booleanValue();
			tmpDate = (Date)tempScheduleItem.get("end_time", null);
			Date endTime = tmpDate != null ? tmpDate : null;
			int[] daysOfWeek = getDaysOfWeek((Collection)tempScheduleItem.get("days_of_week", null));
			int weekOfMonth = ((Number)tempScheduleItem.get("week_of_month", null)).intValue();
			if(isForceDuration)
				return factory.createMonthlyRecurrenceSchedule(startTime, duration, weekOfMonth, daysOfWeek, everyNmonth, expiry);
			return factory.createMonthlyRecurrenceSchedule(startTime, endTime, weekOfMonth, daysOfWeek, everyNmonth, expiry);
		} catch (ValueNotSetException e) {
			throw e;
		} catch (ValueInvalidSetException e) {
			throw e;
		} catch (InvalidDaysOfWeekException e) {
			throw e;
		} catch (DaysOfWeekNotSetException e) {
			throw e;
		} catch (Exception e) {
			CAT.debug("Exception trying to create monthly schedule by week", e);
			throw new InvalidValueException(e);
		}
	}
	
	/**
	 * Builds a monthly item on a fixed day_of_month, repeating every every_N_month months. Expiry
	 * and the overload choice work as in the other calendar builders.
	 */
	private ScheduleInterface getMonthlyScheduleByDate(TemporaryEditableAdminDataObject tempScheduleItem,
			UnionScheduleInterface factory) throws InvalidValueException,
			ValueNotSetException, ValueInvalidSetException
	{
		try {
			validateMonthlyByDateSchedule(tempScheduleItem);
			Date tmpDate = (Date)tempScheduleItem.get("end_by_time_stamp", null);
			Date expiry = tmpDate != null ? tmpDate : new Date(Long.MAX_VALUE);
			Date startTime = (Date)tempScheduleItem.get("start_time_stamp", null);
			int everyNmonth = ((Number)tempScheduleItem.get("every_N_month", null)).intValue();
			Long tmpLong = (Long)tempScheduleItem.get("duration", null);
			long duration = tmpLong != null ? tmpLong.longValue() : -1;
			boolean isForceDuration = ((Boolean)tempScheduleItem.get("isEnforceDuration", null)).booleanValue();
			tmpDate = (Date)tempScheduleItem.get("end_time", null);
			Date endTime = tmpDate != null ? tmpDate : null;
			int dayOfMonth = ((Number)tempScheduleItem.get("day_of_month", null)).intValue();
			if(isForceDuration)
				return factory.createMonthlyRecurrenceSchedule(startTime, duration, dayOfMonth, everyNmonth, expiry);
			return factory.createMonthlyRecurrenceSchedule(startTime, endTime, dayOfMonth, everyNmonth, expiry);
		} catch (ValueNotSetException e) {
			throw e;
		} catch (ValueInvalidSetException e) {
			throw e;
		} catch (Exception e) {
			CAT.debug("Exception trying to create monthly schedule by date", e);
			throw new InvalidValueException(e);
		}
	}
	
	/**
	 * Builds a daily item repeating every every_N_day days. Expiry and the overload choice work as
	 * in the other calendar builders.
	 */
	private ScheduleInterface getDailySchedule(TemporaryEditableAdminDataObject tempScheduleItem,
			UnionScheduleInterface factory) throws InvalidValueException,
			ValueNotSetException, ValueInvalidSetException
	{
		try {
			validateDailySchedule(tempScheduleItem);
			Date tmpDate = (Date)tempScheduleItem.get("end_by_time_stamp", null);
			Date expiry = tmpDate != null ? tmpDate : new Date(Long.MAX_VALUE);
			Long tmpLong = (Long)tempScheduleItem.get("duration", null);
			long duration = tmpLong != null ? tmpLong.longValue() : -1;
			Date startTime = (Date)tempScheduleItem.get("start_time_stamp", null);
			boolean isForceDuration = ((Boolean)tempScheduleItem.get("isEnforceDuration", null)).booleanValue();
			tmpDate = (Date)tempScheduleItem.get("end_time", null);
			Date endTime = tmpDate != null ? tmpDate : null;
			int everyNday = ((Number)tempScheduleItem.get("every_N_day", null)).intValue();
			if(isForceDuration)
				return factory.createDailyRecurrenceSchedule(startTime, duration, everyNday, expiry);
			return factory.createDailyRecurrenceSchedule(startTime, endTime, everyNday, expiry);
		} catch (ValueNotSetException e) {
			throw e;
		} catch (ValueInvalidSetException e) {
			throw e;
		} catch (Exception e) {
			CAT.debug("Exception trying to create daily schedule", e);
			throw new InvalidValueException(e);
		}
	}

	/**
	 * Accepts days of week as either an int array or a Collection of data objects. Null or an
	 * empty array throws DaysOfWeekNotSetException, and any value outside 1 to 7 throws
	 * InvalidDaysOfWeekException. A Collection is checked by building the array through
	 * getDaysOfWeek and discarding it. A value of any other type passes without a check.
	 */
	private void validateDaysOfWeek(Object o)
		throws InvalidDaysOfWeekException, DaysOfWeekNotSetException
	{
		if (o == null) {
			throw new DaysOfWeekNotSetException();
		}
		if (o instanceof int[]) {
			int[] daysOfWeek = (int[])o;
			if (daysOfWeek.length == 0) {
				throw new DaysOfWeekNotSetException();
			}
			for (int i=0; i<daysOfWeek.length; i++) {
				if (daysOfWeek[i] < 1 || daysOfWeek[i] > 7) {
					throw new InvalidDaysOfWeekException(daysOfWeek[i]);
				}
			}
		} else if (o instanceof Collection) {
			getDaysOfWeek((Collection) o);
		}
	}
	
	/**
	 * Converts a collection of AdminDataObjectImpl entries into an int array of their numeric
	 * "value" properties, in iteration order and keeping duplicates. A null or empty collection
	 * throws DaysOfWeekNotSetException. Example: values 2, 4, 9 throw InvalidDaysOfWeekException
	 * for 9 after 2 and 4 were stored, and values 3, 3 give [3, 3].
	 */
	private int[] getDaysOfWeek(Collection tmpCollection)
		throws InvalidDaysOfWeekException, DaysOfWeekNotSetException
	{
		int[] daysOfWeek = null;
		if (tmpCollection != null) {
			daysOfWeek = new int[tmpCollection.size()];
			int i = 0;
			for (Object dofweek : tmpCollection) {
				// Entries of any other class fail this cast with ClassCastException, which the
				// item builders wrap in InvalidValueException.
				final AdminDataObjectImpl aObj = (AdminDataObjectImpl)dofweek;
				daysOfWeek[i] = ((Number) aObj.get("value", null)).intValue();
				if (daysOfWeek[i] < 1 || daysOfWeek[i] > 7) {
					throw new InvalidDaysOfWeekException(daysOfWeek[i]);
				}
				i++;
			}
		}
		if (daysOfWeek == null || daysOfWeek.length == 0) {
			throw new DaysOfWeekNotSetException();
		}
		return daysOfWeek;
	}
	
};
