/*
 * Handles the bulk operations of the rule list page: suspending and resuming rules or their
 * actions, enabling and disabling rules, and deleting selected or all rules. execute creates a
 * fresh ListRuleState under "#{dialog.data}", and each handler reads that state back and clears
 * its error and saved flags. Most handlers then work on a set copied from the selected ids and
 * record the outcome in the flags. After a state is found, handlers return "success" even when a
 * service call fails. "failure" is returned when no state is stored and, for enable, disable and
 * resume of actions, when nothing is selected. Row caches are invalidated or deleted per id, or
 * all at once after deleteAll, so the list redraws changed rows.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.rule.impl.ListRuleState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractRuleAction;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleInfo;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This is an action class to handle events for the List Rules page.
 */

public class ListRuleAction extends AbstractRuleAction {

    private static final LogCategory CAT = LogCategory.getInstance(ListRuleAction.class);

    /**
     * The security helper is initialized here. The new state starts with no error and nothing
     * saved, and every handler below depends on it being stored first.
     */
    public String execute() throws Exception {
        initSecurityHelper();

        ListRuleState state = new ListRuleState();
        state.setIsError(false);
        state.setIsSaved(false);
        setValue("#{dialog.data}", state);
        return "success";
    }

    /**
     * suspends selected actions of the selected rule(s) for a provided length
     */
    public String suspendSelectedAction() {
        ListRuleState state = null;

        try {
            // A value of another type under this key is logged and rethrown as
            // SessionSharingException instead of producing a result string.
            state = (ListRuleState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        // Copying into a HashSet removes duplicate ids and keeps the ids usable after the
        // selection is cleared in the finally block.
        Set<String> selectedIds = new HashSet<String>(state.getSelectedItems());

        try {
            int length = state.getSuspendActionLength();
            long currenttime = System.currentTimeMillis();
            // Minutes are converted to milliseconds. The 60000L literal makes the product a long,
            // so large lengths do not overflow int. For example, 30 minutes gives 1,800,000 ms
            // after now.
            long endtime = currenttime + (length * 60000L);

            // The end time is computed once, so every selected rule gets the same end date.
            for (String sId : selectedIds) {
                getRuleService().suspendRuleActions(sId, new Date(endtime));
            }
            state.setIsError(false);
            state.setIsSaved(true);

        } catch (Exception e) {
            CAT.debug("GetRuleAction.suspendAction got an exception: " + e, e);
            state.setIsError(true);
            state.setIsSaved(false);
        } finally {
            // Invalidation sits in finally, so rows processed before a failure are refreshed too.
            // The selection is cleared whatever the outcome.
            for (String sId : selectedIds) {
                invalidateRowCache(sId);
            }
            state.setSelectedItems(null);
        }
        return "success";
    }

    /**
     * suspends selected rule(s) for a provided length
     */
    public String suspendSelectedRule() {
        ListRuleState state = null;

        try {
            state = (ListRuleState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        Set<String> selectedIds = new HashSet<String>(state.getSelectedItems());

        try {
            int length = state.getSuspendLength();
            long currenttime = System.currentTimeMillis();
            long endtime = currenttime + (length * 60000L);

            // Here each row is invalidated right after its own call. If the call for one id
            // throws, that id and any remaining ones are not invalidated.
            for (String sId : selectedIds) {
                getRuleService().suspendRuleAlarms(sId, new Date(endtime));
                invalidateRowCache(sId);
            }

            state.setIsError(false);
            state.setIsSaved(true);
        } catch (Exception e) {
            CAT.debug("getRuleAction.suspendRule got an exception: " + e, e);
            state.setIsError(true);
            state.setIsSaved(false);
        } finally {
            state.setSelectedItems(null);
        }
        return "success";
    }

    /**
     * deletes Rule(s)
     */
    public String deleteRules() {
        ListRuleState state = null;

        try {
            state = (ListRuleState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        initSecurityHelper();

        Set<String> selectedIds = new HashSet<String>(state.getSelectedItems());

        try {
            // A single service call deletes the whole set. Row caches are deleted only after it
            // returns, and the selection is cleared only on success, so a failure leaves the
            // selection in place.
            getRuleService().deleteRules(selectedIds); //delete rules on the server

            for (String deletedId : selectedIds) {
                deleteRowCache(deletedId);
            }
            state.setSelectedItems(null);
            state.setIsError(false);
            state.setIsSaved(true);
            return "success";
        } catch (Exception e) {
            CAT.debug("ListRuleAction.deleteRules could not delete selected rules: " + e, e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            state.setIsSaved(false);
            return "success";
        }
    }

    /**
     * deletes all rules
     */
    public String deleteAll() {
        ListRuleState state = null;

        try {
            state = (ListRuleState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        initSecurityHelper();

        try {
            Collection<RuleInfo> allRules = null;

            // The loop stops at the first rule lacking read (index 0) or write (index 1). For
            // example, with three rules where the second lacks write, nothing is deleted and the
            // localized "not allowed" message is shown.
            allRules = getRuleService().getAllRulesInfo(); //get all rules

            Set<String> myIdList = CollectionFactory.getSet();

            // check to see if the user has read/write right on all of them before
            // allow him to delete all
            boolean canDeleteAll = true;
            for (RuleInfo rule : allRules) {
                boolean[] rwc = getSecurityHelper().canReadWriteControl(rule.getId());
                if (!rwc[0] || !rwc[1]) {
                    canDeleteAll = false;
                    break;
                }
                // Ids are collected only for rules that passed the check. Deletion is reached only
                // when every rule passed, so at that point the set holds every rule id.
                myIdList.add(rule.getId());
            }

            if (!canDeleteAll) {
                state.setIsError(true);
                state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages", getLocale()).getString("rule_delete_all_not_allowed"));
                return "success";
            }

            getRuleService().deleteRules(myIdList);
            // The whole cache is invalidated instead of clearing rows one by one.
            invalidateAllCache();
            state.setIsError(false);
            state.setIsSaved(true);
            return "success";

        } catch (Exception e) {
            // isSaved is still false here from the reset at the top.
            CAT.debug("Error in ListRuleAction.deleteAll: " + e, e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
        }
        return "success";
    }

    //enable selected rule(s)
    public String enableRuleAction() {
        // Enabling maps to unsuspendRule and disabling to suspendRule in
        // changeDisableEnableStatus.
        return changeDisableEnableStatus(false);
    }


    //disable selected rule(s)
    public String disableRuleAction() {
        return changeDisableEnableStatus(true);
    }

    private String changeDisableEnableStatus(boolean shouldDisable) {
        ListRuleState state = null;

        try {
            state = (ListRuleState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        Set<String> selectedIds = new HashSet<String>(state.getSelectedItems());
        // An empty selection returns "failure" before any service call. The flags have already
        // been cleared.
        if (selectedIds.size() == 0) return "failure";

        boolean isAnyError = false;
        // Each id has its own try block, so one failure does not stop the rest. For example, with
        // ids A, B and C where B fails, A and C are changed and invalidated, isError is true and
        // isSaved stays false.
        for (String sId : selectedIds) {
            try {
                if (shouldDisable) {
                    getRuleService().suspendRule(sId);
                } else {
                    getRuleService().unsuspendRule(sId);
                }
                invalidateRowCache(sId);
            } catch (Exception e) {
                isAnyError = true;
                String actionName = shouldDisable? "disable":"enable";
                // Both directions log under the same key, with the action name and id passed as
                // arguments.
                CAT.log("errorDisable", new Object[]{actionName, sId}, e);
                state.setIsError(true);
                state.setIsSaved(false);
            }
        }
        // The saved flag is set only when no id failed.
        if (!isAnyError) {
            state.setIsError(false);
            state.setIsSaved(true);
        }
        state.setSelectedItems(null);
        return "success";
    }

    /**
     * resume actions for selected rule(s)
     */
    public String resumeSelectedAction() {
        ListRuleState state = null;

        try {
            state = (ListRuleState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        Set<String> selectedIds = new HashSet<String>(state.getSelectedItems());

        try {
            // The empty check is inside the try, so the finally block still clears the selection
            // before "failure" is returned.
            if (selectedIds.size() == 0) return "failure";

            for (String sId : selectedIds) {
                getRuleService().unsuspendRuleActions(sId);
                invalidateRowCache(sId);
            }

            state.setIsError(false);
            state.setIsSaved(true);
        } catch (Exception e) {
            CAT.debug("GetRuleAction.resumeAction got an exception: " + e, e);
            state.setIsError(true);
            state.setIsSaved(false);
        } finally {
            state.setSelectedItems(null);
        }
        return "success";
    }

    /**
     * resume selected rule(s)
     */
    public String resumeSelectedRule() {
        ListRuleState state = null;

        try {
            state = (ListRuleState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) return "failure";

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        Set<String> selectedIds = new HashSet<String>(state.getSelectedItems());

        try {
            for (String sId : selectedIds) {
                // Resuming a rule calls unsuspendRuleAlarms, the counterpart of suspendRuleAlarms
                // used by suspendSelectedRule. Each row is invalidated right after its call
                // succeeds.
                getRuleService().unsuspendRuleAlarms(sId);
                invalidateRowCache(sId);
            }
            state.setIsError(false);
            state.setIsSaved(true);
        } catch (Exception e) {
            CAT.debug("GetRuleAction.resumeRule got an exception: " + e, e);
            state.setIsError(true);
            state.setIsSaved(false);
        } finally {
            state.setSelectedItems(null);
        }
        return "success";
    }
}
