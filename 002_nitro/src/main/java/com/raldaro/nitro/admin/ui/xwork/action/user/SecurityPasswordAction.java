/*
 * Struts action that shows, edits, validates and saves a set of password and logon security policy
 * values kept by the security service. execute and edit copy the current values into the string
 * fields through populateFields, and set viewMode to true or false. save checks every field with
 * validateField and returns "input" if any check fails; otherwise it writes each trimmed value
 * back under its policy key and switches to view mode. restore loads the default values into the
 * fields but does not write them. Any exception from the service is logged and mapped to the
 * "error" result.
 */
package com.raldaro.nitro.admin.ui.xwork.action.user;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Map;
import java.util.ResourceBundle;

import javax.management.RuntimeMBeanException;

public class SecurityPasswordAction extends QuestActionSupport {
	private static final LogCategory CAT = LogCategory.getInstance(SecurityPasswordAction.class);
	/**
	 * Each policy value is kept as the raw form text, so that non-numeric input can reach
	 * validateField and be reported there instead of failing during type conversion.
	 */
	private String usrPwdExpireAfter;
	private String admPwdExpireAfter;
	private String maxBadLogons;
	private String lockoutDuration;
	private String pwdMinLen;
	private String pwdHistSize;
	private String expRemindBefore;
	private String usrPwdComplexLevel;
	private String admPwdComplexLevel;
	private String userCacheTimeout;
	private String userMaxLength;
	/**
	 * True after execute and after a successful save, false after edit; the page reads it through
	 * isViewMode.
	 */
	private boolean viewMode;

	public String getUsrPwdExpireAfter() {
		return usrPwdExpireAfter;
	}

	public void setUsrPwdExpireAfter(String value) {
		this.usrPwdExpireAfter = value;
	}

	public String getAdmPwdExpireAfter() {
		return admPwdExpireAfter;
	}

	public void setAdmPwdExpireAfter(String value) {
		this.admPwdExpireAfter = value;
	}

	public String getMaxBadLogons() {
		return maxBadLogons;
	}

	public void setMaxBadLogons(String value) {
		this.maxBadLogons = value;
	}

	public String getLockoutDuration() {
		return this.lockoutDuration;
	}

	public void setLockoutDuration(String value) {
		this.lockoutDuration = value;
	}

	public String getPwdMinLen() {
		return pwdMinLen;
	}

	public void setPwdMinLen(String value) {
		this.pwdMinLen = value;
	}

	public String getPwdHistSize() {
		return pwdHistSize;
	}

	public void setPwdHistSize(String value) {
		this.pwdHistSize = value;
	}

	public String getExpRemindBefore() {
		return expRemindBefore;
	}

	public void setExpRemindBefore(String value) {
		this.expRemindBefore = value;
	}

	public String getUsrPwdComplexLevel() {
		return usrPwdComplexLevel;
	}

	public void setUsrPwdComplexLevel(String value) {
		this.usrPwdComplexLevel = value;
	}

	public String getAdmPwdComplexLevel() {
		return admPwdComplexLevel;
	}

	public void setAdmPwdComplexLevel(String value) {
		this.admPwdComplexLevel = value;
	}

	public String getUserCacheTimeout() {
		return userCacheTimeout;
	}
	
	public void setUserCacheTimeout(String value) {
		this.userCacheTimeout = value;
	}
	
	public String getUserMaxLength() {
		return userMaxLength;
	}
	
	public void setUserMaxLength(String value) {
		this.userMaxLength = value;
	}

	public boolean isViewMode() {
		return viewMode;
	}

	public void setViewMode(boolean viewMode) {
		this.viewMode = viewMode;
	}

	public String save() {
		try {
			ISecurityService secSvc = SecurityHelper.getSecurityService(ActionContext.getContext());
			// Each line calls validateField before the "&& good" test, so every field is still
			// checked after one fails and the page shows all field errors together.
			boolean good = true;
			good = validateField("usrPwdExpireAfter", usrPwdExpireAfter,
					0, Short.MAX_VALUE)
					&& good;
			good = validateField("admPwdExpireAfter", admPwdExpireAfter,
					0, Short.MAX_VALUE)
					&& good;
			good = validateField("maxBadLogons", maxBadLogons,
					0, Short.MAX_VALUE)
					&& good;
			good = validateField("lockoutDuration", lockoutDuration,
					0, Integer.MAX_VALUE) && good;
			// The upper bound comes from the service, so the range for pwdMinLen runs from 7 to
			// whatever maximum password length the service reports.
			good = validateField("pwdMinLen", pwdMinLen, 7, secSvc.getMaxPasswordLength()) && good;
			good = validateField("pwdHistSize", pwdHistSize,
					0, Short.MAX_VALUE) && good;
			good = validateField("expRemindBefore",
					expRemindBefore,
					0, Short.MAX_VALUE) && good;
			good = validateField("usrPwdComplexLevel",
					usrPwdComplexLevel,
					1, 3) && good;
			good = validateField("admPwdComplexLevel",
					admPwdComplexLevel,
					2, 3) && good;
			good = validateField("userCacheTimeout",
					userCacheTimeout,
					15, 10080) && good;
			good = validateField("userMaxLength",
					userMaxLength,
					15, 255) && good;
			// "input" sends the user back to the form with the field errors, and nothing has been
			// written to the service yet.
			if (!good) return "input";
			
			// trim() here cannot meet a null or blank value, because validateField has already
			// rejected both cases.
			secSvc.setSecPolicyValue("usrPwdExpireAfter", usrPwdExpireAfter.trim());
			secSvc.setSecPolicyValue("admPwdExpireAfter", admPwdExpireAfter.trim());
			secSvc.setSecPolicyValue("maxBadLogons", maxBadLogons.trim());
			secSvc.setSecPolicyValue("lockoutDuration", lockoutDuration.trim());
			secSvc.setSecPolicyValue("pwdMinLen", pwdMinLen.trim());
			secSvc.setSecPolicyValue("pwdHistSize", pwdHistSize.trim());
			secSvc.setSecPolicyValue("expRemindBefore", expRemindBefore.trim());
			secSvc.setSecPolicyValue("usrPwdComplexLevel", usrPwdComplexLevel.trim());
			secSvc.setSecPolicyValue("admPwdComplexLevel", admPwdComplexLevel.trim());
			secSvc.setSecPolicyValue("userCacheTimeout", userCacheTimeout.trim());
			// The form field userMaxLength is stored under the policy key "maxUsernameLength", the
			// same key that populateFields and restore read.
			secSvc.setSecPolicyValue("maxUsernameLength", userMaxLength.trim());
		} catch (RuntimeMBeanException m) {
			CAT.errorUnexpected(m.getMessage(), m);

			return "error";
		} catch (Throwable th) {
			// A null field makes validateField throw a NullPointerException, which ends up here as
			// the "error" result.
			CAT.errorUnexpected(th.toString(), th);

			return "error";
		}
		
		// This point is reached only if every setSecPolicyValue call returned without throwing.
		addActionMessage(getText("modification.saved"));
		this.viewMode = true;

		return "success";
	}

	/**
	 * Trims the text, then rejects it if it is empty, holds any non-digit, or parses outside min
	 * to max inclusive, adding a localized field error each time; for example, pwdMinLen "5" with
	 * min 7 fails the tooShort check.
	 */
	public boolean validateField(String fieldName, String field, int min,
			int max) {
		field = field.trim();
		// The message bundle is looked up on every call, using the action's current locale.
		ResourceBundle msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.user.UserMessages", this.getLocale());
		if (field.length() == 0) {
			addFieldError(fieldName, msgBundle.getString("message.validateField.missingValue") + " " + getText("password."+fieldName) + "!");
			return false;
		}

		// Character.isDigit rejects '-', '+' and '.', so "-5" fails here with the negativeValue
		// message and never reaches the range check.
		for (int i = 0; i < field.length(); i++) {
			if (!Character.isDigit(field.charAt(i))) {
				addFieldError(fieldName, getText("password."+fieldName) + " " +msgBundle.getString("message.validateField.negativeValue"));
				return false;
			}
		}

		try {
			// Only an all-digit string too large for an int can throw here, for example
			// "3000000000", which is then reported with the tooLong message.
			int value = Integer.valueOf(field).intValue();
			if (value < min) {
				addFieldError(fieldName,  getText("password."+fieldName) + " " +
						msgBundle.getString("message.validateField.tooShort") + " " + min +
						msgBundle.getString("message.validateField.tooShort2"));
				return false;
			} else if (value > max) {
				addFieldError(fieldName,  getText("password."+fieldName) + " " +
						msgBundle.getString("message.validateField.tooLong") + " " + max +
						msgBundle.getString("message.validateField.tooLong2"));
				return false;
			}
		} catch (NumberFormatException e) {
			addFieldError(fieldName, getText("password."+fieldName) + " " +
					msgBundle.getString("message.validateField.tooLong") + " " + max +
					msgBundle.getString("message.validateField.tooLong2"));

			CAT.errorUnexpected("User Entry Error: ", e);
			return false;
		} catch (Exception e) {
			addFieldError(fieldName,
					getText("password."+fieldName) + " " +
					msgBundle.getString("message.validateField.error") + ": " + e);

			CAT.errorUnexpected("User Entry Error: ", e);
			return false;
		}

		return true;
	}

	/**
	 * Fills the fields with the service's default values so the form shows them; nothing is saved
	 * until save runs, and viewMode stays as it was.
	 */
	public String restore() {
		try {
			ISecurityService secSvc = SecurityHelper.getSecurityService(ActionContext.getContext());

			this.usrPwdExpireAfter = secSvc.getSecPolicyDefaultValue("usrPwdExpireAfter");
			
			this.admPwdExpireAfter = secSvc.getSecPolicyDefaultValue("admPwdExpireAfter");
			
			this.maxBadLogons = secSvc.getSecPolicyDefaultValue("maxBadLogons");
			
			this.lockoutDuration = secSvc.getSecPolicyDefaultValue("lockoutDuration");
			
			this.pwdMinLen = secSvc.getSecPolicyDefaultValue("pwdMinLen");
			this.pwdHistSize = secSvc.getSecPolicyDefaultValue("pwdHistSize");
			this.expRemindBefore = secSvc.getSecPolicyDefaultValue("expRemindBefore");
			// The leading space added to both complexity levels is removed again by trim() in
			// validateField and in save.
			this.usrPwdComplexLevel = " " + secSvc.getSecPolicyDefaultValue("usrPwdComplexLevel");
			
			this.admPwdComplexLevel = " " + secSvc.getSecPolicyDefaultValue("admPwdComplexLevel");
			
			this.userCacheTimeout = secSvc.getSecPolicyDefaultValue("userCacheTimeout");
			
			this.userMaxLength = secSvc.getSecPolicyDefaultValue("maxUsernameLength");

			return "success";
		} catch (RuntimeMBeanException m) {
			CAT.errorUnexpected(m.getMessage(), m);

			return "error";
		} catch (Throwable th) {
			CAT.errorUnexpected(th.toString(), th);

			return "error";
		}
	}

	@Override
	public String execute() {
		try {
			populateFields();
			this.viewMode = true;
			return "success";
		} catch (RuntimeMBeanException m) {
			CAT.errorUnexpected(m.getMessage(), m);
			return "error";
		} catch (Throwable th) {
			CAT.errorUnexpected(th.toString(), th);
			return "error";
		}
	}

	public String edit() {
		try {
			populateFields();
			this.viewMode = false;
			return "success";
		} catch (RuntimeMBeanException m) {
			CAT.errorUnexpected(m.getMessage(), m);
			return "error";
		} catch (Throwable th) {
			CAT.errorUnexpected(th.toString(), th);
			return "error";
		}
	}

	/**
	 * Prefixes the stored value with a space, the same padding that populateFields uses for the
	 * complexity levels; a missing key becomes " null".
	 */
	public void addSpace(Map<String, String> map, String key) {
		map.put(key, " " + map.get(key));
	}

	/**
	 * A new array is built on each call; it names ten policy keys and does not include
	 * maxUsernameLength.
	 */
	public String[] getKeys() {
		String[] keys = { "usrPwdExpireAfter", "admPwdExpireAfter",
				"maxBadLogons", "lockoutDuration", "pwdMinLen", "pwdHistSize",
				"expRemindBefore", "usrPwdComplexLevel", "admPwdComplexLevel", "userCacheTimeout" };

		return keys;
	}

	/**
	 * Exceptions are not caught here, so execute and edit, the two callers, turn them into the
	 * "error" result.
	 */
	private void populateFields() {
		ISecurityService secSvc = SecurityHelper.getSecurityService(ActionContext.getContext());
		this.usrPwdExpireAfter = secSvc.getSecPolicyValue("usrPwdExpireAfter");
		this.admPwdExpireAfter = secSvc.getSecPolicyValue("admPwdExpireAfter");
		this.maxBadLogons = secSvc.getSecPolicyValue("maxBadLogons");
		this.lockoutDuration = secSvc.getSecPolicyValue("lockoutDuration");
		this.pwdMinLen = secSvc.getSecPolicyValue("pwdMinLen");
		this.pwdHistSize = secSvc.getSecPolicyValue("pwdHistSize");
		this.expRemindBefore = secSvc.getSecPolicyValue("expRemindBefore");
		this.usrPwdComplexLevel = " " + secSvc.getSecPolicyValue("usrPwdComplexLevel");
		this.admPwdComplexLevel = " " + secSvc.getSecPolicyValue("admPwdComplexLevel");
		this.userCacheTimeout = secSvc.getSecPolicyValue("userCacheTimeout");
		this.userMaxLength = secSvc.getSecPolicyValue("maxUsernameLength");
	}
}
