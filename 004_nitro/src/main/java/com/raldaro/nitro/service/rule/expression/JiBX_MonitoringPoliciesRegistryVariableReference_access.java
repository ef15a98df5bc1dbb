/*
 * Maps a RegistryVariableReference to and from an empty registry-variable-reference element in no
 * namespace, whose data is carried only in attributes.
 */
package com.raldaro.nitro.service.rule.expression;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesRegistryVariableReference_access implements IUnmarshaller, IMarshaller {
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // True only when the parser is positioned at this element.
        return ctx.isAt(null, "registry-variable-reference");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        RegistryVariableReference instance;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Reuses a supplied instance or creates one through the class's factory method.
        if (obj == null) instance = RegistryVariableReference.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
        else instance = (RegistryVariableReference)obj;
        ctx.parseToStartTag(null, "registry-variable-reference");
        instance = instance.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
        // No content is read: after the attributes the parser steps past the start tag and
        // straight past the end tag, so nothing between the tags is mapped into the object.
        ctx.parsePastStartTag(null, "registry-variable-reference");
        ctx.parsePastCurrentEndTag(null, "registry-variable-reference");
        return instance;
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        RegistryVariableReference instance = (RegistryVariableReference)obj;
        ctx.startTagAttributes(0, "registry-variable-reference");
        instance.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
        // Writes a self-closing element, which matches the attribute-only reading in unmarshal.
        ctx.closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        return true;
    }
}
