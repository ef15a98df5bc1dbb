/*
 * Backs the schedule list grid. execute makes sure the schedule service is stored under
 * "ScheduleService" and places a fresh ListScheduleGridState, with the current license flag, under
 * "#{dialog.data}". deleteSchedules deletes the ids bound into selectedItems in a single service
 * call, removes each of them from the row cache and records the outcome in the state. Both actions
 * return "success" unless deleteSchedules finds no dialog state, in which case it returns
 * "failure".
 */
package com.raldaro.nitro.admin.ui.xwork.action.schedule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.schedule.impl.ListScheduleGridState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleAction;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ResourceBundle;
import java.util.Set;

public class ListScheduleGridAction extends ScheduleAction {

    private static final LogCategory CAT = LogCategory.getInstance(ListScheduleGridAction.class);

    // only needed to generate error messages
    private transient ResourceBundle msgBundle = ResourceBundle
            .getBundle("com.raldaro.nitro.admin.ui.messages.schedule.ScheduleMessages");

    /**
     * Ids of the checked rows, bound from the request; when nothing is checked, the empty set is
     * what reaches the service.
     */
    private Set<String> selectedItems = CollectionFactory.getSet();

    public String execute() {

        Object o = getValue("ScheduleService");
        // The service is stored again only when the slot is empty or holds an object of another
        // type.
        if (o == null || !(o instanceof ScheduleServiceInterface)) {
            setValue("ScheduleService", getScheduleService());
        }
        ListScheduleGridState state = new ListScheduleGridState(getLocale(),
                getLicensingService().isFeatureLicensed("performance_calendars"));

        setValue("#{dialog.data}", state);
        return "success";
    }

    public String deleteSchedules() {
        ListScheduleGridState state = null;
        try {
            // A state of another class in this slot means that the session is shared with another
            // dialog, and that is rethrown as SessionSharingException.
            state = (ListScheduleGridState) getValue("#{dialog.data}");
        }
        catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null)
			return "failure";
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        // Without the license nothing is deleted, and the page shows the no-permission message.
        if (!getLicensingService().isFeatureLicensed("performance_calendars")) {
            state.setIsSaved(false);
            state.setIsError(true);
            state.setErrorMsg(msgBundle.getString("schedule_nopermission_delete"));
            return "success";
        }

        try {
            // The cache is updated only after the service call returns; if it throws, no rows are
            // removed and the error text is put into the state.
            getScheduleService().deleteSchedules(getSelectedItems());
            for (String id : getSelectedItems()) {
            	deleteRowCache(id);
            }
            state.setIsError(false);
            state.setIsSaved(true);
        }
        catch (Exception e) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(String.valueOf(e));
            CAT.debug("ListScheduleGridAction.deleteSchedule could not delete selected schedules: " + e, e);
        }
        return "success";
    }

    public Set<String> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(Set<String> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
