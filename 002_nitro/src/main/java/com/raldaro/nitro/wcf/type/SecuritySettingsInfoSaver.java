/*
 * Validates and saves the security-policy settings of the "SecuritySettingsInfo" admin type, and
 * refuses every delete. Each of the eleven supported integer properties maps, through
 * getFieldValidator, to a static ParameterFieldRange holding its lower and upper bound. saveData
 * checks the type name, validates all eleven values, and then writes only the changed properties
 * to the security service under their policy keys. validateData takes the same validation path but
 * returns false for a foreign type instead of throwing.
 */
package com.raldaro.nitro.wcf.type;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.ParameterFieldRange;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.UnmodifiablePropertyException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.adminhome.AdminHomeDataNotDeletableException;
import com.raldaro.nitro.wcf.interfaces.exception.adminhome.SecuritySettingOutOfBoundException;
import com.raldaro.nitro.wcf.interfaces.util.FieldRange;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Set;

public class SecuritySettingsInfoSaver extends AdminObjectSaver {
	private static final LogCategory CAT = LogCategory.getInstance(SecuritySettingsInfoSaver.class);

	/**
	 * The shared instance, created lazily by getInstance.
	 */
	private static SecuritySettingsInfoSaver sInstance;
	
	/**
	 * Most day and count limits are capped at Short.MAX_VALUE, 32767.
	 */
	private static ParameterFieldRange<? extends Number> usrPwdExpAfter = new ParameterFieldRange<Integer>(
            "user_pwd_exp_in_days", 0, (int) Short.MAX_VALUE, true, true);
    private static ParameterFieldRange<? extends Number> admnPwdExpAfter = new ParameterFieldRange<Integer>(
            "admin_pwd_exp_in_days", 0, (int) Short.MAX_VALUE, true, true);
    private static ParameterFieldRange<? extends Number> maxBadLogons = new ParameterFieldRange<Integer>(
            "max_bad_logins", 0, (int) Short.MAX_VALUE, true, true);
    /**
     * Lockout duration is the only range allowed up to Integer.MAX_VALUE.
     */
    private static ParameterFieldRange<? extends Number> lockoutDuration = new ParameterFieldRange<Integer>(
            "lockout_duration_in_seconds", 0, Integer.MAX_VALUE, true, true);
    private static ParameterFieldRange<? extends Number> pwdHistSize = new ParameterFieldRange<Integer>(
            "pwd_hist_size", 0, (int) Short.MAX_VALUE, true, true);
    private static ParameterFieldRange<? extends Number> expRemindBefore = new ParameterFieldRange<Integer>(
            "remind_pwd_exp_days_before", 0, (int) Short.MAX_VALUE, true, true);
    /**
     * User complexity accepts 1 to 3, while admin complexity below starts at 2.
     */
    private static ParameterFieldRange<? extends Number> usrPwdCmpxLevel = new ParameterFieldRange<Integer>(
            "user_pwd_comp_level", 1, 3, true, true);
    private static ParameterFieldRange<? extends Number> admnPwdCmpxLevel = new ParameterFieldRange<Integer>(
            "admin_pwd_comp_level", 2, 3, true, true);
    /**
     * 7 * 24 * 60 = 10080 minutes, so the cache timeout ranges from 15 minutes to one week.
     */
    private static ParameterFieldRange<? extends Number> usrCacheTimeout = new ParameterFieldRange<Integer>(
            "cache_timeout_minutes", 15, 7 * 24 * 60, true, true);
    private static ParameterFieldRange<? extends Number> nameMaxLength = new ParameterFieldRange<Integer>(
            "name_max_length", 15, 255, true, true);
    /**
     * The upper bound is read from the security service while the class initialises, so an
     * exception from that call makes class initialisation fail.
     */
    private static ParameterFieldRange<? extends Number> usrMinPwdLength = new ParameterFieldRange<Integer>(
            "pwd_min_length", 7, ServiceLocatorFactory
                    .getLocator().getSecurityService().getMaxPasswordLength(),
            true, true);
    
	private SecuritySettingsInfoSaver(){}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static SecuritySettingsInfoSaver getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SecuritySettingsInfoSaver();
		}
		
		return sInstance;
	}

	@Override
	public void deleteData(Set<AdminDataObjectInterface> deletingObjects)
			throws SaveException
	{
		// Security settings can only be edited, so every delete request fails.
		throw new AdminHomeDataNotDeletableException();
	}
	
	@Override
	public DataObject saveData(TemporaryEditableAdminDataObject editedObject)
			throws SaveException, UnexpectedTypeException, SecuritySettingOutOfBoundException 
	{
		Type securitySettingsType = editedObject.getType();
		
		// This type check sits outside the try block, so UnexpectedTypeException reaches the
		// caller unwrapped.
		if (!securitySettingsType.getName().equals("SecuritySettingsInfo"))
		{
			throw new UnexpectedTypeException("SecuritySettingsInfo", securitySettingsType.getName());
		}

		try
		{
			// All eleven fields are checked, not only the changed ones, so an out-of-range value
			// in an unchanged field still blocks the save. A failing field surfaces as an
			// exception, which the catch block wraps in a SaveException.
			validate(editedObject);
			
			// Only properties in the changed set are written; each value is sent as text, so an
			// Integer 90 becomes "90".
			Set<String> editedProps = editedObject.getChangedProps();
			
			if (editedProps.contains("user_pwd_exp_in_days"))
			{
				getSecurityService().setSecPolicyValue(
						"usrPwdExpireAfter",
						String.valueOf(editedObject.get("user_pwd_exp_in_days", null)));
			}
			if (editedProps.contains("admin_pwd_exp_in_days"))
			{
				getSecurityService().setSecPolicyValue(
						"admPwdExpireAfter",
						String.valueOf(editedObject.get("admin_pwd_exp_in_days", null)));
			}
			if (editedProps.contains("max_bad_logins"))
			{
				getSecurityService().setSecPolicyValue(
						"maxBadLogons",
						String.valueOf(editedObject.get("max_bad_logins", null)));
			}
			if (editedProps.contains("lockout_duration_in_seconds"))
			{
				getSecurityService().setSecPolicyValue(
						"lockoutDuration",
						String.valueOf(editedObject.get("lockout_duration_in_seconds", null)));
			}
			if (editedProps.contains("pwd_min_length"))
			{
				getSecurityService().setSecPolicyValue(
						"pwdMinLen",
						String.valueOf(editedObject.get("pwd_min_length", null)));
			}
			if (editedProps.contains("pwd_hist_size"))
			{
				getSecurityService().setSecPolicyValue(
						"pwdHistSize",
						String.valueOf(editedObject.get("pwd_hist_size", null)));
			}
			if (editedProps.contains("name_max_length"))
			{
				getSecurityService().setSecPolicyValue(
						"maxUsernameLength",
						String.valueOf(editedObject.get("name_max_length", null)));
			}
			if (editedProps.contains("remind_pwd_exp_days_before"))
			{
				getSecurityService().setSecPolicyValue(
						"expRemindBefore",
						String.valueOf(editedObject.get("remind_pwd_exp_days_before", null)));
			}
			if (editedProps.contains("user_pwd_comp_level"))
			{
				getSecurityService().setSecPolicyValue(
						"usrPwdComplexLevel",
						String.valueOf(editedObject.get("user_pwd_comp_level", null)));
			}
			if (editedProps.contains("admin_pwd_comp_level"))
			{
				getSecurityService().setSecPolicyValue(
						"admPwdComplexLevel",
						String.valueOf(editedObject.get("admin_pwd_comp_level", null)));
			}
			if (editedProps.contains("cache_timeout_minutes"))
			{
				getSecurityService().setSecPolicyValue(
						"userCacheTimeout",
						String.valueOf(editedObject.get("cache_timeout_minutes", null)));
			}
			
			// Returns a new data object of the settings type from the data source, not the edited
			// object.
			return getDataSource().createDataObject(null, securitySettingsType);
		}
		catch (Exception e)
		{
			// Every failure, including validation exceptions, is wrapped in a SaveException.
			throw new SaveException(e);
		}
	}
	
	@Override
	public boolean validateData(TemporaryEditableAdminDataObject validatingObject) 
		throws SecuritySettingOutOfBoundException, ValueInvalidSetException, UnexpectedTypeException, ValueNotSetException
	{
		// first check the data object type
		if (!validatingObject.getType().getName().equals("SecuritySettingsInfo"))
		{
			// but for cross validation reasons we just return false
			return false;
		}
		
 		// Here a wrong type returns false, while saveData throws; a wrong value still throws from
 		// validate.
 		return validate(validatingObject);

	}
	
	/**
	 * Checks the fields in a fixed order, with pwd_min_length last. Because the per-field check
	 * throws on bad input, the first invalid field decides which exception escapes.
	 */
	private boolean validate(TemporaryEditableAdminDataObject editedObject)
	throws SecuritySettingOutOfBoundException, ValueInvalidSetException, ValueNotSetException, UnexpectedTypeException
	{
		// The && chain stops at the first false; since every field name here is non-blank, each
		// call either returns true or throws.
		boolean returnVal = true;
		
		// check all the settings
		returnVal = returnVal && validateIntField(editedObject, "user_pwd_exp_in_days");
		returnVal = returnVal && validateIntField(editedObject, "admin_pwd_exp_in_days");
		returnVal = returnVal && validateIntField(editedObject, "max_bad_logins");
		returnVal = returnVal && validateIntField(editedObject, "lockout_duration_in_seconds");
		returnVal = returnVal && validateIntField(editedObject, "pwd_hist_size");
		returnVal = returnVal && validateIntField(editedObject, "name_max_length");
		returnVal = returnVal && validateIntField(editedObject, "remind_pwd_exp_days_before");
		returnVal = returnVal && validateIntField(editedObject, "user_pwd_comp_level");
		returnVal = returnVal && validateIntField(editedObject, "admin_pwd_comp_level");
		returnVal = returnVal && validateIntField(editedObject, "cache_timeout_minutes");
		returnVal = returnVal && validateIntField(editedObject, "pwd_min_length");

		return returnVal;
	}

	/**
	 * Checks run in this order: blank name, type name, null value, non-number value, unknown
	 * property, then range. A null typeName skips the type check, which is how validateIntField
	 * calls it.
	 */
	@Override
	public boolean validate(String typeName, String propertyName, Object value)
		throws SecuritySettingOutOfBoundException, UnexpectedTypeException, ValueNotSetException, ValueInvalidSetException
	{
		// A blank property name is the only case that returns false instead of throwing.
		if (propertyName == null || propertyName.trim().equals("")) return false;
		
		if (typeName != null)
		{
			if (!typeName.equals("SecuritySettingsInfo"))
			{
				throw new UnexpectedTypeException("SecuritySettingsInfo", typeName);
			}
		}
		
		// a value is required
		if (value == null)
		{
			throw new ValueNotSetException(propertyName, "SecuritySettingsInfo");
		}
		
		// validate that the type of the value is correct
		if (!(value instanceof Number))
		{
			throw new ValueInvalidSetException(propertyName, "SecuritySettingsInfo", value);
		}
		
		// A null validator means the property is not one of the eleven settings.
		ParameterFieldRange fValidator = getFieldValidator(propertyName);
		
		// check if there is such a field

		if (fValidator == null)
		{
			throw new UnmodifiablePropertyException(propertyName, "SecuritySettingsInfo");
		}
		
		// Any Number subclass is accepted; the range object does the comparison.
		Number val = (Number) value;
		
		// transform the data and check value
		FieldRange.ValidationResult result = fValidator.validate(val);
		// inspect validation result
		if (result == FieldRange.ValidationResult.LOWER)
		{
			// The boolean flag tells the exception which bound was crossed: false for below the
			// minimum, true for above the maximum. For example, max_bad_logins = 40000 is HIGHER
			// and gives (true, "max_bad_logins", 40000); intValue truncates a fractional value in
			// the message.
			throw new SecuritySettingOutOfBoundException(false, propertyName, val.intValue());
		}
		else if (result == FieldRange.ValidationResult.HIGHER)
		{
			throw new SecuritySettingOutOfBoundException(true, propertyName, val.intValue());
		}
		
		return true;
	}

	@Override
	/**
	 * this method always return true for method will be cross validated from the validate(TemporaryEditableAdminDataObject) method
	 */
	public boolean validate(String typeName, String[] fieldNames, DataObject dataObject)
	throws Exception
	{
		// fieldNames and dataObject are not inspected.
		return true;
	}
	
	private boolean validateIntField(DataObject dataObject, String fieldName)
		throws SecuritySettingOutOfBoundException, ValueInvalidSetException, UnexpectedTypeException, ValueNotSetException
	{
		// A null result makes validate throw ValueNotSetException for this field.
		Object fieldObject = dataObject.get(fieldName, null);

		return validate(null, fieldName, fieldObject);
	}

	/**
	 * returns the fieldValidator mapped to the property
	 * @param property
	 * @return null if no validator is mapped, the validator otherwise
	 */
	public static ParameterFieldRange<? extends Number> getFieldValidator(String property)
	{
		// Property names must match exactly; anything unmatched, and null, yields null.
		if (property == null) return null;
		
		// decide which field the property is mapped to
		if (property.equals("user_pwd_exp_in_days"))
		{
			return usrPwdExpAfter;
		}
		else if (property.equals("admin_pwd_exp_in_days"))
		{
			return admnPwdExpAfter;
		}
		else if (property.equals("max_bad_logins"))
		{
			return maxBadLogons;
		}
		else if (property.equals("lockout_duration_in_seconds"))
		{
			return lockoutDuration;
		}
		else if (property.equals("pwd_hist_size"))
		{
			return pwdHistSize;
		}
		else if (property.equals("remind_pwd_exp_days_before"))
		{
			return expRemindBefore;
		}
		else if (property.equals("user_pwd_comp_level"))
		{
			return usrPwdCmpxLevel;
		}
		else if (property.equals("admin_pwd_comp_level"))
		{
			return admnPwdCmpxLevel;
		}
		else if (property.equals("cache_timeout_minutes"))
		{
			return usrCacheTimeout;
		}
		else if (property.equals("name_max_length"))
		{
			return nameMaxLength;
		}
		else if (property.equals("pwd_min_length"))
		{
			return usrMinPwdLength;
		}
		return null;
	}
}
