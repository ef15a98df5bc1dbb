/*
 * Saves changes to the age and granularity of one period in a retention lifecycle. The lifecycle
 * is loaded, blank-ID periods are dropped, and the edited period is taken out. The others are
 * ordered in a TreeSet with LifecyclePeriodComparatorD, then checked against the new values. Two
 * checks apply: no other period may share the new age, and a small enough new granularity must be
 * a whole multiple of the nearest younger period's granularity. Any failure is shown through the
 * state, and the method always returns "success".
 */
package com.raldaro.nitro.admin.ui.xwork.action.retention.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.retention.LifecyclePeriodComparatorD;
import com.raldaro.nitro.admin.ui.state.retention.impl.ListRetentionPolicyState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Action class to edit an existing lifecycle period.
 */
@SuppressWarnings("unchecked")
public class EditRetentionPolicyAction extends ListRetentionPolicyAction {

    private static final LogCategory CAT = LogCategory.getInstance(EditRetentionPolicyAction.class);

    /**
     * Saves a lifecycle period.
     * 
     * @return <tt>success</tt>
     */
    public String saveLifecyclePeriod() {

        ListRetentionPolicyState state = null;
        try {
            // A ClassCastException means another dialog's data sits in the slot. It is rethrown as
            // SessionSharingException.
            state = (ListRetentionPolicyState) getValue("#{dialog.data}");
        } catch (final ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (null == state) {
            return "failure";
        } else if (false == state.getIsLicensed()) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        // An unlicensed feature is reported through the state flags, and the method returns
        // "success" so the dialog shows the message.
        if (!getLicensingService().isFeatureLicensed("data_archiving")) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(msgs.getString("retention_nopermission_edit"));
            return "success";
        }

        try {
            Lifecycle newCycle = getConfigService().editLifecycle(
                    state.getEditRetentionState().getLifecycleId());
            Set<LifecyclePeriod> newPeriods = newCycle.getPeriods();
            ArrayList<LifecyclePeriod> tobeRemoved = new ArrayList<LifecyclePeriod>();
            LifecyclePeriod editingPeriod = null;
            // Blank-ID periods are collected for removal. The period whose ID matches the edit
            // state is kept aside as the one being changed.
            for (LifecyclePeriod cP : newPeriods) {
                if (cP.getID() == null || cP.getID().trim().equals("")) {
                    tobeRemoved.add(cP);
                } else if (cP.getID().equals(state.getEditRetentionState().getLifecyclePeriodId())) {
                    editingPeriod = cP;
                }
            }
            for (LifecyclePeriod unwanted : tobeRemoved) {
                newPeriods.remove(unwanted);
            }

            // The edited period is removed before sorting, so its old age cannot clash with its
            // new one. If no ID matched, editingPeriod stays null, and the setAge call below
            // throws into the catch.
            newPeriods.remove(editingPeriod);
            Set<LifecyclePeriod> editedPeriods = new TreeSet<LifecyclePeriod>(new LifecyclePeriodComparatorD());
            editedPeriods.addAll(newPeriods);

            LifecyclePeriod prev = null;
            // The edit state's time values are refreshed first, because the checks and assignments
            // below read its getOriginalTimeLength values.
            state.getEditRetentionState().updateTimePeriod();
            // In comparator order, each period younger than the new age becomes prev. An equal age
            // is rejected. The first older period stops the walk, so prev is the last younger
            // period met before it.
            for (LifecyclePeriod periodInOrder : editedPeriods) {
                if (periodInOrder.getAge() < state.getEditRetentionState().getEditingPeriod().getPeriod()
                        .getOriginalTimeLength()) {
                    prev = periodInOrder;
                } else if (periodInOrder.getAge() == state.getEditRetentionState().getEditingPeriod().getPeriod()
                        .getOriginalTimeLength()) {
                    Exception e = new Exception(msgs.getString("retention_error_sameage"));
                    throw e;
                } else {
                    break;
                }
            }

            // The multiple check applies only when the new granularity is at most 86400000 and
            // prev has a non-zero granularity. With prev 300000, a new value of 900000 passes (3 ×
            // 300000). A value of 1000000 fails, because the integer quotient 3 gives back only
            // 900000.
            if (state.getEditRetentionState().getEditingPeriod().getGranularity().getOriginalTimeLength() <= 86400000L
                    && prev != null && prev.getGranularity() != 0) {
                long tmpVal = state.getEditRetentionState().getEditingPeriod().getGranularity().getOriginalTimeLength()
                        / prev.getGranularity();
                if (tmpVal * prev.getGranularity() != state.getEditRetentionState().getEditingPeriod()
                        .getGranularity().getOriginalTimeLength()) {
                    Exception e = new Exception(msgs.getString("retention_error_nomultiple1") + " "
                            + prev.getGranularity() + " " + msgs.getString("retention_error_nomultiple2"));
                    throw e;
                }
            }

            // The new age and granularity go onto the existing period object, which is then added
            // back into the sorted set and saved.
            editingPeriod.setAge(state.getEditRetentionState().getEditingPeriod().getPeriod().getOriginalTimeLength());
            editingPeriod.setGranularity(state.getEditRetentionState().getEditingPeriod().getGranularity()
                    .getOriginalTimeLength());
            editedPeriods.add(editingPeriod);

            newCycle.setPeriods(editedPeriods);
            getConfigService().saveLifecycle(newCycle);
            state.setIsError(false);
            state.setIsSaved(true);
        } catch (Exception e) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(Utility.parseError(String.valueOf(e)));
            CAT.log("errorSaveLifecycle", String.valueOf(e), e);
        } finally {
            // The open topology index is restored on both outcomes, so the page reopens at the
            // same topology after the refresh.
            state.setOpenTopologyIndex(state.getEditRetentionState().getTopologyIndex());
            updateCurrentData(state);
        }
        return "success";
    }
}
