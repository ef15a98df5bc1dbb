/*
 * Drives the registry-variable edit dialog. execute builds an EditRegistryValueState from the
 * loaded variable and stores it under "#{dialog.data}". Each later dialog call reads that same
 * state back, so execute must run first in the session: saving the value, or moving, deleting or
 * adding a performance-calendar entry. Each such call resets the state's error and saved flags,
 * checks read and write access, and applies the change through updateEdit. It persists the
 * helper's original variable through the registry service only when that edit reports success.
 * Problems are reported as flags and a localized message on the state, so most paths return
 * "success" to re-render the dialog; "failure" is kept for a missing state, missing read access or
 * a failed reload.
 */
package com.raldaro.nitro.admin.ui.xwork.action.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.registry.impl.EditRegistryValueState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.registry.EditRegistryAction;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;

import java.sql.Timestamp;
import java.util.ResourceBundle;

/**
 * @hidden
 */
public class EditRegistryValueAction
        extends EditRegistryAction {
    /**
     * Log category; calls pass a message key such as "errorSaveDefault" with the exception text
     * and the exception itself.
     */
    private static final LogCategory CAT = LogCategory.getInstance(EditRegistryValueAction.class);

    /**
     * Filter scope bound from the request; only execute reads it, copying it onto the new state,
     * so later dialog calls rely on the state's copy.
     */
    private String filterScope;

    /**
     * @hidden
     */
    @Override
    public String execute() {
        // Any exception while loading the variable or building the state is logged and turned into
        // "failure", and nothing is stored in the session on that path.
        try {
            // initVariable must run first, because the constructor arguments below all read
            // getRegistryVariable().
            initVariable();

            // The state receives the variable, its scope, the names of variables referring to it,
            // and the names offered for reference listing, looked up by the variable's name and
            // its original's value class.
            EditRegistryValueState mModal = new EditRegistryValueState(
                    getRegistryVariable(),
                    getScope(),
                    getReferrers(getRegistryVariable().getName()), getVariableNamesForReferenceListingIncludingReferrers(
                    getRegistryVariable().getName(), getRegistryVariable().getOriginal().getValueClass()));
            mModal.setLocale(getLocale());
            mModal.setFilterScope(getFilterScope());

            // if there is no editing value, we cannot let it go forward
            if (mModal.getEditingValue() == null) {
                return "failure";
            }

            // From is set and the state stored only after the null check, so a state without an
            // editing value never replaces the session entry.
            mModal.setFrom(getFrom());
            // store the editing state in session for use by the dialog calls
            setValue("#{dialog.data}", mModal);

            return "success";
        } catch (Exception e) {
            CAT.log("errorExecute", String.valueOf(e), e);
            return "failure";
        }
    }

    /**
     * @hidden
     */
    public String saveDefault() {
        EditRegistryValueState mModal = null;
        try {
            // The session slot is shared by every dialog; a different state type there makes the
            // cast fail, which is logged and escalated as SessionSharingException rather than
            // returned as "failure".
            mModal = (EditRegistryValueState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        // if they somehow wordge their way here without a Modal... just fail
        if (mModal == null) {
            return "failure";
        }

        // don't waste our time if we don't have read access for some reason
        if (!mModal.getCanRead()) {
            return "failure";
        }

        // initialize the modal
        mModal.setIsError(false);
        mModal.setIsSaved(false);
        mModal.clearErrorMsg();

        ResourceBundle msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages",
                                                            getLocale());

        // Missing write access is shown inside the dialog: the error flag and message are set and
        // "success" is returned so the page re-renders, unlike the read check above, which fails
        // outright.
        if (!mModal.getCanWrite()) {
            mModal.setIsError(true);
            mModal.setErrorMsg(msgBundle.getString("registry_resource_access_error"));
            return "success";
        }

        try {
            // updateEdit() returns a reason code for the edited value; only REASONCODE_SUCCESS
            // leads to persisting the helper's original variable.
            int reasonCode = mModal.updateEdit();
            if (reasonCode == RegistryActionConstants.REASONCODE_SUCCESS) {
                // save the variable
                getRegistryService().saveRegistryVariable(mModal.getRegistryHelper().getOriginal());

                // The cached row for the saved variable's id is invalidated only after
                // saveRegistryVariable returns; if the save throws, this step is skipped and the
                // catch below runs.
                invalidateRowCache(mModal.getRegistryHelper().getOriginal().getId());
                mModal.setIsSaved(true);
            } else {
                // some kind of validation error
                mModal.setIsError(true);
                // The simple class name of the editing value's class type picks a type-specific
                // message in the branches below.
                String myClassName = mModal.getEditingValue().getClassType().getSimpleName();
                if (reasonCode == RegistryActionConstants.REASONCODE_INVALIDVALUEFORTYPE) {
                    // The generic message is set first and overwritten when the class matches;
                    // e.g. a Long value rejected for its type ends with
                    // scoped_value_error_format_long, while an unlisted class such as String keeps
                    // ps_error_invalidtype.
                    mModal.setErrorMsg(msgBundle.getString("ps_error_invalidtype"));

                    if (myClassName.equals(Boolean.class.getSimpleName())) {
                        mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_boolean"));
                    } else if (myClassName.equals(Long.class.getSimpleName())) {
                        mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_long"));
                    } else if (myClassName.equals(Integer.class.getSimpleName())) {
                        mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_int"));
                    } else if (myClassName.equals(Double.class.getSimpleName())) {
                        mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_double"));
                    } else if (myClassName.equals(Timestamp.class.getSimpleName())) {
                        mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_timestamp"));
                    }
                } else if (reasonCode == RegistryActionConstants.REASONCODE_OUTOFBOUNDS) {
                    // Same fallback pattern for bounds, but only Long, Integer and Double have
                    // specific messages, so a Timestamp out of bounds keeps
                    // global_default_error_bound.
                    mModal.setErrorMsg(msgBundle.getString("global_default_error_bound"));

                    if (myClassName.equals(Long.class.getSimpleName())) {
                        mModal.setErrorMsg(msgBundle.getString("global_default_error_bound_long"));
                    } else if (myClassName.equals(Integer.class.getSimpleName())) {
                        mModal.setErrorMsg(msgBundle.getString("global_default_error_bound_int"));
                    } else if (myClassName.equals(Double.class.getSimpleName())) {
                        mModal.setErrorMsg(msgBundle.getString("global_default_error_bound_double"));
                    }
                } else {
                    // Any other reason code gets the general scoped_ps_error message.
                    mModal.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages",
                                                                getLocale()).getString("scoped_ps_error"));
                }
            }
        } catch (Exception e) {
            // On an exception the raw exception text becomes the message, then the variable is
            // reloaded by name and put back on the state so the dialog is rebuilt from the stored
            // variable.
            mModal.setIsError(true);
            mModal.setErrorMsg(String.valueOf(e));
            CAT.log("errorSaveDefault", String.valueOf(e), e);
            try {
                // set the name of the variable on the action so we can generate the
                // modal
                setVariableName(mModal.getRegistryHelper().getOriginal().getName());
                // regenerate the variable
                initVariable();
                mModal.setVariable(getRegistryVariable());
            } catch (Exception e2) {
                CAT.log("errorSaveDefault", String.valueOf(e2), e2);
                // Only when the reload itself fails does the call return "failure"; the first
                // exception alone still yields "success" with the error shown.
                return "failure";
            }
        }
        return "success";
    }

    /**
     * @hidden
     */
    public String moveUpDownGlobalPerformanceCalendar() {
        EditRegistryValueState mModal = null;
        try {
            mModal = (EditRegistryValueState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        // if they somehow wordge their way here without a Modal... just fail
        if (mModal == null) {
            return "failure";
        }
        // don't waste our time if we don't have read access for some reason
        if (!mModal.getCanRead()) {
            return "failure";
        }

        // initialize the modal
        mModal.setIsError(false);
        mModal.setIsSaved(false);
        mModal.clearErrorMsg();

        if (!mModal.getCanWrite()) {
            mModal.setIsError(true);
            mModal.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages",
                                                        getLocale()).getString("registry_resource_access_error"));
            return "success";
        }

        try {
            boolean finalResult = false;
            // isMoveUp picks the direction and getMoveUpDownIndex the entry; the calendar helper's
            // boolean result, together with updateEdit, decides whether to save.
            if (isMoveUp()) {
                finalResult = mModal.getEditingValue().getCalendarHelper().moveUp(getMoveUpDownIndex());
            } else {
                finalResult = mModal.getEditingValue().getCalendarHelper().moveDown(getMoveUpDownIndex());
            }
            // update the value on the modal
            if (finalResult && mModal.updateEdit(false) == 1) {
                getRegistryService().saveRegistryVariable(mModal.getRegistryHelper().getOriginal());
                mModal.setIsSaved(true);
            } else {
                // A failed move and a rejected update share one direction-specific message, chosen
                // again from isMoveUp.
                mModal.setIsError(true);
                String mErrorMsg = "";
                if (isMoveUp()) {
                    mErrorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages",
                                                         getLocale()).getString("global_ps_moveup_error");
                } else {
                    mErrorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages",
                                                         getLocale()).getString("global_ps_movedown_error");
                }
                mModal.setErrorMsg(mErrorMsg);
            }
        } catch (Exception e) {
            // Same recovery as saveDefault: show the exception text, reload the variable by name,
            // and return "failure" only if that reload fails.
            mModal.setIsError(true);
            mModal.setErrorMsg(String.valueOf(e));
            CAT.log("errorMovePerformanceCalendar", String.valueOf(e), e);

            try {
                // set the name of the variable on the action so we can generate the
                // modal
                setVariableName(mModal.getRegistryHelper().getOriginal().getName());
                // regenerate the variable
                initVariable();
                mModal.setVariable(getRegistryVariable());
            } catch (Exception e2) {
                CAT.log("errorMovePerformanceCalendar", String.valueOf(e2), e2);
                return "failure";
            }
        }
        return "success";
    }

    /**
     * @hidden
     */
    public String deletePerformanceCalendar() {
        EditRegistryValueState mModal = null;
        try {
            mModal = (EditRegistryValueState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        // if they somehow wordge their way here without a Modal... just fail
        if (mModal == null) {
            return "failure";
        }
        // don't waste our time if we don't have read access for some reason
        if (!mModal.getCanRead()) {
            return "failure";
        }

        // initialize the modal
        mModal.setIsError(false);
        mModal.setIsSaved(false);
        mModal.clearErrorMsg();

        if (!mModal.getCanWrite()) {
            mModal.setIsError(true);
            mModal.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages",
                                                        getLocale()).getString("registry_resource_access_error"));
            return "success";
        }

        try {
            // update the value on the modal
            if (mModal.getEditingValue().getCalendarHelper().deleteSelected() && mModal.updateEdit(false) == 1) {
                getRegistryService().saveRegistryVariable(mModal.getRegistryHelper().getOriginal());
                mModal.setIsSaved(true);
            } else {
                // One message covers both a false deleteSelected and a non-1 update code.
                mModal.setIsError(true);
                mModal.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages",
                                                            getLocale()).getString("scoped_ps_delete_error"));
            }
        } catch (Exception e) {
            // Recovery mirrors the other dialog calls: report, reload by name, fail only if the
            // reload fails.
            mModal.setIsError(true);
            mModal.setErrorMsg(String.valueOf(e));
            CAT.log("errorDeletePerformanceCalendar", String.valueOf(e), e);

            try {
                // set the name of the variable on the action so we can generate the
                // modal
                setVariableName(mModal.getRegistryHelper().getOriginal().getName());
                // regenerate the variable
                initVariable();
                mModal.setVariable(getRegistryVariable());
            } catch (Exception e2) {
                CAT.log("errorDeletePerformanceCalendar", String.valueOf(e2), e2);
                return "failure";
            }
        }
        return "success";
    }

    /**
     * @hidden
     */
    public String addPerformanceCalendar() {
        EditRegistryValueState mModal = null;
        try {
            mModal = (EditRegistryValueState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        // if they somehow worm their way here without a Modal... just fail
        if (mModal == null) {
            return "failure";
        }
        // don't waste our time if we don't have read access for some reason
        if (!mModal.getCanRead()) {
            return "failure";
        }

        // The bundle is loaded once here and reused for every message below.
        ResourceBundle msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages",
                                                            getLocale());
        // initialize the modal
        mModal.setIsError(false);
        mModal.setIsSaved(false);
        mModal.clearErrorMsg();

        if (!mModal.getCanWrite()) {
            mModal.setIsError(true);
            mModal.setErrorMsg(msgBundle.getString("registry_resource_access_error"));
            return "success";
        }

        // add the value
        try {
            // Both calls always run: the entry is added, then updateEdit(false) runs even if the
            // add reported an error; the save needs both codes to be REASONCODE_SUCCESS.
            int reasonCode = mModal.getEditingValue().addPerformanceCalendar();
            int updateReasonCode = mModal.updateEdit(false);

            if (reasonCode == RegistryActionConstants.REASONCODE_SUCCESS && updateReasonCode == RegistryActionConstants.REASONCODE_SUCCESS) {
                // save the variable
                getRegistryService().saveRegistryVariable(mModal.getRegistryHelper().getOriginal());
                mModal.setIsSaved(true);
            } else {
                // some kind of validation error
                mModal.setIsError(true);

                // The message is chosen from the add's reason code only; updateReasonCode is not
                // consulted, so a failure reported only by the update gets whichever message
                // matches the add's code.
                switch (reasonCode) {
                    case RegistryActionConstants.REASONCODE_VALUEEMPTY:
                        mModal.setErrorMsg(msgBundle.getString("ps_error_emptyvalue"));
                        break;
                    case RegistryActionConstants.REASONCODE_NOSCHEDULEID:
                        mModal.setErrorMsg(msgBundle.getString("ps_error_noschedule"));
                        break;
                    case RegistryActionConstants.REASONCODE_SCHEDULEEXISTS:
                        mModal.setErrorMsg(msgBundle.getString("ps_error_scheduleexist"));
                        break;
                    case RegistryActionConstants.REASONCODE_INVALIDVALUEFORTYPE:
                        mModal.setErrorMsg(msgBundle.getString("ps_error_invalidtype"));

                        // Here the class name comes from the registry helper's
                        // getValueClassName(), with the same overwrite pattern as saveDefault;
                        // e.g. a Double value ends with scoped_value_error_format_double.
                        if (mModal.getRegistryHelper().getValueClassName().equals(Boolean.class.getSimpleName())) {
                            mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_boolean"));
                        } else if (mModal.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName())) {
                            mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_long"));
                        } else if (mModal.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName())) {
                            mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_int"));
                        } else if (mModal.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName())) {
                            mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_double"));
                        } else if (mModal.getRegistryHelper().getValueClassName().equals(Timestamp.class.getSimpleName())) {
                            mModal.setErrorMsg(msgBundle.getString("scoped_value_error_format_timestamp"));
                        }
                        break;
                    case RegistryActionConstants.REASONCODE_OUTOFBOUNDS:
                        mModal.setErrorMsg(msgBundle.getString("global_default_error_bound"));
                        if (mModal.getRegistryHelper().getValueClassName().equals(Long.class.getSimpleName())) {
                            mModal.setErrorMsg(msgBundle.getString("global_default_error_bound_long"));
                        } else if (mModal.getRegistryHelper().getValueClassName().equals(Integer.class.getSimpleName())) {
                            mModal.setErrorMsg(msgBundle.getString("global_default_error_bound_int"));
                        } else if (mModal.getRegistryHelper().getValueClassName().equals(Double.class.getSimpleName())) {
                            mModal.setErrorMsg(msgBundle.getString("global_default_error_bound_double"));
                        }
                        break;
                    default:
                        // Codes not listed above fall back to global_default_error.
                        mModal.setErrorMsg(msgBundle.getString("global_default_error"));
                        break;
                }
            }
        } catch (Exception e) {
            // On an exception the state is reported and reloaded as in the other dialog calls.
            mModal.setIsError(true);
            mModal.setErrorMsg(String.valueOf(e));
            CAT.log("errorAddPerformanceCalendar", String.valueOf(e), e);

            try {
                // set the name of the variable on the action so we can generate the
                // modal
                setVariableName(mModal.getRegistryHelper().getOriginal().getName());
                // regenerate the variable
                initVariable();
                mModal.setVariable(getRegistryVariable());
            } catch (Exception e2) {
                CAT.log("errorAddPerformanceCalendar", String.valueOf(e2), e2);
                return "failure";
            }
        }

        return "success";
    }

    /**
     * @return the filterScope
     * @hidden
     */
    public String getFilterScope() {
        return filterScope;
    }

    /**
     * @param filterScope the filterScope to set
     * @hidden
     */
    public void setFilterScope(String filterScope) {
        this.filterScope = filterScope;
    }
}
