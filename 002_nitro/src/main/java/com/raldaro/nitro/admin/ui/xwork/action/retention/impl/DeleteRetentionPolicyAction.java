/*
 * Handles two delete requests from the retention policy admin dialog: removing a single lifecycle
 * period, and removing a selection of periods, whole topology policies and property policies. Both
 * methods read the shared ListRetentionPolicyState from the dialog, check licensing twice, and
 * then work through the config service. Outcomes are recorded on the state's error and saved flags
 * and its message, not in the returned string. A finally block refreshes the state through
 * updateCurrentData, so the page reloads its data even after a failure.
 */
package com.raldaro.nitro.admin.ui.xwork.action.retention.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.state.retention.impl.ListRetentionPolicyState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inherits the config, topology and licensing service accessors, msgs and updateCurrentData from
 * ListRetentionPolicyAction.
 */
public class DeleteRetentionPolicyAction extends ListRetentionPolicyAction {

    private static final LogCategory CAT = LogCategory.getInstance(DeleteRetentionPolicyAction.class);

    /**
     * Deletes a lifecycle period.
     * 
     * @return <tt>success</tt>
     * @throws FinderException
     */
    @SuppressWarnings("unchecked")
    public String deleteLifecyclePeriod() throws FinderException {

        // A ClassCastException here means the dialog slot holds another dialog's data. It is
        // logged and rethrown as SessionSharingException rather than handled.
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) getValue("#{dialog.data}");
        } catch (final ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        // A missing state, or one that is not licensed, ends with "failure" before any flag is
        // touched.
        if (null == state) {
            return "failure";
        } else if (false == state.getIsLicensed()) {
            CAT.log("errorNotLicensed");
            return "failure";
        }
        // The flags, the message and the add form are cleared first, so the page never shows the
        // outcome of an earlier request.
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.resetAdd();

        // The feature check goes to the licensing service as well as the state flag. A refusal is
        // reported through the state and still returns "success", so the dialog renders the
        // message.
        if (!getLicensingService().isFeatureLicensed("data_archiving")) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(msgs.getString("retention_nopermission_edit"));
            CAT.log("errorNotLicensed");
            return "success";
        }

        try {
            // The lifecycle is loaded by the id held in the edit sub-state; its period set is
            // changed and saved back below.
            Lifecycle newCycle = getConfigService().editLifecycle(
                    state.getEditRetentionState().getLifecycleId());
            Set<LifecyclePeriod> newPeriods = newCycle.getPeriods();
            ArrayList<LifecyclePeriod> tobeRemoved = new ArrayList<LifecyclePeriod>();
            // Periods with a null or blank ID are dropped along with the targeted one. Matches are
            // gathered in a list first, because removing them inside the for-each over the set
            // would risk a ConcurrentModificationException.
            for (LifecyclePeriod cP : newPeriods) {
                if (cP.getID() == null || cP.getID().trim().equals("")) {
                    tobeRemoved.add(cP);
                } else if (cP.getID().equals(state.getEditRetentionState().getLifecyclePeriodId())) {
                    tobeRemoved.add(cP);
                }
            }
            for (LifecyclePeriod lc : tobeRemoved) {
                newPeriods.remove(lc);
            }

            // If any period is left, only the lifecycle is saved. If none is left, the owning
            // policy or the lifecycle is removed instead.
            if (newPeriods.size() > 0) {
                newCycle.setPeriods(newPeriods);
                getConfigService().saveLifecycle(newCycle);
            } else {
                TopologyType tType = getTopologyService().getType(state.getEditRetentionState().getTopologyType());
                String pName = state.getEditRetentionState().getProperty();
                TopologyProperty tProp = null;
                // A null or blank property name keeps tProp null, so the lookup targets the
                // topology-type policy itself.
                if (pName != null && !(pName.trim().equals(""))) {
                    tProp = (TopologyProperty) tType.getProperty(pName);
                }
                Collection<RetentionPolicy> currentPolicy = getConfigService().findRetentionPolicies(tType, tProp,
                        false);
                // If exactly one policy matches, that policy is deleted. If several match, only
                // the now-empty lifecycle is deleted. If none match, nothing is deleted, but the
                // state is still marked saved.
                if (currentPolicy.size() == 1) {
                    for (RetentionPolicy rPolicy : currentPolicy) {
                        getConfigService().deleteRetentionPolicy(rPolicy.getId());
                    }
                } else if (currentPolicy.size() > 1) {
                    getConfigService().deleteLifecycle(newCycle.getId());
                } 
            }
            state.setIsError(false);
            state.setIsSaved(true);

        } catch (Exception e) {
            // Any exception, including a FinderException from a lookup, is shown to the user
            // through the state. The method returns "success", like the normal path.
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(Utility.parseError(String.valueOf(e)));
            CAT.log("errorDeleteLifecycle", String.valueOf(e), e);
            return "success";
        } finally {
            updateCurrentData(state);
        }
        return "success";
    }

    /**
     * Deletes a retention policy.
     * 
     * @return <tt>success</tt>
     * @throws FinderException
     */
    public String deleteRetentionPolicy() throws FinderException {

        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) getValue("#{dialog.data}");
        } catch (final ClassCastException ce) {
            CAT.errorUnexpected(
                    "Session sharing suspected. More than one browser in a single session not supported by admin UI.",
                    ce);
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

        if (!getLicensingService().isFeatureLicensed("data_archiving")) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(msgs.getString("retention_nopermission_delete"));
            return "success";
        }

        try {
            // Each sub-item key has the form policy + "_lifecycleId" + lifecycle + "_item" +
            // period. For example, "cpu_lifecycleId42_item7" maps "cpu" to a list holding
            // "42_item7". Periods are grouped this way by policy key.
            HashMap<String, List<String>> partialMatches = new HashMap<String, List<String>>(4);
            String lifecycleKey = "_lifecycleId";
            String itemKey = "_item";

            List<String> subItems = new ArrayList<String>();
            subItems.addAll(state.getSelectedTopologySubItems());
            subItems.addAll(state.getSelectedPropertySubItems());
            for (String keys : subItems) {
                int lastLifecycleIndex = keys.lastIndexOf(lifecycleKey);
                // A key without "_lifecycleId" gives lastIndexOf -1, and substring(0, -1) throws.
                // That is handled by the catch below.
                String mKey = keys.substring(0, lastLifecycleIndex);

                List<String> pList = partialMatches.get(mKey);
                if (pList == null) {
                    pList = new ArrayList<String>();
                }
                pList.add(keys.substring(lastLifecycleIndex + lifecycleKey.length()));
                partialMatches.put(mKey, pList);
            }

            for (Map.Entry<String, List<String>> lifecycleInfo : partialMatches.entrySet()) {
                String policyId = lifecycleInfo.getKey();
                List<String> entry = lifecycleInfo.getValue();
                // The lifecycle id is taken from the first entry of the group only. Every entry
                // under the same policy key is assumed to name the same lifecycle.
                String lifecycleId = entry.get(0);
                int separatorLocation = lifecycleId.indexOf(itemKey);
                lifecycleId = lifecycleId.substring(0, separatorLocation);
                Lifecycle lcycle = getConfigService().editLifecycle(lifecycleId);
                Set<LifecyclePeriod> currentPeriods = lcycle.getPeriods();
                // Delete Retention Period
                Set<String> itemValues = new HashSet<String>(entry.size());
                // The offset past "_item" is computed from the first entry and reused for all
                // entries. For "42_item7", the offset is 2 + 5 = 7, which yields "7".
                separatorLocation = separatorLocation + itemKey.length();
                for (String entryVal : entry) {
                    itemValues.add(entryVal.substring(separatorLocation).trim());
                }

                if (currentPeriods != null) {
                    Set<LifecyclePeriod> deleteCandidate = CollectionFactory.getSet();
                    for (LifecyclePeriod lP : lcycle.getPeriods()) {
                        if (itemValues.contains(lP.getID())) {
                            deleteCandidate.add(lP);
                        }
                    }

                    // Fewer matches than selected IDs means some periods are already gone. This is
                    // only logged at debug level and is not treated as an error.
                    if (deleteCandidate.size() != itemValues.size()) {
                        CAT.debug("Some of the periods were already deleted. \n" + "Items:" + itemValues.toString()
                                + "\n deleteCandidate: " + deleteCandidate.toString());
                    }

                    if (deleteCandidate.size() > 0) {
                        currentPeriods.removeAll(deleteCandidate);
                        // When periods remain, the trimmed lifecycle is saved. When every period
                        // was removed, the policy (keyed by the parsed prefix) and its lifecycle
                        // are both deleted.
                        if (currentPeriods.size() > 0) {
                            lcycle.setPeriods(currentPeriods);
                            getConfigService().saveLifecycle(lcycle);
                        } else {
                            getConfigService().deleteRetentionPolicy(policyId);
                            getConfigService().deleteLifecycle(lcycle.getId());
                        }
                    }
                }
            }

            // Delete Retention Policies
            for (String tName : state.getSelectedTopologyItems()) {
                TopologyType tType = getTopologyService().getType(tName);
                for (RetentionPolicy rPolicy : getConfigService().findRetentionPolicies(tType, null, false)) {
                    if (rPolicy.getTopologyType().equals(tType.getName())) {
                        // A topology that also has period selections grouped under its name is
                        // skipped here. Its periods were already handled above, so the policy is
                        // not deleted as a whole.
                        List<String> detailList = partialMatches.get(tName);
                        if (detailList == null) {
                            getConfigService().deleteRetentionPolicy(rPolicy.getId());
                        }
                    }
                }
            }

            HashMap<String, List> topPropMap = state.getTopologyPropertyMap();
            // Each map entry pairs a topology type name with its selected property names. A policy
            // is deleted only when both its type and its observation property match.
            for (Map.Entry<String, List> tName : topPropMap.entrySet()) {
                TopologyType tType = getTopologyService().getType(tName.getKey());
                for (String pName : (List<String>) tName.getValue()) {
                    TopologyProperty tProp = (TopologyProperty) tType.getProperty(pName);
                    for (RetentionPolicy rPolicy : getConfigService().findRetentionPolicies(tType, tProp, false)) {
                        if (rPolicy.getTopologyType().equals(tType.getName())
                                && rPolicy.getObservationProperty().equals(tProp.getName())) {
                            getConfigService().deleteRetentionPolicy(rPolicy.getId());
                        }
                    }
                }
            }
            state.setIsError(false);
            state.setIsSaved(true);

        } catch (Exception e) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(Utility.parseError(String.valueOf(e)));
            CAT.log("errorDelete", String.valueOf(e), e);
            return "success";
        } finally {
            // Refreshing, resetting the edit and add forms and clearing the selection run on both
            // outcomes, so a failed delete also drops the user's selection.
            updateCurrentData(state);
            state.resetEdit();
            state.resetAdd();
            state.clearSelected();
        }
        return "success";
    }
}
