/*
 * Drives the dialog for editing one named schedule and the time items inside it. execute loads the
 * schedule whose id was submitted, wraps it in a NamedScheduleWrapper and stores a new
 * EditScheduleScheduleState under "#{dialog.data}". Every later action reads that state back,
 * changes it, saves the result through the schedule service, refreshes the cached list row and
 * then reloads the schedule so the state shows what was stored. The id field is shared by every
 * reload path, so actions set it from the state before calling initSchedule. Each action returns
 * an outcome string that selects the next page.
 */
package com.raldaro.nitro.admin.ui.xwork.action.schedule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.schedule.impl.NamedScheduleWrapper;
import com.raldaro.nitro.admin.ui.state.schedule.impl.EditScheduleScheduleState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleAction;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleNotFoundException;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ResourceBundle;
import java.util.Set;

public class EditScheduleScheduleAction extends ScheduleAction {

    /**
     * Index of the schedule item chosen for editing; -1 means none, and goEditScheduleItem refuses
     * to enter edit mode with it.
     */
    private int editingIndex = -1;
    /**
     * Id of the schedule to load; initSchedule reads it, and the saving actions overwrite it with
     * the state's id before they reload.
     */
    private String id;
    private String from;
    private String fromRedirected;
    // following are for regulatedvariables -- they must be passed around
    // in order to get back to the right page
    private String regVarId;
    private String regVarScope;
    private String regValScope;
    // not serialized with the action
    private transient NamedScheduleInterface schedule;

    private static final LogCategory CAT = LogCategory.getInstance(EditScheduleScheduleAction.class);
    /**
     * Id of the schedule to duplicate; copy() fails at once without it.
     */
    private String copyId;

    // only needed to generate error messages
    private transient ResourceBundle msgBundle = ResourceBundle
            .getBundle("com.raldaro.nitro.admin.ui.messages.schedule.ScheduleMessages");

    /**
     * Opens the dialog: loads the schedule, builds the state with the current license flag and the
     * navigation parameters, and stores it for the later actions. A missing or unknown schedule
     * leads to the "notfound" page, and any other error leads to "failure".
     */
    public String execute() {

        initSecurityHelper();
        try {
            // Throws ScheduleNotFoundException when id is null or blank, which sends control to
            // the not-found branch below.
            initSchedule();
            EditScheduleScheduleState state = new EditScheduleScheduleState(new NamedScheduleWrapper(schedule,
                    getLocale(),
                    getSecurityHelper()),
                    getLocale(),
                    getLicensingService().isFeatureLicensed("performance_calendars"));
            state.setRefererOps(getIsFromScheduleReport());
            state.setFrom(this.getFrom());
            state.setRegVarId(this.getRegVarId());
            state.setFromRedirected(this.getFromRedirected());
            state.setRegVarScope(getRegVarScope());
            state.setRegValScope(getRegValScope());
            // Replaces any earlier dialog state, so edits left over from a previous schedule are
            // discarded.
            setValue("#{dialog.data}", state);
            return "success";
        }
        // none found
        catch (ScheduleNotFoundException e1) {
            CAT.log("scheduleNotFound",
                    new Object[] { e1, String.valueOf(e1) },
                    e1);
            // Each value handed to the not-found page is trimmed, and a null becomes an empty
            // string so the page always gets a defined value.
            if (id == null)
                setValue("Error_Id", "");
            else
                setValue("Error_Id", id.trim());
            // pass the navigation parameters along to the not-found page
            if (from == null) {
                // Without an explicit origin the referring URL decides: a referer containing
                // "/main/system:administration_" gives "ScheduleList", and anything else gives
                // "OPS".
                if (getReferer().contains("/main/system:administration_"))
                    setValue("From", "ScheduleList");
                else
                    setValue("From", "OPS");
            }
            else {
                setValue("From", from.trim());
            }
            if (fromRedirected == null)
                setValue("FromRedirected", "");
            else
                setValue("FromRedirected", fromRedirected.trim());

            if (this.regValScope == null)
                setValue("RegValScope", "");
            else
                setValue("RegValScope", regValScope.trim());
            if (regVarScope == null)
                setValue("RegVarScope", "");
            else
                setValue("RegVarScope", regVarScope.trim());
            if (regVarId == null)
                setValue("RegVarId", "");
            else
                setValue("RegVarId", regVarId.trim());

            return "notfound";
        }
        catch (Exception e2) {
            CAT.log("errorExecute", String.valueOf(e2), e2);
            return "failure";
        }
    }

    /**
     * Duplicates a schedule under a localized "copy of" name, saves the duplicate as a new
     * schedule, then opens the duplicate in the dialog. The source is the schedule already held in
     * the dialog state when there is one; copyId is used only to load a source when there is no
     * such state.
     */
    public String copy() {
        if (copyId == null) {
            CAT.debug("no copyId in EditScheduleSchedule");
            return "failure";
        }

        initSecurityHelper();
        try {
            NamedScheduleWrapper originalSchedule = null;

            Object currentState = this.getValue("#{dialog.data}");
            if (currentState != null && currentState instanceof EditScheduleScheduleState) {
                originalSchedule = ((EditScheduleScheduleState) currentState).getSchedule();
            }
            else {
                // No dialog state of this type exists, so the source is loaded fresh from the
                // service by copyId.
                originalSchedule = new NamedScheduleWrapper(getScheduleService()
                        .editSchedule(copyId),
                        getLocale(),
                        getSecurityHelper());
            }
            // If the copy is not a known schedule, the user is sent back to the schedule list with
            // an error.
            NamedScheduleWrapper copiedSchedule = originalSchedule.copy(getScheduleService());
            if (!copiedSchedule.getIsKnownSchedule()) {
                return "schedule_list_w_error";
            }
            // The new name is the localized "copy_of" label, a space and the original name; for a
            // label L and an original named "Weekly" it becomes "L Weekly".
            String newName = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common", getLocale())
                    .getString("copy_of");
            newName += " " + originalSchedule.getName();
            copiedSchedule.setName(newName);
            // Pushes the edited name into the wrapped schedule so that getOriginal() carries it
            // when saved.
            copiedSchedule.updateName();
            // The save returns the stored schedule with its newly assigned id, which is added to
            // the row cache so the list shows the copy.
            String newId = getScheduleService().saveSchedule(copiedSchedule.getOriginal()).getId();
            this.insertRowCache(newId);
            // Reloads the saved copy so the dialog works on the stored version rather than on the
            // in-memory duplicate.
            copiedSchedule = new NamedScheduleWrapper(getScheduleService().editSchedule(newId),
                    getLocale(),
                    getSecurityHelper());
            EditScheduleScheduleState state = new EditScheduleScheduleState(copiedSchedule,
                    getLocale(),
                    getLicensingService().isFeatureLicensed("performance_calendars"));
            // Points this action at the copy so that later reloads fetch the new schedule.
            setId(newId);
            state.setFrom(getFrom());
            state.setShouldFocus(true);
            setValue("#{dialog.data}", state);
            return "success";
        }
        catch (Exception e) {
            CAT.log("errorCopy", String.valueOf(e), e);
            return "failure";
        }
    }

    /**
     * Deletes the whole schedule shown in the dialog and returns to the list. If the service
     * fails, the dialog stays open with a localized error message.
     */
    public String deleteSchedule() {
        EditScheduleScheduleState state = null;
        try {
            // A ClassCastException means another dialog's state occupies this slot, for example
            // when two browser windows share a session, and it is rethrown as
            // SessionSharingException.
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        if (!state.getIsLicensed()) { return "failure"; }

        try {
            // The service deletes by set, so the single id is wrapped in a one-element set.
            Set<String> scheduleIds = CollectionFactory.getSet();
            final String myId = state.getSchedule().getId();
            scheduleIds.add(myId);
            getScheduleService().deleteSchedules(scheduleIds);
            // Removes the row only after the service has deleted the schedule; if the delete
            // throws, the cache is left as it was.
            this.deleteRowCache(myId);
            return "schedule_list";
        }
        catch (Exception e) {
            CAT.debug("Exception in delete schedule", e);
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(msgBundle.getString("schedule_delete_failed"));
            return "success";
        }
    }

    /**
     * Saves a new schedule name. A blank name is rejected with an error, and a name already in use
     * only raises a warning until the state is confirmed. After saving, the stored schedule is
     * reloaded into the state.
     */
    public String saveName() {
        EditScheduleScheduleState state = null;
        try {
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        if (!state.getIsLicensed()) { return "failure"; }
        if (!state.getSchedule().getCanRead()) { return "failure"; }

        // Clears the outcome flags and messages from the previous action so they do not show again
        // with this response.
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        if (getSecurityHelper() == null) { return "failure"; }
        // The license is checked again at request time, even though the state already records the
        // license flag from when it was created.
        if (!getLicensingService().isFeatureLicensed("performance_calendars")) {
            state.setIsSaved(false);
            state.setIsError(true);
            state.setErrorMsg(msgBundle.getString("schedule_nopermission_edit"));
            return "success";
        }
        try {
            final String mNewName = state.getSchedule().getName();
            //blank name
            if (mNewName.trim().equals("")) {
                state.setIsSaved(false);
                state.setIsError(true);
                state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.schedule.ScheduleMessages",
                        getLocale())
                        .getString("schedule_noname"));
                return "success";
            }
            // non-unique name
            if (doesNameExist(mNewName, state.getSchedule().getId()) && (state.getIsConfirmed() == false)) {
                state.setIsWarning(true);
                return "success";
            }

            NamedScheduleInterface nm = state.saveNameAndGet();
            getScheduleService().saveSchedule(nm);
            // The cached list row for this schedule is invalidated so the list shows the new name.
            invalidateRowCache(state.getId());
            // initSchedule reads the id field, so it is set from the state before the stored
            // schedule is reloaded.
            setId(state.getId());
            this.initSchedule();
            state.setSchedule(new NamedScheduleWrapper(schedule, getLocale(), getSecurityHelper()));
            state.setIsError(false);
            state.setIsSaved(true);
            state.setIsWarning(false);
        }
        catch (Exception e) {
            state.setErrorMsg(String.valueOf(e));
            state.setIsError(true);
            state.setIsSaved(false);
            CAT.debug("EditScheduleScheduleAction.saveName got an exception: " + e, e);
            // Reloads the stored schedule so that unsaved edits are dropped from the state; if the
            // reload also fails, its error replaces the first message.
            try {
                // reset schedule
                setId(state.getId());
                this.initSchedule();
                state.setSchedule(new NamedScheduleWrapper(schedule, getLocale(), getSecurityHelper()));

            }
            catch (Exception e2) {
                state.setErrorMsg(String.valueOf(e2));
                CAT.debug("EditScheduleScheduleAction.saveName got an exception: " + e2, e2);
            }
        }

        return "success";
    }

    /**
     * Saves the edited description, following the same checks, save and reload sequence as
     * saveName, but without any name validation.
     */
    public String saveDescription() {
        EditScheduleScheduleState state = null;
        try {
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        if (!state.getIsLicensed()) { return "failure"; }
        if (!state.getSchedule().getCanRead()) { return "failure"; }

        state.setShouldAlertForNeverOccurFutureSchedule(false);
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        if (getSecurityHelper() == null) { return "failure"; }
        if (!getLicensingService().isFeatureLicensed("performance_calendars")) {
            state.setIsSaved(false);
            state.setIsError(true);
            state.setErrorMsg(msgBundle.getString("schedule_nopermission_edit"));
            return "success";
        }
        try {
            // obtain a schedule and set it -- recreate the data in the schedule object
            NamedScheduleInterface nm = state.saveDescriptionAndGet();
            getScheduleService().saveSchedule(nm);
            invalidateRowCache(state.getId());
            setId(state.getId());
            this.initSchedule();
            state.setSchedule(new NamedScheduleWrapper(schedule, getLocale(), getSecurityHelper()));
            state.setIsError(false);
            state.setIsSaved(true);
        }
        catch (Exception e) {
            state.setErrorMsg(String.valueOf(e));
            state.setIsError(true);
            state.setIsSaved(false);
            CAT.debug("EditScheduleScheduleAction.saveDescription got an exception: " + e, e);
            try {
                // reset schedule
                setId(state.getId());
                this.initSchedule();
                state.setSchedule(new NamedScheduleWrapper(schedule, getLocale(), getSecurityHelper()));

            }
            catch (Exception e2) {
                state.setErrorMsg(String.valueOf(e2));
                CAT.debug("EditScheduleScheduleAction.saveDescription got an exception: " + e2, e2);
            }
        }

        return "success";
    }

    /**
     * Removes the selected items from within the schedule through deleteAndGet, then saves the
     * schedule itself; unlike deleteSchedule, the schedule is kept.
     */
    public String deleteSelected() {
        EditScheduleScheduleState state = null;
        try {
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        if (!state.getIsLicensed()) { return "failure"; }
        if (!state.getSchedule().getCanRead()) { return "failure"; }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        if (getSecurityHelper() == null) { return "failure"; }
        if (!getLicensingService().isFeatureLicensed("performance_calendars")) {
            state.setIsSaved(false);
            state.setIsError(true);
            state.setErrorMsg(msgBundle.getString("schedule_nopermission_edit"));
            return "success";
        }
        try {
            NamedScheduleInterface nm = state.deleteAndGet();
            getScheduleService().saveSchedule(nm);
            invalidateRowCache(state.getId());
            setId(state.getId());
            this.initSchedule();
            state.setSchedule(new NamedScheduleWrapper(schedule, getLocale(), getSecurityHelper()));
            state.setIsError(false);
            state.setIsSaved(true);
        }
        catch (Exception e) {
            state.setErrorMsg(String.valueOf(e));
            state.setIsError(true);
            state.setIsSaved(false);
            CAT.debug("EditScheduleScheduleAction.deleteSelected got an exception: " + e, e);

            try {
                // reset schedule
                setId(state.getId());
                this.initSchedule();
                state.setSchedule(new NamedScheduleWrapper(schedule, getLocale(), getSecurityHelper()));

            }
            catch (Exception e2) {
                state.setErrorMsg(String.valueOf(e2));
                CAT.debug("EditScheduleScheduleAction.deleteSelected got an exception: " + e2, e2);
            }
        }

        return "success";
    }

    /**
     * Goes back to the item editor page after checking the state's end and begin dates; unlike the
     * saving actions, it does not check the license.
     */
    public String stayEdit() {
        EditScheduleScheduleState state = null;
        try {
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        if (!state.getSchedule().getCanRead()) { return "failure"; }
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        // The end date is checked before the begin date.
        state.checkEndDate();
        state.checkBeginDate();
        return "schedule_edit2";
    }

    /**
     * Opens the item editor for a new item, since edit mode -1 means that no existing item is
     * being edited.
     */
    public String goAdd() {
        EditScheduleScheduleState state = null;
        try {
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        if (!state.getSchedule().getCanRead()) { return "failure"; }
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        // ok to add.. set editIndex to -1...
        try {
            state.setEditMode(-1);
            return "schedule_edit2";
        }
        catch (Exception e) {
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            CAT.debug("EditScheduleScheduleAction.goAdd got an exception: " + e, e);
            // If the edit mode cannot be set, the user stays on the schedule page with the error
            // shown.
            return "schedule_edit";
        }
    }

    /**
     * Opens the item editor for the item at editingIndex, which the request supplies through
     * setEditingIndex.
     */
    public String goEditScheduleItem() {
        EditScheduleScheduleState state = null;
        try {
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        // The index is -1 when none was submitted or when the first value submitted could not be
        // parsed; the state's edit mode is then left unchanged.
        if (editingIndex == -1) {
            state.setIsError(true);
            // return error message without changing schedule item editing state
            return "schedule_edit";
        }
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        try {
            state.setEditMode(editingIndex);
            return "schedule_edit2";
        }
        catch (Exception e) {
            CAT.debug("EditScheduleScheduleAction.goEdit got an exception: " + e, e);
            state.setIsError(true);
            return "schedule_edit";
        }
    }

    /**
     * Leaves item editing by resetting the edit mode to -1; it returns "success" even when the
     * reset fails, with only the error flag set.
     */
    public String goBack() {
        EditScheduleScheduleState state = null;
        try {
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        if (!state.getSchedule().getCanRead()) { return "failure"; }
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        try {
            state.setEditMode(-1);
        }
        catch (Exception e) {
            CAT.debug("EditScheduleScheduleAction.goBack got an exception: " + e, e);
            state.setIsError(true);
        }
        return "success";
    }

    /**
     * Validates the new item built in the editor, adds it to the schedule, and saves and reloads
     * the schedule. Validation failures and the never-occurs alert keep the user on the item
     * editor page ("schedule_edit2").
     */
    public String addSchedule() {
        EditScheduleScheduleState state = null;
        try {
            state = (EditScheduleScheduleState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) { return "failure"; }
        if (!state.getIsLicensed()) { return "failure"; }
        if (!state.getSchedule().getCanRead()) { return "failure"; }
        if (getSecurityHelper() == null) { return "failure"; }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setShouldAlertForNeverOccurFutureSchedule(false);
        if (!getLicensingService().isFeatureLicensed("performance_calendars")) {
            state.setIsSaved(false);
            state.setIsError(true);
            state.setErrorMsg(msgBundle.getString("schedule_nopermission_edit"));
            return "success";
        }
        try {
            // 0 means the new schedule is valid; other codes map to error messages
            switch (state.getNewSchedule().validate()) {
            case 0:
                break;
            case 1:
                state.setIsError(true);
                state.setErrorMsg(msgBundle.getString("validate.createschedule.startdayafterend"));
                return "schedule_edit2";
            case 2:
                state.setIsError(true);
                state.setErrorMsg(msgBundle.getString("validate.createschedule.nonpositiverecurrent"));
                return "schedule_edit2";
            case 3:
                state.setIsError(true);
                state.setErrorMsg(msgBundle.getString("validate.createschedule.nodayselected"));
                return "schedule_edit2";
            case 4:
                state.setIsError(true);
                state.setErrorMsg(msgBundle.getString("validate.createschedule.invalidyearlydate"));
                return "schedule_edit2";
            case 5:
                state.setIsError(true);
                state.setErrorMsg(msgBundle.getString("validate.createschedule.invalidtime"));
                return "schedule_edit2";
            case 7:
                state.setIsError(true);
                state.setErrorMsg(msgBundle.getString("validate.createschedule.invalidhourlyoption"));
                return "schedule_edit2";
            case 8:
               state.setIsError(true);
               state.setErrorMsg(msgBundle.getString("validate.createschedule.invalidduration"));
               return "schedule_edit2";
            case 9:
               state.setIsError(true);
               state.setErrorMsg(msgBundle.getString("validate.createschedule.invalidhourlyoption2"));
               return "schedule_edit2";
            case 10:
               state.setIsError(true);
               state.setErrorMsg(msgBundle.getString("validate.createschedule.invalidhourlyoption3"));
               return "schedule_edit2";
            case 11:
               state.setIsError(true);
               state.setErrorMsg(msgBundle.getString("validate.createschedule.invalidhourlyoption4"));
               return "schedule_edit2";
            default:
                state.setIsError(true);
                state.setErrorMsg(msgBundle.getString("validate.createschedule.generalerror"));
                return "schedule_edit2";

            }

            // A false result means that the single item would never occur in the future. The alert
            // flag is raised here, and the method returns before anything is saved.
            if (!state.addSingleSchedule()) {
                // the single schedule never occurs in the future; ask the user to confirm
                state.setShouldAlertForNeverOccurFutureSchedule(true);
                return "schedule_edit2";
            }

            // Saves the wrapped schedule, which now contains the added item.
            getScheduleService().saveSchedule(state.getSchedule().getOriginal());
            invalidateRowCache(state.getId());
            setId(state.getId());
            this.initSchedule();
            state.setSchedule(new NamedScheduleWrapper(schedule, getLocale(), getSecurityHelper()));
            state.setIsError(false);
            state.setIsSaved(true);
        }
        catch (Exception e) {
            state.setErrorMsg(String.valueOf(e));
            state.setIsError(true);
            state.setIsSaved(false);
            CAT.debug("EditScheduleScheduleAction.addSchedule got an exception: " + e, e);
            try {
                // reset schedule
                setId(state.getId());
                this.initSchedule();
                state.setSchedule(new NamedScheduleWrapper(schedule, getLocale(), getSecurityHelper()));
            }
            catch (Exception e2) {
                state.setErrorMsg(String.valueOf(e2));
                CAT.debug("EditScheduleScheduleAction.addSchedule got an exception: " + e2, e2);
            }
        }

        return "success";
    }

    /**
     * Loads the schedule for the id field into the schedule field. A null id, or one that trims to
     * "" such as "  ", throws ScheduleNotFoundException before the service is called.
     */
    private void initSchedule() throws ScheduleNotFoundException {
        if (id == null || id.trim().equals("")) { throw new ScheduleNotFoundException("no id"); }
        this.schedule = getScheduleService().editSchedule(id);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String mFrom) {
        from = mFrom;
    }

    public String getId() {
        return id;
    }

    public void setId(String mId) {
        id = mId;
    }

    /**
     * Exposed as a String for request binding; the default is "-1".
     */
    public String getEditingIndex() {
        return String.valueOf(editingIndex);
    }

    /**
     * A value that cannot be parsed, such as "abc", is logged and leaves the earlier index in
     * place, which is -1 unless a valid index was already set.
     */
    public void setEditingIndex(String editIndex) {
        try {
            editingIndex = Integer.parseInt(editIndex);
        }
        catch (Exception e) {
            CAT.debug("EditScheduleSchedule.setEditingIndex got an exception for: " + editIndex + ": " + e, e);
        }

    }

    public String getRegVarId() {
        return regVarId;
    }

    public void setRegVarId(String regVarId) {
        this.regVarId = regVarId;
    }

    public String getFromRedirected() {
        return fromRedirected;
    }

    public void setFromRedirected(String fromRedirected) {
        this.fromRedirected = fromRedirected;
    }

    /**
     * Returns "" in place of null, so execute passes an empty string rather than null into the
     * state.
     */
    public String getRegVarScope() {
        if (regVarScope == null)
            return "";
        return regVarScope;
    }

    public void setRegVarScope(String regVarScope) {
        this.regVarScope = regVarScope;
    }

    public String getRegValScope() {
        return this.regValScope;
    }

    public void setRegValScope(String regValScope) {
        this.regValScope = regValScope;
    }

    public String getCopyId() {
        return copyId;
    }

    public void setCopyId(String copyId) {
        this.copyId = copyId;
    }
}
