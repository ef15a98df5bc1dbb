/*
 * Wraps a service-layer Rule as a grid row keyed by the rule's id. Its text getters return an
 * empty string in place of null, and other accessors derive values from the rule's flags.
 * fillJSONFields writes seven of these values to the client. RuleGridBeanComparator sorts on name,
 * cartridge name and domain query, RuleGridServer filters on them, and RuleGridServerRow reads the
 * status accessors. Every accessor reads the wrapped rule live, so a row reflects the rule's state
 * at the moment of each call.
 */
package com.raldaro.nitro.admin.ui.data.rule.grid;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.rule.rule.Rule.TriggerType;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;

import net.sf.json.JSONObject;

public class RuleGridBean extends GridDataRow {
	private Rule rule;

	public RuleGridBean(Rule mRule){
		// The rule's id becomes the row id, which later breaks sort ties and drives the permission
		// lookup; mRule must be non-null because getId is called on it.
		super(mRule.getId());
		this.rule = mRule;
	}

	@Override
	public void fillJSONFields(JSONObject jObject) {	
		// The string values written here are never null, because each getter substitutes an empty
		// string.
		jObject.put("cartridgeName", getCartridgeName());
		jObject.put("cartridgeVersion", getCartridgeVersion());		
		jObject.put("name",getName());
		jObject.put("type", getType());
		jObject.put("domainQuery", getDomainQuery());		
		jObject.put("isNoScope", getIsNoScope());
		jObject.put("comments", getComments());		
	}
	
	public String toString()
	{
		StringBuffer data = new StringBuffer();
		data.append("name=" + getName() + "\n");
		data.append("domainQuery=" + getDomainQuery()+ "\n");
		data.append("type=" + getType()+ "\n");
		data.append("triggerType=" + getTriggerType()+ "\n");
		data.append("comments=" + getComments()+ "\n");
        data.append("id=" + getId()+ "\n");	
        data.append("cartridgeName=" + getCartridgeName()+ "\n");			
		return data.toString();
	}

	public String getComments() {
		if (rule.getComments() == null){ return ""; }
		return rule.getComments();
	}

	public String getDomainQuery() {
		if (rule.getScopingQuery() == null){ return ""; }
		return rule.getScopingQuery();
	}

	public Rule getRule() {
		return rule;
	}

	public String getName() {
		if (rule.getName() == null){ return ""; }
		return rule.getName();
	}

	/**
	 * Flags are checked in a fixed order and the first true one wins, so a rule flagged both time-
	 * and schedule-driven gives TIME_DRIVEN; null when no flag is set.
	 */
	public TriggerType getTriggerType() {
		if (rule.isDataDriven()) return TriggerType.DATA_DRIVEN ;
		if (rule.isTimeDriven() )return TriggerType.TIME_DRIVEN ;
		if (rule.isEventDriven() )return TriggerType.SYSTEM_EVENT ;
		if (rule.isScheduleDriven() )return TriggerType.SCHEDULE_DRIVEN ;
		return null;
			
	}
	
	/**
	 * Simple is checked before severity family, so a rule with both flags gives 1; neither gives
	 * -1.
	 */
	public int getType() {
		if (rule.isSimple() )return 1 ;
		if (rule.isSeverityFamily() )return  2 ;
		return -1;
	}
	
	public boolean isActionSuspended() {
		return rule.isActionsSuspended();
	}
	
	public boolean isRuleSuspended() {
		return rule.isAlarmsSuspended();
	}

	/**
	 * Gives the suspension end in epoch milliseconds, or -1 when actions are not suspended; a
	 * suspended rule must carry a non-null end date.
	 */
	public long actionSuspendedTillLong() {
		if (rule.isActionsSuspended() ){
			return rule.getActionsSuspendedTill().getTime();
		}
		return -1;		
	}
	
	/**
	 * Same as above for alarm suspension, which this class reports as the rule being suspended.
	 */
	public long ruleSuspendedTillLong() {
		if (rule.isAlarmsSuspended() ){
			return rule.getAlarmsSuspendedTill().getTime();
		}
		return -1;		
	}


	
	public boolean isRunning() {
		return rule.isRunning();
	}
	
	/**
	 * A rule that is not running always reports false here, whatever its blackout flag says.
	 */
	public boolean isBlackout() {
		if (isRunning()){
			return rule.isBlackedOut();
		}
		return false;
	}
	
	/**
	 * True when the scoping query is empty or only whitespace, e.g. "  " gives true.
	 */
	public boolean getIsNoScope() {
		if (getDomainQuery().trim().equals("")) return true;
		return false;
	}

	public String getCartridgeName() {
		if (rule.getCartridgeName() == null){ return ""; }
		return rule.getCartridgeName();
	}
	
	public String getCartridgeVersion() {
		if (rule.getCartridgeVersion() == null){ return ""; }
		return rule.getCartridgeVersion();
	}	

	/**
	 * Disabled mirrors the rule's general suspension, which is separate from alarm or action
	 * suspension.
	 */
	public boolean isDisabled() {
		if (rule.isSuspended()){ return true; }
		return false;
	}
}
