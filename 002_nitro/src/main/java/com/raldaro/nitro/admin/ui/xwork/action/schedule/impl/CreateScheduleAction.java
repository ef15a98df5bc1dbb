/*
 * Drives the create-schedule dialog. execute builds a CreateScheduleState and stores it in the
 * session under the dialog key. goNext, back, stay, goEdit and saveSchedule each fetch that same
 * state again, change its flags and return a result name. goNext checks name, description length
 * and name clashes before moving to step two (create2). saveSchedule validates the recurrence,
 * creates and saves the schedule through the service, refreshes the grid cache and returns
 * "added". Each of these handlers needs execute to have run first in the session: a missing state
 * yields "failure", and a state of another type raises SessionSharingException.
 */
package com.raldaro.nitro.admin.ui.xwork.action.schedule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.schedule.impl.CreateScheduleState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleAction;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleActionConstants;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;

import java.util.ResourceBundle;

public class CreateScheduleAction extends ScheduleAction {
    private static final LogCategory LOG = LogCategory.getInstance(CreateScheduleAction.class);
    /**
     * Set after a save, or copied from the state by goEdit, so the next page can read it through
     * getNewId.
     */
    private String                   newId;
    private String                   from;

    /**
     * Puts a fresh create-schedule dialog state into the session.
     */
    @Override
    public String execute() {
        // The license check runs once here and is captured in the state, which later handlers
        // consult through getIsLicensed.
        CreateScheduleState state = new CreateScheduleState(getLocale(),
                getLicensingService().isFeatureLicensed("performance_calendars"));
        if (!state.getIsLicensed()) {
            LOG.log("errorNotLicensed");
            return "failure";
        }
        // Clears any flags and messages so the dialog always starts fresh, even if an earlier
        // dialog state was in the session.
        state.setRefererOps(getIsFromScheduleReport());
        state.setFrom(getFrom());
        state.setLocale(getLocale());
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        setValue("#{dialog.data}", state);
        return "success";
    }

    public String goNext() {
        CreateScheduleState state = null;
        try {
            // A ClassCastException means the session key holds another dialog's state, for example
            // one from a different dialog open in the same session; it is logged and rethrown as
            // SessionSharingException.
            state = (CreateScheduleState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            LOG.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        // Clears the last round's error, saved and alert flags before the checks, so only this
        // request's outcome shows.
        state.setIsError(false);
        state.setIsSaved(false);
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        state.clearErrorMsg();

        // A name that is null or only whitespace stops the step; "success" keeps the user on step
        // one with the error shown.
        if (state.getName() == null || state.getName().trim().equals("")) {
            state.setIsError(true);
            state.setErrorMsg(
                    ResourceBundle.getBundle(ScheduleActionConstants.SCHEDULE_MESSAGE_BUNDLE, getLocale())
                            .getString("validate.createschedule.noname"));
            return "success";
        }
        // Example: a 65536-character description fails here, while 65535 characters passes.
        if (state.getDescription() != null
                && state.getDescription().length() >= ScheduleActionConstants.MAXDESCRIPTIONSIZE) {
            state.setIsError(true);
            state.setErrorMsg(
                    ResourceBundle.getBundle(ScheduleActionConstants.SCHEDULE_MESSAGE_BUNDLE, getLocale())
                            .getString("validate.schedule.descriptionsize"));
            return "success";
        }

        // A clash with any existing schedule name shows a warning on the first try. Once the state
        // reports the user confirmed, the same name is let through to step two.
        if (doesNameExist(state.getName(), null)) {
            if (state.getIsConfirmed()) {
                return ScheduleActionConstants.OUTCOME_CREATE2;
            }
            state.setIsWarning(true);
            return "success";
        }

        return ScheduleActionConstants.OUTCOME_CREATE2;
    }

    /**
     * Going back only clears the never-occurs alert; the entered values remain in the session
     * state.
     */
    public String back() {
        CreateScheduleState state = null;
        try {
            state = (CreateScheduleState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            LOG.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        return "success";

    }

    public String stay() {
        CreateScheduleState state = null;
        try {
            state = (CreateScheduleState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            LOG.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }

        state.setShouldAlertForNeverOccurFutureSchedule(false);
        // Re-runs the state's end-date and begin-date checks before showing step two again.
        state.checkEndDate();
        state.checkBeginDate();

        return ScheduleActionConstants.OUTCOME_CREATE2;
    }

    public String goEdit() {
        CreateScheduleState state = null;
        try {
            state = (CreateScheduleState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            LOG.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        // Copies the saved schedule's id into the field so the "schedule_edit" result can read it
        // through getNewId.
        newId = state.getNewId();
        return "schedule_edit";
    }

    public String goListing() {
        return ScheduleActionConstants.OUTCOME_SCHEDULE_LIST;
    }

    public String saveSchedule() {
        CreateScheduleState state = null;
        try {
            state = (CreateScheduleState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            LOG.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }

        // Two license checks happen. The one captured at execute gives "failure", while the live
        // check below keeps the dialog open on step two with a permission message.
        if (!state.getIsLicensed()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        ResourceBundle bd = ResourceBundle.getBundle(ScheduleActionConstants.SCHEDULE_MESSAGE_BUNDLE,
                getLocale());
        if (!getLicensingService().isFeatureLicensed("performance_calendars")) {
            state.setIsError(true);
            state.setErrorMsg(bd.getString("schedule_nopermission_create"));
            LOG.log("errorNotLicensed");
            return ScheduleActionConstants.OUTCOME_CREATE2;
        }

        try {
            // validate() returns one of the E_ codes from ScheduleActionConstants. Every nonzero
            // code sets an error message and returns to step two without saving.
            int errorIndex = state.validate();
            if (errorIndex != ScheduleActionConstants.NO_ERROR) {
                state.setIsError(true);
                switch (errorIndex) {
                case ScheduleActionConstants.E_ENDDATE_BEFORE_STARTDATE:
                    state.setErrorMsg(bd.getString("validate.createschedule.startdayafterend"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_NON_POSITIVE_RECURRENCE:
                    state.setErrorMsg(bd.getString("validate.createschedule.nonpositiverecurrent"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_NO_DAY_SELECTED:
                    state.setErrorMsg(bd.getString("validate.createschedule.nodayselected"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_INVALID_DAY_OF_MONTH:
                    state.setErrorMsg(bd.getString("validate.createschedule.invalidyearlydate"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_INVALID_TIME:
                    state.setErrorMsg(bd.getString("validate.createschedule.invalidtime"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_INVALID_HOURLY_OPTION:
                    state.setErrorMsg(bd.getString("validate.createschedule.invalidhourlyoption"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_DURATION_NON_POSITIVE:
                    state.setErrorMsg(bd.getString("validate.createschedule.invalidduration"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_INVALID_HOURLY_OPTION2:
                    state.setErrorMsg(bd.getString("validate.createschedule.invalidhourlyoption2"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_INVALID_HOURLY_OPTION3:
                    state.setErrorMsg(bd.getString("validate.createschedule.invalidhourlyoption3"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                case ScheduleActionConstants.E_INVALID_HOURLY_OPTION4:
                    state.setErrorMsg(bd.getString("validate.createschedule.invalidhourlyoption4"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                // Codes without their own case, including E_NO_NAME, show the general error.
                default:
                    state.setErrorMsg(bd.getString("validate.createschedule.generalerror"));
                    return ScheduleActionConstants.OUTCOME_CREATE2;
                }
            }
            // The named schedule must be attached to the state before addSingleSchedule, which the
            // state uses to build the schedule it later returns from getSchedule.
            NamedScheduleInterface nm = getScheduleService().createNamedSchedule(state.getName());
            nm.setDescription(state.getDescription());
            state.setNamedSchedule(nm);
            // A false result leaves nothing saved; it raises the alert flag and shows step two so
            // the user can change the recurrence.
            if (!state.addSingleSchedule()) {
                state.setShouldAlertForNeverOccurFutureSchedule(true);
                return ScheduleActionConstants.OUTCOME_CREATE2;
            }
            // The service returns the saved schedule, and its id is kept. insertRowCache then
            // drops the whole grid cache so the list reloads with the new row.
            newId = getScheduleService().saveSchedule(state.getSchedule()).getId();
            insertRowCache(newId);
            state.setNewId(newId);
            // Reached only after the save succeeded.
            state.setFinalSched(getSecurityHelper());
            state.setIsError(false);
            state.setIsSaved(true);

        } catch (Exception e) {
            LOG.debug("CreateScheduleAction.saveSchedule could not save: " + e, e);
            // Any failure in creating, adding or saving lands here. The state's
            // removeSingleSchedule is called, then the general error is shown on step two.
            state.removeSingleSchedule();
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(bd.getString("validate.createschedule.generalerror"));

            return ScheduleActionConstants.OUTCOME_CREATE2;
        }

        // Reached only when validation, adding and saving all succeeded.
        return ScheduleActionConstants.OUTCOME_ADDED;
    }

    public String getNewId() {
        return newId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

}
