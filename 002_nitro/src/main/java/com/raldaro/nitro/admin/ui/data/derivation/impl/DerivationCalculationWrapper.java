/*
 * Holds editable copies of one derivation calculation's settings, so a form can change them
 * without touching the wrapped calculation until update() succeeds. These settings are the domain
 * query, expression, trigger kind, firing interval, schedule, timing and description. The
 * constructor copies the wrapped values through reset(), setters change only the copies, and
 * update() validates them before writing them back. The parent DerivationWrapper supplies schedule
 * names for ids and the locale for error messages, and it collects each wrapper's result when it
 * saves the whole derivation.
 */
package com.raldaro.nitro.admin.ui.data.derivation.impl;

import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;

import java.util.ResourceBundle;

public class DerivationCalculationWrapper {
    /**
     * The wrapped calculation; it is read by reset() and written only by update().
     */
    private DerivationCalculationInterface original;

    private String newDomainQuery;

    private String newExpressionText;

    /**
     * Replaced with a fresh helper built from the wrapped interval on every reset(), so a
     * reference taken earlier through getNewFiringInterval() no longer reflects the form after a
     * reset.
     */
    private TimeLengthHelper firingInterval;

    // 1 = data driven, 2 = time driven, 3 = schedule driven
    private int newTriggerType = 1;

    private String newScheduleId;

    private String newScheduleName;

    /**
     * Stored as an ordinal of ScheduleTrigger.TriggerTiming; update() turns it back with
     * values()[...], so it must stay within that enum's range.
     */
    private int newTriggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER_EXIT.ordinal();

    private String newDescription;

    private boolean isTriggerWithoutData = false;

    private String domainQueryTopologyType;

    /**
     * Set by update() only for the two size checks; every other failure leaves it null.
     */
    private String errorMsg;
    private DerivationWrapper parent;

    /**
     * parent must be assigned before setOriginal, because reset() may call setNewScheduleId, which
     * asks the parent for the schedule name.
     */
    public DerivationCalculationWrapper(DerivationCalculationInterface calculation, DerivationWrapper parent) {
        this.parent = parent;
        firingInterval = new TimeLengthHelper();
        setOriginal(calculation);
    }

    /**
     * Discards pending edits by copying again from the wrapped calculation. DATA_DRIVEN maps to 1,
     * SCHEDULE_DRIVEN to 3 and any other type to 2. Only the schedule branch refreshes timing and
     * schedule id, so for the other types those fields keep their earlier values.
     */
    public void reset() {
        newDomainQuery = original.getDomainQuery();
        newExpressionText = original.getExpressionText();
        setIsTriggerWithoutData(original.isTriggerWithoutData());

        firingInterval = new TimeLengthHelper(original.getFiringInterval());
        if (original.getTriggerType() == Rule.TriggerType.DATA_DRIVEN) {
            setNewTriggerType(1);
        } else if (original.getTriggerType() == Rule.TriggerType.SCHEDULE_DRIVEN) {
            setNewTriggerType(3);
            setNewTriggerTiming(original.getScheduleTriggerTiming().ordinal());
            setNewScheduleId(original.getTriggeringScheduleId());
        } else {
            setNewTriggerType(2);
        }

        newDescription = original.getDescription();
    }

    private void setOriginal(DerivationCalculationInterface org) {
        original = org;
        reset();
    }

    /**
     * Returns the pending query prepared for embedding as a JavaScript string, or "" when there is
     * none.
     */
    public String getNewDomainQueryEscaped() {
        if (getNewDomainQuery() == null) {
            return "";
        }
        return Utility.getJavaScriptString(getNewDomainQuery());
    }

    public String getDomainQueryOriginal() {
        if (original.getDomainQuery() == null) {
            return "";
        }
        return original.getDomainQuery();
    }

    public String getNewScheduleId() {
        if (newScheduleId == null) {
            return "";
        }
        return newScheduleId;
    }

    /**
     * Also caches the schedule's display name from the parent's map; a null or unknown id leaves
     * the name null, which getNewScheduleName shows as "".
     */
    public void setNewScheduleId(String newScheduleId) {
        this.newScheduleId = newScheduleId;
        newScheduleName = parent.getScheduleName(newScheduleId);
    }

    public int getNewTriggerType() {
        return newTriggerType;
    }

    public void setNewTriggerType(int newTriggerType) {
        this.newTriggerType = newTriggerType;
    }

    public int getNewTriggerTiming() {
        return newTriggerTiming;
    }

    public void setNewTriggerTiming(int triggerTiming) {
        this.newTriggerTiming = triggerTiming;
    }

    public boolean getIsTriggerWithoutData() {
        return isTriggerWithoutData;
    }

    public void setIsTriggerWithoutData(boolean isTriggerWithoutData) {
        this.isTriggerWithoutData = isTriggerWithoutData;
    }

    public String getDomainQueryTopologyType() {
        if (domainQueryTopologyType == null) {
            return "";
        }
        return domainQueryTopologyType;
    }

    public void setDomainQueryTopologyType(String domainQueryTopologyType) {
        this.domainQueryTopologyType = domainQueryTopologyType;
    }

    /**
     * Matches the label without regard to case and stores the matching Rule.TriggerType ordinal.
     * "Time Driven" and "Data Driven" select their types, and any other text selects
     * SCHEDULE_DRIVEN. A null label throws NullPointerException.
     */
    public void setNewTriggerTypeString(String triggerTypeString) {
        if (triggerTypeString.equalsIgnoreCase("Time Driven")) {
            setNewTriggerType(Rule.TriggerType.TIME_DRIVEN.ordinal());
        } else if (triggerTypeString.equalsIgnoreCase("Data Driven")) {
            setNewTriggerType(Rule.TriggerType.DATA_DRIVEN.ordinal());
        } else {
            setNewTriggerType(Rule.TriggerType.SCHEDULE_DRIVEN.ordinal());
        }
    }

    public TimeLengthHelper getNewFiringInterval() {
        return firingInterval;
    }

    public String getNewDomainQuery() {
        return newDomainQuery;
    }

    public void setNewDomainQuery(String newDomainQuery) {
        this.newDomainQuery = newDomainQuery;
    }

    public String getNewExpressionText() {
        return newExpressionText;
    }

    public String getNewExpressionTextEscaped() {
        return Utility.getJavaScriptString(newExpressionText);
    }

    public void setNewExpressionText(String newExpression) {
        this.newExpressionText = newExpression;
    }

    /**
     * Returns true once the pending edits are copied to the wrapped calculation. These return
     * false with no message: a blank query or expression, an invalid or non-positive interval for
     * type 2, or a blank schedule id for type 3. An expression or description of 65536 or more
     * characters sets errorMsg from the derivation bundle in the parent's locale.
     */
    public boolean update() {
        errorMsg = null;

        if (getNewDomainQuery() == null || getNewDomainQuery().trim().equals("")) {
            return false;
        }

        if (getNewExpressionText() == null || getNewExpressionText().trim().equals("")) {
            return false;
        }

        // A length of 65535 is the largest accepted; 65536 fails.
        if (getNewExpressionText().length() >= 65536) {
            errorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", parent.getLocale()).getString("validate.derivation.expressionsize");
            return false;
        }

        if (newTriggerType == 2) {
            if (!firingInterval.validate()) {
                return false;
            } else if (firingInterval.getTime() <= 0) {
                return false;
            }
        } else if (newTriggerType == 3) {
            if (newScheduleId == null || newScheduleId.trim().equals("")) {
                return false;
            }
        }

        // Writing starts only after every trigger check has passed, so any failure above leaves
        // the wrapped calculation as it was.
        original.setDomainQuery(getNewDomainQuery());
        original.setExpressionText(getNewExpressionText());

        if (newTriggerType == 2) {
            original.setTimeDriven(firingInterval.getTime(), getIsTriggerWithoutData());
        } else if (newTriggerType == 3) {
            // The stored ordinal becomes the enum constant again; ordinal 0, for example, picks
            // the first TriggerTiming constant.
            original.setScheduleDriven(getNewScheduleId(), ScheduleTrigger.TriggerTiming.values()[getNewTriggerTiming()], getIsTriggerWithoutData());
        } else if (newTriggerType == 1) {
            original.setDataDriven();
        }

        // This check runs after the query, expression and trigger have been written, so returning
        // false here leaves those values already applied to the wrapped calculation.
        if (newDescription != null && newDescription.length() >= 65536) {
            errorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", parent.getLocale()).getString("validate.derivation.descriptionsize");
            return false;
        }

        original.setDescription(getNewDescription());

        return true;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public String getNewDescriptionEscaped() {
        if (newDescription == null) {
            return "";
        }
        return Utility.getJavaScriptString(newDescription);
    }

    public void setNewDescription(String newDescription) {
        this.newDescription = newDescription;
    }

    public DerivationCalculationInterface getOriginal() {
        return original;
    }

    public String getNewScheduleName() {
        return newScheduleName == null ? "" : newScheduleName;
    }

    public String getNewScheduleNameEscaped() {
        return Utility.getJavaScriptString(getNewScheduleName());
    }

}
