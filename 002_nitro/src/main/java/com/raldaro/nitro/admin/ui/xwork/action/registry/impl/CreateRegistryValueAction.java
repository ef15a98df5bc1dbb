/*
 * Backs a wizard that adds a value to a registry variable, keeping its working data in a
 * CreateRegistryValueState stored under the "#{dialog.data}" binding. execute builds that state
 * and can preset the new value's topology type and object from the scope. Every other handler
 * reads the same state back and clears its saved flag, error flag and message. It then acts and
 * reports the outcome through those flags, not through exceptions. The performance-calendar
 * handlers and goNext save the whole variable through the registry service after the helper has
 * folded the edited value into it, so execute must have stored state in the dialog first. Failure
 * reason codes are turned into localized text from the RegistryMessages bundle.
 */
package com.raldaro.nitro.admin.ui.xwork.action.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryValueWrapper;
import com.raldaro.nitro.admin.ui.state.registry.impl.CreateRegistryValueState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.registry.EditRegistryAction;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;

import java.sql.Timestamp;
import java.util.List;
import java.util.ResourceBundle;

public class CreateRegistryValueAction extends EditRegistryAction {
	private static final LogCategory CAT = LogCategory.getInstance(CreateRegistryValueAction.class);
	public String execute(){
		try {
			
			// Runs before the state is built, and the constructor arguments below read
			// getRegistryVariable() three times.
			initVariable();
			CreateRegistryValueState state = new CreateRegistryValueState(
					getTypeNamesDescendentOfTopologyObjectGroupByCartridgeWithoutAll(),
					getRegistryVariable(),
					getReferrers(getRegistryVariable().getName()),
					getVariableNamesForReferenceListingIncludingReferrers(getRegistryVariable().getName(), getRegistryVariable().getOriginal().getValueClass()),
					getLocale()
					);
			// A null or whitespace-only scope skips all presetting, e.g. "  " trims to "" and
			// leaves the new value's topology and the state's scope untouched.
			if (getScope()!=null && !getScope().trim().equals("")){
				// A scope naming a topology type selects that type with object "0". Otherwise
				// isTopologyObject yields the object's type name or null.
				if (isTopologyType(getScope())){
					state.getNewValue().setNewTopologyType(getScope());
					state.getNewValue().setNewTopologyObject("0");
				}else{
					String tType = isTopologyObject(getScope());
					// A scope that is neither a type nor a known object still reaches setScope and
					// updateTopology below, with no type or object set.
					if (tType!=null){
						state.getNewValue().setNewTopologyType(tType);
						state.getNewValue().setNewTopologyObject(getScope());
					}
				}
				state.setScope(getScope());
				// Called after type and object are set, so it sees both.
				state.getNewValue().updateTopology();			
			}
			// Later handlers in this dialog find the state here.
			setValue("#{dialog.data}", state);
			return "success";
		}catch (Exception e){
			// Any exception, including one thrown while building the state, returns "failure"
			// before anything is stored.
			CAT.log("errorExecute", String.valueOf(e), e);
			return "failure";
		}
	}
	/**
	 * Saves only when the helper's move succeeds and updateCurrent reports 1. Every outcome
	 * returns to the performance calendar page.
	 */
	public String moveUpDownGlobalPerformanceCalendar(){
		CreateRegistryValueState state = null; 
		try{
			state = (CreateRegistryValueState)getValue("#{dialog.data}");
		}catch (ClassCastException ce){
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			 throw new SessionSharingException (ce);
		}
		if (state==null)
			return "failure";
		// Clears the outcome flags so a result from an earlier request does not show with this
		// one.
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		try{
			boolean finalResult = false;
			if (isMoveUp())
				finalResult = state.getCurrentValue().getCalendarHelper().moveUp(getMoveUpDownIndex());
			else
				finalResult = state.getCurrentValue().getCalendarHelper().moveDown(getMoveUpDownIndex());
			// Because of the short-circuit, updateCurrent is not called when the move itself
			// fails.
			if (finalResult && state.getRegistryHelper().updateCurrent(state.getIndex())==1){
				getRegistryService().saveRegistryVariable(state.getRegistryHelper().getOriginal());
				state.setIsSaved(true);
			}else{
				state.setIsError(true);
				String mErrorMsg = "";
				if (isMoveUp())
					mErrorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString("global_ps_moveup_error");
				else
					mErrorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString("global_ps_movedown_error");
				state.setErrorMsg(mErrorMsg);
			}
		}catch (Exception e){
			state.setIsError(true);
			// The exception text replaces any localized message.
			state.setErrorMsg(String.valueOf(e));
			CAT.log("errorMovePerformanceCalendar", String.valueOf(e), e);
		}
		return "edit_performance_calendar";
	}	
	public String deletePerformanceCalendar(){
		CreateRegistryValueState state = null; 
		try{
			state = (CreateRegistryValueState)getValue("#{dialog.data}");
		}catch (ClassCastException ce){
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			 throw new SessionSharingException (ce);
		}
		if (state==null)
			return "failure";
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		try{
			// The same short-circuit applies: a failed deleteSelected skips updateCurrent and
			// takes the error branch.
			if (state.getCurrentValue().getCalendarHelper().deleteSelected() && state.getRegistryHelper().updateCurrent(state.getIndex())==1){
				getRegistryService().saveRegistryVariable(state.getRegistryHelper().getOriginal());
				state.setIsSaved(true);
			}else{
				state.setIsError(true);
				state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString("global_ps_delete_error"));
			}
		}catch (Exception e){
			state.setIsError(true);
			state.setErrorMsg(String.valueOf(e));
			CAT.log("errorDeletePerformanceCalendar", String.valueOf(e), e);
		}
		return "edit_performance_calendar";
	}
	public String addPerformanceCalendar(){
		CreateRegistryValueState state = null; 
		try{
			state = (CreateRegistryValueState)getValue("#{dialog.data}");
		}catch (ClassCastException ce){
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			 throw new SessionSharingException (ce);
		}
		if (state==null)
			return "failure";
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		try{
			int reasonCode = state.getCurrentValue().addPerformanceCalendar();
			// Unlike the move and delete handlers, updateCurrent runs even when the add failed,
			// and both codes must equal REASONCODE_SUCCESS to save.
			int updateReasonCode = state.getRegistryHelper().updateCurrent(state.getIndex());
			if (reasonCode==RegistryActionConstants.REASONCODE_SUCCESS&& updateReasonCode==RegistryActionConstants.REASONCODE_SUCCESS){
				getRegistryService().saveRegistryVariable(state.getRegistryHelper().getOriginal());
				state.setIsSaved(true);
			}else{
				ResourceBundle msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale());
				state.setIsError(true);
				// The message is chosen from reasonCode alone. If the add succeeded but the update
				// did not, reasonCode is the success code, and unless that equals one of the
				// listed codes the default message is shown.
				switch (reasonCode){
					case RegistryActionConstants.REASONCODE_OUTOFBOUNDS:{
						// The generic bound message is overwritten for Long, Integer and Double
						// value classes. Any other class keeps the generic text.
						state.setErrorMsg(msgBundle.getString("global_default_error_bound"));
						if (state.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName()))
							state.setErrorMsg(msgBundle.getString("global_default_error_bound_long"));
						else if (state.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName()))
							state.setErrorMsg(msgBundle.getString("global_default_error_bound_int"));
						else if (state.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName()))
							state.setErrorMsg(msgBundle.getString("global_default_error_bound_double"));
						break;
					}
					case RegistryActionConstants.REASONCODE_INVALIDVALUEFORTYPE:{
						// The generic message is replaced for Boolean, Long, Integer, Double and
						// Timestamp. Other classes keep "ps_error_invalidtype".
						state.setErrorMsg(msgBundle.getString("ps_error_invalidtype"));
						if (state.getRegistryHelper().getValueClassName().equals(Boolean.class.getSimpleName()))
							state.setErrorMsg(msgBundle.getString("scoped_value_error_format_boolean"));
						else if (state.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName()))
							state.setErrorMsg(msgBundle.getString("scoped_value_error_format_long"));
						else if (state.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName()))
							state.setErrorMsg(msgBundle.getString("scoped_value_error_format_int"));
						else if (state.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName()))
							state.setErrorMsg(msgBundle.getString("scoped_value_error_format_double"));
						else if (state.getRegistryHelper().getValueClassName().equals(Timestamp.class.getSimpleName()))
							state.setErrorMsg(msgBundle.getString("scoped_value_error_format_timestamp"));
						break;
					}
					case RegistryActionConstants.REASONCODE_SCHEDULEEXISTS:{
						state.setErrorMsg(msgBundle.getString("ps_error_scheduleexist"));
						break;
					}
					case RegistryActionConstants.REASONCODE_NOSCHEDULEID:{
						state.setErrorMsg(msgBundle.getString("ps_error_noschedule"));
						break;
					}
					case RegistryActionConstants.REASONCODE_VALUEEMPTY:{
						state.setErrorMsg(msgBundle.getString("ps_error_emptyvalue"));
						break;
					}
					default:{
						state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString("global_default_error"));
						break;
					}
				}
			}
		}catch (Exception e){
			state.setIsError(true);
			state.setErrorMsg(String.valueOf(e));
			CAT.log("errorAddPerformanceCalendar", String.valueOf(e), e);
		}
		return "edit_performance_calendar";
	}
	
	/**
	 * Adds the pending new value to the variable. On code 1 it saves and routes to calendar or
	 * plain editing, depending on whether the new value has schedules.
	 */
	public String goNext(){
		CreateRegistryValueState state = null; 
		try{
			state = (CreateRegistryValueState)getValue("#{dialog.data}");
		}catch (ClassCastException ce){
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			 throw new SessionSharingException (ce);
		}
		if (state==null)
			return "failure";
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		try{
			int mCode = state.getRegistryHelper().addNewValue();
			if (mCode==1){
				List<RegistryValueWrapper> list = state.getRegistryHelper().getValueList().getValueList();
				// The new value is taken to be last in the list, e.g. three values after the add
				// give index 2. This points the state's current value at it.
				state.setIndex(list.size()-1);
				getRegistryService().saveRegistryVariable(state.getRegistryHelper().getOriginal());
				// Runs after the save, so the cached row for this variable id is dropped once the
				// stored data has changed.
				invalidateRowCache(state.getRegistryHelper().getOriginal().getId());
				if (state.getCurrentValue().getCalendarHelper().getHasAnySchedulesInList())
					return "edit_performance_calendar"; 
				else
					return "edit_registry_variable";
			}else{
				state.setIsError(true);
				ResourceBundle  msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale());
				// Only -1, -5, -6 and -4 have their own messages. Any other code other than 1,
				// e.g. 0, gets "global_default_error".
				if (mCode==-1)
					state.setErrorMsg(msgBundle.getString("create_error_novalue"));
				else if (mCode==-5)
					state.setErrorMsg(msgBundle.getString("create_error_sametype"));		
				else if (mCode==-6){
					state.setErrorMsg(msgBundle.getString("global_default_error_bound"));
					if (state.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName()))
						state.setErrorMsg(msgBundle.getString("global_default_error_bound_long"));
					else if (state.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName()))
						state.setErrorMsg(msgBundle.getString("global_default_error_bound_int"));
					else if (state.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName()))
						state.setErrorMsg(msgBundle.getString("global_default_error_bound_double"));
				}else if (mCode == -4){				
					state.setErrorMsg(msgBundle.getString("create_error_format"));
					if (state.getRegistryHelper().getValueClassName().equals(Boolean.class.getSimpleName()))
						state.setErrorMsg(msgBundle.getString("global_default_error_format_boolean"));
					else if (state.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName()))
						state.setErrorMsg(msgBundle.getString("global_default_error_format_long"));
					else if (state.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName()))
						state.setErrorMsg(msgBundle.getString("global_default_error_format_int"));
					else if (state.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName()))
						state.setErrorMsg(msgBundle.getString("global_default_error_format_double"));
					else if (state.getRegistryHelper().getValueClassName().equals(Timestamp.class.getSimpleName()))
						state.setErrorMsg(msgBundle.getString("global_default_error_format_timestamp"));
				}else
					state.setErrorMsg(msgBundle.getString("global_default_error"));
			}
		}catch (Exception e){
			state.setIsError(true);
			state.setErrorMsg(String.valueOf(e));
			CAT.log("errorGoNext", String.valueOf(e), e);
		}
		// Both error branches and exceptions end here with "success".
		return "success";
	}	
	/**
	 * Fills the topology object list for the type chosen in the new value.
	 */
	public String getObjectNames(){
		CreateRegistryValueState state = null; 
		try{
			state = (CreateRegistryValueState)getValue("#{dialog.data}");
		}catch (ClassCastException ce){
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			 throw new SessionSharingException (ce);
		}
		if (state==null)
			return "failure";
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		try{
			String typename = state.getNewValue().getNewTopologyType();
			// Both labels compared here come from the locale. The new-object label loads objects
			// of type "TopologyObject", and a null or blank type or the all-types label clears the
			// list.
			if (typename!=null&&!typename.trim().equals("")&&!typename.equals(RegistryActionConstants.getAllTypes(getLocale())))
				if (typename.equals(RegistryActionConstants.getRegistryValueTypeObjectNewName(getLocale())))
					state.getTopologyHelper().setTopologyObjectList(getObjects("TopologyObject"));
				else
					state.getTopologyHelper().setTopologyObjectList(getObjects(typename));
			else
				state.getTopologyHelper().setTopologyObjectList(null);
		}catch (Exception e){
			state.setIsError(true);
			state.setErrorMsg(String.valueOf(e));
			CAT.log("errorGetObject", String.valueOf(e), e);
		}
		return  "success";
	}
}
