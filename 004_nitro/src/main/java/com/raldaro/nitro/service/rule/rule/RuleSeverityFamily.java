/*
 * Rule subclass whose rulettes raise one alarm per scoping topology object, at the level of the
 * severity that was reached. refireNeeded compares a new level with the level of the alarm
 * service's current alarm for that object and rule. fireAlarm reports the level, and
 * getOrderedSeverities lists the defined severities from highest to lowest. The JiBX_ methods and
 * the marshal and unmarshal hooks let the JiBX runtime bind the object. Each of them delegates to
 * the matching Rule method while this object sits on the context stack.
 */
package com.raldaro.nitro.service.rule.rule;

import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class RuleSeverityFamily extends Rule implements IUnmarshallable, IMarshallable {
	
    /**
     * Binding factory class names for the JiBX runtime, each set off by vertical bars.
     */
    public static final String JiBX_bindingList =
            "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory" +
            "|";

    public RuleSeverityFamily() {
		// required by jibx
	}
	
	public RuleSeverityFamily(String id, String name, boolean isTransient) {
		super(id, name, isTransient);
	}

	@Override
    protected Rulette createRulette(final String newTopologyObjectId) {
        // Each rulette is a SeverityFamilyRulette tied to this rule and to the given topology
        // object id.
        return new SeverityFamilyRulette(newTopologyObjectId, this);
    }

    /**
     * Returns true only when the new level differs from the level of the current alarm, with a
     * missing alarm counting as level 0. Example: last 3 and new 0 gives true, so the release is
     * reported. Last 4 and new 4 gives false, and so does last 0 with new 0.
     */
    @Override
    protected boolean refireNeeded(final Rulette rulette, Severity severity) {
        final Alarm currentAlarm = mAlarmServiceMBean.getCurrentAlarm(rulette.getScopingTopologyObjectId(), getId());
        int lastFiredSeverity = 0;
        if (currentAlarm!=null)
        	lastFiredSeverity = currentAlarm.getSeverity();
        
        if (severity.getSeverityLevel() == 0 && lastFiredSeverity == 0)
        	return false;   // no reason to release. the alarm never fired.
        
        // refire is needed unless we are already in the same severity state (automatically means that if the previous state was release - fire is also needed).
        if (lastFiredSeverity == severity.getSeverityLevel())
        	return false;
        else 
        	return true;
    }

    @Override
    protected void fireAlarm(String alarmID, final Rulette rulette, final Severity severity, String message, Map<String, Object> expressionResults) {
    	// Passes the level number rather than the Severity, with the rulette's topology object and
    	// the expression results as given.
    	mAlarmServiceMBean.reportRuleAlarm(alarmID, severity.getSeverityLevel(), rulette.getScopingTopologyObjectId(), message, expressionResults);
    }

    @Override
    protected List<Severity> getOrderedSeverities() {
        final List<Severity> orderedSeverities = new ArrayList<Severity>();
        // Only levels 4, 3, 2 and 0 are looked up, so a severity at level 1 or -1 never appears in
        // the list. Example: keys {0, 2, 4} give [4, 2, 0].
        final Map<Integer, Severity> severities = getSeverities();
        // highest severity level first
        if (severities.containsKey(4)) {
            orderedSeverities.add(severities.get(4));
        }
        if (severities.containsKey(3)) {
            orderedSeverities.add(severities.get(3));
        }
        if (severities.containsKey(2)) {
            orderedSeverities.add(severities.get(2));
        }
        if (severities.containsKey(0)) {
            orderedSeverities.add(severities.get(0));
        }
        return orderedSeverities;
    }

    /**
     * Returns null when no severity has this level or when the severity is not a
     * ConditionalSeverity.
     */
    public String getConditionText(int severityLevel) {
        Severity severity = getSeverities().get(severityLevel);
        if (severity != null && severity instanceof ConditionalSeverity)
            return ((ConditionalSeverity) severity).getCondition().getText();
        return null;
    }
    
    @Override
    public String toString() {
    	return "RuleSeverityFamily: " + super.toString();
    }
    
    @Override
    public String getTypeName() {
    	return "Severity Family";
    }

    /**
     * Factory the JiBX binding uses to create an empty instance through the no-argument
     * constructor.
     */
    public static RuleSeverityFamily JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx)
            throws JiBXException {
        return new RuleSeverityFamily();
    }

    public final RuleSeverityFamily JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushTrackedObject(this);
        ((Rule) this).JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
        ctx.popObject();
        return this;
    }

    public final RuleSeverityFamily JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        ((Rule) this).JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
        ctx.popObject();
        return this;
    }

    /**
     * Uses index 51, the same index that marshal uses and JiBX_getIndex returns, so all three must
     * change together.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(51).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        ((Rule) this).JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        ((Rule) this).JiBX_MonitoringPolicies_marshal_1_0(ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(51, "com.raldaro.nitro.service.rule.rule.RuleSeverityFamily").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 51;
    }
    
}
