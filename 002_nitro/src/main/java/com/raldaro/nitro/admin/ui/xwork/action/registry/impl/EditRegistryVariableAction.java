/*
 * Handles the edit dialog for one registry variable: opening it, deleting it, copying it and
 * changing its comments, its global default, that default's performance calendar entries and its
 * value list. execute loads the variable, builds an EditRegistryVariableState and stores it under
 * "#{dialog.data}". Every other action reads that state back, clears the previous outcome flags,
 * checks read and then write permission on the state's helper, and changes the helper. It then
 * saves the helper's original through the registry service, reloads the variable into the state
 * and returns an outcome string. copy ends by calling execute, so the dialog is rebuilt around the
 * new copy.
 */
package com.raldaro.nitro.admin.ui.xwork.action.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableHelper;
import com.raldaro.nitro.admin.ui.state.registry.impl.EditRegistryVariableState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.registry.EditRegistryAction;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryExistException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.util.CollectionFactory;

import java.sql.Timestamp;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Suppresses the static-analysis warning about catching Exception where no checked Exception is
 * thrown; most actions below end in a broad catch (Exception) that turns any error into an outcome
 * string.
 */
@FindbugsSuppressWarnings(value = "REC_CATCH_EXCEPTION")
public class EditRegistryVariableAction extends EditRegistryAction {
   /**
    * Log category shared by all actions; log calls pass a message key such as "errorDelete" plus
    * arguments, while saveComments uses debug with a literal text instead.
    */
   private static final LogCategory CAT = LogCategory.getInstance(EditRegistryVariableAction.class);

   /**
    * Opens the dialog. Returns "success" after storing a fresh state, "notfound" when the registry
    * lacks the variable, and "failure" for any other exception. copy also calls it last, so its
    * outcome becomes copy's outcome.
    */
   @Override
   public String execute() {
      try {
         // Runs before any state is built; a RegistryNotFoundException from here or from the
         // referrer lookups below leads to the "notfound" branch instead of a half-built state.
         initVariable();
         /*
          * The state carries the referrers of this registry variable together with the variable names available for reference
          * listing.
          */
         EditRegistryVariableState state = new EditRegistryVariableState(getRegistryVariable(), getScope(),
               getReferrers(getRegistryVariable().getName()),
               getVariableNamesForReferenceListingIncludingReferrers(getRegistryVariable().getName(), getRegistryVariable().getOriginal()
                     .getValueClass()));
         // Locale and origin page are copied into the state so later actions that only hold the
         // state can localise messages and know where the dialog was opened from.
         state.setLocale(getLocale());
         state.setFrom(getFrom());
         // Every other action here reads the state back from this same key and returns "failure"
         // when it finds nothing there.
         setValue("#{dialog.data}", state);
         return "success";
      } catch (RegistryNotFoundException e1) {
         // The variable name and the exception are both passed as message arguments, and the
         // exception is also logged with its stack trace.
         CAT.log("variableNotFound", new Object[]{getVariableName(), e1}, e1);
         // A null name is stored as an empty Error_Id; otherwise the name is trimmed, so " rate "
         // is stored as "rate".
         if (getVariableName() == null) {
            setValue("Error_Id", "");
         } else {
            setValue("Error_Id", getVariableName().trim());
         }
         // Without an origin page, the not-found view is sent back to "ListRegistryVariables"; a
         // given origin is trimmed like the name.
         if (getFrom() == null) {
            setValue("From", "ListRegistryVariables");
         } else {
            setValue("From", getFrom().trim());
         }
         return "notfound";
      } catch (Exception e) {
         CAT.log("errorExecute", String.valueOf(e), e);
         return "failure";
      }
   }

   /**
    * Deletes the variable held in the dialog state and then updates the cached grid rows. Returns
    * "list_variable" when all steps succeed, "success" with error flags set when writing is denied
    * or a step throws, and "failure" when there is no state or no read permission.
    */
   public String deleteRegistryVar() {
      EditRegistryVariableState state = null;
      try {
         // A value of another type under the dialog key is rethrown as SessionSharingException
         // instead of being mapped to an outcome; every state-based action below opens with the
         // same pattern.
         state = (EditRegistryVariableState) getValue("#{dialog.data}");
      } catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }
      if (state == null) {
         return "failure";
      }
      // Read permission is checked before any flag is reset; without it the action logs the
      // variable name and returns "failure", leaving the state unchanged.
      if (!state.getRegistryHelper().getCanRead()) {
         CAT.log("errorCantRead", new Object[]{this.getVariableName()});
         return "failure";
      }
      // Flags and message left by the previous action are cleared so the redisplayed dialog shows
      // only this action's result.
      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      state.setIsDuplicateNameException(false);
      // A denied write is not a "failure" outcome: the dialog is shown again with the localised
      // access error message.
      if (!state.getRegistryHelper().getCanWrite()) {
         state.setIsError(true);
         state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
               "registry_resource_access_error"));
         return "success";
      }
      try {
         // deleteRegistryVariables takes a set, so the single original is wrapped in a one-element
         // set.
         Set<RegistryVariableInfo<?>> mInfo = CollectionFactory.getSet();
         mInfo.add(state.getRegistryHelper().getOriginal());
         // Id and name are captured before the delete because the cache and referrer steps below
         // still need them after the variable is gone.
         String deletingId = state.getRegistryHelper().getOriginal().getId();
         String deletingName = state.getRegistryHelper().getName();
         getRegistryService().deleteRegistryVariables(mInfo);

         // Variables that referred to the deleted one, excluding itself.
         Set<String> referrers = getRegistryService().findReferrers(deletingName);
         // The referrer lookup may list the deleted name itself; it is removed so the loop below
         // never looks up the id of the variable just deleted. A null result is tolerated here and
         // below.
         if ((referrers != null) && referrers.contains(deletingName)) {
            referrers.remove(deletingName);
         }

         // Update Cache.
         deleteRowCache(deletingId); // <-- this is the deleted Id
         if (referrers != null && referrers.size() > 0) {
            for (String referencedName : referrers) {
               // Each referrer name costs one more service call to resolve its id before its row
               // is invalidated.
               invalidateRowCache(getRegistryService().getVariableIdFromName(referencedName));
            }
         }
         // Runs after the cache changes, once the deleted variable's row is gone.
         updateGridRegVarNames();
         return "list_variable";
      } catch (Exception e) {
         CAT.log("errorDelete", String.valueOf(e), e);
         state.setIsError(true);
         state.setErrorMsg(String.valueOf(e));
         return "success";
      }
   }

   /**
    * Checks the state and permission exactly as the other actions do and clears the outcome flags,
    * but changes no data; used to redisplay the dialog cleanly.
    */
   public String doNothing() {
      EditRegistryVariableState state = null;
      try {
         state = (EditRegistryVariableState) getValue("#{dialog.data}");
      } catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }
      if (state == null) {
         return "failure";
      }
      if (!state.getRegistryHelper().getCanRead()) {
         CAT.log("errorCantRead", new Object[]{this.getVariableName()});
         return "failure";
      }
      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      state.setIsDuplicateNameException(false);
      return "success";
   }

   /**
    * Copies a variable under the name newRvName, saves the copy, adds its cache row and then
    * reopens the dialog on it through execute. Errors a user can correct return "success" with a
    * message when a dialog state exists, and "failure" otherwise.
    */
   public String copy() {
      try {
         RegistryVariableHelper originalHelper = null;
         Object currentState = getValue("#{dialog.data}");
         ResourceBundle eeMsgs = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale());

         // Both inputs are required after trimming; an id or name of "   " trims to "" and is
         // rejected with registry_copy_noname before any service call.
         if ((copyId == null) || copyId.trim().equals("") || (newRvName == null) || newRvName.trim().equals("")) {
            // The null test is redundant with instanceof, which is false for null; the same holds
            // at the later instanceof checks in this method.
            if (currentState != null && currentState instanceof EditRegistryVariableState) {
               EditRegistryVariableState cState = (EditRegistryVariableState) currentState;
               cState.setIsError(true);
               cState.setErrorMsg(eeMsgs.getString("registry_copy_noname"));
               return "success";
            }
            return "failure";
         }

         // The source helper comes from the open dialog when there is one; otherwise the variable
         // is loaded by copyId and a new helper is built with all schedules and the locale.
         if ((currentState != null) && (currentState instanceof EditRegistryVariableState)) {
            originalHelper = ((EditRegistryVariableState) currentState).getRegistryHelper();
         } else {
            // No dialog state available: load the variable to copy from the service.
            initSecurityHelper();
            RegistryVariableInterface cRV = getRegistryService().editRegistryVariable(copyId);
            originalHelper = new RegistryVariableHelper(cRV, getScheduleInfo(getScheduleService().getAllSchedulesInfo()), getLocale());
            // canReadWriteControl returns a positional boolean array for the variable's id; its
            // element 0 is applied as the read permission.
            boolean[] rwc = getSecurityHelper().canReadWriteControl(cRV.getId());
            originalHelper.setCanRead(rwc[0]);
            originalHelper.setCanWrite(rwc[1]);
            originalHelper.setCanWrite(rwc[2]);
         }

         // Variables that already refer to the new name must have the same value class as the
         // source. For example, if a Long variable refers to "rate", copying a Double variable as
         // "rate" is refused with registry_copy_hasreference and nothing is saved.
         Set<String> newRvReferrers = getRegistryService().findReferrers(newRvName);
         if (newRvReferrers != null && newRvReferrers.size() > 0) {
            // The new name may list itself as a referrer; it is removed so only other variables
            // are checked.
            if (newRvReferrers.contains(newRvName)) {
               newRvReferrers.remove(newRvName);
            }
            // If any of these RVs has a different value class than the original RV, we CANNOT copy it.
            final String orgClassName = originalHelper.getValueClassName();
            for (String referrerName : newRvReferrers) {
               // Each referrer is loaded by name and compared by its value class name string with
               // the source's value class name.
               String referrerClassName = getRegistryService().editRegistryVariable(referrerName).getValueClassName();
               // The first mismatch ends the method, so later referrers are not checked.
               if (!referrerClassName.equals(orgClassName)) {
                  if (currentState != null && currentState instanceof EditRegistryVariableState) {
                     EditRegistryVariableState cState = (EditRegistryVariableState) currentState;
                     cState.setIsError(true);
                     cState.setErrorMsg(eeMsgs.getString("registry_copy_hasreference"));
                     return "success";
                  }
                  return "failure";
               }
            }
         }

         // A RegistryExistException raised here or while saving is caught below and reported with
         // registry_variable_exist.
         RegistryVariableHelper newHelper = originalHelper.copy(getRegistryService(), newRvName);
         getRegistryService().saveRegistryVariable(newHelper.getOriginal());
         // Setting the variable name before execute makes execute reopen the dialog on the copy
         // rather than the source.
         setVariableName(newRvName);
         insertRowCache(newHelper.getOriginal().getId());
         // execute builds a new state and replaces the one stored under the dialog key, and its
         // outcome is returned as copy's outcome.
         return execute();
      } catch (RegistryExistException rex) {
         CAT.log("errorCopy", String.valueOf(rex), rex);
         // The existing dialog state, if any, receives the duplicate-name message; without a state
         // the outcome is "failure".
         EditRegistryVariableState state = (EditRegistryVariableState) getValue("#{dialog.data}");
         if (state == null) {
            return "failure";
         }
         state.setIsError(true);
         state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
               "registry_variable_exist"));
         return "success";
      } catch (Exception e) {
         // Any other exception returns "failure" without touching the dialog state.
         CAT.log("errorCopySerious", String.valueOf(e), e);
         return "failure";
      }
   }

   /**
    * Moves one performance calendar entry of the global default up or down at getMoveUpDownIndex.
    * When both the move and updateDefault succeed, it saves and reloads the variable; otherwise it
    * sets a message for the chosen direction.
    */
   public String moveUpDownGlobalPerformanceCalendar() {
      EditRegistryVariableState state = null;
      try {
         state = (EditRegistryVariableState) getValue("#{dialog.data}");
      } catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }
      if (state == null) {
         return "failure";
      }
      if (!state.getRegistryHelper().getCanRead()) {
         CAT.log("errorCantRead", new Object[]{this.getVariableName()});
         return "failure";
      }
      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      if (!state.getRegistryHelper().getCanWrite()) {
         state.setIsError(true);
         state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
               "registry_resource_access_error"));
         return "success";
      }
      // This flag is cleared after the write check here, so it stays as it was when writing is
      // denied.
      state.setIsDuplicateNameException(false);
      try {
         boolean finalResult = false;
         // The direction flag picks moveUp or moveDown on the calendar helper; with isMoveUp true
         // and index 2, moveUp(2) is called.
         if (isMoveUp()) {
            finalResult = state.getRegistryHelper().getGlobalDefault().getCalendarHelper().moveUp(getMoveUpDownIndex());
         } else {
            finalResult = state.getRegistryHelper().getGlobalDefault().getCalendarHelper().moveDown(getMoveUpDownIndex());
         }
         // The && short-circuits, so updateDefault only runs when the move itself returned true.
         if (finalResult && state.getRegistryHelper().updateDefault()) {
            getRegistryService().saveRegistryVariable(state.getRegistryHelper().getOriginal());
            // After saving, the variable is reloaded through the helper and placed in the state,
            // so the dialog shows what was persisted.
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable(false, state.getRegistryHelper());
            state.setVariable(getRegistryVariable());
            state.setIsSaved(true);
         } else {
            state.setIsError(true);
            String mErrorMsg = "";
            // The same direction flag that chose the move also chooses the error message key.
            if (isMoveUp())
               mErrorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
                     "global_ps_moveup_error");
            else
               mErrorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
                     "global_ps_movedown_error");
            state.setErrorMsg(mErrorMsg);
         }
      } catch (Exception e) {
         // On an exception the message is recorded first, then the variable is reloaded by name to
         // bring the state back in line with the stored data; if that reload also throws, the
         // outcome is "failure". The later calendar and save actions recover the same way.
         state.setIsError(true);
         state.setErrorMsg(String.valueOf(e));
         CAT.log("errorMovePerformanceCalendar", String.valueOf(e), e);
         try {
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable();
            state.setVariable(getRegistryVariable());
         } catch (Exception e2) {
            CAT.log("errorMovePerformanceCalendar", String.valueOf(e2), e2);
            return "failure";
         }
      }
      return "success";
   }

   /**
    * Deletes the selected performance calendar entries of the global default and saves only when
    * the deletion and updateDefault(false) both return true.
    */
   public String deleteGlobalPerformanceCalendar() {
      EditRegistryVariableState state = null;
      try {
         state = (EditRegistryVariableState) getValue("#{dialog.data}");
      } catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }
      if (state == null) {
         return "failure";
      }
      if (!state.getRegistryHelper().getCanRead()) {
         CAT.log("errorCantRead", new Object[]{this.getVariableName()});
         return "failure";
      }
      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      if (!state.getRegistryHelper().getCanWrite()) {
         state.setIsError(true);
         state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
               "registry_resource_access_error"));
         return "success";
      }
      state.setIsDuplicateNameException(false);
      try {
         // Uses updateDefault(false), as addGlobalPerformanceCalendar does, while the move action
         // and saveGlobalDefault call the form without an argument.
         if (state.getRegistryHelper().getGlobalDefault().getCalendarHelper().deleteSelected() && state.getRegistryHelper().updateDefault(false)) {
            getRegistryService().saveRegistryVariable(state.getRegistryHelper().getOriginal());
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable(false, state.getRegistryHelper());
            state.setVariable(getRegistryVariable());
            state.setIsSaved(true);
         } else {
            state.setIsError(true);
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
                  "global_ps_delete_error"));
         }
      } catch (Exception e) {
         state.setIsError(true);
         state.setErrorMsg(String.valueOf(e));
         CAT.log("errorDeletePerformanceCalendar", String.valueOf(e), e);
         try {
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable();
            state.setVariable(getRegistryVariable());
         } catch (Exception e2) {
            CAT.log("errorDeletePerformanceCalendar", String.valueOf(e2), e2);
            return "failure";
         }
      }
      return "success";
   }

   /**
    * Adds a performance calendar entry to the global default and turns addPerformanceCalendar's
    * integer result into either a save or a localised error message.
    */
   public String addGlobalPerformanceCalendar() {
      EditRegistryVariableState state = null;
      try {
         state = (EditRegistryVariableState) getValue("#{dialog.data}");
      } catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }
      if (state == null) {
         return "failure";
      }
      if (!state.getRegistryHelper().getCanRead()) {
         CAT.log("errorCantRead", new Object[]{this.getVariableName()});
         return "failure";
      }
      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      state.setIsDuplicateNameException(false);
      if (!state.getRegistryHelper().getCanWrite()) {
         state.setIsError(true);
         ResourceBundle errorBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale());
         state.setErrorMsg(errorBundle.getString("registry_resource_access_error"));
         return "success";
      }
      // -1000 stays when addPerformanceCalendar produced no result code.
      int eCode = -1000;
      try {
         eCode = state.getRegistryHelper().getGlobalDefault().addPerformanceCalendar();
         // Only result code 1 is treated as success, and updateDefault(false) runs only in that
         // case because of the short-circuit.
         if ((eCode == 1) && state.getRegistryHelper().updateDefault(false)) {
            RegistryVariableInterface original = state.getRegistryHelper().getOriginal();
            getRegistryService().saveRegistryVariable(original);
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable(false, state.getRegistryHelper());
            state.setVariable(getRegistryVariable());
            state.setIsSaved(true);
         } else {
            state.setIsError(true);
            ResourceBundle msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale());

            // Each known code selects one message key; any other code, such as -5, sets the error
            // flag but sets no message after the earlier clearErrorMsg.
            if (eCode == -1000) {
               state.setErrorMsg(msgBundle.getString("global_default_error"));
            } else if (eCode == -1) {
               state.setErrorMsg(msgBundle.getString("ps_error_emptyvalue"));
            } else if (eCode == -2) {
               state.setErrorMsg(msgBundle.getString("ps_error_noschedule"));
            } else if (eCode == -3) {
               state.setErrorMsg(msgBundle.getString("ps_error_scheduleexist"));
            } else if (eCode == -6) {
               // The generic bound message is replaced by a type-specific one for Long, Integer
               // and Double, matched against simple class names such as "Long"; other value
               // classes keep the generic text.
               state.setErrorMsg(msgBundle.getString("global_default_error_bound"));
               if (state.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_bound_long"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_bound_int"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_bound_double"));
               }
            } else if (eCode == -4) {
               // For an invalid-type code the generic message is likewise replaced by a per-type
               // format message for Boolean, Long, Integer, Double or Timestamp.
               state.setErrorMsg(msgBundle.getString("ps_error_invalidtype"));
               if (state.getRegistryHelper().getValueClassName().equals(Boolean.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_boolean"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_long"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_int"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_double"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Timestamp.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_timestamp"));
               }
            }

         }
      } catch (Exception e) {
         state.setIsError(true);
         state.setErrorMsg(String.valueOf(e));
         CAT.log("errorAddPerformanceCalendar", String.valueOf(e), e);
         try {
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable();
            state.setVariable(getRegistryVariable());
         } catch (Exception e2) {
            CAT.log("errorAddPerformanceCalendar", String.valueOf(e2), e2);
            return "failure";
         }
      }
      return "success";
   }

   /**
    * Copy value to default and Save default of this.registry.
    */
   public String saveGlobalDefault() {
      // Unlike the calendar actions, this action returns "failure" without logging when read
      // permission is missing, and it invalidates the variable's cached row after a successful
      // save.
      EditRegistryVariableState state = null;
      try {
         state = (EditRegistryVariableState) getValue("#{dialog.data}");
      } catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }
      if (state == null) {
         return "failure";
      }
      if (!state.getRegistryHelper().getCanRead()) {
         return "failure";
      }
      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      state.setIsDuplicateNameException(false);
      if (!state.getRegistryHelper().getCanWrite()) {
         state.setIsError(true);
         state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
               "registry_resource_access_error"));
         return "success";
      }
      try {
         // When updateDefault returns false, isOutOfRange decides between the bound messages and
         // the format messages. Each family is refined by value class name, and the generic text
         // is kept for other classes.
         if (state.getRegistryHelper().updateDefault()) {
            getRegistryService().saveRegistryVariable(state.getRegistryHelper().getOriginal());
            // The row is invalidated after the save so the grid reads the stored values again.
            invalidateRowCache(state.getRegistryHelper().getOriginal().getId());
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable(false, state.getRegistryHelper());
            state.setVariable(getRegistryVariable());
            state.setIsSaved(true);
         } else {
            state.setIsError(true);
            ResourceBundle msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale());
            if (state.getRegistryHelper().getGlobalDefault().isOutOfRange()) {
               state.setErrorMsg(msgBundle.getString("global_default_error_bound"));
               if (state.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_bound_long"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_bound_int"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_bound_double"));
               }
            } else {
               state.setErrorMsg(msgBundle.getString("global_default_error_format"));
               if (state.getRegistryHelper().getValueClassName().equals(Boolean.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_boolean"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_long"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_int"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_double"));
               } else if (state.getRegistryHelper().getValueClassName().equals(Timestamp.class.getSimpleName())) {
                  state.setErrorMsg(msgBundle.getString("global_default_error_format_timestamp"));
               }
            }
         }
      } catch (Exception e) {
         state.setIsError(true);
         state.setErrorMsg(String.valueOf(e));
         CAT.log("errorSaveDefault", String.valueOf(e), e);
         try {
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable();
            state.setVariable(getRegistryVariable());
         } catch (Exception e2) {
            CAT.log("errorSaveDefault", String.valueOf(e2), e2);
            return "failure";
         }
      }
      return "success";
   }

   /**
    * Save comments of this.registry.
    */
   public String saveComments() {
      // Saves the edited comment: the helper's updateComment runs first, then the original is
      // saved, its cached row is invalidated and the variable is reloaded into the state.
      EditRegistryVariableState state = null;
      try {
         state = (EditRegistryVariableState) getValue("#{dialog.data}");
      } catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }
      if (state == null) {
         return "failure";
      }
      if (!state.getRegistryHelper().getCanRead()) {
         return "failure";
      }
      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      state.setIsDuplicateNameException(false);
      if (!state.getRegistryHelper().getCanWrite()) {
         state.setIsError(true);
         state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
               "registry_resource_access_error"));
         return "success";
      }
      try {
         state.getRegistryHelper().updateComment();
         getRegistryService().saveRegistryVariable(state.getRegistryHelper().getOriginal());
         invalidateRowCache(state.getRegistryHelper().getOriginal().getId());
         setVariableName(state.getRegistryHelper().getOriginal().getName());
         initVariable(false, state.getRegistryHelper());
         state.setVariable(getRegistryVariable());
         state.setIsSaved(true);
      } catch (Exception e) {
         state.setIsError(true);
         state.setErrorMsg(String.valueOf(e));
         // Exceptions here are written with debug and a literal text rather than with a log
         // message key.
         CAT.debug("EditRegistryVariable.saveComments got an exception: " + e, e);
         try {
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable();
            state.setVariable(getRegistryVariable());
         } catch (Exception e2) {
            CAT.debug("saveComments got more exception: " + e2, e2);
            return "failure";
         }
      }
      return "success";
   }

   /**
    * Delete the value selected.
    */
   public String deleteRegistryValues() {
      // Deletes the selected entries of the variable's value list and saves at once; no
      // updateComment or updateDefault step runs between the deletion and the save.
      EditRegistryVariableState state = null;
      try {
         state = (EditRegistryVariableState) getValue("#{dialog.data}");
      } catch (ClassCastException ce) {
         CAT.log("errorSessionSharing", String.valueOf(ce), ce);
         throw new SessionSharingException(ce);
      }
      if (state == null) {
         return "failure";
      }
      if (!state.getRegistryHelper().getCanRead()) {
         return "failure";
      }
      state.setIsError(false);
      state.setIsSaved(false);
      state.clearErrorMsg();
      state.setIsDuplicateNameException(false);
      if (!state.getRegistryHelper().getCanWrite()) {
         state.setIsError(true);
         state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
               "registry_resource_access_error"));
         return "success";
      }
      try {
         state.getRegistryHelper().getValueList().deleteSelected();
         // Now, save the registry variable.
         RegistryVariableInterface rv = state.getRegistryHelper().getOriginal();
         getRegistryService().saveRegistryVariable(rv);
         invalidateRowCache(rv.getId());

         setVariableName(state.getRegistryHelper().getOriginal().getName());
         initVariable(false, state.getRegistryHelper());
         state.setVariable(getRegistryVariable());
         state.setIsSaved(true);
      } catch (Exception e) {
         // setIsSaved is already set to false.
         CAT.log("errorDeleteValues", String.valueOf(e), e);
         // Recovery matches the calendar actions: record the exception text, reload the variable
         // by name, and return "failure" only if that reload throws as well.
         state.setIsSaved(false);
         state.setIsError(true);
         state.setErrorMsg(String.valueOf(e));
         try {
            setVariableName(state.getRegistryHelper().getOriginal().getName());
            initVariable();
            state.setVariable(getRegistryVariable());
         } catch (Exception e2) {
            CAT.log("errorDeleteValues", String.valueOf(e2), e2);
            return "failure";
         }
      }
      return "success";
   }
}
