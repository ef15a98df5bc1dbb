/*
 * Validates and persists edits to the default LDAP directory-service configuration held by the
 * security service. Callers can check single properties or field sets through the public validate
 * overloads. saveData checks the object's type and calls updateDirectoryServiceInfo, which
 * revalidates every changed property and the anonymous/bind-user/password combination, then copies
 * all fields onto the config object and stores it. saveData then reloads the default LDAP config
 * to build the returned data object. Deletion is refused, and getInstance hands out one shared
 * instance.
 */
package com.raldaro.nitro.wcf.type;

import com.raldaro.nitro.keyman.NitroKeyManager;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataObjectCreator;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.UnmodifiablePropertyException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.adminhome.AdminHomeDataNotDeletableException;
import com.raldaro.nitro.wcf.interfaces.exception.adminhome.AnonymousWithNewPasswordException;
import com.raldaro.nitro.wcf.interfaces.exception.adminhome.AnonymousWithNonAnonymousUserNameException;
import com.raldaro.nitro.wcf.interfaces.exception.adminhome.NotAnonymousWithAnonymousUserNameException;
import com.raldaro.nitro.wcf.interfaces.exception.adminhome.NotAnonymousWithoutPasswordException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Set;

public class DirectoryServiceInfoSaver extends AdminObjectSaver {
	/**
	 * Single shared instance, created lazily on the first getInstance call; the private
	 * constructor keeps other code from making more.
	 */
	private static DirectoryServiceInfoSaver sInstance;

	private DirectoryServiceInfoSaver() {

	}

	public static DirectoryServiceInfoSaver getInstance() {
		if (sInstance == null) {
			sInstance = new DirectoryServiceInfoSaver();
		}
		return sInstance;
	}

	@Override
	public void deleteData(Set<AdminDataObjectInterface> deletingObjects)
			throws SaveException {
		// Directory-service data cannot be deleted: every call throws, whatever set is passed in,
		// including an empty one.
		throw new AdminHomeDataNotDeletableException();
	}

	@Override
	public boolean validate(String typeName, String propertyName, Object value)
			throws ValueNotSetException, UnexpectedTypeException,
			ValueInvalidSetException {

		// A null typeName skips the type check, which the private validate relies on when it
		// checks each changed property. propertyName must be non-null, since every branch calls
		// equals on it.
		if (typeName != null && !typeName.equals("DirectoryServiceInfo")) {
			throw new UnexpectedTypeException("DirectoryServiceInfo", typeName);
		}

		// Server URL and bind DN may be null, but otherwise must be strings.
		if (propertyName.equals("ldap_svr_url")
				|| propertyName.equals("bind_user_dn")) {
			if (value != null) {
				if (value instanceof String) {

				} else {
					throw new ValueInvalidSetException(propertyName,
							"DirectoryServiceInfo", value);
				}
			}
		} else if (propertyName.equals("principal_dn_prefix")
				|| propertyName.equals("principal_dn_suffix")
				|| propertyName.equals("roles_ctx_dn")
				|| propertyName.equals("role_attribute_id")
				|| propertyName.equals("ualias_attribute_id")
				|| propertyName.equals("uid_attribute_id")
				|| propertyName.equals("login_module_name")
				|| propertyName.equals("sec_domain_name")
				|| propertyName.equals("parent_group_attr_id")
				|| propertyName.equals("gid_attribute_id")
				|| propertyName.equals("role_search_mode")) {
			// Must not be null
			if (value == null) {
				throw new ValueNotSetException(propertyName,
						"DirectoryServiceInfo");
			} else if (value instanceof String) {

			} else {
				throw new ValueInvalidSetException(propertyName,
						"DirectoryServiceInfo", value);
			}
		} else if (propertyName.equals("anonymous")
				|| propertyName.equals("role_attribute_is_dn")
				|| propertyName.equals("match_on_user_dn")) {
			// Must not be null
			if (value instanceof Boolean) {

			} else {
				// A null value fails the instanceof test, so these flags, like the numeric limits
				// below, are rejected with ValueInvalidSetException rather than
				// ValueNotSetException.
				throw new ValueInvalidSetException(propertyName,
						"DirectoryServiceInfo", value);
			}
		} else if (propertyName.equals("max_rec_depth")
				|| propertyName.equals("search_time_limit")) {
			if (value instanceof Number) {

			} else {
				throw new ValueInvalidSetException(propertyName,
						"DirectoryServiceInfo", value);
			}
		} else {
			// Any other property is checked for type before name. An unknown property with a
			// non-string value reports ValueInvalidSetException, while a string or null on an
			// unknown name reports UnmodifiablePropertyException; only the five listed optional
			// names pass.
			if (value != null && !(value instanceof String)) {
				throw new ValueInvalidSetException(propertyName,
						"DirectoryServiceInfo", value);
			}
			if (!(propertyName.equals("ldap_svr_url2")
					|| propertyName.equals("password")
					|| propertyName.equals("roles_ctx_dn2")
					|| propertyName.equals("roles_ctx_dn3") || propertyName
						.equals("user_ctx_dn"))) {
				throw new UnmodifiablePropertyException(propertyName,
						"DirectoryServiceInfo");
			}
		}
		return true;
	}

	@Override
	public boolean validate(String typeName, String[] fieldNames,
			DataObject dataObject)
			throws AnonymousWithNonAnonymousUserNameException,
			NotAnonymousWithAnonymousUserNameException,
			AnonymousWithNewPasswordException {

		// Values are read only for names present in fieldNames, and typeName is not consulted. The
		// combination rules run only when anonymous, bind_user_dn and password all appear;
		// otherwise the method returns true without checks.
		boolean hasIsAnonymous = false;
		boolean hasBindUserDN = false;
		boolean hasPassword = false;
		boolean isAnonymous = false;
		String bindUserDN = null;
		String password = null;

		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals("anonymous")) {
				hasIsAnonymous = true;
				isAnonymous = ((Boolean) dataObject.get("anonymous", null))
						.booleanValue();
			} else if (fieldNames[i].equals("bind_user_dn")) {
				hasBindUserDN = true;
				bindUserDN = (String) dataObject.get("bind_user_dn", null);
			} else if (fieldNames[i].equals("password")) {
				hasPassword = true;
				password = (String) dataObject.get("password", null);
				if (password == null) {
					password = "";
				}
			}
		}

		// hasPassword is true whenever the password field is listed, even if its value was null.
		// So an anonymous setting with a null or marker bind DN and a listed password throws
		// AnonymousWithNewPasswordException.
		if (hasIsAnonymous && hasBindUserDN && hasPassword) {
			validateUserCombination(isAnonymous, bindUserDN, password,
					hasPassword);
		}
		return true;
	}

	@Override
	public boolean validateData(TemporaryEditableAdminDataObject validatingObject)
			throws AnonymousWithNonAnonymousUserNameException,
			NotAnonymousWithAnonymousUserNameException,
			AnonymousWithNewPasswordException,
			NotAnonymousWithoutPasswordException, ValueNotSetException,
			Exception {
		// Objects of another type are reported as false rather than rejected. For the right type,
		// any violation propagates as an exception, and true means it passed.
		if (!validatingObject.getType().getName().equals("DirectoryServiceInfo")) {
			return false;
		} else {
			validate(validatingObject);
			return true;
		}
	}

	private boolean validate(TemporaryEditableAdminDataObject directoryServiceInfo)
			throws AnonymousWithNonAnonymousUserNameException,
			NotAnonymousWithAnonymousUserNameException,
			AnonymousWithNewPasswordException,
			NotAnonymousWithoutPasswordException, ValueNotSetException,
			UnmodifiablePropertyException, Exception {
		// Returns true only when anonymous, bind_user_dn or password changed. Edits to other
		// properties are still checked but yield false, which updateDirectoryServiceInfo uses to
		// decide whether credentials are rewritten.
		Set<String> changedProps = directoryServiceInfo.getChangedProps();
		// There is no change in directoryServiceInfo
		if (changedProps == null || changedProps.size() == 0) {
			return false;
		}

		boolean isChanged = false;
		// If the UserName/anonymous/password have changed
		if (changedProps.contains("anonymous")
				|| changedProps.contains("bind_user_dn")
				|| changedProps.contains("password")) {
			isChanged = true;
		}

		// Each changed property is checked on its own first, so a wrong type or a missing required
		// value is reported before any combination rule.
		String[] fields = new String[changedProps.size()];
		fields = changedProps.toArray(fields);
		for (int i = 0; i < fields.length; i++) {
			validate(null, fields[i], directoryServiceInfo.get(fields[i], null));
		}

		SecJaasLdapConfig oldLdapConfig = (SecJaasLdapConfig) directoryServiceInfo
				.getInstanceObject();
		// Whether the stored config was anonymous decides whether an unchanged password still
		// counts as present.
		boolean originalAnonymous = AdminDataObjectCreator
				.isAnonymous(oldLdapConfig.getBindUserDN());

		if (isChanged) {
			String password = (String) directoryServiceInfo.get("password",
					null);

			// Example: with the password untouched and a non-anonymous stored bind DN, hasPassword
			// is true. A new password of only spaces gives false, and with anonymous false that
			// ends in NotAnonymousWithoutPasswordException.
			boolean hasPassword = false;
			// If the password has not been changed
			if (!changedProps.contains("password")) {
				// If there was password originally
				if (!originalAnonymous) {
					hasPassword = true;
				} else {
					hasPassword = false;
				}

			} else {
				if (password != null && !password.trim().equals("")) {
					hasPassword = true;
				} else {
					hasPassword = false;
				}

				if (password != null) {
					password = password.trim();
				}
			}

			boolean isAnonymous = ((Boolean) directoryServiceInfo.get(
					"anonymous", null)).booleanValue();
			String bindUserDn = (String) directoryServiceInfo.get(
					"bind_user_dn", null);

			validateUserCombination(isAnonymous, bindUserDn, password,
					hasPassword);

			if (!isAnonymous && !hasPassword) {
				throw new NotAnonymousWithoutPasswordException();
			}
		}

		return isChanged;

	}

	private void validateUserCombination(boolean isAnonymous,
			String bindUserDn, String password, boolean hasPassword)
			throws AnonymousWithNonAnonymousUserNameException,
			NotAnonymousWithAnonymousUserNameException,
			AnonymousWithNewPasswordException {
		// Three rules, checked in order. Anonymous requires a null or "__anonymous__" bind DN;
		// non-anonymous requires any other bind DN; anonymous forbids a password. Example:
		// anonymous true with bind DN "cn=admin" fails the first rule before the password is
		// looked at.
		if (isAnonymous && bindUserDn != null
				&& !bindUserDn.equals("__anonymous__")) {
			throw new AnonymousWithNonAnonymousUserNameException();
		}
		if (!isAnonymous && (bindUserDn == null || bindUserDn.equals("__anonymous__"))) {

			throw new NotAnonymousWithAnonymousUserNameException();
		}
		if (isAnonymous && hasPassword) {
			throw new AnonymousWithNewPasswordException();
		}
	}

	@Override
	public DataObject saveData(TemporaryEditableAdminDataObject editedObject)
			throws UnexpectedTypeException,
			AnonymousWithNewPasswordException,
			NotAnonymousWithoutPasswordException,
			AnonymousWithNonAnonymousUserNameException,
			NotAnonymousWithAnonymousUserNameException, SaveException {

		// The type check sits outside the try block, so UnexpectedTypeException reaches the caller
		// unwrapped.
		Type directoryServiceType = editedObject.getType();
		String typeName = directoryServiceType.getName();
		if (!typeName.equals("DirectoryServiceInfo")) {
			throw new UnexpectedTypeException("DirectoryServiceInfo", typeName);
		}

		DataObject directoryServiceInfoData = null;

		try {
			updateDirectoryServiceInfo(editedObject);
			// The returned object is rebuilt from the default LDAP config fetched again from the
			// security service after storing, not from the edited object.
			SecJaasLdapConfig ldapConfig = this.getSecurityService()
					.findLdapConfigById(
							getSecurityService().findDefaultLdapSource()
									.getId());
			directoryServiceInfoData = getDataSource().createDataObject(
					ldapConfig, directoryServiceType);

		} catch (SaveException e) {
			// A SaveException passes through unchanged so its specific type survives; any other
			// failure, such as from encryption or storage, is wrapped in a SaveException.
			throw e;
		} catch (Exception e) {
			throw new SaveException(e);
		}

		return directoryServiceInfoData;
	}

	/**
	 * Update the modified property
	 * 
	 * @param directoryServiceInfo
	 * @throws AnonymousWithNonAnonymousUserNameException
	 * @throws NotAnonymousWithAnonymousUserNameException
	 * @throws AnonymousWithNewPasswordException
	 * @throws NotAnonymousWithoutPasswordException
	 * @throws Exception
	 */
	private void updateDirectoryServiceInfo(
			AdminDataObjectImpl directoryServiceInfo)
			throws AnonymousWithNewPasswordException,
			NotAnonymousWithoutPasswordException,
			AnonymousWithNonAnonymousUserNameException,
			NotAnonymousWithAnonymousUserNameException, Exception {

		SecJaasLdapConfig oldLdapConfig = (SecJaasLdapConfig) directoryServiceInfo
				.getInstanceObject();
		String password = (String) directoryServiceInfo.get("password", null);
		// A null or all-asterisk password, as from a masked field, becomes empty. For example,
		// "****" yields "", so isPasswordChanged below is false and a non-anonymous credential is
		// left as it was.
		if (password == null || isPasswordConsistsOfStars(password)) {
			password = "";
		}

		// Unboxing requires the anonymous value to be present; a null value throws
		// NullPointerException before validation runs.
		boolean isAnonymous = ((Boolean) directoryServiceInfo.get("anonymous",
				null)).booleanValue();

		// Verify whether any property is illegal
		boolean isChanged = validate((TemporaryEditableAdminDataObject) directoryServiceInfo);
		Set<String> changedProps = ((TemporaryEditableAdminDataObject) directoryServiceInfo)
				.getChangedProps();

		if (isChanged) {
			boolean isPasswordChanged = changedProps.contains("password")
					&& password.length() > 0;

			String keyText = isAnonymous ? "__anonymous__" : password;
			// Only a changed non-anonymous password is encrypted and stored; for an anonymous user
			// the bind DN is set to the anonymous marker, but the later setBindUserDN call still
			// overwrites it with the submitted value.
			if (!isAnonymous && isPasswordChanged) {

				// The key store directory is the config folder under the jboss.home.dir system
				// property. The new password is encrypted with the key manager's default key
				// before being set as the bind credential.
				String ksDir = System.getProperty("jboss.home.dir") + "/config";

				NitroKeyManager km = NitroKeyManager.getInstance(ksDir);
				String encrypted = km.encryptPwdWithDefaultKey(keyText);

				oldLdapConfig.setBindCredential(encrypted);

			} else if (isAnonymous) {
				oldLdapConfig.setBindUserDN("__anonymous__");
				oldLdapConfig.setBindCredential(keyText); 
			}

			// LDAP is switched on only when credential properties changed; other edits leave the
			// enabled flag as it was.
			oldLdapConfig.setLdapEnabled(true);
		}

		// Every property is copied from the edited object whether or not it changed, so unchanged
		// fields are rewritten with their current values.
		String ldap_server_url = (String) directoryServiceInfo.get(
				"ldap_svr_url", null);
		oldLdapConfig.setLdapSvrUrl(ldap_server_url);

		String ldap_server_url2 = (String) directoryServiceInfo.get(
				"ldap_svr_url2", null);
		oldLdapConfig.setLdapSvrUrl2(ldap_server_url2);

		oldLdapConfig.setBindUserDN((String) directoryServiceInfo.get(
				"bind_user_dn", null));

		oldLdapConfig.setPrincipalDNPrefix((String) directoryServiceInfo.get(
				"principal_dn_prefix", null));

		oldLdapConfig.setPrincipalDNSuffix((String) directoryServiceInfo.get(
				"principal_dn_suffix", null));

		oldLdapConfig.setRolesCtxDN((String) directoryServiceInfo.get(
				"roles_ctx_dn", null));

		oldLdapConfig.setRolesCtxDN2((String) directoryServiceInfo.get(
				"roles_ctx_dn2", null));

		oldLdapConfig.setRolesCtxDN3((String) directoryServiceInfo.get(
				"roles_ctx_dn3", null));

		oldLdapConfig.setUserCtxDN((String) directoryServiceInfo.get(
				"user_ctx_dn", null));

		oldLdapConfig.setRoleAttributeID((String) directoryServiceInfo.get(
				"role_attribute_id", null));

		// Boolean flags are stored as the strings "true" or "false". These flags and the numeric
		// limits below are unboxed, so each must be present on the edited object.
		oldLdapConfig.setRoleAttributeIsDN(String
				.valueOf(((Boolean) directoryServiceInfo.get(
						"role_attribute_is_dn", null)).booleanValue()));

		oldLdapConfig.setUaliasAttributeID((String) directoryServiceInfo.get(
				"ualias_attribute_id", null));

		oldLdapConfig.setUidAttributeID((String) directoryServiceInfo.get(
				"uid_attribute_id", null));

		oldLdapConfig.setMatchOnUserDN(String
				.valueOf(((Boolean) directoryServiceInfo.get(
						"match_on_user_dn", null)).booleanValue()));

		oldLdapConfig.setLoginModuleName((String) directoryServiceInfo.get(
				"login_module_name", null));

		oldLdapConfig.setSecDomainName((String) directoryServiceInfo.get(
				"sec_domain_name", null));

		oldLdapConfig.setParentGroupAttrID((String) directoryServiceInfo.get(
				"parent_group_attr_id", null));

		oldLdapConfig.setGidAttributeID((String) directoryServiceInfo.get(
				"gid_attribute_id", null));

		// intValue narrows the number, so a Double such as 30.7 is stored as 30.
		oldLdapConfig.setMaxRecDepth(((Number) directoryServiceInfo.get(
				"max_rec_depth", null)).intValue());

		oldLdapConfig.setSearchTimeLimit(((Number) directoryServiceInfo.get(
				"search_time_limit", null)).intValue());

		oldLdapConfig.setRoleSearchMode((String) directoryServiceInfo.get(
				"role_search_mode", null));

		// This is the only place the config is persisted, after all setters; an exception in any
		// earlier step skips it.
		getSecurityService().storeLdapConfig(oldLdapConfig);

	}

	/**
	 * 
	 * @param pw
	 * @return if the password consists of * only
	 */
	private boolean isPasswordConsistsOfStars(String pw) {
		// An empty or blank string returns true because the loop never runs; for example, "   "
		// trims to "". " *** " also returns true, while "*a*" returns false.
		if (pw == null) {
			return false;
		}
		String trimmedPassword = pw.trim();
		int length = trimmedPassword.length();
		for (int i = 0; i < length; i++) {
			if (trimmedPassword.charAt(i) != '*') {
				return false;
			}
		}
		return true;
	}
}
