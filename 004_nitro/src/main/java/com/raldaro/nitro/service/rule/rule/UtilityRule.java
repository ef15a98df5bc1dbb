/*
 * A SimpleRule variant whose constructor forces mIsExternal to false after the parent has set up
 * the condition severity at level 1 and the undefined-case severity at level -1. It scopes like
 * SimpleRule by creating SimpleRulettes and reports "Utility" as its type name. It has its own
 * JiBX index, 52, but delegates attribute and content mapping to the same _1_0 routines SimpleRule
 * calls, so both types serialize the same fields.
 */
package com.raldaro.nitro.service.rule.rule;

import com.raldaro.nitro.service.action.ActionHandler;

import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A Utility Rule operates just like a SimpleRule, but it is not meant to be used
 * as a normal rule-to-monitor-health. It is never marked as external.
 */
public class UtilityRule extends SimpleRule implements IUnmarshallable, IMarshallable
{
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    protected UtilityRule() {}

    public UtilityRule(String address,
                       String shortDescription,
                       boolean isTransient,
                       String condition,
                       Set<ActionHandler> actionHandlers,
                       Set<ActionHandler> undefinedActionHandlers)
    {
        super(address, shortDescription, isTransient, condition, actionHandlers, undefinedActionHandlers);
        // Assigned after super so nothing in the parent constructor chain can leave it set; the
        // protected no-arg constructor used for unmarshalling does not run this line.
        mIsExternal = false;
    }

    /**
     * @param scopingTopologyObjectId to be scoped by this SimpleRulette.
     * @return a new SimpleRulette scoped to the supplied TopologyObjectId.
     */
    @Override
    protected Rulette createRulette(String scopingTopologyObjectId)
    {
        // Each call makes a new rulette tied to this rule and the given object id, exactly as
        // SimpleRule does.
        SimpleRulette rulette = new SimpleRulette(scopingTopologyObjectId, this);
        return rulette;
    }

    /**
     * @return String describing this Rule type, suitable for exposure to human readers.
     */
    @Override
    public String getTypeName()
    {
        // Replaces SimpleRule's "Simple" so readers can tell utility rules apart from
        // health-monitoring ones.
        return "Utility";
    }

    public static UtilityRule JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext context) throws JiBXException
    {
        return new UtilityRule();
    }

    public final UtilityRule JiBX_MonitoringPolicies_unmarshalAttr_3_0(UnmarshallingContext context) throws JiBXException
    {
        // Uses the same _1_0 attribute routine as SimpleRule, so the written attributes match and
        // only the class-level index differs.
        context.pushTrackedObject(this);
        JiBX_MonitoringPolicies_unmarshalAttr_1_0(context);
        context.popObject();
        return this;
    }

    public final UtilityRule JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_unmarshal_1_0(context);
        context.popObject();
        return this;
    }

    @Override
    public void unmarshal(IUnmarshallingContext context) throws JiBXException
    {
        // Index 52, not SimpleRule's 50, so the binding applies UtilityRule's own mapping; it must
        // match marshal and JiBX_getIndex.
        context.getUnmarshaller(52).unmarshal(this, context);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_marshalAttr_1_0(context);
        context.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_marshal_1_0(context);
        context.popObject();
    }

    @Override
    public void marshal(IMarshallingContext context) throws JiBXException
    {
        context.getMarshaller(52, "com.raldaro.nitro.service.rule.rule.UtilityRule").marshal(this, context);
    }

    @Override
    public int JiBX_getIndex()
    {
        return 52;
    }
}
