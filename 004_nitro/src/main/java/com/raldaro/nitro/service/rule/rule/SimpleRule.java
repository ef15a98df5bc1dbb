package com.raldaro.nitro.service.rule.rule;

import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.rule.expression.Condition;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.util.Map;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A SimpleRule is a rule involving a single condition.
 * The rule fires whenever its condition is satisfied.
 */
@Hibernated
public class SimpleRule extends Rule implements IUnmarshallable, IMarshallable
{
    /**
     * Binding factory list for this class; UnconditionalSeverity and UtilityRule name the same
     * factory.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * Used by the unmarshalling factory method. It adds no severities itself, so the condition
     * accessors depend on unmarshalled data supplying the level 1 entry.
     */
    protected SimpleRule() {}

    /**
     * Basic constructor
     * @param address address for this new Rule.
     */
    public SimpleRule(String address)
    {
        super(address);
    }

    /**
     * Full-featured constructor.
     *
     * @param address address for this new Rule.
     * @param shortDescription a short description of this Rule.
     * @param isTransient flag indicating whether this is a transient entity.
     * @param condition A natural-language precondition written in formal syntax, to be expanded to runnable.
     * @param actionHandlers ActionHandlers whose action methods should be fired when rule is true.
     * @param undefinedActionHandlers ActionHandlers whose action methods will be called when rule is undefined.
     */
    public SimpleRule(String address,
                      String shortDescription,
                      boolean isTransient,
                      String condition,
                      Set<ActionHandler> actionHandlers,
                      Set<ActionHandler> undefinedActionHandlers)
    {
        super(address, shortDescription, isTransient);

        //Add SimpleRule-specific stuff...

        // CONDITIONAL SEVERITY
        // Severity level 1 holds the condition and the actionHandlers to fire when it is true.
        ConditionalSeverity conditionalSeverity = new ConditionalSeverity(1, actionHandlers, condition, "Rule Fired");
        // getConditionText and setConditionText read this back with get(1), so this level and
        // those lookups must stay in step.
        addSeverity(conditionalSeverity);

        // Severity level -1 holds the actionHandlers for the undefined case.
        UnconditionalSeverity unconditionalSeverity = new UnconditionalSeverity(-1, undefinedActionHandlers);
        // This constructor always adds both levels, whatever undefinedActionHandlers holds.
        addSeverity(unconditionalSeverity);
    }

    public String getConditionText()
    {
        // Throws ClassCastException if the entry for 1 is not a ConditionalSeverity, and
        // NullPointerException on the next line if there is no entry.
        ConditionalSeverity severity = (ConditionalSeverity)mSeverities.get(1);
        return severity.getCondition().getText();
    }

    /**
     * Changes the rule text for this rule.
     * @param conditionText the new condition text.
     */
    public void setConditionText(String conditionText)
    {
        // Checked only when assertions are enabled; otherwise the condition is replaced regardless
        // of mEditable.
        assert mEditable;

        ConditionalSeverity severity = (ConditionalSeverity)mSeverities.get(1);
        // A new Condition is built from the text rather than the existing one being edited.
        severity.setCondition(new Condition(conditionText));
    }

    /**
     * @param scopingTopologyObjectId to be scoped by this SimpleRulette.
     * @return a new SimpleRulette scoped to the supplied TopologyObjectId.
     */
    @Override
    protected Rulette createRulette(String scopingTopologyObjectId)
    {
        // Each call returns a new rulette with this rule as its parent.
        SimpleRulette rulette = new SimpleRulette(scopingTopologyObjectId, this);
        return rulette;
    }

    /**
     * @param rulette which might need to be re-fired.
     * @return always true.
     */
    @Override
    protected boolean refireNeeded(Rulette rulette, Severity severity)
    {
        // ToDo: Devise a way to ensure that a rulette only fires when relevant measurement has changed.

        return true;
    }

    @Override
    protected void fireAlarm(String alarmID, Rulette rulette, Severity severity, String message, Map<String, Object> expressionResults)
    {
        //ToDo: Implement this firealarm method for SimpleRules
    }

    @Override
    public String toString()
    {
        return "SimpleRule: " + super.toString();
    }

    /**
     * @return String describing this Rule type, like "Simple", or "Delay".
     */
    @Override
    public String getTypeName()
    {
        // UtilityRule overrides this with its own name.
        return "Simple";
    }

    /**
     * Factory the unmarshaller calls. It goes through the protected constructor, so no severities
     * are added here.
     */
    public static SimpleRule JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext context) throws JiBXException
    {
        return new SimpleRule();
    }

    public final SimpleRule JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext context) throws JiBXException
    {
        context.pushTrackedObject(this);
        // Runs the inherited 1_0 attribute step with this object pushed on the context. Each push
        // is paired with a pop.
        JiBX_MonitoringPolicies_unmarshalAttr_1_0(context);
        context.popObject();
        return this;
    }

    public final SimpleRule JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_unmarshal_1_0(context);
        context.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext context) throws JiBXException
    {
        // Index 50 must match JiBX_getIndex and the index passed in marshal. UtilityRule overrides
        // all three with 52.
        context.getUnmarshaller(50).unmarshal(this, context);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_marshalAttr_1_0(context);
        context.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_marshal_1_0(context);
        context.popObject();
    }

    public void marshal(IMarshallingContext context) throws JiBXException
    {
        context.getMarshaller(50, "com.raldaro.nitro.service.rule.rule.SimpleRule").marshal(this, context);
    }

    public int JiBX_getIndex()
    {
        return 50;
    }
}
