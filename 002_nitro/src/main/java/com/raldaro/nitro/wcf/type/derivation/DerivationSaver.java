package com.raldaro.nitro.wcf.type.derivation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.admin.ui.data.common.ParameterFieldList;
import com.raldaro.nitro.admin.ui.data.derivation.impl.DerivationWrapper;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInterface;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.NoIdException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.derivation.IncompatibleUnitException;
import com.raldaro.nitro.wcf.interfaces.exception.derivation.InvalidTriggerTypeException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is an {@link AdminObjectSaver} capable of validating, saving
 * and deleting {@link DerivationInterface} objects.
 */
public class DerivationSaver extends AdminObjectSaver {

	private static final LogCategory CAT = LogCategory.getInstance(DerivationSaver.class);

	//Data field param constants
	private static final String METRIC_VALUE_TYPE = "Metric";	// Type for a derivation that operates on metrics
	
	//Enum constants
	private static final String TRIGGERTYPE_TIME_DRIVEN = "TIME_DRIVEN";
	private static final String TRIGGERTYPE_DATA_DRIVEN = "DATA_DRIVEN";
	private static final String TRIGGERTYPE_SCHEDULE_DRIVEN = "SCHEDULE_DRIVEN";
	
	private static final String TRIGGERTIMING_TRIGGER_ENTER = "TRIGGER_ENTER";
	private static final String TRIGGERTIMING_TRIGGER_EXIT = "TRIGGER_EXIT";
	private static final String TRIGGERTIMING_TRIGGER_BOTH = "TRIGGER_ENTER_EXIT";
	
	private static DerivationSaver myInstance = null;
	
	/**
	 * Private constructor so {@link #getInstance} must be used to instantiate this saver.
	 */
	private DerivationSaver() {
		super();
	}
	
	/**
	 * Provides a lazily instantiated singleton of this object.
	 * 
	 * @return The lazily instantiated singleton.
	 */
	public static AdminObjectSaver getInstance() {
		// The instance is created on the first call and reused by every later call.
		if(myInstance == null) {
			myInstance = new DerivationSaver();
		}
		
		return myInstance;
	}
	
	/**
	 * @see #deleteData(Set)
	 */
	public void deleteData(AdminDataObjectInterface deletingObject)
			throws SaveException, LicensingException, NoIdException, UnexpectedTypeException, NullPointerException {
		// The single-object delete goes through the set-based path, so both take the same access
		// checks.
		Set<AdminDataObjectInterface> mySet = new HashSet<AdminDataObjectInterface>(1);
		mySet.add(deletingObject);
		deleteData(mySet);
	}
	
	/**
	 * A helper method, returns the derivation ID from the given adminDataObject.
	 * @param deletingObject
	 * @return
	 * @throws UnexpectedTypeException
	 * @throws NoIdException
	 * @throws NullPointerException
	 * @throws LicensingException
	 * @throws SaveException
	 */
	private String extractDerivationId(AdminDataObjectInterface deletingObject) 
			throws UnexpectedTypeException, NoIdException, NullPointerException, LicensingException, SaveException {
		if(deletingObject==null) {
			throw new NullPointerException();
		} 
		
		Type derivationType = deletingObject.getType();
		if(!derivationType.getName().equals("Derivation")) {
			throw new UnexpectedTypeException("Derivation",derivationType.getName());
		}
		
		try {
			String derivationId = (String)deletingObject.get("realId",null);
			if(derivationId == null) {
				throw new NoIdException();
			}
			
			// Both flags must be true: index 0 is read access and index 1 is write access. Either
			// one missing refuses the operation.
			boolean[] rwc = getSecurityService().canReadWriteControl(derivationId);
			if(!rwc[0]||!rwc[1]) {
				throw new LicensingException();
			}
			
			return derivationId;
		} catch (LicensingException e) {
			throw e;
		} catch (NoIdException e) {
			throw e;
		} catch (Exception e) {
			throw new SaveException(e);			
		}
	}
	
	@Override
	public void deleteData(Set<AdminDataObjectInterface> deletingObjects)
			throws SaveException, LicensingException, NoIdException, UnexpectedTypeException, NullPointerException {

		try {
			// Create and delete both need execute access on this resource. It is checked before
			// any object is examined, so even an empty set is refused without it.
			if(!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1", "execute")) {
				throw new LicensingException();
			}
		
			Set<String> derivationIds = CollectionFactory.getSet();
			for(AdminDataObjectInterface deletingObject:deletingObjects) {
				// One object that fails extraction aborts the whole delete before the service is
				// called, so no derivation in the set is removed.
				String derivationId = extractDerivationId(deletingObject);
				// The ids go into a set, so the same derivation passed twice is deleted once.
				derivationIds.add(derivationId);
			}
			
			getDerivationService().deleteDerivations(derivationIds);
		} catch(SaveException se) {
			throw se;
		} catch (Exception e) {
			throw new SaveException(e);			
		}
	}
	
	/**
	 * This method aids in the creation of the necessary ServiceTypeEditor
	 * components for the edit panel.
	 * 
	 * @param parameterName
	 *            The name of the parameter for which a list will be retrieved.
	 * @param editedObject
	 *  			The object currently being edited.
	 * @return one of the following:<br>
	 *         <ul>
	 *         <li/>value_type - list of available value types <li/>unit - list
	 *         of unit
	 *         </ul>
	 *         types
	 */
	public static ParameterFieldList getParameterFieldList(String parameterName,TemporaryEditableAdminDataObject editedObject) {

		Object obj = (editedObject == null ? null : editedObject.getInstanceObject());
		DerivationInterface org = (obj == null ? null : (DerivationInterface)obj);
		// Editing means the instance already has an id. A new, unsaved instance is treated the
		// same as no instance.
		boolean isEditing = (org == null || org.getId() == null) ? false : true;
		
		// The parameter name is compared directly, so a null name throws a NullPointerException.
		// An unrecognised name returns null.
		if (parameterName.equals("value_type")) {
			// The value type of an existing derivation is offered no choices, so it cannot be
			// changed from the edit panel.
			if(isEditing) {
				return new ParameterFieldList("value_type", Collections.EMPTY_LIST, false, false, false, null);
			} else {
				return new ParameterFieldList("value_type", ServiceLocatorFactory.getLocator().getTopologyService().getConcreteDescendentTypes(), false, false, false, null);
			}
		} else if(parameterName.equals("unit")) {
			TreeSet<String> unitNameList = new TreeSet<String>();
			TreeSet<String> unitNameList1 = new TreeSet<String>();
			TreeSet<String> unitNameList2 = new TreeSet<String>();
			Unit originalUnit1 = null;
			Unit originalUnit2 = null;
			
			if(org!=null) {
				String originalValueType = org.getValueType();
				//If value type is not metric then return empty string and don't allow editing
				if(isEditing&&!originalValueType.equalsIgnoreCase(METRIC_VALUE_TYPE)) {
					return new ParameterFieldList("unit", unitNameList, true, true, false, null);
				}
				
				String orgUnitName = org.getUnitName();
				// A compound unit name is split at the first slash only: "x/y" gives "x" as the
				// first unit and "y" as the second. A name with no slash leaves the second unit
				// null.
				int slash = orgUnitName.indexOf("/");
				if(slash==-1) {
					originalUnit1 = Unit.getUnit(orgUnitName);
				} else {
					originalUnit1 = Unit.getUnit(orgUnitName.substring(0, slash));
					originalUnit2 = Unit.getUnit(orgUnitName.substring(slash+1));
				}
			}
			
			Field[] unitFields = Unit.class.getDeclaredFields(); // Units are read from the static Unit fields via reflection.
			for (Field f : unitFields) {
				Class fieldClass = f.getType();
				if (fieldClass != null && Unit.class.isAssignableFrom(fieldClass)) {
					try {
						// Only static fields can be read with a null target. Any field that cannot
						// be read this way is logged at debug level and skipped.
						Unit myUnit = (Unit)f.get(null);
						if (myUnit != null) {
							boolean shouldAdd = true;
							if(originalUnit1!=null&&!originalUnit1.canConvertTo(myUnit)) { // False if !=null and can't convert to this unit
								shouldAdd=false;
							}
							unitNameList1.add(myUnit.getSingularName());
							
							shouldAdd = false;
							if(originalUnit1==null) { // No original unit, so every unit is allowed
								shouldAdd = true;
							} else if(originalUnit2!=null&&originalUnit2.canConvertTo(myUnit)) {
								shouldAdd = true;
							}
							unitNameList2.add(myUnit.getSingularName());
						}
					} catch (Exception e) {
						CAT.debug("Exception trying to get unit",e);
					}
				}
			}
			
			// Single names are always offered. Every pairing of the two name sets is added as
			// "numerator/denominator", so with names {a, b} in both sets the list holds a, b, a/a,
			// a/b, b/a and b/b.
			unitNameList.addAll(unitNameList1);
			// This set is filled whenever any unit field was read, so compound names appear unless
			// no units were found.
			if(unitNameList2.size()>0) {
				for(String unit1:unitNameList1) {
					for(String unit2:unitNameList2) {
						unitNameList.add(unit1+"/"+unit2);
					}
				}
			}
			
			return new ParameterFieldList("unit", unitNameList, true, true, false, null);
		} else if (parameterName.equals("trigger_type")) {
			
			List<String> triggerTypeList = new ArrayList<String>(3);
			triggerTypeList.add(TRIGGERTYPE_DATA_DRIVEN);
			triggerTypeList.add(TRIGGERTYPE_SCHEDULE_DRIVEN);
			triggerTypeList.add(TRIGGERTYPE_TIME_DRIVEN);

			return new ParameterFieldList("trigger_type", triggerTypeList, false, false, false, null);
		} else if (parameterName.equals("trigger_timing")) {
			
			List<String> triggerTypeList = new ArrayList<String>(3);
			triggerTypeList.add(TRIGGERTIMING_TRIGGER_BOTH);
			triggerTypeList.add(TRIGGERTIMING_TRIGGER_ENTER);
			triggerTypeList.add(TRIGGERTIMING_TRIGGER_EXIT);

			return new ParameterFieldList("trigger_timing", triggerTypeList, false, false, false, null);
		} else {
			return null;
		}
	}
	
	/**
	 * Validate the value type for this derivation.
	 * 
	 * @param valueType The value type to validate.
	 * 
	 * @exception ValueInvalidSetException Thrown if the value type is not valid.
	 * @exception ValueNotSetException Thrown if no value type is set.
	 */
	private void validateValueType(String valueType)
			throws ValueInvalidSetException,
			ValueNotSetException {
		// No edited object is passed, so the list is always the full set of concrete descendant
		// types from the topology service.
		ParameterFieldList paramFieldList =
			DerivationSaver.getParameterFieldList(
					"value_type", null);
		ParameterFieldList.ValidationResult result =
			paramFieldList.validate(valueType);

		// Empty and null both count as "not set". A value outside the list counts as "invalid".
		if (result == ParameterFieldList.ValidationResult.INVALID_EMPTY ||
				result == ParameterFieldList.ValidationResult.INVALID_NULL) {
			throw new ValueNotSetException(
					"value_type",
					"Derivation");
		} else if (result == ParameterFieldList.ValidationResult.NOT_IN_LIST) {
			throw new ValueInvalidSetException(
					"value_type",
					"Derivation", valueType);
		}
	}
	
	/**
	 * Validate the name for this derivation.
	 * 
	 * @param name the name to validate.
	 * 
	 * @exception ValueNotSetException Thrown if no name is set.
	 */
	public static void validateDerivationName(String name) throws ValueNotSetException {
		// A name made only of whitespace counts as not set.
		if(name==null||name.trim().equals("")) {
			throw new ValueNotSetException(
					"name",
					"Derivation");
		}
	}
	
	/**
	 * {@inheritDoc}Checks for non-null and non-empty name and valid ValueType and CalculationList.
	 */
	@Override
	public boolean validateData(TemporaryEditableAdminDataObject editedObject) 
			throws UnexpectedTypeException, LicensingException, 
			ValueNotSetException, ValueInvalidSetException, InvalidValueException {
		Type derivationType = editedObject.getType();
		if (!derivationType.getName().equals("Derivation")) {
			throw new UnexpectedTypeException("Derivation", derivationType.getName());
		}

		String derivationId = editedObject.getRealId();
		String valueType = null;

		Object o = editedObject.getInstanceObject();
		DerivationInterface instanceObject = (o == null ? null : (DerivationInterface) o);

		valueType = (String) editedObject.get("value_type", null);
		
		// A new derivation needs create access and a value type from the allowed list. An existing
		// one needs read and write access, and its value type must equal the stored one exactly.
		if(derivationId==null) {
			
			// Check if has licensing to create a derivation
			if(!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1", "execute")) {
				throw new LicensingException();
			}
			// Check for valid value type
			validateValueType(valueType);
		} else {
			// Check licensing here
			boolean[] rwc = getSecurityService().canReadWriteControl(derivationId);
			if(!rwc[0]||!rwc[1]) { // Has read and write
				throw new LicensingException();
			}
			if(!valueType.equals(instanceObject.getValueType())) { // Check that value type will not change
				throw new ValueInvalidSetException("value_type", "Derivation", valueType);
			}
		}
		
		String name = (String) editedObject.get("name", null);
		validateDerivationName(name);

		// Units are checked only against an existing instance with a metric value type. The metric
		// comparison ignores case.
		if(instanceObject!=null&&valueType.equalsIgnoreCase(METRIC_VALUE_TYPE)) {
			String unit = (String) editedObject.get("unit", null);
			String originalUnit = instanceObject.getUnitName();
			checkUnitCompatibility(unit,originalUnit);
		}
		
		// Validate calculation list
			List<TemporaryEditableAdminDataObject> calculationList = 
				(List<TemporaryEditableAdminDataObject>) editedObject.get(
						"derived_metric_calculation",
						null);

			// At least one calculation is required. A null or empty list is rejected as not set.
			if ((calculationList == null) || (calculationList.size() == 0)) {
				throw new ValueNotSetException("derived_metric_calculation", "Derivation");
			}

			for (TemporaryEditableAdminDataObject dObj : calculationList) {
				checkCalculationValidity(dObj);
			}
		return true;
	}

	/**
	 * {@inheritDoc} Creates and saves the Derivation
	 */
	@Override
	public DataObject saveData(TemporaryEditableAdminDataObject editedObject) 
			throws InvalidValueException, SaveException, UnexpectedTypeException, 
			LicensingException, ValueInvalidSetException, InvalidTriggerTypeException, 
			ValueNotSetException, IncompatibleUnitException {
		DerivationInterface instanceObject = null;
		
		// Validation runs before the try block, so its exceptions reach the caller with their own
		// types instead of being wrapped in a SaveException.
		validateData(editedObject); // Should Throw if not valid
		Type derivationType = editedObject.getType();
		
		try {
			// 1st, check data to see if we are editing or creating
			String derivationId = editedObject.getRealId(); 
			// The value type is set only when creating. An existing derivation keeps the value
			// type it was loaded with.
			if(derivationId==null) {
				instanceObject = getDerivationService().createDerivationDefinition();
				String valueType = (String) editedObject.get("value_type", null);
				instanceObject.setValueType(valueType);
			} else {
				instanceObject = getDerivationService().editDerivation(derivationId);
			}
			
			String name = (String) editedObject.get("name", null);
			
			if(instanceObject.getValueType().equalsIgnoreCase(METRIC_VALUE_TYPE)) {
				String unit = (String) editedObject.get("unit", null);
				instanceObject.getUnitName();
				instanceObject.setUnitName(unit);
			}
			
			List<TemporaryEditableAdminDataObject> calculationList = 
				(List<TemporaryEditableAdminDataObject>) editedObject.get(
						"derived_metric_calculation",
						null);

			List<DerivationCalculationInterface> calList = new ArrayList<DerivationCalculationInterface>();
			// A null entry in the list becomes a null entry in the saved calculation list, because
			// validation skips nulls and the helper returns null for them.
			for (TemporaryEditableAdminDataObject dObj : calculationList) {
				calList.add(setAndGetCalculation(dObj));
			}
			
			instanceObject.setCalculationList(calList);
			instanceObject.setPropertyName(name);
			instanceObject.setComments((String) editedObject.get("comments", null));
			
			// 3rd, save everything
			instanceObject = getDerivationService().saveDerivation(instanceObject);
		} catch (Exception e) {
			// Any failure while building or saving the derivation is reported as a SaveException.
			throw new SaveException(e);
		} 
		
		// The returned data object wraps the instance the service handed back from the save, not
		// the one built above.
		return getDataSource().createDataObject(instanceObject, derivationType);
	}

	/**
	 * Creates a new {@link DerivationCalculationInterface} and sets all of its
	 * properties from the given calculation data.
	 * 
	 * @param calculation
	 *            The {@link TemporaryEditableAdminDataObject} used to set the
	 *            values. May be null.
	 * @return The new {@link DerivationCalculationInterface}, or <tt>null</tt>
	 *         if the given calculation is null.
	 * @throws ClassCastException
	 *             Thrown if any of the data in the
	 *             {@link TemporaryEditableAdminDataObject} are of incorrect
	 *             type.
	 */
	@SuppressWarnings("unchecked")
	private DerivationCalculationInterface setAndGetCalculation( TemporaryEditableAdminDataObject calculation)
			throws ClassCastException {

		if(calculation == null) {
			return null;
		}
		
		DerivationCalculationInterface instanceObject = getDerivationService().createDerivationCalculation();

		String domainQuery = (String) calculation.get("derived_metric_scope",null);
		String expression = (String) calculation.get("expression",null);

		String triggerType = (String) calculation.get("trigger_type",null);
		// Anything that is not data-driven reads the trigger-without-data flag. A trigger type
		// that is neither schedule- nor time-driven sets no trigger at all; validation rejects
		// such types first.
		if (!triggerType.equals(TRIGGERTYPE_DATA_DRIVEN)) {
			Boolean isTriggerWithoutData = (Boolean) calculation.get("is_trigger_without_data", null);
			if (triggerType.equals(TRIGGERTYPE_SCHEDULE_DRIVEN)) {
				String scheduleId = (String) calculation.get("triggering_schedule_id", null);
				String triggerTimingString = (String) calculation.get("trigger_timing", null);
				
				// An unrecognised timing string leaves this null. Validation rejects such strings
				// before saving.
				ScheduleTrigger.TriggerTiming triggerTiming = null;
				if(triggerTimingString.equals(TRIGGERTIMING_TRIGGER_ENTER)) {
					triggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER;
				} else if(triggerTimingString.equals(TRIGGERTIMING_TRIGGER_EXIT)) {
					triggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_EXIT;
				} else if(triggerTimingString.equals(TRIGGERTIMING_TRIGGER_BOTH)) {
					triggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER_EXIT;
				}
				
				instanceObject.setScheduleDriven(scheduleId, triggerTiming,isTriggerWithoutData);
			} else if (triggerType.equals(TRIGGERTYPE_TIME_DRIVEN)) {
				// Validation has already required this to be present and greater than zero.
				Long firingInterval = (Long) calculation.get("firing_interval", null);
				
				instanceObject.setTimeDriven(firingInterval,isTriggerWithoutData);
			}
		} else {
			instanceObject.setDataDriven();
		}

		// The scope and expression are set after the trigger, and both are set whatever the
		// trigger type.
		instanceObject.setDomainQuery(domainQuery);
		instanceObject.setExpressionText(expression);
		instanceObject.setDescription((String) calculation.get("description",null));
		
		return instanceObject;
	}

	/**
	 * Checks a single {@link DerivationCalculationInterface} for validity.
	 *
	 * @param calculation The calculation to check.
	 *
	 * @throws InvalidValueException Thrown if the calculation is invalid.
	 * @throws UnexpectedTypeException Thrown if incorrect type.
	 * @throws InvalidTriggerTypeException Thrown if trigger type is invalid.
	 * @throws ValueNotSetException Thrown if a parameter is not appropriately set.
	 * @throws ValueInvalidSetException Thrown if a parameter is not appropriately set.
	 */
	private static void checkCalculationValidity(TemporaryEditableAdminDataObject calculation) 
			throws InvalidValueException, UnexpectedTypeException, InvalidTriggerTypeException, ValueNotSetException {
		ServiceLocator mFactory		  = ServiceLocatorFactory.getLocator();
		
		// A null calculation is accepted without error. The saver then stores it as a null entry.
		if (calculation == null) { return; }
		
		Type calculationType = calculation.getType();
		if (!calculationType.getName().equals("DerivationCalculation")) {
			throw new UnexpectedTypeException("DerivationCalculation",calculationType.getName());
		}

		String domainQuery = (String) calculation.get("derived_metric_scope",null);
		if(domainQuery == null) {
			throw new ValueNotSetException("derived_metric_scope","DerivationCalculation");
		}
		try {
			// The result is discarded. The call serves only to reject a scope that is not a valid
			// topology query.
			mFactory.getRuleService().getTypeByTopologyQuery(domainQuery);
		} catch (RuleValidationException e) {
			throw new ValueInvalidSetException("derived_metric_scope","DerivationCalculation",domainQuery,e);
		}
		
		String expression = (String) calculation.get("expression",null);
		if(expression==null) {
			throw new ValueNotSetException("expression","DerivationCalculation");
		}
		try {
			// The expression is validated against the scope, which is why the scope is checked
			// first.
			mFactory.getRuleService().validateExpression(expression,domainQuery);
		} catch (Exception e) {
			throw new ValueInvalidSetException("expression","DerivationCalculation",expression,e);
		}

		// Trigger type
		String triggerType = (String) calculation.get("trigger_type",null);
		if(triggerType==null) {
			throw new ValueNotSetException("trigger_type","DerivationCalculation");
		}
		// Data-driven needs no further fields. Only schedule- and time-driven triggers have extra
		// requirements.
		if (!triggerType.equals(TRIGGERTYPE_DATA_DRIVEN)) {
			
			if (triggerType.equals(TRIGGERTYPE_SCHEDULE_DRIVEN)) {
				String scheduleId = (String) calculation.get("triggering_schedule_id", null);
				if(scheduleId == null) {
					throw new ValueNotSetException("triggering_schedule_id","DerivationCalculation");
				}
				// The schedule id must name an existing schedule, not just be present.
				if (mFactory.getScheduleService().getSchedule(scheduleId) == null) {
					throw new ValueInvalidSetException("triggering_schedule_id","DerivationCalculation",scheduleId);
				}
				String triggerTimingString = (String) calculation.get("trigger_timing", null);
				if(triggerTimingString==null) {
					throw new ValueNotSetException("trigger_timing","DerivationCalculation");
				}
				ScheduleTrigger.TriggerTiming triggerTiming = null;
				if(triggerTimingString.equals(TRIGGERTIMING_TRIGGER_ENTER)) {
					triggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER;
				} else if(triggerTimingString.equals(TRIGGERTIMING_TRIGGER_EXIT)) {
					triggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_EXIT;
				} else if(triggerTimingString.equals(TRIGGERTIMING_TRIGGER_BOTH)) {
					triggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER_EXIT;
				} else {
					throw new ValueInvalidSetException("trigger_timing","DerivationCalculation", triggerTimingString);
				}
			} else if (triggerType.equals(TRIGGERTYPE_TIME_DRIVEN)) {
				Long firingInterval = (Long) calculation.get("firing_interval", null);
				if(firingInterval==null) {
					throw new ValueNotSetException("firing_interval","DerivationCalculation");
				}
				// Zero and negative intervals are rejected. For example, 0 fails and 1 passes.
				if(firingInterval<=0) {
					throw new ValueInvalidSetException("firing_interval","DerivationCalculation", firingInterval);
				}
			} else {
				// Any trigger type other than the three listed is refused here.
				throw new InvalidTriggerTypeException(triggerType);
			}
		}
	}
	
	/**
	 * Checks to see if the new unit name is compatible with the original object name that it is being transformed. 
	 * @param newUnit the unit name that is being transformed to. 
	 * @param originalUnit the original unit name that the original derivation value list uses. 
	 * @throws InvalidValueException 
	 */
	private static void checkUnitCompatibility(String newUnit, String originalUnit) 
			throws InvalidValueException, ValueNotSetException, IncompatibleUnitException {
		// A blank unit, such as "  ", is treated as not set.
		if(newUnit==null||newUnit.trim().equals("")) {
			throw new ValueNotSetException("unit","Derivation");
		} else {
			String unit1=null;
			String unit2=null;
			// The split is at the first slash, so "a/b/c" gives "a" as the first unit and "b/c" as
			// the second.
			int unitSplitIndex = newUnit.indexOf("/");
			if(unitSplitIndex!=-1) {
				unit1 = newUnit.substring(0, unitSplitIndex);
				unit2 = newUnit.substring(unitSplitIndex+1);
			} else {
				unit1 = newUnit;
			}
			// Check that units can be transformed into original units
			if(originalUnit!=null&&!originalUnit.trim().equals("")) {
				Unit originalUnit1=null;
				Unit originalUnit2=null;
				int originalUnitIndex = originalUnit.indexOf("/");
				if(originalUnitIndex!=-1) {
					originalUnit1 = Unit.getUnit(originalUnit.substring(0, originalUnitIndex));
					originalUnit2 = Unit.getUnit(originalUnit.substring(originalUnitIndex+1));
				} else {
					originalUnit1 = Unit.getUnit(originalUnit);
				}
				
				TreeSet<String> unitNames = new TreeSet<String>();
				// The first part must be one of the names the helper lists for the original first
				// unit.
				unitNames = DerivationWrapper.createUnitNameListHelper(unitNames, originalUnit1);
				if(!unitNames.contains(unit1)) {
					throw new IncompatibleUnitException(unit1,originalUnit);
				} else {
					// The shape must match the original: a simple unit may only become a simple
					// unit, and a compound unit may only become a compound unit.
					if(originalUnit2==null&&unit2!=null) {
						throw new IncompatibleUnitException(unit1+"/"+unit2, originalUnit);
					} else if(originalUnit2!=null&&unit2==null) {
						throw new IncompatibleUnitException(unit1, originalUnit);
					} else if(unit2!=null) {
						// The same set is cleared and refilled, so the second part is checked only
						// against names for the original second unit.
						unitNames.clear();
						unitNames = DerivationWrapper.createUnitNameListHelper(unitNames, originalUnit2);
						if(!unitNames.contains(unit2)) {
							throw new IncompatibleUnitException(unit1+"/"+unit2, originalUnit);
						}
					}
				}
			} else { // Check that units are valid
				// With no original unit, each part only needs to be a name from the helper's full
				// list.
				TreeSet<String> unitNames = new TreeSet<String>();
				unitNames = DerivationWrapper.createUnitNameListHelper(unitNames, null);
				if(!unitNames.contains(unit1)) {
					throw new ValueInvalidSetException("unit","Derivation",unit1);
				}
				if(unit2!=null&&!unitNames.contains(unit2)) {
					throw new ValueInvalidSetException("unit","Derivation",unit2);
				}
			}
		}
	}
}
