/*
 * Drives the creation of a registry variable. execute stores a fresh CreateRegistryVariableState
 * under "#{dialog.data}", which goEdit and createVariable read back. createVariable refuses to
 * create when a variable that refers to the new name holds a different value class. Otherwise it
 * creates, comments and saves the variable through the registry service, then refreshes grid
 * names, the row cache and the read and write flags. variableName is set by goEdit and by a
 * successful create, and getVariableName returns it.
 */
package com.raldaro.nitro.admin.ui.xwork.action.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.registry.impl.CreateRegistryVariableState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryAction;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryExistException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;

import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Create variable wizard action
 */
public class CreateRegistryVariableAction extends RegistryAction
{
	private static final LogCategory CAT = LogCategory.getInstance(CreateRegistryVariableAction.class);
	/**
	 * Holds the URL-encoded name after goEdit but the plain name after createVariable.
	 */
	private String variableName;

	public String execute()
	{
		CreateRegistryVariableState state = new CreateRegistryVariableState(RegistryActionConstants.SUPPORTED_TYPES, getLocale());
		setValue("#{dialog.data}", state);
		return "success";
	} // execute

	public String goListing()
	{
		return "list_variable";
	} // goListing

	public String goEdit()
		throws Exception
	{
		CreateRegistryVariableState state = null;

		try {
			state = (CreateRegistryVariableState) getValue("#{dialog.data}");
		}
		catch (java.lang.ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if (state == null) {
			return "failure";
		}
		else {
			state.clearErrorMsg();
			state.setIsSaved(false);
			state.setIsError(false);
			// Encodes as form data, e.g. "a b" becomes "a+b". The checked exception that encode
			// declares is why goEdit declares throws Exception.
			variableName = URLEncoder.encode(state.getName(), "UTF-8");
			return "edit_variable";
		}
	} // goEdit

	/**
	 * Create the variable, refusing when a referrer holds a different value type
	 */
	public String createVariable()
	{
		CreateRegistryVariableState state = null;
		try {
			state = (CreateRegistryVariableState) getValue("#{dialog.data}");
		}
		catch (java.lang.ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if (state == null) {
			return "failure";
		}
		else {
			state.clearErrorMsg();
			state.setIsSaved(false);
			state.setIsError(false);
			try {
				// When the state reports false, nothing is created and the
				// "registry_variable_not_created" message is shown.
				if (state.createRegistryVariable()) {
					Set<String> referrers = getRegistryService().findReferrers(state.getName());
					if (referrers != null) {
						// Drops the new name from its own referrer set so the variable is not
						// compared with itself.
						if (referrers.contains(state.getName())) {
							referrers.remove(state.getName());
						}
						if (referrers.size() > 0) {
							String canonnicalName = state.getValueTypeClass().getCanonicalName();
							// The first referrer whose class differs stops creation, e.g. a new
							// java.lang.Long variable referred to by one holding
							// java.lang.Integer.
							for (String rVarName : referrers) {
								RegistryVariableInterface otherVariable = getRegistryService().editRegistryVariable(rVarName);
								if (!otherVariable.getValueClass().getCanonicalName().equals(canonnicalName)) {
									state.setIsSaved(false);
									state.setIsError(true);
									ResourceBundle bundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale());
									state.setErrorMsg(bundle.getString("referenced_by_other_with_different_type1") + rVarName + bundle.getString("referenced_by_other_with_different_type2") + " " + otherVariable.getValueClass().getCanonicalName() + " " +
										bundle.getString("referenced_by_other_with_different_type3"));
									return "success";
								}
							}
						}
					}
					// Reached only when no referrer failed the type check, or when findReferrers
					// returned null.
					RegistryVariableInterface rv = getRegistryService().createRegistryVariable(state.getName(), state.getValueTypeClass());
					if (state.getComment() != null) {
						rv.setComment(state.getComment());
					}
					getRegistryService().saveRegistryVariable(rv);
					updateGridRegVarNames();
					insertRowCache(rv.getId());
					variableName = rv.getName();
					
					// Index 0 holds the read permission and index 1 the write permission for the
					// new variable.
					boolean[] rwc = getSecurityHelper().canReadWriteControl(rv.getId());
					state.setCanRead(rwc[0]);
					state.setCanWrite(rwc[1]);
					return "variable_added";
				}
				else {
					state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString("registry_variable_not_created"));
					state.setIsError(true);
					return "success";
				}
			}
			catch (RegistryExistException cr) {
				// Handles the case where a variable with this name already exists.
				state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString("registry_variable_exist"));
				state.setIsError(true);
				CAT.debug("CreateRegistryVariable.createVariable got an exception: " + cr, cr);
				return "success";
			}
			catch (Exception e) {
				state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString("registry_variable_not_created2"));
				// The exception text is what the state ends up holding. This path returns
				// "list_variable", while the other failures return "success".
				state.setErrorMsg(String.valueOf(e));
				state.setIsError(true);
				CAT.log("errorCreateVariable", String.valueOf(e), e);
				return "list_variable";
			}

		}
	} // createVariable

	public String getVariableName()
	{
		return variableName;
	} // getVariableName
} // class CreateRegistryVariableAction
