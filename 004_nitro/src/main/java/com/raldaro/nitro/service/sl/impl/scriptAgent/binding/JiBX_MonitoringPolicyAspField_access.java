package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Reads and writes an AspField as a "field" element with no namespace.
 */
public class JiBX_MonitoringPolicyAspField_access implements IUnmarshaller, IMarshaller {

    /**
     * Test if present value is being handled.
     * 
     * @param ictx
     *        unmarshalling context
     * @return <code>true</code> if present value being handled
     */

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // A null URI matches "field" only when it has no namespace, consistent with index 0 being
        // used when writing.
        return ictx.isAt(null, "field");
    }

    /**
     * Unmarshal object value.
     * 
     * @param obj
     *        optional existing instance to be populated, or <code>null</code> to create a new instance
     * @param ictx
     *        unmarshalling context
     * @return populated object
     */

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {

        AspField newobj;
        if (obj == null) {
            // A new AspField is created only when the caller passes null. Otherwise the given
            // object is populated.
            newobj = AspField.JiBX_MonitoringPolicy_newinstance_1_0((UnmarshallingContext) ictx);
        } else {
            newobj = (AspField) obj;
        }

        UnmarshallingContext ctx = (UnmarshallingContext) ictx;

        ctx.parseToStartTag(null, "field");

        // Attributes are read while still on the start tag. Moving past the tag first would skip
        // them.
        newobj = newobj.JiBX_MonitoringPolicy_unmarshalAttr_1_0(ctx);

        ctx.parsePastStartTag(null, "field");

        newobj = newobj.JiBX_MonitoringPolicy_unmarshal_1_0(ctx);

        ctx.parsePastCurrentEndTag(null, "field");

        return newobj;
    }

    /**
     * Marshal object value.
     * 
     * @param obj
     *        object to be marshalled
     * @param ictx
     *        marshalling context
     */

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {

        AspField pobj = (AspField) obj;
        MarshallingContext ctx = (MarshallingContext) ictx;

        // Index 0 is the empty namespace, so no namespace declaration is written.
        ctx.startTagAttributes(0, "field");

        pobj.JiBX_MonitoringPolicy_marshalAttr_1_0(ctx);

        // All attributes must be written before this call, because after it only content can
        // follow.
        ctx.closeStartContent();

        pobj.JiBX_MonitoringPolicy_marshal_1_0(ctx);

        ctx.endTag(0, "field");
    }

    /**
     * Check whether this handles an extension of the given mapping.
     * 
     * @param index
     *        mapping index
     * @return always <code>true</code>
     */

    public final boolean isExtension(int index) {
        return true;
    }
}
