/*
 * Maps a Message to and from a message element in no namespace, with its name as an attribute and
 * its text as the element content.
 */
package com.raldaro.nitro.service.rule.expression;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesMessage_access implements IUnmarshaller, IMarshaller {
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // True only when the parser is positioned at a message element.
        return ctx.isAt(null, "message");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        Message instance;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // A null target creates a fresh Message; otherwise the given one is filled in place.
        if (obj == null) instance = Message.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
        else instance = (Message)obj;
        ctx.parseToStartTag(null, "message");
        // Reads the attributes on the start tag before stepping past it, then the text content,
        // then the end tag; in another order the attributes could no longer be reached.
        instance = instance.JiBX_MonitoringPolicies_unmarshalAttr_2_0(ctx);
        ctx.parsePastStartTag(null, "message");
        instance = instance.JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
        ctx.parsePastCurrentEndTag(null, "message");
        return instance;
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        Message instance = (Message)obj;
        ctx.startTagAttributes(0, "message");
        instance.JiBX_MonitoringPolicies_marshalAttr_2_0(ctx);
        ctx.closeStartContent();
        instance.JiBX_MonitoringPolicies_marshal_2_0(ctx);
        ctx.endTag(0, "message");
    }

    public final boolean isExtension(int index) {
        return true;
    }
}
