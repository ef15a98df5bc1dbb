/*
 * Shared page state for creating and editing a rule. It holds the RuleWrapper being worked on, the
 * locale, a save flag, an error flag with a growing list of messages, the selected severity, and
 * flags for which severity conditions are active. setRule stores the rule and copies those flags
 * and any error from it, while assignRule only stores it. The getIs methods that return constants
 * are defaults a subclass may override.
 */
package com.raldaro.nitro.admin.ui.state.rule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityRuleHelper;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Contains common functionality between the create and edit commands.
 */
public class RuleState {
    private static final LogCategory CAT = LogCategory.getInstance(RuleState.class);
    private Locale locale;
    private RuleWrapper rule;
    private boolean isSaved = false;
    /**
     * Kept apart from errorMsg: with the flag set but no messages, getErrorMsg still returns a
     * generic save error.
     */
    private boolean isError = false;
    private String id;
    private String from;
    /**
     * Starts at 0 until setSeverity is called, and is compared against Severity constants by the
     * getIs severity checks.
     */
    private int severity;
    /**
     * These three flags are updated only by setRule, and only for severity-family rules; other
     * rule types leave the previous values in place.
     */
    private boolean isCriticalActive = false;
    private boolean isFatalActive = false;
    private boolean isWarningActive = false;
    private ArrayList<String> errorMsg = new ArrayList<String>();
    private boolean isSummaryOpen = false;
    private int suspendLength;
    private int suspendActionLength;
    private String suspendId;

    /**
     * this is really a global variable list for use anywhere.
     *
     * @return   The PreDefinedVariableNames value
     */
    public Set<String> getPreDefinedVariableNames() {
        // A TreeSet copy sorts the names and lets callers change the result without touching the
        // rule; with no rule the set is empty.
        TreeSet<String> returnSet = new TreeSet<String>();

        if (rule != null) {
            Set<String> globalVarSet = rule.getRule().getPreDefinedVariableNames();
            if (globalVarSet != null) {
                returnSet.addAll(globalVarSet);
            }
        }

        return returnSet;
    }

    public RuleWrapper getRule() {
        return rule;
    }

    public String getTitleRuleName() {
        if (rule == null) return "";

        // Shortens the name with the font and the maximum title length that RuleActionConstants
        // gives for this locale.
        String newTitleName = Utility.getShortString(RuleActionConstants.getFont(getLocale()), rule.getName(), RuleActionConstants.getMaxTitleCharRuleName(getLocale()));

        // An ellipsis marks shortening: if the full name is "Disk usage on all hosts" and the
        // shortened text is "Disk usage on", the title becomes "Disk usage on..."; an unchanged
        // name gets none.
        if (!newTitleName.equals(rule.getName()))
            newTitleName += "...";

        return newTitleName;
    }

    /**
     * Used to assign the data in rule without doing granular setting
     *
     * @param rule The rule to assign
     */
    public void assignRule(RuleWrapper rule) {
        // Unlike setRule, it leaves the severity flags and error state untouched and accepts null.
        this.rule = rule;
    }

    /**
     * Assigns the rule, updates the active severity flags of a complete rule
     * and takes over the rule's error state.
     *
     * @param rule rule Rule ready to assign.
     */
    public void setRule(RuleWrapper rule) {
        this.rule = rule;
        // The rule must not be null. Each flag copies getUseThisCondition of its severity wrapper,
        // so a rule with only the warning condition in use yields critical false, fatal false and
        // warning true.
        if (rule.getType() == RuleActionConstants.RULE_SEVERITY_FAMILY) {
            if (rule.getSeverityWrapper(Severity.SEVERITY_CRITICAL).getUseThisCondition()) {
                isCriticalActive = true;
            } else {
                isCriticalActive = false;
            }
            
            if (rule.getSeverityWrapper(Severity.SEVERITY_FATAL).getUseThisCondition()) {
                isFatalActive = true;
            } else {
                isFatalActive = false;
            }
            
            if (rule.getSeverityWrapper(Severity.SEVERITY_WARNING).getUseThisCondition()) {
                isWarningActive = true;
            } else {
                isWarningActive = false;
            }
        }

        // The rule's message is appended to any earlier ones rather than replacing them, and the
        // error flag is raised here but not cleared when the rule has no error.
        if (rule.isError()) {
            String errorMsg = rule.getErrorMessage();
            if (errorMsg != null) {
                setErrorMsg(errorMsg);
            }
            setIsError(true);
        }
    }

    public SeverityRuleHelper getSeverityRuleHelper(int severityLevel) {
        // Throws ClassCastException if the wrapper is not a SeverityRuleHelper, and
        // NullPointerException before a rule is set.
        return (SeverityRuleHelper) rule.getSeverityWrapper(severityLevel);
    }

    public String getFrom() {
        if (from == null) {
            return "";
        }
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getErrorMsg() {
        // With no messages, the error flag decides: the RuleLabels save_error text when set,
        // otherwise an empty string. That label is looked up in the default locale, not this
        // state's locale.
        if (errorMsg == null || errorMsg.size() == 0) {
            if (getIsError()) {
                return ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels").getString("save_error");
            } else {
                return "";
            }
        }

        StringBuilder msgBuilder = new StringBuilder();
        // Each message is followed by a space, so ["Name missing", "Bad expression"] becomes "Name
        // missing Bad expression " with a trailing space.
        for (String msg : errorMsg) {
            msgBuilder.append(msg + " ");
        }
        return msgBuilder.toString();
    }

    public void clearErrorMsg() {
        // Empties the messages but keeps the error flag, so getErrorMsg then returns the generic
        // save error while the flag stays set.
        errorMsg.clear();
    }

    public void setErrorMsg(String errorMessage) {
        // Appends without checking for duplicates or null; a null entry is printed as the text
        // null.
        errorMsg.add(errorMessage);
    }

    public boolean getIsError() {
        return isError;
    }

    public void setIsError(boolean mIsError) {
        isError = mIsError;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public boolean getIsSaved() {
        return isSaved;
    }

    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public boolean getIsSimple() {
        if (getRule() != null && getRule().getType() == RuleActionConstants.RULE_SIMPLE) {
            return true;
        }
        return false;
    }

    public boolean getIsFire() {
        // Each of these checks compares the stored severity with one Severity constant;
        // setSeverity accepts any int.
        if (getSeverity() == Severity.SEVERITY_FIRE) {
            return true;
        }
        return false;
    }

    public boolean getIsFatal() {
        if (getSeverity() == Severity.SEVERITY_FATAL) {
            return true;
        }
        return false;
    }

    public boolean getIsCritical() {
        if (getSeverity() == Severity.SEVERITY_CRITICAL) {
            return true;
        }
        return false;
    }

    public boolean getIsWarning() {
        if (getSeverity() == Severity.SEVERITY_WARNING) {
            return true;
        }
        return false;
    }

    public boolean getIsNormal() {
        if (getSeverity() == Severity.SEVERITY_NORMAL) {
            return true;
        }
        return false;
    }

    public boolean getIsUndefined() {
        if (getSeverity() == Severity.SEVERITY_UNDEFINED) {
            return true;
        }
        return false;
    }

    /**
     * These page-type flags return constants here; getConditionDefined is the only one that
     * defaults to true.
     */
    public boolean getIsEditSeverity() {
        return false;
    }

    public boolean getIsDomainQuery() {
        return false;
    }

    public boolean getIsSchedules() {
        return false;
    }

    public boolean getIsFirePreventionStrategy() {
        return false;
    }

    public boolean getIsRuleLevelExpression() {
        return false;
    }

    public boolean getIsSuspend() {
        return false;
    }

    public boolean getConditionDefined() {
        return true;
    }

    public boolean getIsCriticalActive() {
        return isCriticalActive;
    }

    public boolean getIsFatalActive() {
        return isFatalActive;
    }

    public boolean getIsWarningActive() {
        return isWarningActive;
    }

    public boolean getIsSummaryOpen() {
        return isSummaryOpen;
    }

    public void setIsSummaryOpen(boolean isSummaryOpen) {
        this.isSummaryOpen = isSummaryOpen;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        // Null falls back to English, so bundle lookups using getLocale get a locale once this has
        // run.
        if (locale != null) {
            this.locale = locale;
        } else {
            this.locale = Locale.ENGLISH;
        }

    }

    public int getSuspendLength() {
        return suspendLength;
    }

    public void setSuspendLength(int suspendLength) {
        this.suspendLength = suspendLength;
    }

    public int getSuspendActionLength() {
        return suspendActionLength;
    }

    public void setSuspendActionLength(int suspendActionLength) {
        this.suspendActionLength = suspendActionLength;
    }

    public String getSuspendId() {
        return suspendId;
    }

    public void setSuspendId(String suspendId) {
        this.suspendId = suspendId;
    }

       
    /**
     * this is really a global variable list for use anywhere.
     * Returns an empty set if the predefined variables cannot be obtained.
     * @return   The PreDefinedVariables value
     */
    public Set<String> getPreDefinedVariables() {
        // Any exception, including the NullPointerException when no rule is set, is logged at
        // debug level and not rethrown.
        Set<String> result = null;
        try {
            result = getRule().getRule().getPreDefinedVariableNames();
        } catch (Exception e) {
            CAT.debug("could not get predefined variables", e);
        }
        // Unlike getPreDefinedVariableNames, a non-null set from the rule is returned as it is,
        // neither copied nor sorted.
        if (result == null) {
            result = CollectionFactory.getSet();
        }
        return result;
    }
}
