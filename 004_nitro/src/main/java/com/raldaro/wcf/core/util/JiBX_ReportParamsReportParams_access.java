package com.raldaro.wcf.core.util;

import java.util.Map;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX bound class for XML access: ReportParams as the element "parameters" (the user id as its
 * optional attribute "user-id"), holding one empty "parameter" element per context value, with the
 * attributes "name" and "value" (the value's text; a null value has no "value" attribute).
 */
public class JiBX_ReportParamsReportParams_access implements IUnmarshaller, IMarshaller
{
    public final boolean isExtension(int index) {
        return false;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt(null, "parameters");
    }

    /**
     * Read values are added to the context of the given instance, or of a new one when it is null.
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ReportParams inst = obj == null ? new ReportParams() : (ReportParams)obj;
        ctx.parseToStartTag(null, "parameters");
        inst.setUserId(ctx.attributeText(null, "user-id", inst.getUserId()));
        ctx.parsePastStartTag(null, "parameters");
        while (ctx.isAt(null, "parameter")) {
            inst.getContext().put(ctx.attributeText(null, "name"), ctx.attributeText(null, "value", null));
            ctx.parsePastStartTag(null, "parameter");
            ctx.parsePastCurrentEndTag(null, "parameter");
        }
        ctx.parsePastCurrentEndTag(null, "parameters");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        ReportParams inst = (ReportParams)obj;
        ctx.startTagAttributes(0, "parameters");
        if (inst.getUserId() != null) {
            ctx.attribute(0, "user-id", inst.getUserId());
        }
        ctx.closeStartContent();
        for (Map.Entry<String, Object> entry : inst.getContext().entrySet()) {
            ctx.startTagAttributes(0, "parameter").attribute(0, "name", entry.getKey());
            if (entry.getValue() != null) {
                ctx.attribute(0, "value", entry.getValue().toString());
            }
            ctx.closeStartEmpty();
        }
        ctx.endTag(0, "parameters");
    }
}
