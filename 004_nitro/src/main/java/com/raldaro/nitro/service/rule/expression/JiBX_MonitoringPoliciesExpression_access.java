/*
 * Reads and writes an Expression as an expression element in no namespace, with the name as an
 * attribute and the script text as its content.
 */
package com.raldaro.nitro.service.rule.expression;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesExpression_access implements IUnmarshaller, IMarshaller {
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "expression");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        Expression instance;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Fills a caller-supplied instance when one is given, otherwise creates a new one.
        if (obj == null) instance = Expression.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
        else instance = (Expression)obj;
        ctx.parseToStartTag(null, "expression");
        // Attributes can be read only while the parser sits on the start tag, so this must come
        // before parsePastStartTag; the content is read after it, and then the end tag is
        // consumed.
        instance = instance.JiBX_MonitoringPolicies_unmarshalAttr_2_0(ctx);
        ctx.parsePastStartTag(null, "expression");
        instance = instance.JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
        ctx.parsePastCurrentEndTag(null, "expression");
        return instance;
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        Expression instance = (Expression)obj;
        ctx.startTagAttributes(0, "expression");
        instance.JiBX_MonitoringPolicies_marshalAttr_2_0(ctx);
        // Closes the start tag for content because the element carries text, so every attribute
        // must be written before this call.
        ctx.closeStartContent();
        instance.JiBX_MonitoringPolicies_marshal_2_0(ctx);
        ctx.endTag(0, "expression");
    }

    public final boolean isExtension(int index) {
        return true;
    }
}
