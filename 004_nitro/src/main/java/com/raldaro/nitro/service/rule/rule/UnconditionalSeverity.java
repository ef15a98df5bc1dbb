/*
 * A Severity with no condition of its own: it holds a level and optional action handlers and adds
 * JiBX marshalling hooks. Each unmarshal or marshal wrapper pushes this object on the binding
 * context, delegates to the superclass's _1_1 attribute or content routine, then pops. Those
 * inherited routines read and write all the Severity fields. SimpleRule builds one at level -1 to
 * hold the handlers for the undefined case.
 */
package com.raldaro.nitro.service.rule.rule;

import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * @see Severity
 *
 */
@Hibernated
public class UnconditionalSeverity extends Severity implements IUnmarshallable, IMarshallable
{
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * Used by the JiBX newinstance factory below, which returns a bare object for the unmarshal
     * methods to populate.
     */
    protected UnconditionalSeverity() {}

    public UnconditionalSeverity(int severityLevel)
    {
        super(severityLevel);
    }

    public UnconditionalSeverity(int severityLevel,
                                 Set<ActionHandler> actionHandlers)
    {
        super(severityLevel, actionHandlers);
    }

    public static UnconditionalSeverity JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext context)
            throws JiBXException
    {
        return new UnconditionalSeverity();
    }

    public final UnconditionalSeverity JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext context)
            throws JiBXException
    {
        // The push must be matched by the pop after delegation, or the context's object stack
        // stays unbalanced for the elements that follow.
        context.pushTrackedObject(this);
        JiBX_MonitoringPolicies_unmarshalAttr_1_1(context);
        context.popObject();
        return this;
    }

    public final UnconditionalSeverity JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext context)
            throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_unmarshal_1_1(context);
        context.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext context) throws JiBXException
    {
        // Index 63 must agree with marshal and JiBX_getIndex so the same binding mapping is used
        // in both directions.
        context.getUnmarshaller(63).unmarshal(this, context);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_marshalAttr_1_1(context);
        context.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        JiBX_MonitoringPolicies_marshal_1_1(context);
        context.popObject();
    }

    public void marshal(IMarshallingContext context) throws JiBXException
    {
        context.getMarshaller(63, "com.raldaro.nitro.service.rule.rule.UnconditionalSeverity").marshal(this, context);
    }

    public int JiBX_getIndex()
    {
        return 63;
    }
}
