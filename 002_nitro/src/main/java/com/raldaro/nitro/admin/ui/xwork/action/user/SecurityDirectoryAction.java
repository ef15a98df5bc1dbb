/*
 * Shows and edits the default LDAP source configuration. execute, edit and cancel reload it from
 * the security service through populateFields and then set viewMode. save copies the submitted
 * SecJaasLdapConfig onto the stored one, handles the bind credential, stores the result and
 * reloads. validate runs only when a config was bound from the request and checks that the
 * configured server URLs answer. The names from getFieldsArray drive both the copying and the
 * read-only display, through reflection on getX and setX methods.
 */
package com.raldaro.nitro.admin.ui.xwork.action.user;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.keyman.NitroKeyManager;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.RuntimeMBeanException;

public class SecurityDirectoryAction extends QuestActionSupport {
	static private final LogCategory CAT = LogCategory.getInstance(SecurityDirectoryAction.class);
	private SecJaasLdapConfig mLdapConfig;
	private Map<String, String> mReadOnlyValues;
	private boolean mIsLdapAuthLicensed;
	private boolean mAnonymous;
	private String mPassword;
	private String mConfirmPassword;
	private List<String> mFields;
	/**
	 * True for the read-only page and false for the editable form; every action method sets it,
	 * and so does a failed validate.
	 */
	private boolean viewMode;

	/**
	 * @return the mLdapConfig
	 */
	public SecJaasLdapConfig getLdapConfig() {
		return mLdapConfig;
	}

	public void setLdapConfig(SecJaasLdapConfig config)
	{
		mLdapConfig = config;
	}
	/**
	 * @return the mReadOnlyValues
	 */
	public Map<String, String> getReadOnlyValues() {
		return mReadOnlyValues;
	}

	/**
	 * @return the mIsLdapAuthLicensed
	 */
	public boolean getIsLdapAuthLicensed() {
		return mIsLdapAuthLicensed;
	}

	/**
	 * @return the mAnonymous
	 */
	public Boolean getAnonymous() {
		// Boxes the primitive field, so this never returns null; setAnonymous unboxes its
		// argument, so passing null throws a NullPointerException.
		return mAnonymous;
	}

	public void setAnonymous(Boolean inAnonymous) {
		mAnonymous = inAnonymous;
	}

	/**
	 * @return the mPassword
	 */
	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	/**
	 * @return the mConfirmPassword
	 */
	public String getConfirmPassword() {
		return mConfirmPassword;
	}

	/**
	 * @return the mFields
	 */
	public List<String> getFields() {
		return mFields;
	}

	public void setConfirmPassword(String password) {
		mConfirmPassword = password;
	}

	@Override
	public void validate() {
		// When no config was bound, neither the parent validation nor the URL checks run.
		if (mLdapConfig != null) {
			super.validate();

			ISecurityService secSvc = SecurityHelper.getSecurityService(ActionContext.getContext());
			if (!hasErrors()) {
				try {
					String[] args = new String[1];
					String url1 = mLdapConfig.getLdapSvrUrl();
					String url2 = mLdapConfig.getLdapSvrUrl2();
					// The second URL is tried only when the first one answers and the second is
					// non-empty; an unreachable first URL adds one error, and the second is not
					// checked.
					if (!secSvc.isLdapServiceAvailableAt(url1)) {
						args[0] = url1;
						addActionError(getText("test.connection.fail", args));
					} else if (url2 != null && !"".equals(url2) &&
							!secSvc.isLdapServiceAvailableAt(url2)) {
						args[0] = url2;
						addActionError(getText("test.connection.fail", args));
					}

				} catch (RuntimeMBeanException m) {
					// Service failures during the check are logged but add no action error, so
					// validation can still pass.
					CAT.errorUnexpected("Runtime exception: "+ m.getCause(), m);
				} catch(Throwable th) {
					CAT.errorUnexpected(th.toString(),th );
				}
			}
			// On any error, whether from the parent validation or the URL check, the field list,
			// license flag and display values are rebuilt from the submitted config rather than
			// the stored one, so the form can be shown again with what was entered.
			if(hasErrors()) {
				mFields = new ArrayList<String>();
				Collections.addAll(mFields, getFieldsArray());
				mIsLdapAuthLicensed = secSvc.isLdapAuthLicensed();
				mReadOnlyValues = computeReadOnlyValues(mLdapConfig);

				// stay in edit mode
				viewMode = false;
			}
		}
	}

	@Override
	public String execute() {

		try {
			// Service failures are logged and turn into INPUT instead of propagating.
			populateFields();

			// switch to view mode
			viewMode = true;
			return SUCCESS;
		} catch(Throwable th) {
			CAT.errorUnexpected(th.toString(),th );
			return INPUT;
		}
	}

	public String edit(){

		try {
			populateFields();

			// unlock to edit mode
			viewMode = false;
			return SUCCESS;
		} catch(Throwable th) {
			CAT.errorUnexpected(th.toString(),th );
			return INPUT;
		}

	}

	public String save() {

		try {
			saveConfig();
			// populateFields runs after saveConfig and replaces mLdapConfig with a fresh read of
			// the stored default source.
			populateFields();	
		}catch(Throwable t){
			CAT.errorUnexpected("Error: " + t,t);
			return INPUT;
		}

		addActionMessage(getText("modification.saved"));

		// switch to view mode
		viewMode = true;

		return SUCCESS;
	}

	public String cancel() {

		try {
			populateFields();	

			// switch to view mode
			viewMode = true;

			return SUCCESS;
		}catch(Throwable th){
			CAT.errorUnexpected(th.toString(),th );
			return INPUT;
		}
	}

	/**
	 * Always reads the default LDAP source by its id; because computeReadOnlyValues runs last, it
	 * also resets mAnonymous to match the stored bind DN.
	 */
	private void populateFields() {
		mFields = new ArrayList<String>();
		Collections.addAll(mFields, getFieldsArray());
		ISecurityService secSvc = SecurityHelper.getSecurityService(ActionContext.getContext());
		mIsLdapAuthLicensed = secSvc.isLdapAuthLicensed();
		mLdapConfig = secSvc.findLdapConfigById(secSvc.findDefaultLdapSource().getId());
		mReadOnlyValues = computeReadOnlyValues(mLdapConfig);
	}

	private void saveConfig() throws Exception {
		ISecurityService secSvc = SecurityHelper.getSecurityService(ActionContext.getContext());
		//Change everything beside anonymous, password, confirmPassword
		SecJaasLdapConfig oldLdapConfig = secSvc.findLdapConfigById(secSvc.findDefaultLdapSource().getId());
		// The stored config is the target: only the listed fields, minus the three credential
		// ones, are copied from the submitted mLdapConfig, so every other property of the stored
		// source keeps its value.
		transferFields(mLdapConfig, oldLdapConfig, getFieldsArray());

		// Credentials change only when a password was typed or anonymous is set; with an empty
		// password and anonymous off, the stored credential and the LDAP enabled flag stay as they
		// were.
		if (mPassword.length() > 0 || getAnonymous()) {
			String keyText = getAnonymous() ? "__anonymous__" : mPassword;

			// The key store directory is the value of the jboss.home.dir system property with
			// "/config" appended.
			String ksDir = System.getProperty("jboss.home.dir") + "/config";
			NitroKeyManager km = NitroKeyManager.getInstance(ksDir);
			String encrypted = km.encryptPwdWithDefaultKey(keyText);

			if (!getAnonymous()) {
				//Regular user with password change.
				oldLdapConfig.setBindCredential(encrypted);
			} else {
				//Anonymous user.
				oldLdapConfig.setBindUserDN("__anonymous__");
				// In the anonymous case the marker text, not the encrypted value, becomes the
				// credential, and the bind DN is set to the same marker that computeReadOnlyValues
				// checks for.
				oldLdapConfig.setBindCredential(keyText);
			}
			//Saving credentials enables LDAP integration.
			oldLdapConfig.setLdapEnabled(true);
		}
		secSvc.storeLdapConfig(oldLdapConfig);

		//Show the stored configuration.
		mLdapConfig = oldLdapConfig;

		//Invalidate the user cache
		SecurityHelper.getUserGridDataOwner(ActionContext.getContext()).invalidateAll();
	}

	/**
	 * Maps a field name to its accessors by upper-casing the first letter, so "ldapSvrUrl" gives
	 * getLdapSvrUrl and setLdapSvrUrl; when several public methods share a name, the last one in
	 * getMethods order wins. A field with either accessor missing is skipped with a debug log. The
	 * first reflective failure ends the loop, leaving earlier fields already copied. Since those
	 * failures are only logged, saveConfig still stores the partly copied config.
	 */
	private void transferFields(SecJaasLdapConfig fromConfig, SecJaasLdapConfig toConfig, String[] fieldNames) {
		Method[] methods = SecJaasLdapConfig.class.getMethods();
		try {
			for(int f=0; f<fieldNames.length; f++) {
				if(fieldNames[f].equals("anonymous") || fieldNames[f].equals("password") ||
						 fieldNames[f].equals("confirmPassword")){
					continue;
				}

				String name = "" + Character.toUpperCase(fieldNames[f].charAt(0)) + fieldNames[f].substring(1);
				String getterName = "get" + name;
				String setterName = "set" + name;
				Method setter = null;
				Method getter = null;
				for (int m=0; m<methods.length; m++) {
					String methodName = methods[m].getName();
					if (methodName.equals(getterName)) {
						getter = methods[m];
					}
					if (methodName.equals(setterName)) {
						setter = methods[m];
					}
				}
				if(getter != null && setter != null) {
					Object o = getter.invoke(fromConfig);
					Object[] setterArguments = new Object[] { o };
                    setter.invoke(toConfig, setterArguments);
				} else {
					CAT.debug(getterName + " or " + setterName + " not found!");
				}
			}
		} catch (IllegalArgumentException e) {
			CAT.errorUnexpected("Illegal Argument: ", e);
		} catch (IllegalAccessException e) {
			CAT.errorUnexpected("Illegal method Access: ", e);
		} catch (InvocationTargetException e) {
			CAT.errorUnexpected("Invocation Target Exception: ", e);
		}
	}

	/**
	 * Builds display text for each field. "anonymous" becomes "true" or "false" by whether the
	 * bind DN equals "__anonymous__", both password fields show eight asterisks instead of any
	 * stored value, and every other field uses its getter's toString, or "" when the getter
	 * returns null. As a side effect it sets mAnonymous, which saveConfig later reads. A null
	 * fromConfig ends in a NullPointerException, which this method does not catch.
	 */
	private Map<String, String> computeReadOnlyValues(SecJaasLdapConfig fromConfig) {
		Map<String, String> result = new HashMap<String, String>(4);
		Method[] methods = SecJaasLdapConfig.class.getMethods();
		String[] fieldNames = getFieldsArray();
		try {
			for(int f=0; f<fieldNames.length; f++) {
				if(fieldNames[f].equals("anonymous") || fieldNames[f].equals("password") ||
						 fieldNames[f].equals("confirmPassword")){

					if(fieldNames[f].equals("anonymous")){
						mAnonymous = (fromConfig.getBindUserDN() != null) ? fromConfig.getBindUserDN().equals("__anonymous__") : false;
						result.put(fieldNames[f], mAnonymous ? "true" : "false");
					}else{
						result.put(fieldNames[f], "********");//default display for 8 '*'
					}
				}else{
					String name = "" + Character.toUpperCase(fieldNames[f].charAt(0)) + fieldNames[f].substring(1);
					String getterName = "get" + name;
					Method getter = null;
					for (int m=0; m<methods.length; m++) {
						String methodName = methods[m].getName();
						if (methodName.equals(getterName)) {
							getter = methods[m];
						}
					}
					if(getter != null) {
						Object o = getter.invoke(fromConfig);
						result.put(fieldNames[f], (o != null) ? o.toString() : "");
					} else {
						CAT.debug(getterName + " not found!");
					}
				}
			}
		} catch (IllegalArgumentException e) {
			CAT.errorUnexpected("Illegal Argument: ", e);
		} catch (IllegalAccessException e) {
			CAT.errorUnexpected("Illegal method Access: ", e);
		} catch (InvocationTargetException e) {
			CAT.errorUnexpected("Invocation Target Exception: ", e);
		}
		return result;
	}

	/**
	 * Returns a new array on each call, and its order sets the order of mFields and of both
	 * reflection loops. A name added here is copied and displayed as long as SecJaasLdapConfig has
	 * matching public get and set methods.
	 */
	public String[] getFieldsArray() {
		String[] fields = new String[] {
				"ldapSvrUrl",
				"ldapSvrUrl2",
				"bindUserDN",
				"anonymous",
				"password",
				"confirmPassword",
				"principalDNPrefix",
				"principalDNSuffix",
				"rolesCtxDN",
				"rolesCtxDN2",
				"rolesCtxDN3",
				"userCtxDN",
				"roleAttributeID",
				"roleAttributeIsDN",
				"ualiasAttributeID",
				"uidAttributeID",
				"matchOnUserDN",
				"loginModuleName",
				"secDomainName",
				"parentGroupAttrID",
				"gidAttributeID",
				"maxRecDepth",
				"searchTimeLimit",
				"roleSearchMode"
		};
		return fields;
	}

	public boolean isViewMode() {
		return this.viewMode;
	}

	public void setViewMode(boolean mode) {
		this.viewMode = mode;
	}
}
