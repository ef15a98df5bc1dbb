/*
 * Binds Structure objects to a structure element with no namespace for JiBX. The tags are handled
 * here, while the element's content is read and written by static methods on Structure, in the
 * same way as the Row binding.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesStructure_access implements IUnmarshaller, IMarshaller
{

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        return ctx.isAt(null, "structure");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException
    {
        if (obj == null) {
            // When the caller gives no target object, Structure's own factory method creates one
            // before the content is read.
            obj = Structure.JiBX_MonitoringPolicies_newinstance_3_0(null, (UnmarshallingContext) ctx);
        }
        Structure structure = (Structure) obj;
        ((UnmarshallingContext) ctx).parsePastStartTag((String) null, "structure");
        // Order matters: the start tag is consumed first, Structure then reads the content, and
        // the end tag is consumed last. The caller receives the object Structure returns.
        Structure structureCopy = Structure.JiBX_MonitoringPolicies_unmarshal_3_0(structure, (UnmarshallingContext) ctx);
        ((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "structure");
        return structureCopy;
    }

    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException
    {
        // The namespace set named by the factory class is pushed for the write and popped
        // afterwards, which keeps the context's namespace stack balanced.
        ctx.pushNamespaces("com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory");
        Structure structureCopy = (Structure) obj;
        ((MarshallingContext) ctx).startTag(0, "structure");
        Structure.JiBX_MonitoringPolicies_marshal_3_0(structureCopy, (MarshallingContext) ctx);
        ((MarshallingContext) ctx).endTag(0, "structure");
        ctx.popNamespaces();
    }

    public final boolean isExtension(String name)
    {
        // Treats only the Structure class name as an extension of this mapping; any other name
        // gives false.
        if (!name.equals("com.raldaro.nitro.service.config.model.agent.fgl4.Structure"))
            return false;
        return true;
    }
}
