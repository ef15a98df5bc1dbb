/*
 * Base for the pages of the rule-creation flow. Each substate keeps a reference to its
 * CreateCompleteRuleState parent and forwards locale, rule and error-message access to it, so
 * every substate of one parent shares a single rule and error list. Subclasses must report whether
 * their step is complete and which CREATESUBTAB they stand for; the page-type flags return false
 * unless overridden.
 */
package com.raldaro.nitro.admin.ui.state.rule;

import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;

import java.util.Locale;

/**
 * Base class for the various create pages.
 */
public abstract class CreateRuleSubstate {

    private CreateCompleteRuleState parent;

    /**
     * The parent is not checked; a null parent makes every delegating method throw
     * NullPointerException.
     */
    public CreateRuleSubstate(CreateCompleteRuleState parent) {
        this.parent = parent;
    }

    public Locale getLocale() {
        return parent.getLocale();
    }
    
    public boolean getIsDomainQuery() {
        return false;
    }

    public boolean getIsEditSeverity() {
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

    public abstract boolean getIsComplete();

    public abstract RuleActionConstants.CREATESUBTAB getType();

    /**
     * Depends on the declaration order of CREATESUBTAB, so reordering its constants changes the
     * numbers pages receive.
     */
    public int getTypeInt() {
        return getType().ordinal();
    }

    /**
     * A parent without a rule counts as not simple instead of failing.
     */
    public boolean getIsSimple() {
        // type 1 is a simple rule
        if (parent.getRule() != null && parent.getRule().getType() == RuleActionConstants.RULE_SIMPLE) {
            return true;
        }
        return false;
    }

    public RuleWrapper getRule() {
        return parent.getRule();
    }

    public void clearErrorMsg() {
        parent.clearErrorMsg();
    }

    public String getErrorMsg() {
        return parent.getErrorMsg();
    }

    public void setErrorMsg(String msg) {
        parent.setErrorMsg(msg);
    }

    public boolean getIsError() {
        return parent.getIsError();
    }

    public void setIsError(boolean b) {
        parent.setIsError(b);
    }

    public CreateCompleteRuleState getParent() {
        return parent;
    }
}
