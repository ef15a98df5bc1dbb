/*
 * Reads and writes a ValueList as a "valuelist" element through the JiBX runtime. Unmarshalling
 * consumes the start tag, lets ValueList parse the element's content into itself, then consumes
 * the matching end tag. Marshalling writes the start tag, the ValueList's content and the end tag
 * in the same order, so both sides agree on where the element begins and ends.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX marshaller and unmarshaller for the "valuelist" element.
 */

public class JiBX_MonitoringPoliciesValueList_access implements IUnmarshaller,IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null,"valuelist");
    }
    

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        if (obj == null) {
            // With no target object supplied, a fresh ValueList is created; otherwise the given
            // one is filled in place.
            obj=ValueList.JiBX_MonitoringPolicies_newinstance_3_0((UnmarshallingContext)ctx);
        }
        ValueList instance = (ValueList)obj;
        ((UnmarshallingContext)ctx).parsePastStartTag(null,"valuelist");
        // Whatever object ValueList's unmarshal returns replaces the local, and that is what the
        // caller receives.
        instance = instance.JiBX_MonitoringPolicies_unmarshal_3_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null,"valuelist");
        return instance;
    }
    

    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        ValueList instance = (ValueList)obj;
        ((MarshallingContext)ctx).startTag(0,"valuelist");
        instance.JiBX_MonitoringPolicies_marshal_3_0((MarshallingContext)ctx);
        ((MarshallingContext)ctx).endTag(0,"valuelist");
    }
    

    public final boolean isExtension(int mode) {
        return true;
    }
}
