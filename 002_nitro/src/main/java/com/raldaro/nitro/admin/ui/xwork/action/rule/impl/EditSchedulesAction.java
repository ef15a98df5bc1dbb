/*
 * Backs the page that edits a rule's effective and blackout schedules. execute loads the rule
 * through the inherited initRule, wraps it in an EditSchedulesState and stores it under
 * "#{dialog.data}". Every other public method reads that same state back, so execute must have run
 * earlier in the dialog. The add, remove and reset handlers change only the schedules held in that
 * state, while saveSchedules validates the updated rule, saves it and reloads it. After each
 * change, setDisabled cross-links the two schedule editors so that entries added on one timeline
 * are marked disabled on the other.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditSchedulesState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractEditRuleAction;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;

import java.util.ResourceBundle;

/**
 * This is an action class for the edit schedules page.
 */
public class EditSchedulesAction extends AbstractEditRuleAction {

    private static final LogCategory CAT = LogCategory.getInstance(EditSchedulesAction.class);

    /**
     * Initializes the state for editing the schedule.
     */
    public String execute() {
        try {
            initRule();
            // When the inherited check says this rule belongs in the domain query editor, the
            // action returns "domainquery" before any state is built, so the dialog data is left
            // untouched.
            if (shouldBounceBackToDomainQueryEdit(getRule())) {
                return "domainquery";
            }

            EditSchedulesState state = new EditSchedulesState(getRule());
            state.setLocale(getLocale());
            state.setId(getId());
            state.setFrom(getFrom());
            // Cross-disabling runs before the state is published, so the first rendering already
            // marks entries added on one timeline as disabled on the other.
            setDisabled(state);
            // Every handler below casts this value back to EditSchedulesState.
            setValue("#{dialog.data}", state);
            return "success";
        } catch (RuleValidationException re) {
            CAT.log("invalidRule", new Object[]{getId(), String.valueOf(re)}, re);
            setValue("Error_Id", getId());
            // Both branches set a non-blank "From". For example, a From of "  " trims to "" and
            // yields "GetRule".
            if (getFrom() != null && !getFrom().trim().equals("")) {
                setValue("From", getFrom());
            } else {
                setValue("From", "GetRule");
            }
            return "invalid";
        } catch (Exception e) {
            CAT.log("errorExecute", String.valueOf(e), e);
            return "failure";
        }
    }

    /**
     * Saves the schedule.
     */
    public String saveSchedules() {
        EditSchedulesState state = null;

        try {
            // Another page may have stored a different type under the same key. The
            // ClassCastException is logged and rethrown as SessionSharingException rather than
            // being turned into a result string.
            state = (EditSchedulesState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        // A null here means execute has not stored state for this dialog.
        if (state == null) return "failure";

        // The read right is checked again on the rule held in the state, because this handler can
        // be invoked without going through execute.
        if (! state.getRule().getCanRead()) {
            return "failure";
        }

        ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages", getLocale());

        try {
            // Saving requires index 1 of the returned flags. Without it the method returns
            // "failure" and nothing is written.
            boolean[] rwc = getSecurityHelper().canReadWriteControl(state.getRule().getId());
            if (!rwc[1]) {
                return "failure";
            }

            // Flags and message are cleared before the attempt, so an earlier error or saved
            // banner does not survive this request.
            state.setIsError(false);
            state.setIsSaved(false);
            state.clearErrorMsg();

            // updateSchedules pushes the editors' content into the rule first. Only then does
            // getUpdatedRule return the Rule that is validated and saved.
            state.getRule().updateSchedules();
            Rule rl = state.getRule().getUpdatedRule();

            // A failed validation saves nothing and stores a localized message. The method still
            // returns "success", so the page re-renders with the error.
            if (rl.validate()) {
                getRuleService().saveRule(rl);

                // invalidate row cache so that when ListRule page is refreshed, new
                // schedule status can be updated
                invalidateRowCache(state.getRule().getId());

                // After saving, the rule is reloaded by id through initRule so the state holds the
                // service's copy. setDisabled runs again because the schedule editors now come
                // from the new rule object.
                setId(state.getRule().getId());
                initRule();
                state.setRule(getRule());
                setDisabled(state);
                state.setIsError(false);
                state.setIsSaved(true);
            } else {
                state.setIsError(true);
                state.setIsSaved(false);
                String msg = messages.getString("general_rule_save_error");
                state.setErrorMsg(msg);
            }
            return "success";
        } catch (Exception e) {
            CAT.log("errorSaveRule", String.valueOf(e), e);
            // On any exception the error message becomes the exception text, and a reload is still
            // attempted so the state holds the latest rule.
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(String.valueOf(e));
            try {
                setId(state.getRule().getId());
                initRule();
                state.setRule(getRule());
            } catch (Exception e2) {
                // If the reload also fails, its message replaces the first one.
                state.setErrorMsg(String.valueOf(e2));
                CAT.log("errorInitRule", String.valueOf(e2), e2);
            }
            return "success";
        }
    }

    /**
     * Resets effective and blackout schedule.
     */
    public String reset() {
        EditSchedulesState state = null;

        try {
            state = (EditSchedulesState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        if (! state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        // Resets both editors together, then rebuilds the cross-disabled entries from their new
        // added maps.
        state.getRule().getEffectiveSchedules().reset();
        state.getRule().getBlackoutSchedules().reset();
        setDisabled(state);
        return "success";
    }

    /**
     * Removes the effective schedule.
     */
    public String removeEffective() {
        EditSchedulesState state = null;

        try {
            state = (EditSchedulesState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        if (! state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        // The edit affects only the state. Nothing reaches the service until saveSchedules runs.
        state.getRule().getEffectiveSchedules().removeAction();
        setDisabled(state);
        return "success";
    }

    /**
     * Adds a new effective schedule.
     */
    public String addEffective() {
        EditSchedulesState state = null;

        try {
            state = (EditSchedulesState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        if (! state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        // setDisabled follows so the blackout timeline picks up the changed effective entries as
        // disabled.
        state.getRule().getEffectiveSchedules().addAction();
        setDisabled(state);
        return "success";
    }

    /**
     * Removes the blackout schedule.
     */
    public String removeBlackout() {
        EditSchedulesState state = null;

        try {
            state = (EditSchedulesState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        if (! state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        // setDisabled follows so the effective timeline no longer treats the removed blackout
        // entries as disabled.
        state.getRule().getBlackoutSchedules().removeAction();
        setDisabled(state);
        return "success";
    }

    /**
     * Adds a new blackout schedule.
     */
    public String addBlackout() {
        EditSchedulesState state = null;

        try {
            state = (EditSchedulesState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        if (! state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        // As with addEffective, the other timeline is updated to disable what was just added here.
        state.getRule().getBlackoutSchedules().addAction();
        setDisabled(state);
        return "success";
    }

    /**
     * Synchronizes which items in effective timeline ui and
     * blackout timeline ui should be disabled.
     */
    private void setDisabled(EditSchedulesState state) {
        // effective schedules
        state.getRule().getEffectiveSchedules().setMapDisabled(state.getRule().getBlackoutSchedules().getMapAdded());
        // blackout schedules
        state.getRule().getBlackoutSchedules().setMapDisabled(state.getRule().getEffectiveSchedules().getMapAdded());
    }
}
