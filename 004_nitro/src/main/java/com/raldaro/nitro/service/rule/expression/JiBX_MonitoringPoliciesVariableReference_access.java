/*
 * Maps a VariableReference to and from an empty variable-reference element in no namespace,
 * carrying its data only in attributes.
 */
package com.raldaro.nitro.service.rule.expression;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesVariableReference_access implements IUnmarshaller, IMarshaller {
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "variable-reference");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        VariableReference instance;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // A null target means a new instance from the class factory; otherwise the given object is
        // populated.
        if (obj == null) instance = VariableReference.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
        else instance = (VariableReference)obj;
        ctx.parseToStartTag(null, "variable-reference");
        // Attributes must be read here, while the parser is still on the start tag; after this it
        // moves past both tags without reading any content.
        instance = instance.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "variable-reference");
        ctx.parsePastCurrentEndTag(null, "variable-reference");
        return instance;
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        VariableReference instance = (VariableReference)obj;
        ctx.startTagAttributes(0, "variable-reference");
        instance.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
        // Ends the element as self-closing, since nothing is written as content.
        ctx.closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        // Returns true for every index.
        return true;
    }
}
