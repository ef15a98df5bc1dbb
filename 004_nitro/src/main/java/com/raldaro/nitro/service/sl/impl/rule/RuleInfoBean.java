/*
 * Gives a read-only view of one engine rule through the RuleInfo interface. Each getter forwards
 * to the wrapped rule. Each trigger check compares the rule's trigger type against one enum
 * constant, so at most one of them is true for a given rule.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.rule.RuleSeverityFamily;
import com.raldaro.nitro.service.rule.rule.SimpleRule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleInfo;

import java.util.Date;

public class RuleInfoBean implements RuleInfo {

    /**
     * The rule is stored by reference, so the getters show later changes made to that object. With
     * a null rule, the getters that read through it throw NullPointerException.
     */
    protected Rule mRule;

    public RuleInfoBean(Rule rule) {
        mRule = rule;
    }

    public String getScopingQuery() {
        // A rule without a domain query gives an empty string rather than null, so callers can
        // treat "no scoping" as "".
        return (mRule.getDomainQuery() != null) ? mRule.getDomainQuery().getQueryText() : "";
    }

    public boolean isDataDriven() {
        return mRule.getTriggerType() == Rule.TriggerType.DATA_DRIVEN;
    }

    public boolean isTimeDriven() {
        return mRule.getTriggerType() == Rule.TriggerType.TIME_DRIVEN;
    }

    public boolean isSimple() {
        // isSimple and isSeverityFamily test the concrete class of the wrapped rule, whereas the
        // trigger checks read its trigger type.
        return mRule instanceof SimpleRule;

    }

    public boolean isSeverityFamily() {
        return mRule instanceof RuleSeverityFamily;
    }

    public boolean isEventDriven() {
        return mRule.getTriggerType() == Rule.TriggerType.SYSTEM_EVENT;
    }

    public boolean isScheduleDriven() {
        return mRule.getTriggerType() == Rule.TriggerType.SCHEDULE_DRIVEN;
    }

    /**
     * isActionSuspended and isAlarmSuspended return the same flags as isActionsSuspended and
     * isAlarmsSuspended below; both spellings read one rule field.
     */
    public boolean isActionSuspended() {
        return mRule.isActionsSuspended();
    }

    public boolean isAlarmSuspended() {
        return mRule.isAlarmsSuspended();
    }

    public String getId() {
        return mRule.getId();
    }

    public String getName() {
        return mRule.getName();
    }

    public String getComments() {
        return mRule.getComments();
    }

    public boolean isSuspended() {
        return mRule.isSuspended();
    }

    public boolean isActionsSuspended() {
        return mRule.isActionsSuspended();
    }

    public Date getActionsSuspendedTill() {
        return mRule.getActionsSuspendedTill();
    }

    public boolean isAlarmsSuspended() {
        return mRule.isAlarmsSuspended();
    }

    public Date getAlarmsSuspendedTill() {
        return mRule.getAlarmsSuspendedTill();
    }

    public String getCartridgeName() {
        return mRule.getCartridgeName();
    }

    public String getCartridgeVersion() {
        return mRule.getCartridgeVersion();
    }

    public boolean isBlackedOut() {
    	return mRule.isBlackedOut();
    }

	public boolean isRunning() {
		return mRule.getRunning();
	}

	public TopologyType getScopingTopologyObjectType() {
		return mRule.getScopingTopologyObjectType();
	}
	
	public String getVersionID() {
		return mRule.getVersionID();
	}

}
